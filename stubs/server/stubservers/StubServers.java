/*
 * Stand-in for the three outside servers the app talks to (stubs/, NOT the real services):
 *   - the Baidu weather API   http://api.map.baidu.com/telematics/v3/weather  (+ weather icons)
 *   - the ShowAPI air quality https://route.showapi.com/104-29
 *   - the app update server   http://www.app-updates.example/api.php  (+ /download/<id>/<version>.apk)
 * Every answer is computed from stubs/data.json (system property stubs.data) and today's date.
 * Under test the host names resolve to 127.0.0.1 through stubs/hosts (-Djdk.net.hosts.file).
 */
package stubservers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the weather, air-quality and app-update requests the app makes with canned JSON,
 * generated icons and generated packages, built from a JSON data file that start() reads once and
 * from today's date. start() runs once per class loader: it binds plain HTTP to loopback port 80
 * and HTTPS to port 443, with the TLS key taken from system properties, and it skips a port that
 * is already bound. handleHttp dispatches by path to weather, icon, version-check and download
 * handlers, while handleHttps serves only air quality. Both dispatchers close each exchange and
 * turn runtime exceptions into a 500 JSON error.
 */
public class StubServers {

	private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Pattern DOWNLOAD = Pattern.compile("/download/(\\d+)/([^/]+)\\.apk");
	private static final Pattern PICTURE = Pattern.compile("/images/weather/(day|night)/([a-z0-9_]+)\\.png");

	private static boolean started;
	private static JsonObject data;

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			String path = System.getProperty("stubs.data", "stubs/data.json");
			data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)),
					StandardCharsets.UTF_8)).getAsJsonObject();
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});

			HttpServer http = null;
			try {
				http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			} catch (BindException e) {
				// port taken: another class loader in this JVM already runs the stubs
			}
			if (http != null) {
				http.createContext("/", StubServers::handleHttp);
				http.setExecutor(pool);
				http.start();
			}

			HttpsServer https = null;
			try {
				https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			} catch (BindException e) {
				// already running
			}
			if (https != null) {
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				https.createContext("/", StubServers::handleHttps);
				https.setExecutor(pool);
				https.start();
			}
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stub servers could not start: " + e, e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stub servers listening on 127.0.0.1:80 and 127.0.0.1:443");
		Thread.sleep(Long.MAX_VALUE);
	}

	private static SSLContext sslContext() throws Exception {
		String file = System.getProperty("stubs.keystore");
		String pass = System.getProperty("stubs.storepass");
		if (file == null || pass == null) {
			throw new IllegalStateException("system properties stubs.keystore and stubs.storepass are required");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pass.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	// ---------------------------------------------------------------- port 80

	private static void handleHttp(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
			Matcher m;
			if (path.equals("/telematics/v3/weather")) {
				sendJson(ex, 200, weather(q.get("location")));
			} else if ((m = PICTURE.matcher(path)).matches()) {
				picture(ex, m.group(1).equals("night"), m.group(2));
			} else if (path.equals("/api.php") && "app".equals(q.get("ctl")) && "appversion".equals(q.get("act"))) {
				q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				sendJson(ex, 200, appVersion(q.get("id"), q.get("version")));
			} else if ((m = DOWNLOAD.matcher(path)).matches()) {
				download(ex, m.group(1), m.group(2));
			} else {
				sendJson(ex, 404, error("not found: " + path));
			}
		} catch (RuntimeException e) {
			sendJson(ex, 500, error(e.toString()));
		} finally {
			ex.close();
		}
	}

	private static JsonObject weather(String city) {
		LocalDate today = LocalDate.now();
		JsonObject res = new JsonObject();
		JsonObject c = city == null ? null : cities().getAsJsonObject(city);
		if (c == null) {
			res.addProperty("error", "-3");
			res.addProperty("status", "No result available");
			res.addProperty("date", today.toString());
			return res;
		}
		res.addProperty("error", "0");
		res.addProperty("status", "success");
		res.addProperty("date", today.toString());

		JsonObject r = new JsonObject();
		r.addProperty("currentCity", city);
		r.addProperty("pm25", c.get("pm25").getAsString());

		JsonArray index = new JsonArray();
		JsonArray kinds = data.getAsJsonArray("index");
		JsonArray zs = c.getAsJsonArray("zs");
		for (int i = 0; i < kinds.size(); i++) {
			JsonArray k = kinds.get(i).getAsJsonArray();
			JsonObject o = new JsonObject();
			o.addProperty("title", k.get(0).getAsString());
			o.addProperty("zs", zs.get(i).getAsString());
			o.addProperty("tipt", k.get(1).getAsString());
			o.addProperty("des", k.get(2).getAsString());
			index.add(o);
		}
		r.add("index", index);

		JsonArray days = c.getAsJsonArray("days");
		JsonArray wd = new JsonArray();
		for (int i = 0; i < days.size(); i++) {
			JsonArray d = days.get(i).getAsJsonArray();
			LocalDate day = today.plusDays(i);
			String name = WEEKDAYS[day.getDayOfWeek().getValue() - 1];
			if (i == 0) {
				name += " " + day.getMonthValue() + "月" + day.getDayOfMonth() + "日 (实时："
						+ c.get("now").getAsString() + "℃)";
			}
			String pic = d.get(3).getAsString();
			JsonObject o = new JsonObject();
			o.addProperty("date", name);
			o.addProperty("dayPictureUrl", "http://api.map.baidu.com/images/weather/day/" + pic + ".png");
			o.addProperty("nightPictureUrl", "http://api.map.baidu.com/images/weather/night/" + pic + ".png");
			o.addProperty("weather", d.get(0).getAsString());
			o.addProperty("wind", d.get(1).getAsString());
			o.addProperty("temperature", d.get(2).getAsString());
			wd.add(o);
		}
		r.add("weather_data", wd);

		JsonArray results = new JsonArray();
		results.add(r);
		res.add("results", results);
		return res;
	}

	private static void picture(HttpExchange ex, boolean night, String name) throws IOException {
		JsonElement hex = data.getAsJsonObject("pictures").get(name);
		if (hex == null) {
			sendJson(ex, 404, error("no picture " + name));
			return;
		}
		Color color = Color.decode(hex.getAsString());
		if (night) {
			color = new Color(color.getRed() / 2, color.getGreen() / 2, color.getBlue() / 2);
		}
		// Unlike real weather icons, each picture is a flat 32×32 square in the colour listed for
		// that name in the data file, with the night variant at half brightness.
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private static JsonObject appVersion(String id, String version) {
		JsonObject res = new JsonObject();
		JsonObject app = id == null ? null : data.getAsJsonObject("apps").getAsJsonObject(id.trim());
		if (app == null) {
			res.addProperty("status", 0);
			res.addProperty("msg", "没有该应用的更新信息");
			return res;
		}
		String latest = app.get("version").getAsString();
		if (latest.equals(version == null ? null : version.trim())) {
			res.addProperty("status", 0);
			res.addProperty("msg", "已是最新版本");
			return res;
		}
		JsonObject v = new JsonObject();
		v.addProperty("version", latest);
		v.addProperty("downUri", "http://www.app-updates.example/download/" + id.trim() + "/" + latest + ".apk");
		v.addProperty("version_info", app.get("info").getAsString());
		res.addProperty("status", 1);
		res.add("version", v);
		return res;
	}

	private static void download(HttpExchange ex, String id, String version) throws IOException {
		JsonObject app = data.getAsJsonObject("apps").getAsJsonObject(id);
		if (app == null || !app.get("version").getAsString().equals(version)) {
			sendJson(ex, 404, error("no package " + id + "/" + version));
			return;
		}
		int size = app.get("size").getAsInt();
		int idNum = Integer.parseInt(id);
		int start = 0;
		int end = size - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
		if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
			if (m.group(1).isEmpty()) {            // bytes=-K : the last K bytes
				start = Math.max(0, size - (int) Math.min(Long.parseLong(m.group(2)), size));
			} else {
				long from = Long.parseLong(m.group(1));
				if (from >= size) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				start = (int) from;
				if (!m.group(2).isEmpty()) {
					end = (int) Math.min(Long.parseLong(m.group(2)), size - 1);
				}
			}
			if (end < start) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
		}
		// Unlike a real update server, which sends the actual APK, the body is a generated byte
		// pattern whose length comes from the data file, so it cannot be installed. For id 7, byte
		// 0 is 7 and byte 1 is 38, and a ranged request gets exactly the slice a full download
		// would contain.
		byte[] body = new byte[end - start + 1];
		for (int i = start; i <= end; i++) {
			body[i - start] = (byte) ((i * 31 + idNum) & 0xff);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, code, "application/vnd.android.package-archive", body);
	}

	// ---------------------------------------------------------------- port 443

	private static void handleHttps(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.equals("/104-29")) {
				sendJson(ex, 200, airQuality(parseForm(ex.getRequestURI().getRawQuery()).get("city")));
			} else {
				sendJson(ex, 404, error("not found: " + path));
			}
		} catch (RuntimeException e) {
			sendJson(ex, 500, error(e.toString()));
		} finally {
			ex.close();
		}
	}

	private static JsonObject airQuality(String city) {
		JsonObject c = city == null ? null : cities().getAsJsonObject(city);
		JsonObject body = new JsonObject();
		if (c == null) {
			body.addProperty("ret_code", -1);
			body.addProperty("remark", "找不到此城市数据");
		} else {
			JsonObject aq = c.getAsJsonObject("aq");
			int aqi = aq.get("aqi").getAsInt();
			String quality = aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染"
					: aqi <= 200 ? "中度污染" : "重度污染";
			JsonObject pm = new JsonObject();
			pm.addProperty("aqi", aq.get("aqi").getAsString());
			pm.addProperty("quality", quality);
			for (String k : new String[] {"no2", "so2", "pm2_5", "o3", "co", "pm10"}) {
				pm.addProperty(k, aq.get(k).getAsString());
			}
			body.addProperty("ret_code", 0);
			body.add("pm", pm);
		}
		JsonObject res = new JsonObject();
		res.addProperty("showapi_res_code", 0);
		res.addProperty("showapi_res_error", "");
		res.add("showapi_res_body", body);
		return res;
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject cities() {
		return data.getAsJsonObject("cities");
	}

	private static JsonObject error(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("error", msg);
		return o;
	}

	/** Parses a=b&c=d, percent-decoding as UTF-8. */
	private static Map<String, String> parseForm(String s) {
		Map<String, String> map = new HashMap<>();
		if (s == null) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			} else if (!pair.isEmpty()) {
				map.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
			}
		}
		return map;
	}

	private static void sendJson(HttpExchange ex, int code, JsonObject json) throws IOException {
		send(ex, code, "application/json;charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
