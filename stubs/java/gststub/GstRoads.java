// Part of the app's server stand-in: road geometry over the seed tables (positions along a road, station
// strips, nearby roads and stations, toll prices).
package gststub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static gststub.GstServer.dbl;
import static gststub.GstServer.filter;
import static gststub.GstServer.obj;
import static gststub.GstServer.rows;
import static gststub.GstServer.s;
import static gststub.GstServer.seed;
import static gststub.GstServer.table;

/**
 * Treats each road's roadpoi rows, sorted by miles, as a polyline. The at method interpolates
 * lon/lat at a mileage and extrapolates on the last segment. The project method measures each
 * segment in a local km frame and returns the mileage and distance of the nearest point. The strip
 * method lists a line's stations in driving order. Cameras, service areas, VMS and events go under
 * the last station passed through add, and control events go on the nearest station. The worst
 * event level at a station picks its colour and speed, and colours reuses the forward strips. The
 * price method links adjacent stations of each road in both directions and adds roadrelate links
 * at zero cost. It then joins dijkstra paths between consecutive hops and sums km per road run.
 * Finally it encodes the roads, tenths of km and the amounts for each of the five rates as hex,
 * returning null when consecutive hops are equal or when no path is found.
 */
class GstRoads {

	static JsonObject road(String id) {
		for (JsonObject r : table("roadold")) {
			if (s(r, "roadoldid").equals(id)) {
				return r;
			}
		}
		return null;
	}

	// roadpoi rows of a road, by miles
	static List<JsonObject> pois(String roadid) {
		List<JsonObject> l = filter(table("roadpoi"), p -> s(p, "roadoldid").equals(roadid));
		l.sort(Comparator.comparingDouble(GstRoads::miles));
		return l;
	}

	static double miles(JsonObject o) {
		return dbl(s(o, "miles"));
	}

	// toll, virtual station or interchange
	static boolean isStation(JsonObject poi) {
		return s(poi, "pointType").startsWith("1002");
	}

	static JsonObject stationByCode(String code) {
		for (JsonObject st : table("station")) {
			if (s(st, "stationcode").equals(code)) {
				return st;
			}
		}
		return null;
	}

	static double km(double x1, double y1, double x2, double y2) {
		double dx = (x2 - x1) * 111.32 * Math.cos(Math.toRadians((y1 + y2) / 2)), dy = (y2 - y1) * 110.57;
		return Math.sqrt(dx * dx + dy * dy);
	}

	static JsonObject nearest(List<JsonObject> l, double x, double y) {
		JsonObject best = null;
		for (JsonObject o : l) {
			if (best == null || km(x, y, dbl(s(o, "coor_x")), dbl(s(o, "coor_y"))) < km(x, y, dbl(s(best, "coor_x")), dbl(s(best, "coor_y")))) {
				best = o;
			}
		}
		return best;
	}

	// lon/lat at a mileage, between the road's pois
	static double[] at(String roadid, double m) {
		List<JsonObject> l = pois(roadid);
		for (int i = 0; i + 1 < l.size(); i++) {
			double m0 = miles(l.get(i)), m1 = miles(l.get(i + 1));
			if (m <= m1 || i + 2 == l.size()) {
				double f = m1 == m0 ? 0 : (m - m0) / (m1 - m0);
				return new double[] { lerp(l.get(i), l.get(i + 1), "coor_x", f), lerp(l.get(i), l.get(i + 1), "coor_y", f) };
			}
		}
		return new double[] { 0, 0 };
	}

	static double lerp(JsonObject a, JsonObject b, String k, double f) {
		return dbl(s(a, k)) + (dbl(s(b, k)) - dbl(s(a, k))) * f;
	}

	// {mileage, distance km} of the point nearest to (x, y) on the road
	static double[] project(String roadid, double x, double y) {
		List<JsonObject> l = pois(roadid);
		double[] best = { 0, Double.MAX_VALUE };
		for (int i = 0; i + 1 < l.size(); i++) {
			JsonObject a = l.get(i), b = l.get(i + 1);
			double ax = dbl(s(a, "coor_x")), ay = dbl(s(a, "coor_y"));
			double bx = km(ax, ay, dbl(s(b, "coor_x")), ay) * Math.signum(dbl(s(b, "coor_x")) - ax), by = km(ax, ay, ax, dbl(s(b, "coor_y"))) * Math.signum(dbl(s(b, "coor_y")) - ay);
			double px = km(ax, ay, x, ay) * Math.signum(x - ax), py = km(ax, ay, ax, y) * Math.signum(y - ay);
			double len = bx * bx + by * by, f = len == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len));
			double d = Math.hypot(px - f * bx, py - f * by);
			if (d < best[1]) {
				best = new double[] { miles(a) + f * (miles(b) - miles(a)), d };
			}
		}
		return best;
	}

	// roadlineid → {roadoldid, from miles, to miles}; hot lines (c005) cover part of a road
	static String[] line(String roadlineid) {
		for (JsonObject l : rows(seed.getAsJsonArray("lines"))) {
			if (s(l, "roadlineid").equals(roadlineid)) {
				double a = miles(poiOf(s(l, "fromstationcode"))), b = miles(poiOf(s(l, "tostationcode")));
				return new String[] { s(l, "roadoldid"), "" + Math.min(a, b), "" + Math.max(a, b) };
			}
		}
		return new String[] { roadlineid.isEmpty() ? "0" : roadlineid, "", "" };
	}

	static JsonObject poiOf(String stationcode) {
		for (JsonObject p : table("roadpoi")) {
			if (s(p, "stationcode").equals(stationcode)) {
				return p;
			}
		}
		return null;
	}

	// c008: stations of the road in driving order, each with what lies up to the next station
	static JsonArray strip(String roadlineid, String dir) {
		String[] line = line(roadlineid);
		String rid = line[0];
		boolean back = "2".equals(dir);
		List<JsonObject> st = filter(pois(rid), p -> isStation(p) && (line[1].isEmpty() || miles(p) >= dbl(line[1]) && miles(p) <= dbl(line[2])));
		if (back) {
			Collections.reverse(st);
		}
		Map<String, List<String>> lists = new HashMap<String, List<String>>();
		Map<Integer, String> control = new HashMap<Integer, String>();
		int[] level = new int[st.size()];
		for (JsonObject d : table("devicepoi")) {
			if (s(d, "roadoldid").equals(rid) && s(d, "devicetype").equals("1004001")) { // cameras
				add(lists, st, miles(d), back, s(d, "direction").equals(back ? "2" : "1") ? "cctvids" : "sidecctvids", s(d, "deviceid"));
			}
		}
		for (JsonObject p : pois(rid)) {
			if (s(p, "pointType").startsWith("1003")) {
				add(lists, st, miles(p), back, "servicepoiids", s(p, "poiid"));
			}
		}
		for (JsonObject m : rows(seed.getAsJsonArray("vms"))) {
			if (s(m, "roadoldid").equals(rid) && s(m, "direction").equals(back ? "2" : "1")) {
				add(lists, st, miles(m), back, "vmsids", s(m, "vmsid"));
			}
		}
		for (JsonObject e : GstServer.events()) {
			String t = s(e, "eventtype");
			if (!s(e, "roadoldid").equals(rid) || t.equals(GstServer.type("notice"))) {
				continue;
			}
			if (t.equals(GstServer.type("control"))) {
				int i = nearestStation(st, miles(e));
				if (i >= 0) {
					control.put(i, s(e, "eventid") + "/" + s(e, "control"));
				}
				continue;
			}
			int i = add(lists, st, miles(e), back, "eventids", s(e, "eventid") + "/" + t);
			if (i >= 0) {
				level[i] = Math.max(level[i], t.equals(GstServer.type("major")) ? 2 : t.equals(GstServer.type("construction")) && s(e, "eventstatus").equals("1") ? 1 : 0);
			}
		}
		String speed = s(road(rid), "SpeedLimit");
		JsonArray a = new JsonArray();
		for (int i = 0; i < st.size(); i++) {
			JsonObject p = st.get(i), r = obj("poiid", s(p, "poiid"));
			for (String k : new String[] { "name", "stationcode", "coor_x", "coor_y", "miles" }) {
				r.addProperty(k, s(p, k));
			}
			r.addProperty("roadoldid", Integer.parseInt(rid));
			r.addProperty("pointtype", s(p, "pointType"));
			r.addProperty("trafficcolor", new String[] { "1008001", "1008002", "1008003" }[level[i]]);
			r.addProperty("speed", new String[] { speed, "40", "15" }[level[i]]);
			for (String k : new String[] { "cctvids", "sidecctvids", "servicepoiids", "vmsids", "eventids" }) {
				List<String> l = lists.get(k + i);
				r.addProperty(k, l == null ? "" : String.join(",", l));
			}
			r.addProperty("stationevendids", control.getOrDefault(i, ""));
			a.add(r);
		}
		return a;
	}

	// files an item under the last station passed before it (driving order); -1 when outside the strip
	static int add(Map<String, List<String>> lists, List<JsonObject> st, double m, boolean back, String key, String id) {
		int o = -1;
		for (int i = 0; i < st.size(); i++) {
			if (back ? m <= miles(st.get(i)) : m >= miles(st.get(i))) {
				o = i;
			}
		}
		if (o < 0 || o == st.size() - 1 && m != miles(st.get(o))) {
			return -1;
		}
		lists.computeIfAbsent(key + o, k -> new ArrayList<String>()).add(id);
		return o;
	}

	static int nearestStation(List<JsonObject> st, double m) {
		int best = -1;
		for (int i = 0; i < st.size(); i++) {
			if (best < 0 || Math.abs(miles(st.get(i)) - m) < Math.abs(miles(st.get(best)) - m)) {
				best = i;
			}
		}
		return best;
	}

	// stationcode → traffic colour, from the forward strips of all roads
	static Map<String, String> colours() {
		Map<String, String> m = new HashMap<String, String>();
		for (JsonObject r : table("roadold")) {
			for (JsonObject st : rows(strip(s(r, "roadoldid"), "1"))) {
				m.put(s(st, "stationcode"), s(st, "trafficcolor"));
			}
		}
		return m;
	}

	// c033: roads within 5 km, tolls within 15 km, service areas within 30 km, nearest first
	static JsonObject nearby(final double x, final double y) {
		List<JsonObject> roads = filter(table("roadold"), r -> project(s(r, "roadoldid"), x, y)[1] <= 5);
		roads.sort(Comparator.comparingDouble(r -> project(s(r, "roadoldid"), x, y)[1]));
		JsonObject o = new JsonObject();
		JsonArray a = new JsonArray();
		for (JsonObject r : roads) {
			a.add(obj("roadoldid", s(r, "roadoldid")));
		}
		o.add("roadoldid", a);
		o.add("stationid", pick(x, y, "1002001", 15, "stationid"));
		o.add("serviceid", pick(x, y, "1003", 30, "serviceid"));
		return o;
	}

	static JsonArray pick(double x, double y, String type, double km, String key) {
		JsonArray a = new JsonArray();
		for (JsonObject p : GstServer.rows(GstServer.near(table("roadpoi"), "" + x, "" + y, km))) {
			if (s(p, "pointType").startsWith(type)) {
				a.add(obj(key, s(p, "poiid")));
			}
		}
		return a;
	}

	// c104/c105: cheapest path through the given station codes, split per road
	static JsonObject price(String[] hops) {
		Map<String, Map<String, Double>> g = new LinkedHashMap<String, Map<String, Double>>();
		for (JsonObject r : table("road")) {
			List<JsonObject> l = filter(table("station"), st -> s(st, "roadno").equals(s(r, "roadno")));
			l.sort(Comparator.comparingDouble(GstRoads::miles));
			for (int i = 0; i + 1 < l.size(); i++) {
				edge(g, s(l.get(i), "stationcode"), s(l.get(i + 1), "stationcode"), miles(l.get(i + 1)) - miles(l.get(i)));
				edge(g, s(l.get(i + 1), "stationcode"), s(l.get(i), "stationcode"), miles(l.get(i + 1)) - miles(l.get(i)));
			}
		}
		for (JsonObject rr : table("roadrelate")) {
			edge(g, s(rr, "instationcode"), s(rr, "outstationcode"), 0);
		}
		List<String> path = new ArrayList<String>();
		path.add(hops[0]);
		for (int i = 0; i + 1 < hops.length; i++) {
			List<String> part = dijkstra(g, hops[i], hops[i + 1]);
			if (part == null || hops[i].equals(hops[i + 1])) {
				return null;
			}
			path.addAll(part.subList(1, part.size()));
		}
		// segments per road
		List<String> roadnos = new ArrayList<String>(), shown = new ArrayList<String>();
		List<Double> kms = new ArrayList<Double>();
		shown.add(path.get(0));
		boolean junction = true;
		for (int i = 0; i + 1 < path.size(); i++) {
			JsonObject a = stationByCode(path.get(i)), b = stationByCode(path.get(i + 1));
			if (!s(a, "roadno").equals(s(b, "roadno"))) {
				if (!shown.contains(path.get(i))) {
					shown.add(path.get(i));
				}
				junction = true;
				continue;
			}
			if (junction) {
				roadnos.add(s(a, "roadno"));
				kms.add(0.0);
				junction = false;
			}
			kms.set(kms.size() - 1, kms.get(kms.size() - 1) + Math.abs(miles(b) - miles(a)));
		}
		shown.add(path.get(path.size() - 1));
		JsonArray rates = seed.getAsJsonArray("rates");
		JsonObject plan = obj("pathno", "1");
		StringBuilder roadComb = new StringBuilder(), milesComb = new StringBuilder();
		double total = 0;
		for (int i = 0; i < roadnos.size(); i++) {
			roadComb.append(String.format("%02X", Integer.parseInt(roadnos.get(i))));
			milesComb.append(String.format("%04X", Math.round(kms.get(i) * 10)));
			total += kms.get(i);
		}
		plan.addProperty("miles", "" + Math.round(total * 10));
		for (int k = 0; k < 5; k++) {
			StringBuilder comb = new StringBuilder();
			long sum = 0;
			for (double d : kms) {
				long money = Math.round(d * rates.get(k).getAsDouble());
				comb.append(String.format("%04X", money));
				sum += money;
			}
			plan.addProperty("money" + (k + 1), "" + sum);
			plan.addProperty("splitmoney" + (k + 1) + "comb", comb.toString());
		}
		plan.addProperty("instationcode", hops[0]);
		plan.addProperty("outstationcode", hops[hops.length - 1]);
		plan.addProperty("splitroadstationcomb", String.join("", shown));
		plan.addProperty("splitroadcomb", roadComb.toString());
		plan.addProperty("splitmilescomb", milesComb.toString());
		return plan;
	}

	static void edge(Map<String, Map<String, Double>> g, String a, String b, double w) {
		g.computeIfAbsent(a, k -> new LinkedHashMap<String, Double>()).put(b, w);
	}

	static List<String> dijkstra(Map<String, Map<String, Double>> g, String from, String to) {
		Map<String, Double> dist = new HashMap<String, Double>();
		Map<String, String> prev = new HashMap<String, String>();
		List<String> open = new ArrayList<String>();
		dist.put(from, 0.0);
		open.add(from);
		while (!open.isEmpty()) {
			open.sort(Comparator.comparingDouble(dist::get));
			String u = open.remove(0);
			if (u.equals(to)) {
				List<String> path = new ArrayList<String>();
				for (String c = to; c != null; c = prev.get(c)) {
					path.add(0, c);
				}
				return path;
			}
			for (Map.Entry<String, Double> e : g.getOrDefault(u, new HashMap<String, Double>()).entrySet()) {
				double d = dist.get(u) + e.getValue();
				if (!dist.containsKey(e.getKey()) || d < dist.get(e.getKey())) {
					dist.put(e.getKey(), d);
					prev.put(e.getKey(), u);
					open.add(e.getKey());
				}
			}
		}
		return null;
	}
}
