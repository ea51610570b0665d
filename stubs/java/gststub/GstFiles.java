// Part of the app's server stand-in: the files it serves (generated placeholder PNGs, the drawn road map,
// uploaded avatars, the price-map zip, sight and news pages).
package gststub;

import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static gststub.GstServer.dbl;
import static gststub.GstServer.rows;
import static gststub.GstServer.s;
import static gststub.GstServer.seed;
import static gststub.GstServer.table;

/**
 * Maps a request path to {content type, bytes}, or returns null. Avatars come from the user store,
 * typed PNG when the first byte is 0x89 and JPEG otherwise. The price zip is rebuilt on every
 * request from priceHtml and map, and site and news pages are built from the seed rows whose id
 * matches. Any other .png is a generated picture. Both map and priceHtml place stations through
 * xy, which scales the bounding box of all stations into W×H with a 50 px margin and y flipped, so
 * the station dots and the clickable divs line up.
 */
class GstFiles {
	static final int W = 1000, H = 700;

	// {content type, bytes} for a path, or null
	static Object[] file(String path, String host) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/gst/icon/")) {
			byte[] b;
			synchronized (GstServer.class) {
				GstServer.User u = GstServer.users.get(name);
				b = u == null ? null : u.iconData;
			}
			return b == null ? null : new Object[] { b.length > 1 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b };
		}
		if (path.equals("/gst/file/price.zip")) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bos);
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(priceHtml().getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("pic_02.png"));
			zip.write(map());
			zip.close();
			return new Object[] { "application/zip", bos.toByteArray() };
		}
		if (path.endsWith("/till.html")) {
			return new Object[] { "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>收费标准</title></head><body><h3>救援收费标准</h3><p>小型车拖车 300 元/次（20 公里内），超出每公里 12 元。</p></body></html>".getBytes(StandardCharsets.UTF_8) };
		}
		if (path.endsWith("/gdgst.html")) {
			return new Object[] { "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>服务条款</title></head><body><h3>服务条款</h3><p>本应用提供的路况、收费及服务信息仅供参考。</p></body></html>".getBytes(StandardCharsets.UTF_8) };
		}
		if (path.startsWith("/gst/site/") || path.startsWith("/gst/news/")) {
			List<JsonObject> l = rows(path.startsWith("/gst/site/") ? seed.getAsJsonArray("sites") : seed.getAsJsonObject("ytcard").getAsJsonArray("news"));
			for (JsonObject o : l) {
				if (s(o, "id").equals(name)) {
					String html = "<html><head><meta charset=\"utf-8\"><title>" + s(o, "title") + "</title></head><body><h3>" + s(o, "title") + "</h3>"
							+ s(o, "html") + s(o, "content") + "</body></html>";
					return new Object[] { "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8) };
				}
			}
			return null;
		}
		if (name.endsWith(".png")) {
			return new Object[] { "image/png", name.equals("map1.png") ? map() : placeholder(path) };
		}
		return null;
	}

	// a plain picture coloured after its path
	static byte[] placeholder(String path) throws IOException {
		int w = path.contains("/cctv/") ? 352 : path.endsWith("ad.png") ? 640 : 320, h = path.contains("/cctv/") ? 288 : path.endsWith("ad.png") ? 200 : 240;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.35f, 0.85f)));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		g.setStroke(new BasicStroke(4));
		g.drawRect(2, 2, w - 5, h - 5);
		g.drawLine(0, h * 2 / 3, w, h / 2);
		g.dispose();
		return png(img);
	}

	// the road network: roads as lines through their stations, stations as dots
	static byte[] map() throws IOException {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xf4f1e8));
		g.fillRect(0, 0, W, H);
		for (JsonObject st : stations()) {
			int[] p = xy(st);
			g.setColor(s(st, "itype").equals("0") ? new Color(0x1565c0) : new Color(0xef6c00));
			g.fillOval(p[0] - 8, p[1] - 8, 16, 16);
		}
		g.setStroke(new BasicStroke(6));
		// segments in grey 194 (the colour the app fills): each starts at its station (the
		// pubcode point) and stops short of the next, so every segment fills on its own
		for (JsonObject r : table("road")) {
			int[] last = null;
			for (JsonObject st : stations()) {
				if (s(st, "roadno").equals(s(r, "roadno"))) {
					int[] p = xy(st);
					g.setColor(new Color(194, 194, 194));
					if (last != null) {
						double d = Math.max(1, Math.hypot(p[0] - last[0], p[1] - last[1]));
						g.drawLine(last[0], last[1], (int) (p[0] - (p[0] - last[0]) * 12 / d), (int) (p[1] - (p[1] - last[1]) * 12 / d));
					}
					last = p;
				}
			}
		}
		g.dispose();
		return png(img);
	}

	// the price map page: one button per station on the picture, calling back index.showMenu(code)
	static String priceHtml() {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>"
				+ ".s{position:absolute;width:20px;height:20px;margin:-10px;border-radius:10px}.on{background:#e53935}.from{background:#43a047}.to{background:#fb8c00}"
				+ "</style><script>var from='',to='';"
				+ "function el(c){return document.getElementById('s'+c);}"
				+ "function mark(){var a=document.getElementsByClassName('s');for(var i=0;i<a.length;i++){a[i].className='s';}"
				+ "if(el(from))el(from).className='s from';if(el(to))el(to).className='s to';}"
				+ "function loadImage(p){document.getElementById('pic').src='file://'+p;}"
				+ "function setFromStation(c){from=c;mark();}function setToStation(c){to=c;mark();}"
				+ "function clearMenu(){from='';to='';mark();}"
				+ "function showStationRoute(codes){mark();var a=codes.split(',');for(var i=0;i<a.length;i++){if(el(a[i]))el(a[i]).className='s on';}}"
				+ "</script></head><body style=\"margin:0\"><div style=\"position:relative\"><img id=\"pic\" src=\"pic_02.png\" width=\"" + W + "\" height=\"" + H + "\"/>");
		for (JsonObject st : stations()) {
			int[] p = xy(st);
			sb.append("<div class=\"s\" id=\"s").append(s(st, "stationcode")).append("\" title=\"").append(s(st, "stationname"))
					.append("\" style=\"left:").append(p[0]).append("px;top:").append(p[1]).append("px\" onclick=\"index.showMenu('")
					.append(s(st, "stationcode")).append("')\"></div>");
		}
		return sb.append("</div></body></html>").toString();
	}

	static List<JsonObject> stations() {
		List<JsonObject> l = table("station");
		l.sort((a, b) -> Double.compare(dbl(s(a, "miles")), dbl(s(b, "miles"))));
		return l;
	}

	// station position on the W×H picture, from the bounding box of all stations
	static int[] xy(JsonObject st) {
		double x0 = 999, x1 = -999, y0 = 999, y1 = -999;
		for (JsonObject o : table("station")) {
			x0 = Math.min(x0, dbl(s(o, "x")));
			x1 = Math.max(x1, dbl(s(o, "x")));
			y0 = Math.min(y0, dbl(s(o, "y")));
			y1 = Math.max(y1, dbl(s(o, "y")));
		}
		double f = Math.min((W - 100) / (x1 - x0), (H - 100) / (y1 - y0));
		return new int[] { 50 + (int) ((dbl(s(st, "x")) - x0) * f), H - 50 - (int) ((dbl(s(st, "y")) - y0) * f) };
	}

	static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return bos.toByteArray();
	}
}
