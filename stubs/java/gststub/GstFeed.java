// Part of the app's server stand-in: the TCP feed that getSockets points to. Reads the client's position frames
// "#key|imei|session|201|lon,lat,bearing,speed;...&" (BD-09) and answers '#'-terminated JSON frames: 500 session,
// 801 current highway, 802 nearby tolls/service areas/cameras, 803 events ahead, 804 spoken broadcasts.
package gststub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static gststub.GstServer.dbl;
import static gststub.GstServer.obj;
import static gststub.GstServer.rows;
import static gststub.GstServer.s;
import static gststub.GstServer.seed;
import static gststub.GstServer.table;

/**
 * Listens on a free loopback port, accepting each connection on a daemon thread and serving it on
 * a second daemon thread. That thread buffers the incoming bytes, cuts them into '&'-ended frames
 * and writes back whatever answer returns. Each connection keeps its own session index, its last
 * 801 road object and a set of ids already sent, so a POI, camera, event or broadcast is sent at
 * most once on that connection. The newest point is snapped to the closest road within 1 km
 * through GstRoads.project. The direction comes from the mileage change since the oldest point;
 * when that change is 0.01 km or less, it comes from the bearing against the road heading instead.
 * The ahead method turns anything behind the car into Double.MAX_VALUE, so that item fails the
 * AHEAD_KM and EVENTS_KM limits.
 */
class GstFeed implements Runnable {
	static final double AHEAD_KM = 3, EVENTS_KM = 20;
	static int sessions;
	final ServerSocket server;

	GstFeed() throws IOException {
		server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this, "gst-feed");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "gst-feed-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	// per connection: the session's road state and what was already sent
	void serve(Socket socket) {
		Set<String> sent = new HashSet<String>();
		String[] state = { "-1", "" }; // session index, last 801 data
		try (Socket s = socket) {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			StringBuilder buf = new StringBuilder();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.append(new String(b, 0, n, StandardCharsets.UTF_8));
				int end;
				while ((end = buf.indexOf("&")) >= 0) {
					String frame = buf.substring(buf.indexOf("#") + 1, end);
					buf.delete(0, end + 1);
					String reply = answer(frame.split("\\|"), state, sent);
					out.write(reply.getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (Exception e) {
		}
	}

	static String answer(String[] f, String[] state, Set<String> sent) {
		StringBuilder out = new StringBuilder();
		if (f.length < 5 || f[2].equals("-1") || !f[2].equals(state[0])) {
			synchronized (GstFeed.class) {
				state[0] = "" + (++sessions);
			}
			out.append(frame("500", obj("index", state[0])));
		}
		String[] pts = f.length < 5 ? new String[0] : f[4].split(";");
		if (pts.length == 0 || pts[0].isEmpty()) {
			return out.toString();
		}
		// the client sends its points newest first
		double[] first = gcj(pts[pts.length - 1].split(",")), last = gcj(pts[0].split(","));
		// current road: the nearest within 1 km
		String rid = null;
		double[] pos = null;
		for (JsonObject r : table("roadold")) {
			double[] p = GstRoads.project(s(r, "roadoldid"), last[0], last[1]);
			if (p[1] <= 1 && (pos == null || p[1] < pos[1])) {
				rid = s(r, "roadoldid");
				pos = p;
			}
		}
		if (rid == null) {
			if (!state[1].isEmpty()) {
				state[1] = "";
				out.append("{\"cmd\":\"801\"}#");
			}
			return out.toString();
		}
		double m = pos[0], m0 = GstRoads.project(rid, first[0], first[1])[0];
		boolean back;
		if (Math.abs(m - m0) > 0.01) {
			back = m < m0;
		} else { // one point: compare the bearing with the road's heading
			double[] a = GstRoads.at(rid, m), b = GstRoads.at(rid, m + 1);
			double heading = Math.toDegrees(Math.atan2(b[0] - a[0], b[1] - a[1]));
			double diff = Math.abs(((last[2] - heading) % 360 + 540) % 360 - 180);
			back = diff > 90;
		}
		// last station passed and the next one, in driving order
		String start = "", next = "";
		List<JsonObject> st = GstRoads.pois(rid);
		if (back) {
			Collections.reverse(st);
		}
		for (JsonObject p : st) {
			double d = back ? m - GstRoads.miles(p) : GstRoads.miles(p) - m;
			if (!GstRoads.isStation(p)) {
				continue;
			} else if (d <= 0) {
				start = s(p, "poiid");
			} else if (next.isEmpty()) {
				next = s(p, "poiid");
			}
		}
		JsonObject road = obj("roadid", rid);
		road.addProperty("startstation", start);
		road.addProperty("endstation", next);
		road.addProperty("direction", back ? "2" : "1");
		if (!road.toString().equals(state[1])) {
			state[1] = road.toString();
			out.append(frame("801", road));
		}
		// 802: tolls, service areas and cameras just ahead
		JsonArray near = new JsonArray();
		for (JsonObject p : GstRoads.pois(rid)) {
			String t = s(p, "pointType");
			double d = ahead(m, GstRoads.miles(p), back);
			if ((t.equals("1002001") || t.startsWith("1003")) && d <= AHEAD_KM && sent.add("p" + s(p, "poiid"))) {
				near.add(item(s(p, "poiid"), t, s(p, "coor_x"), s(p, "coor_y"), "前方" + Math.round(d * 10) / 10.0 + "公里" + s(p, "name"), s(p, "name"), ""));
			}
		}
		for (JsonObject c : table("devicepoi")) {
			double d = ahead(m, GstRoads.miles(c), back);
			if (s(c, "roadoldid").equals(rid) && s(c, "direction").equals(back ? "2" : "1") && d <= AHEAD_KM && sent.add("c" + s(c, "deviceid"))) {
				near.add(item(s(c, "deviceid"), s(c, "devicetype"), s(c, "coor_x"), s(c, "coor_y"), "", s(c, "name"),
						"http://127.0.0.1:" + GstServer.port() + "/gst/cctv/" + s(c, "deviceid") + "_1.png"));
			}
		}
		if (near.size() > 0) {
			out.append(frame("802", near));
		}
		// 803: events on the road ahead
		JsonArray events = new JsonArray();
		synchronized (GstServer.class) {
			for (JsonObject e : GstServer.events()) {
				if (s(e, "roadoldid").equals(rid) && ahead(m, GstRoads.miles(e), back) <= EVENTS_KM && !s(e, "eventtype").equals(GstServer.type("notice"))
						&& sent.add("e" + s(e, "eventid"))) {
					JsonObject o = obj("eventid", s(e, "eventid"));
					o.addProperty("eventtype", s(e, "eventtype"));
					o.addProperty("longitude", s(e, "coor_x"));
					o.addProperty("latitude", s(e, "coor_y"));
					o.addProperty("content", s(e, "remark"));
					events.add(o);
				}
			}
		}
		if (events.size() > 0) {
			out.append(frame("803", events));
		}
		// 804: broadcast points just ahead
		JsonArray voice = new JsonArray();
		for (JsonObject bc : rows(seed.getAsJsonArray("broadcasts"))) {
			if (s(bc, "roadoldid").equals(rid) && ahead(m, dbl(s(bc, "miles")), back) <= AHEAD_KM && sent.add("b" + s(bc, "pointid"))) {
				double[] at = GstRoads.at(rid, dbl(s(bc, "miles")));
				JsonObject o = obj("pointid", s(bc, "pointid"));
				o.addProperty("pointname", s(bc, "pointname"));
				o.addProperty("longitude", "" + at[0]);
				o.addProperty("latitude", "" + at[1]);
				o.add("voicetext", bc.get("voicetext"));
				voice.add(o);
			}
		}
		if (voice.size() > 0) {
			out.append(frame("804", voice));
		}
		return out.toString();
	}

	// km from m to target in driving direction; negative when behind
	static double ahead(double m, double target, boolean back) {
		double d = back ? m - target : target - m;
		return d < 0 ? Double.MAX_VALUE : d;
	}

	static JsonObject item(String id, String type, String x, String y, String content, String name, String remark) {
		JsonObject o = obj("poiid", id);
		o.addProperty("poitype", type);
		o.addProperty("longitude", x);
		o.addProperty("latitude", y);
		o.addProperty("content", content);
		o.addProperty("name", name);
		o.addProperty("remark", remark);
		return o;
	}

	static String frame(String cmd, JsonElement data) {
		JsonObject o = obj("cmd", cmd);
		o.add("data", data);
		return o + "#";
	}

	// "lon,lat,bearing,speed" in BD-09 → {lon, lat, bearing} in GCJ-02 (the seed's system)
	static double[] gcj(String[] p) {
		double x = dbl(p[0]) - 0.0065, y = dbl(p[1]) - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
		double t = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
		return new double[] { z * Math.cos(t), z * Math.sin(t), p.length > 2 ? dbl(p[2]) : 0 };
	}
}
