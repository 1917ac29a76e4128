package stub.server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import stub.server.ApiServer.ApiError;
import stub.server.ApiServer.Req;
import stub.server.ApiServer.Xml;

/** Location, upgrade check, and the plain pieces around them: images, the app package, the SMS gateway. */
class SystemApi {

	/** City centres: city, city code (assets/citys.xml), central district, its code, lat, lon. */
	static final String[][] CITIES = { { "上海市", "3100", "黄浦区", "310101", "31.2304", "121.4737" },
			{ "北京市", "1100", "东城区", "110101", "39.9042", "116.4074" }, { "深圳市", "4403", "福田区", "440304", "22.5431", "114.0579" },
			{ "广州市", "4401", "越秀区", "440104", "23.1291", "113.2644" }, { "杭州市", "3301", "上城区", "330102", "30.2741", "120.1551" },
			{ "武汉市", "4201", "江岸区", "420102", "30.5928", "114.3055" }, { "天津市", "1200", "和平区", "120101", "39.0842", "117.2009" },
			{ "苏州市", "3205", "姑苏区", "320508", "31.2990", "120.5853" }, { "南京市", "3201", "玄武区", "320102", "32.0603", "118.7969" },
			{ "西安市", "6101", "新城区", "610102", "34.3416", "108.9398" }, { "沈阳市", "2101", "和平区", "210102", "41.8057", "123.4315" },
			{ "成都市", "5101", "锦江区", "510104", "30.5728", "104.0668" }, { "重庆市", "5000", "渝中区", "500103", "29.5630", "106.5516" },
			{ "厦门市", "3502", "思明区", "350203", "24.4798", "118.0894" }, { "福州市", "3501", "鼓楼区", "350102", "26.0745", "119.2965" } };

	static void install(ApiServer s) {
		s.route("location", SystemApi::location);
		s.route("system/upgrade/check", (r, x) -> version(x, r, r.p("ver")));
		s.route("images", (r, x) -> file(x, r.store.images.get(r.path.substring(8)), "image/jpeg"));
		s.route("download", (r, x) -> file(x, r.store.apk, "application/vnd.android.package-archive"));
		// the SMS gateway: POST from=<phone>&text=<sms body>
		s.route("sms", (r, x) -> x.raw(200, "text/plain; charset=utf-8",
				r.store.sms(r.need("from"), r.need("text")).getBytes(StandardCharsets.UTF_8), null));
	}

	/** The location ticket ("lat,lon" from the LocationManagerProxy stand-in) → place, nearest city centre. */
	static void location(Req r, Xml x) {
		double[] ll = ticket(r.p("data"));
		if (ll == null)
			throw new ApiError("error.location.error", "无法定位");
		String[] c = city(ll[0], ll[1]);
		x.open("location").el("lat", ll[0]).el("lon", ll[1]).el("address", c[0] + c[2]).el("city", c[0])
				.el("code", c[3]).el("upcode", c[1]).close();
	}

	/** A location ticket ("lat,lon") as {lat, lon}; null if empty or unreadable. */
	static double[] ticket(String data) {
		try {
			String[] ll = data.split(",");
			return new double[] { Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The row of CITIES whose centre is nearest. */
	static String[] city(double lat, double lon) {
		String[] best = null;
		double bestD = Double.MAX_VALUE;
		for (String[] c : CITIES) {
			double dy = lat - Double.parseDouble(c[4]), dx = (lon - Double.parseDouble(c[5])) * Math.cos(Math.toRadians(lat));
			if (dx * dx + dy * dy < bestD) {
				bestD = dx * dx + dy * dy;
				best = c;
			}
		}
		return best;
	}

	/** The version element (vo/Version): 0 up to date, 1 newer one out, -1 too old to go on. */
	static void version(Xml x, Req r, String clientVer) {
		Store s = r.store;
		String ver = clientVer == null ? s.version : clientVer;
		int action = compare(ver, s.version) >= 0 ? 0 : compare(ver, s.minVersion) < 0 ? -1 : 1;
		x.open("version").el("action", action).el("ver", s.version)
				.el("message", action == 0 ? "已是最新版本" : action > 0 ? "开开 " + s.version + " 已发布，欢迎升级" : "当前版本过旧，请升级到 " + s.version)
				.el("url", r.base() + "/download/kai.apk").close();
	}

	/** Compares versions by their numbers: v2.4.0(Build20121008) is 2, 4, 0, 20121008. */
	static int compare(String a, String b) {
		List<Long> na = numbers(a), nb = numbers(b);
		for (int i = 0; i < Math.min(na.size(), nb.size()); i++)
			if (!na.get(i).equals(nb.get(i)))
				return Long.compare(na.get(i), nb.get(i));
		return Integer.compare(na.size(), nb.size());
	}

	static List<Long> numbers(String v) {
		List<Long> l = new ArrayList<Long>();
		for (Matcher m = Pattern.compile("\\d+").matcher(v); m.find();)
			l.add(Long.valueOf(m.group()));
		return l;
	}

	static void file(Xml x, byte[] bytes, String type) {
		if (bytes == null)
			x.raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		else
			x.raw(200, type, bytes, null);
	}

	/** A JPEG of w×h in one colour (rgb). */
	static byte[] solid(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new java.awt.Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/** A JPEG turned counterclockwise by degrees (the app sends 360 minus its clockwise quarter turns); as it came if it can't be read. */
	static byte[] rotate(byte[] jpeg, int degrees) {
		int d = ((degrees % 360) + 360) % 360;
		try {
			BufferedImage src = d == 0 ? null : ImageIO.read(new ByteArrayInputStream(jpeg));
			if (src == null)
				return jpeg;
			int w = src.getWidth(), h = src.getHeight();
			BufferedImage dst = d == 180 ? new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB) : new BufferedImage(h, w, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.translate(dst.getWidth() / 2.0, dst.getHeight() / 2.0);
			g.rotate(Math.toRadians(-d));
			g.drawImage(src, -w / 2, -h / 2, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return jpeg;
		}
	}
}
