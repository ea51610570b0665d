// Stand-in for the app's own server: answers the function codes c…/m…, the fixed account, location,
// Weibo and weather URLs and the socket feed, from stubs/resources/gst-seed.json plus in-memory state.
package gststub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Each start reloads the seed and clears all users, codes, devices, reports, teams and revoked
 * tokens, so every run begins empty with ids counting up from 1001. Requests for the data paths go
 * through exchange, then reply, then handle, under one lock. Plain results are wrapped as
 * {"status":"ok","data":...}, and a thrown Fail becomes an error reply. Other paths are served by
 * GstFiles or get a 404.
 */
public class GstServer {

	// a failure reply: {"status":"error","msg":...}
	static class Fail extends RuntimeException {
		Fail(String msg) {
			super(msg);
		}
	}

	static class User {
		String userid, username = "", phone = "", mail = "", password = "", icon = "";
		String qqnum = "", qqname = "", weibonum = "", weiboname = "";
		boolean vip;
		byte[] iconData;
		final List<JsonObject> messages = new ArrayList<JsonObject>();
		final Set<String> favRoads = new LinkedHashSet<String>(), pushRoads = new LinkedHashSet<String>(), favCctv = new LinkedHashSet<String>();
	}

	static class Team {
		String teamid, teamname, password, creatorid, createtime;
		final Set<String> members = new LinkedHashSet<String>(), online = new LinkedHashSet<String>();
	}

	static final Gson gson = new Gson();
	static JsonObject seed;
	static HttpServer http;
	static GstFeed feed;
	static int port;
	static String lastCode;
	static int nextId;
	static final Map<String, User> users = new LinkedHashMap<String, User>();
	static final List<String[]> codes = new ArrayList<String[]>(); // kind, ucode, deviceid, code
	static final Map<String, JsonObject> devices = new LinkedHashMap<String, JsonObject>();
	static final List<JsonObject> reports = new ArrayList<JsonObject>(), feedbacks = new ArrayList<JsonObject>(), complaints = new ArrayList<JsonObject>();
	static final Map<String, Team> teams = new LinkedHashMap<String, Team>();
	static final Set<String> revoked = new LinkedHashSet<String>(); // Weibo tokens revoked by oauth2/revokeoauth2

	// ---- start / stop and hooks for tests ----

	public static synchronized void start(int p) throws IOException {
		stop();
		seed = JsonParser.parseReader(new InputStreamReader(GstServer.class.getResourceAsStream("/gst-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		users.clear();
		codes.clear();
		devices.clear();
		reports.clear();
		feedbacks.clear();
		complaints.clear();
		teams.clear();
		revoked.clear();
		nextId = 1000;
		lastCode = null;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", p), 0);
		http.createContext("/", GstServer::exchange);
		http.start();
		port = http.getAddress().getPort();
		feed = new GstFeed();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		if (feed != null) {
			feed.close();
			feed = null;
		}
	}

	public static int port() {
		return port;
	}

	public static int feedPort() {
		return feed.port();
	}

	public static synchronized String lastCode() {
		return lastCode;
	}

	// what a device last logged (c013 / m905), by imei or deviceid
	public static synchronized JsonObject device(String id) {
		return devices.get(id == null ? "" : id);
	}

	// the only way to make a user VIP; ucode = phone or mail (or userid)
	public static synchronized void setVip(String ucode, boolean vip) {
		User u = byUcode(ucode);
		if (u == null) {
			u = users.get(ucode);
		}
		if (u != null) {
			u.vip = vip;
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8008);
		System.out.println("[gst] server on http://127.0.0.1:" + port() + ", socket feed on 127.0.0.1:" + feedPort());
	}

	// ---- HTTP ----

	static void exchange(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> p = new HashMap<String, String>();
			String name;
			if (path.endsWith("index.php") && query != null) { // CodeIgniter style: index.php?/controller/method
				int amp = query.indexOf('&');
				name = query.substring(query.lastIndexOf('/', amp < 0 ? query.length() : amp) + 1, amp < 0 ? query.length() : amp);
				if (amp >= 0) {
					form(query.substring(amp + 1), p);
				}
			} else {
				name = path.substring(path.lastIndexOf('/') + 1);
				form(query, p);
			}
			form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + port;
			}
			if (path.startsWith("/gst/read/") || path.startsWith("/gst/write/") || path.endsWith("index.php")
					|| path.endsWith("users/show.json") || path.endsWith("revokeoauth2") || path.endsWith("GetObs.ashx")) {
				String key = path.endsWith("users/show.json") ? "weibo" : path.endsWith("GetObs.ashx") ? "weather" : name;
				out = reply(key, p).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
			} else {
				Object[] file = GstFiles.file(path, host);
				if (file == null) {
					ex.sendResponseHeaders(404, -1);
					ex.close();
					return;
				}
				type = (String) file[0];
				out = (byte[]) file[1];
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	static synchronized String reply(String code, Map<String, String> p) {
		JsonObject r;
		try {
			JsonElement data = handle(code, p);
			if (data instanceof JsonObject && ((JsonObject) data).has("status")) {
				r = (JsonObject) data; // replies of the outside services carry their own shape
			} else {
				r = new JsonObject();
				r.addProperty("status", "ok");
				r.add("data", data);
			}
		} catch (Fail f) {
			r = new JsonObject();
			r.addProperty("status", "error");
			r.addProperty("msg", f.getMessage());
		}
		return gson.toJson(r);
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		in.transferTo(bos);
		return bos.toByteArray();
	}

	// ---- function codes ----

	static JsonElement handle(String code, Map<String, String> p) {
		String userid = v(p, "userid");
		switch (code) {
		// base data
		case "c001":
			return seed.get("files");
		case "c002":
			return table(v(p, "filename")).isEmpty() ? new JsonArray() : seed.getAsJsonObject("tables").get(v(p, "filename"));
		case "c030":
			return list(seed.getAsJsonObject("ad"));
		case "c013":
		case "m905":
			devices.put(p.containsKey("imei") ? v(p, "imei") : v(p, "deviceid"), gson.toJsonTree(p).getAsJsonObject());
			return new JsonArray();
		// account
		case "GetMobileVerifyCode":
			return issue("reg", p);
		case "GetMobilePassWordVerifyCode":
			if (byUcode(v(p, "ucode")) == null) {
				throw new Fail("该账号未注册");
			}
			return issue("pwd", p);
		case "GetComplaintVerifyCodeByMobile":
			return issue("cmp", p);
		case "c934":
			if (byUcode(v(p, "ucode")) != null) {
				throw new Fail("该账号已注册");
			}
			return new JsonArray();
		case "m908": {
			String ucode = v(p, "ucode");
			if (ucode.isEmpty() || byUcode(ucode) != null) {
				throw new Fail("该账号已注册");
			}
			check("reg", ucode, v(p, "deviceid"), v(p, "code"));
			User u = newUser(ucode);
			u.password = v(p, "password");
			if (ucode.contains("@")) {
				u.mail = ucode;
			} else {
				u.phone = ucode;
			}
			devices.put(v(p, "deviceid"), gson.toJsonTree(p).getAsJsonObject());
			message(u, "系统", "欢迎注册，登录后可收藏路段和摄像机、上传路况报料。");
			return user(u);
		}
		case "c003": {
			User u = byUcode(v(p, "ucode"));
			if (u == null || u.password.isEmpty() || !u.password.equals(v(p, "password"))) {
				throw new Fail("账号或密码错误");
			}
			return user(u);
		}
		case "m002":
			return new JsonArray();
		case "m907": {
			User u = byUcode(v(p, "ucode"));
			if (u == null) {
				throw new Fail("该账号未注册");
			}
			check("pwd", v(p, "ucode"), v(p, "deviceid"), v(p, "code"));
			u.password = v(p, "password");
			return new JsonArray();
		}
		case "m010": {
			User u = me(userid);
			if (!u.password.equals(v(p, "oldpsw"))) {
				throw new Fail("原密码错误");
			}
			u.password = v(p, "newpsw");
			return new JsonArray();
		}
		case "m912": { // set a password (third-party users); the code's phone becomes the login name
			User u = users.get(userid);
			if (u == null && devices.containsKey(userid)) {
				u = users.get(s(devices.get(userid), "userid"));
			}
			if (u == null) {
				throw new Fail("用户不存在");
			}
			String[] c = check("reg", null, "", v(p, "code"));
			if (u.phone.isEmpty() && !c[1].contains("@") && byUcode(c[1]) == null) {
				u.phone = c[1];
			}
			u.password = v(p, "password");
			return new JsonArray();
		}
		case "m024": {
			User u = me(userid);
			String phone = v(p, "phone"), mail = v(p, "mail");
			if (!phone.isEmpty() && !phone.equals(u.phone)) {
				taken(phone, u);
				check("reg", phone, null, v(p, "code"));
				u.phone = phone;
			}
			if (!mail.isEmpty() && !mail.equals(u.mail)) {
				taken(mail, u);
				check("reg", mail, null, v(p, "code"));
				u.mail = mail;
			}
			if (!v(p, "username").isEmpty()) {
				u.username = v(p, "username");
			}
			return user(u);
		}
		case "m035": {
			User u = me(userid);
			setIcon(u, v(p, "file"));
			return user(u);
		}
		case "c048":
			return bind(p);
		case "m909": {
			User u = me(userid);
			if (v(p, "type").equals(s(seed.getAsJsonObject("usertypes"), "qq"))) {
				u.qqnum = u.qqname = "";
			} else {
				u.weibonum = u.weiboname = "";
			}
			return user(u);
		}
		case "c938": {
			JsonArray a = new JsonArray();
			for (int i = me(userid).messages.size() - 1; i >= 0; i--) {
				a.add(me(userid).messages.get(i));
			}
			return a;
		}
		case "m025": {
			JsonObject f = gson.toJsonTree(p).getAsJsonObject();
			f.addProperty("intime", now());
			feedbacks.add(f);
			if (users.containsKey(userid)) {
				message(users.get(userid), "客服", "感谢您的反馈，我们会尽快处理。");
			}
			return new JsonArray();
		}
		case "m913": {
			check("cmp", v(p, "phone"), null, v(p, "code"));
			JsonObject c = gson.toJsonTree(p).getAsJsonObject();
			c.addProperty("complaintid", "" + (complaints.size() + 1));
			c.addProperty("intime", now());
			complaints.add(c);
			JsonObject d = new JsonObject();
			d.addProperty("msg", "投诉已受理，编号" + c.get("complaintid").getAsString());
			return d;
		}
		// favourite roads, push roads, favourite cameras
		case "c010":
			return ids("roadoldid", me(userid).favRoads);
		case "m007":
			me(userid).favRoads.add(v(p, "roadoldid"));
			return new JsonArray();
		case "m008":
			me(userid).favRoads.remove(v(p, "roadoldid"));
			return new JsonArray();
		case "c019":
			return ids("roadoldid", me(userid).pushRoads);
		case "m015":
			me(userid).pushRoads.add(v(p, "roadoldid"));
			return new JsonArray();
		case "m016":
			me(userid).pushRoads.remove(v(p, "roadoldid"));
			return new JsonArray();
		case "m005":
			me(userid).favCctv.add(v(p, "cctvid"));
			return new JsonArray();
		case "m006":
			me(userid).favCctv.remove(v(p, "cctvid"));
			return new JsonArray();
		case "c009": {
			JsonArray a = new JsonArray();
			for (String id : me(userid).favCctv) {
				a.add(cctv(id, userid));
			}
			return a;
		}
		case "c006":
			return list(cctv(v(p, "cctvid"), userid));
		case "c027": {
			JsonArray a = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("brokencctv")) {
				a.add(obj("deviceid", e.getAsString()));
			}
			return a;
		}
		case "c037":
			return near(table("devicepoi"), v(p, "x"), v(p, "y"), 10);
		// roads, stations, events
		case "c005": {
			JsonArray a = new JsonArray();
			for (JsonObject l : rows(seed.getAsJsonArray("lines"))) {
				JsonObject c = l.deepCopy();
				c.addProperty("userid", userid.isEmpty() ? "0" : userid);
				for (String[] k : new String[][] { { "fromstationcode", "from" }, { "tostationcode", "to" } }) {
					JsonObject st = GstRoads.stationByCode(s(l, k[0]));
					c.addProperty(k[1] + "coor_x", s(st, "x"));
					c.addProperty(k[1] + "coor_y", s(st, "y"));
				}
				a.add(c);
			}
			return a;
		}
		case "c008":
			return GstRoads.strip(v(p, "roadlineid"), v(p, "directionid"));
		case "c007": {
			String[] line = GstRoads.line(v(p, "roadlineid"));
			String type = v(p, "eventtype");
			List<JsonObject> l = filter(events(), e -> (line[0].equals("0") || line[0].equals(s(e, "roadoldid")))
					&& (type.isEmpty() || type.equals("null") || type.equals(s(e, "eventtype"))));
			int page = num(v(p, "pageid"));
			return page <= 0 ? arr(l) : arr(l.subList(Math.min(l.size(), (page - 1) * 10), Math.min(l.size(), page * 10)));
		}
		case "c020":
			return arr(filter(events(), e -> s(e, "eventid").equals(v(p, "eventid"))));
		case "c012":
			return arr(events().subList(0, Math.min(10, events().size())));
		case "c036":
			return near(events(), v(p, "x"), v(p, "y"), 20);
		case "c025": {
			JsonArray a = new JsonArray();
			for (JsonObject r : table("roadold")) {
				JsonObject c = obj("roadoldid", s(r, "roadoldid"));
				c.addProperty("type1", count(s(r, "roadoldid"), null, "major"));
				c.addProperty("type2", count(s(r, "roadoldid"), null, "construction"));
				a.add(c);
			}
			return a;
		}
		case "c035": {
			JsonObject o = new JsonObject();
			o.addProperty("Event1", "" + count(null, null, "major"));
			o.addProperty("Event2", "" + count(null, null, "construction"));
			o.addProperty("Event3", "" + count(null, null, "notice"));
			return o;
		}
		case "c045": {
			JsonArray a = new JsonArray();
			for (JsonObject ar : table("area")) {
				for (String t : new String[] { "major", "construction", "notice" }) {
					JsonObject c = obj("areano", s(ar, "areano"));
					c.addProperty("eventtype", type(t));
					c.addProperty("con", "" + count(null, s(ar, "areano"), t));
					a.add(c);
				}
			}
			return a;
		}
		case "c018": {
			JsonArray a = new JsonArray();
			for (JsonObject m : rows(seed.getAsJsonArray("vms"))) {
				if (s(m, "vmsid").equals(v(p, "vmsid"))) {
					JsonObject c = obj("remark", s(m, "remark"));
					c.addProperty("time", now());
					a.add(c);
				}
			}
			return a;
		}
		case "c039": {
			JsonArray a = new JsonArray();
			Map<String, String> colours = GstRoads.colours();
			for (JsonObject pub : table("simplemappub")) {
				JsonObject c = obj("pubcode", s(pub, "pubcode"));
				String col = colours.getOrDefault(s(pub, "pubcode"), "1008001");
				c.addProperty("trafficcolor", col.equals("1008001") ? "1" : col.equals("1008002") ? "2" : "3");
				a.add(c);
			}
			return a;
		}
		case "c033":
			return GstRoads.nearby(dbl(v(p, "x")), dbl(v(p, "y")));
		case "locate": {
			String[] xy = v(p, "coordinates").split("[;]")[0].split(",");
			return GstRoads.nearby(dbl(xy[0]), xy.length > 1 ? dbl(xy[1]) : 0);
		}
		// user reports
		case "m903":
		case "m009": {
			JsonObject r = new JsonObject();
			r.addProperty("reportid", "" + (reports.size() + 1));
			r.addProperty("userid", userid);
			r.addProperty("username", users.containsKey(userid) ? users.get(userid).username : "游客");
			r.addProperty("occtime", now());
			for (String k : new String[] { "directionname", "eventtype", "roadoldid", "startstationno", "endstationno", "content", "direction", "occplace", "remark" }) {
				r.addProperty(k, v(p, k));
			}
			r.addProperty("coor_x", p.containsKey("longitude") ? v(p, "longitude") : v(p, "coor_x"));
			r.addProperty("coor_y", p.containsKey("latitude") ? v(p, "latitude") : v(p, "coor_y"));
			r.addProperty("hasphoto", !v(p, "file").isEmpty());
			reports.add(0, r);
			if (users.containsKey(userid)) {
				message(users.get(userid), "路况报料", "您的报料“" + v(p, "eventtype") + "”已发布，感谢分享。");
			}
			return new JsonArray();
		}
		case "c011":
		case "c038": {
			double x = dbl(v(p, "coor_x").isEmpty() ? v(p, "x") : v(p, "coor_x")), y = dbl(v(p, "coor_y").isEmpty() ? v(p, "y") : v(p, "coor_y"));
			return pages(filter(reports, r -> x == 0 || GstRoads.km(x, y, dbl(s(r, "coor_x")), dbl(s(r, "coor_y"))) < 50), v(p, "pageid"));
		}
		case "c046":
			return pages(reportsOf(v(p, "roadoldid")), v(p, "pageid"));
		case "c042":
			if (!p.containsKey("newid")) {
				return pages(reportsOf(v(p, "roadoldid")), v(p, "pageid"));
			}
			for (JsonObject st : rows(seed.getAsJsonArray("sites"))) {
				if (s(st, "id").equals(v(p, "newid"))) {
					return list(obj("html", s(st, "html")));
				}
			}
			return new JsonArray();
		case "c043": {
			JsonObject c = new JsonObject();
			c.addProperty("roaduserevents", "" + reportsOf(v(p, "roadoldid")).size());
			return list(c);
		}
		case "c942":
			return arr(filter(reports, r -> s(r, "userid").equals(userid)));
		// price
		case "c104":
		case "c004":
		case "c034": {
			JsonObject plan = GstRoads.price(new String[] { v(p, "instationcode"), v(p, "outstationcode") });
			return plan == null ? new JsonArray() : list(plan);
		}
		case "c105": {
			List<String> hops = new ArrayList<String>(); // path = entry code, each chosen hop's codes, exit code
			for (int i = 0; i + 4 <= v(p, "path").length(); i += 4) {
				hops.add(v(p, "path").substring(i, i + 4));
			}
			JsonObject plan = GstRoads.price(hops.toArray(new String[0]));
			if (plan == null) {
				throw new Fail("查询路段暂无数据");
			}
			return plan;
		}
		// sights
		case "c940": {
			if (!v(p, "roadoldid").isEmpty()) {
				return arr(filter(rows(seed.getAsJsonArray("sites")), st -> s(st, "roadoldid").equals(v(p, "roadoldid"))));
			}
			return near(rows(seed.getAsJsonArray("sites")), v(p, "longitude"), v(p, "latitude"), 50);
		}
		case "c943":
			return arr(filter(rows(seed.getAsJsonArray("sites")), st -> s(st, "title").contains(v(p, "keyword"))));
		case "c939": {
			JsonArray a = new JsonArray();
			if (!v(p, "longitude").isEmpty() && !v(p, "latitude").isEmpty()) {
				JsonObject c = obj("roadoldid", "0");
				c.addProperty("shortname", "附近");
				c.addProperty("picurl", "");
				c.addProperty("num", "" + near(rows(seed.getAsJsonArray("sites")), v(p, "longitude"), v(p, "latitude"), 50).size());
				a.add(c);
			}
			for (JsonObject r : table("roadold")) {
				if (s(r, "shortname").contains(v(p, "keyword"))) {
					int n = 0;
					for (JsonObject st : rows(seed.getAsJsonArray("sites"))) {
						n += s(st, "roadoldid").equals(s(r, "roadoldid")) ? 1 : 0;
					}
					JsonObject c = obj("roadoldid", s(r, "roadoldid"));
					c.addProperty("shortname", s(r, "shortname"));
					c.addProperty("picurl", s(r, "picurl"));
					c.addProperty("num", "" + n);
					a.add(c);
				}
			}
			return a;
		}
		// phones
		case "c022":
		case "c941":
		case "c044":
			return seed.getAsJsonObject("phones").get(code);
		// car teams
		case "m017": {
			me(userid);
			for (Team t : teams.values()) {
				if (t.teamname.equals(v(p, "teamname"))) {
					throw new Fail("车队名称已存在");
				}
			}
			Team t = new Team();
			t.teamid = "" + (++nextId);
			t.teamname = v(p, "teamname");
			t.password = v(p, "teampassword");
			t.creatorid = userid;
			t.createtime = now();
			t.members.add(userid);
			teams.put(t.teamid, t);
			return new JsonArray();
		}
		case "m019":
		case "m020": {
			me(userid);
			Team t = team(v(p, "teamid"));
			// m019 (going online) sends no password
			if (code.equals("m020") && !t.password.isEmpty() && !t.password.equals(v(p, "teampassword"))) {
				throw new Fail("车队密码错误");
			}
			t.members.add(userid);
			if (code.equals("m019")) {
				t.online.add(userid);
			}
			return new JsonArray();
		}
		case "m021": {
			Team t = team(v(p, "teamid"));
			t.members.remove(userid);
			t.online.remove(userid);
			return new JsonArray();
		}
		case "m018": {
			Team t = team(v(p, "teamid"));
			if (!t.creatorid.equals(userid)) {
				throw new Fail("只有创建者可以解散车队");
			}
			teams.remove(t.teamid);
			return new JsonArray();
		}
		case "c015":
		case "c021": {
			JsonArray a = new JsonArray();
			for (Team t : teams.values()) {
				if (t.members.contains(userid)) {
					a.add(team(t, userid));
				}
			}
			return a;
		}
		case "c017": {
			JsonArray a = new JsonArray();
			for (Team t : teams.values()) {
				if (t.teamname.contains(v(p, "teamname"))) {
					a.add(team(t, userid));
				}
			}
			return a;
		}
		case "c016": {
			JsonArray a = new JsonArray();
			Team t = team(v(p, "teamid"));
			for (String id : t.members) {
				JsonObject m = obj("userid", id);
				m.addProperty("username", users.containsKey(id) ? users.get(id).username : "");
				m.addProperty("status", t.online.contains(id) ? "1" : "0");
				m.addProperty("mode", id.equals(t.creatorid) ? "1" : "0");
				a.add(m);
			}
			return a;
		}
		// card service outlets and news (YTCardWS)
		case "c950":
		case "c957": {
			List<JsonObject> l = filter(rows(seed.getAsJsonObject("ytcard").getAsJsonArray("shops")), sh -> match(sh, "cityid", v(p, "cityid"))
					&& match(sh, "regionid", v(p, "regionid")) && match(sh, "typeid", v(p, "type")) && (s(sh, "areaname") + s(sh, "areaaddr")).contains(v(p, "keyword")));
			final double x = dbl(v(p, "lon")), y = dbl(v(p, "lat"));
			l.sort(Comparator.comparingDouble(sh -> GstRoads.km(x, y, dbl(s(sh, "arealon")), dbl(s(sh, "arealat")))));
			return arr(l);
		}
		case "c951": {
			List<JsonObject> l = rows(seed.getAsJsonObject("ytcard").getAsJsonArray("news"));
			int size = Math.max(1, num(v(p, "pagesize"))), from = (Math.max(1, num(v(p, "index"))) - 1) * size;
			return arr(l.subList(Math.min(from, l.size()), Math.min(from + size, l.size())));
		}
		case "c952":
			return list(obj("url", "http://{host}/gst/news/" + v(p, "id")));
		case "c953":
			return seed.getAsJsonObject("ytcard").get("areas");
		case "c954":
			return seed.getAsJsonObject("ytcard").get("cities");
		case "c955":
			return seed.getAsJsonObject("ytcard").get("regions");
		case "c956":
			return seed.getAsJsonObject("ytcard").get("types");
		// outside services and the socket address
		case "getSockets": {
			JsonObject s = obj("socketip", "127.0.0.1");
			s.addProperty("socketport", "" + feed.port());
			return list(s);
		}
		case "weibo": { // users/show: the user of the uid asked, which here is only the token's own
			String uid = weiboUid(v(p, "access_token"));
			if (uid == null) {
				return weiboError("invalid_access_token", 21332);
			}
			if (!uid.equals(v(p, "uid"))) {
				return weiboError("User does not exists!", 20003);
			}
			String name = "微博用户" + v(p, "uid");
			for (User u : users.values()) {
				if (!u.weibonum.isEmpty() && u.weibonum.equals(v(p, "uid")) && !u.weiboname.isEmpty()) {
					name = u.weiboname;
				}
			}
			JsonObject o = obj("id", v(p, "uid"));
			o.addProperty("name", name);
			o.addProperty("status", "ok");
			return o;
		}
		case "revokeoauth2": {
			if (weiboUid(v(p, "access_token")) == null) {
				return weiboError("invalid_access_token", 21332);
			}
			revoked.add(v(p, "access_token"));
			JsonObject o = obj("result", "true");
			o.addProperty("status", "ok");
			return o;
		}
		case "weather": {
			JsonObject w = GstRoads.nearest(table("weather"), dbl(v(p, "lo")), dbl(v(p, "la")));
			JsonObject o = new JsonObject();
			for (String k : new String[] { "desc", "icon", "temperatureLow", "temperatureHigh" }) {
				o.addProperty(k, s(w, k));
			}
			o.addProperty("status", "ok");
			return o;
		}
		default:
			throw new Fail("unknown function " + code);
		}
	}

	// ---- users ----

	static User newUser(String name) {
		User u = new User();
		u.userid = "" + (++nextId);
		u.username = name;
		users.put(u.userid, u);
		return u;
	}

	static User byUcode(String ucode) {
		for (User u : users.values()) {
			if (!ucode.isEmpty() && (ucode.equals(u.phone) || ucode.equals(u.mail))) {
				return u;
			}
		}
		return null;
	}

	static User me(String userid) {
		User u = users.get(userid);
		if (u == null) {
			throw new Fail("请先登录");
		}
		return u;
	}

	static void taken(String ucode, User self) {
		User o = byUcode(ucode);
		if (o != null && o != self) {
			throw new Fail(ucode + " 已被其他账号使用");
		}
	}

	static JsonObject user(User u) {
		JsonObject o = new JsonObject();
		o.addProperty("userid", u.userid);
		o.addProperty("username", u.username);
		o.addProperty("phone", u.phone);
		o.addProperty("mail", u.mail);
		o.addProperty("icon", u.icon);
		o.addProperty("qqnum", u.qqnum);
		o.addProperty("qqname", u.qqname);
		o.addProperty("weibonum", u.weibonum);
		o.addProperty("weiboname", u.weiboname);
		o.addProperty("issetpwd", u.password.isEmpty()); // true = still to set one (the profile then offers 设置密码)
		o.addProperty("isvip", u.vip);
		return o;
	}

	static void setIcon(User u, String base64) {
		if (base64.isEmpty() || base64.startsWith("http")) {
			return;
		}
		u.iconData = Base64.getMimeDecoder().decode(base64);
		u.icon = "http://{host}/gst/icon/" + u.userid + "?v=" + (++nextId);
	}

	static void message(User u, String source, String text) {
		JsonObject m = obj("id", "" + (++nextId));
		m.addProperty("source", source);
		m.addProperty("message", text);
		m.addProperty("intime", now());
		u.messages.add(m);
	}

	// the Weibo uid a token carries after its last '.' (as the sign-in stand-in issues them); null when it carries none or is revoked
	static String weiboUid(String token) {
		int i = token.lastIndexOf('.');
		return i <= 0 || i == token.length() - 1 || revoked.contains(token) ? null : token.substring(i + 1);
	}

	static JsonObject weiboError(String error, int code) {
		JsonObject o = obj("error", error);
		o.addProperty("error_code", code);
		o.addProperty("status", "error");
		return o;
	}

	// c048: log in or register by a QQ/Weibo id (userid "0"), or attach it to userid
	static JsonObject bind(Map<String, String> p) {
		boolean qq = v(p, "type").equals(s(seed.getAsJsonObject("usertypes"), "qq"));
		String[] code = v(p, "code").split(",");
		String third = qq ? code[0] : code.length > 1 ? weiboUid(code[1]) : null; // Weibo: the user of the token
		if (third == null || third.isEmpty()) {
			throw new Fail("授权信息无效");
		}
		User owner = null;
		for (User u : users.values()) {
			if (third.equals(qq ? u.qqnum : u.weibonum)) {
				owner = u;
			}
		}
		String userid = v(p, "userid");
		User u;
		if (userid.isEmpty() || userid.equals("0")) {
			u = owner != null ? owner : newUser(v(p, "username"));
		} else {
			u = me(userid);
			if (owner != null && owner != u) {
				throw new Fail("该账号已绑定其他用户");
			}
		}
		if (qq) {
			u.qqnum = third;
			u.qqname = v(p, "username");
		} else {
			u.weibonum = third;
			u.weiboname = v(p, "username");
		}
		if (u.icon.isEmpty()) {
			setIcon(u, v(p, "file"));
		}
		devices.put(v(p, "deviceid"), obj("userid", u.userid));
		return user(u);
	}

	// issue a verification code of a kind to ucode and log it
	static JsonElement issue(String kind, Map<String, String> p) {
		String ucode = v(p, "ucode");
		if (ucode.isEmpty()) {
			throw new Fail("请输入手机号码或邮箱");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.add(new String[] { kind, ucode, v(p, "deviceid"), code });
		lastCode = code;
		System.out.println("[gst] verification code (" + kind + ") for " + ucode + ": " + code);
		return new JsonArray();
	}

	// a matching code (by ucode, or by device when ucode is null) is used up; else a failure
	static String[] check(String kind, String ucode, String deviceid, String code) {
		for (String[] c : codes) {
			if (c[0].equals(kind) && c[3].equals(code) && (ucode == null ? c[2].equals(deviceid) || deviceid.isEmpty() : c[1].equals(ucode))) {
				codes.remove(c);
				return c;
			}
		}
		throw new Fail("验证码错误");
	}

	// ---- cameras, teams, reports ----

	static JsonObject cctv(String id, String userid) {
		JsonObject c = obj("cctvid", id);
		for (JsonObject d : table("devicepoi")) {
			if (s(d, "deviceid").equals(id)) {
				c.addProperty("name", s(d, "name"));
			}
		}
		for (int i = 1; i <= 3; i++) {
			c.addProperty(i == 1 ? "picturefile" : "picturefile" + i, "http://{host}/gst/cctv/" + id + "_" + i + ".png?t=" + System.currentTimeMillis() / 60000);
		}
		c.addProperty("picturetime", now());
		c.addProperty("isfavorite", users.containsKey(userid) && users.get(userid).favCctv.contains(id) ? "1" : "0");
		return c;
	}

	static Team team(String id) {
		Team t = teams.get(id);
		if (t == null) {
			throw new Fail("车队不存在");
		}
		return t;
	}

	// status: whether the asking user is online in the team
	static JsonObject team(Team t, String userid) {
		JsonObject o = obj("teamid", t.teamid);
		o.addProperty("teamname", t.teamname);
		o.addProperty("creatorid", t.creatorid);
		o.addProperty("creatorname", users.containsKey(t.creatorid) ? users.get(t.creatorid).username : "");
		o.addProperty("createtime", t.createtime);
		o.addProperty("status", t.online.contains(userid) ? "1" : "0");
		return o;
	}

	static List<JsonObject> reportsOf(String roadoldid) {
		return filter(reports, r -> s(r, "roadoldid").equals(roadoldid));
	}

	// cumulative paging: rows of pages 1..pageid
	static JsonArray pages(List<JsonObject> l, String pageid) {
		int page = num(pageid);
		return arr(page <= 0 ? l : l.subList(0, Math.min(l.size(), page * 10)));
	}

	// ---- events ----

	static String type(String kind) {
		return s(seed.getAsJsonObject("eventtypes"), kind);
	}

	// seed events, newest first
	static List<JsonObject> events() {
		List<JsonObject> l = rows(seed.getAsJsonArray("events"));
		l.sort(Comparator.comparing((JsonObject e) -> s(e, "occtime")).reversed());
		return l;
	}

	static int count(String roadoldid, String areano, String kind) {
		int n = 0;
		for (JsonObject e : events()) {
			JsonObject road = GstRoads.road(s(e, "roadoldid"));
			if (s(e, "eventtype").equals(type(kind)) && (roadoldid == null || roadoldid.equals(s(e, "roadoldid")))
					&& (areano == null || road != null && areano.equals(s(road, "areano")))) {
				n++;
			}
		}
		return n;
	}

	// ---- JSON helpers ----

	static List<JsonObject> table(String name) {
		JsonArray a = seed.getAsJsonObject("tables").getAsJsonArray(name);
		return a == null ? new ArrayList<JsonObject>() : rows(a);
	}

	static List<JsonObject> rows(JsonArray a) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : a) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static List<JsonObject> filter(List<JsonObject> l, Predicate<JsonObject> keep) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject o : l) {
			if (keep.test(o)) {
				r.add(o);
			}
		}
		return r;
	}

	static JsonArray arr(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	static JsonArray list(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	static JsonArray ids(String key, Set<String> ids) {
		JsonArray a = new JsonArray();
		for (String id : ids) {
			a.add(obj(key, id));
		}
		return a;
	}

	static JsonObject obj(String k, String val) {
		JsonObject o = new JsonObject();
		o.addProperty(k, val);
		return o;
	}

	// rows with coor_x/coor_y within km of (x, y), nearest first
	static JsonArray near(List<JsonObject> l, String x, String y, double km) {
		final double lon = dbl(x), lat = dbl(y);
		List<JsonObject> r = filter(l, o -> GstRoads.km(lon, lat, dbl(s(o, "coor_x")), dbl(s(o, "coor_y"))) <= km);
		r.sort(Comparator.comparingDouble(o -> GstRoads.km(lon, lat, dbl(s(o, "coor_x")), dbl(s(o, "coor_y")))));
		return arr(r);
	}

	static boolean match(JsonObject o, String k, String val) {
		return val.isEmpty() || val.equals(s(o, k));
	}

	static String s(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s;
	}

	static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	static int num(String s) {
		return (int) dbl(s);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
