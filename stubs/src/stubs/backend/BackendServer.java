/*
 * Stands in for the app's backend (the real one can't be had): a small HTTP server answering the
 * pages of PROTOCOL.md from the data in backend-data.json, and serving files/<name> by GET.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every page is a POST of UTF-8 form parameters to /buslife/&lt;page&gt; and answers one JSON object
 * with {@code status} (1 success, 0 wrong request, 4 refused feedback) and its fields at top level.
 * Settings come from the system properties backend.host (default 127.0.0.1), backend.port (8080)
 * and backend.data (a file path or class-path resource, default backend-data.json).
 */
public final class BackendServer {
	private static BackendServer current;

	private final HttpServer server;
	private final ExecutorService executor;
	private final String host;
	private final String dataPath;
	private BusData data;
	private final Map<String, List<Map<String, String>>> records = new HashMap<>();
	private final Map<String, Integer> failures = new HashMap<>();

	private BackendServer(String host, int port, String dataPath) throws IOException {
		this.host = host;
		this.dataPath = dataPath;
		reset();
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		executor = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "backend-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/buslife/", this::handlePage);
		server.createContext("/files/", this::handleFile);
		server.start();
	}

	/** The server of this JVM, started from the system properties on the first call. */
	public static synchronized BackendServer start() throws IOException {
		if (current == null) {
			current = new BackendServer(System.getProperty("backend.host", "127.0.0.1"),
					Integer.getInteger("backend.port", 8080), System.getProperty("backend.data", "backend-data.json"));
		}
		return current;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		synchronized (BackendServer.class) {
			if (current == this) current = null;
		}
	}

	public static void main(String[] args) throws Exception {
		BackendServer started = start();
		System.out.println("backend stand-in listening on http://" + started.host + ":" + started.port() + "/buslife/");
		new CountDownLatch(1).await();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Test hook: reloads the data file, forgets the records and the failures set with {@link #fail}. */
	public synchronized void reset() throws IOException {
		try {
			data = BusData.load(dataPath);
		} catch (JSONException e) {
			throw new IOException("bad data file " + dataPath, e);
		}
		records.clear();
		failures.clear();
	}

	/** Test hook: the live data; changes (e.g. to "version") show in the next answers. */
	public synchronized JSONObject data() {
		return data.root;
	}

	/** Test hook: from now until {@link #reset()}, the page answers only {"status": status}. */
	public synchronized void fail(String page, int status) {
		failures.put(page, status);
	}

	/** The parameters of the accepted submit* requests of that page, oldest first. */
	public synchronized List<Map<String, String>> records(String page) {
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> record : records.getOrDefault(page, Collections.emptyList())) {
			list.add(new LinkedHashMap<>(record));
		}
		return list;
	}

	private void handlePage(HttpExchange exchange) throws IOException {
		String page = exchange.getRequestURI().getPath().substring("/buslife/".length());
		int code = 200;
		JSONObject answer;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				code = 405;
				answer = new JSONObject().put("status", 0).put("msg", "POST only");
			} else {
				Map<String, String> params = parseForm(exchange);
				synchronized (this) {
					answer = failures.containsKey(page) ? new JSONObject().put("status", failures.get(page))
							: answer(page, params);
				}
				if (answer == null) {
					code = 404;
					answer = new JSONObject().put("status", 0).put("msg", "no page " + page);
				}
			}
		} catch (IllegalArgumentException e) {
			answer = error(e.getMessage());
		} catch (Exception e) {
			code = 500;
			answer = error(String.valueOf(e));
		}
		send(exchange, code, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("status", 0).put("msg", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The URL-decoded form body (charset from Content-Type, default UTF-8), after any query parameters. */
	private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
		Charset charset = StandardCharsets.UTF_8;
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = Charset.forName(type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim().replace("\"", ""));
		}
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body;
		try (InputStream in = exchange.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1); // still %-encoded
		}
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), charset);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), charset));
		}
		return params;
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException("missing " + name);
		return value.trim();
	}

	private static int requiredInt(Map<String, String> params, String name) {
		try {
			return Integer.parseInt(required(params, name));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("not a number: " + name);
		}
	}

	private void record(String page, Map<String, String> params) {
		records.computeIfAbsent(page, key -> new ArrayList<>()).add(params);
	}

	/** The answer to one page, or null for an unknown page; called holding this server's lock. */
	private JSONObject answer(String page, Map<String, String> p) throws JSONException {
		JSONObject out = new JSONObject().put("status", 1);
		boolean full = "1".equals(p.get("fullData"));
		switch (page) {
		case "getServerServiceAddr.do": {
			JSONArray list = new JSONArray();
			for (String type : new String[] {"bus", "shop"}) {
				list.put(new JSONObject().put("type", type).put("addr", host).put("port", String.valueOf(port())));
			}
			return out.put("serviceAddrList", list);
		}
		case "getCitys.do": {
			JSONArray list = new JSONArray();
			for (JSONObject city : data.cities()) {
				JSONObject item = new JSONObject();
				for (String key : new String[] {"cityId", "cityName", "cityFlag", "weiBo", "weiBoCoUser", "extParams"}) {
					if (city.has(key)) item.put(key, city.get(key));
				}
				list.put(item);
			}
			return out.put("cityList", list);
		}
		case "checkVersion.do": {
			String client = required(p, "clientVersion");
			JSONObject version = data.root.getJSONObject("version");
			for (String key : new String[] {"maxVersion", "swReadme", "serverVersion", "suggestVersion"}) {
				out.put(key, version.getString(key));
			}
			out.put("swLink", "http://" + host + ":" + port() + "/files/update.apk");
			String oldest = version.optString("minVersion", "0");
			return out.put("forceUpdate", BusData.compareVersions(client, oldest) < 0 ? "1" : "0");
		}
		case "queryNewBulletin.do": {
			String known = required(p, "msgId");
			JSONObject bulletin = data.root.optJSONObject("bulletin");
			if (bulletin == null || bulletin.getString("msgId").equals(known)) return out.put("newMsg", "0");
			return out.put("newMsg", "1").put("msgInfo", new JSONObject()
					.put("msgId", bulletin.getString("msgId")).put("msgContent", bulletin.getString("msgContent")));
		}
		case "queryShareShortMessage.do":
			return out.put("contents", data.root.getString("recommendation"));
		case "submitUserLogonInfo.do":
			record(page, p);
			return out;
		case "submitWeiboFeedBack.do":
			requiredInt(p, "lineId");
			record(page, p);
			return out;
		case "submitFeedBack.do":
			if (p.get("feedback") == null || p.get("feedback").trim().isEmpty()) {
				return out.put("status", 4).put("msg", "empty feedback");
			}
			record(page, p);
			return out;
		case "queryLineOrStations.do": {
			JSONObject city = data.city(required(p, "cityId"));
			String query = required(p, "queryValue");
			JSONArray lines = new JSONArray();
			for (JSONObject line : BusData.objects(city, "lines")) {
				if (line.getString("lineName").contains(query)) lines.put(data.lineJson(city, line));
			}
			if (lines.length() > 0) return out.put("lineList", lines);
			// No line: the stations named like it; with fullData 1 every direction's station of a
			// name (the app pairs them), else only the first station of each name.
			JSONArray stations = new JSONArray();
			Set<String> names = new LinkedHashSet<>();
			for (JSONObject station : BusData.objects(city, "stations")) {
				String name = station.getString("stationName");
				if (name.contains(query) && (names.add(name) || full)) stations.put(BusData.stationJson(station));
			}
			return out.put("stationList", stations);
		}
		case "getLineAndStationPackage.do": {
			JSONObject city = data.city(required(p, "cityId"));
			JSONArray lines = new JSONArray(), stations = new JSONArray();
			for (JSONObject line : BusData.objects(city, "lines")) lines.put(data.lineJson(city, line));
			for (JSONObject station : BusData.objects(city, "stations")) stations.put(BusData.stationJson(station));
			return out.put("lineList", lines).put("stationList", stations);
		}
		case "getLineStatus.do": {
			JSONObject city = data.city(required(p, "cityId"));
			JSONObject line = data.line(city, requiredInt(p, "lineId"));
			long[] times = data.busTimes(line, System.currentTimeMillis());
			int[] ids = BusData.ints(line, "stations");
			JSONArray real = new JSONArray();
			for (int i = 0; i < ids.length; i++) {
				JSONObject station = full ? BusData.stationJson(data.station(city, ids[i]))
						: new JSONObject().put("stationId", ids[i]);
				real.put(station.put("comingCount", BusData.comingCount(line, i))
						.put("speedLevel", BusData.speedLevel(line, i)));
			}
			out.put("lineList", new JSONArray().put(new JSONObject().put("lineId", line.getInt("lineId"))
					.put("prevBusTime", String.valueOf(times[0])).put("nextBusTime", String.valueOf(times[1]))
					.put("stationIdLists", real)));
			if (full) {
				// the line and its opposite direction, with the stations of both
				JSONArray lines = new JSONArray(), stations = new JSONArray();
				Set<Integer> seen = new LinkedHashSet<>();
				for (JSONObject each : new JSONObject[] {line, data.corLine(city, line)}) {
					if (each == null) continue;
					lines.put(data.lineJson(city, each));
					for (int id : BusData.ints(each, "stations")) {
						if (seen.add(id)) stations.put(BusData.stationJson(data.station(city, id)));
					}
				}
				out.put("fullLineData", new JSONObject().put("stationList", stations).put("lineList", lines));
			}
			return out;
		}
		case "getStationStatus.do": {
			JSONObject city = data.city(required(p, "cityId"));
			JSONObject station = data.station(city, requiredInt(p, "stationId"));
			int id = station.getInt("stationId");
			JSONArray realLines = new JSONArray();
			for (JSONObject line : BusData.objects(city, "lines")) {
				int[] ids = BusData.ints(line, "stations");
				for (int i = 0; i < ids.length; i++) {
					if (ids[i] != id) continue;
					JSONObject real = data.lineJson(city, line).put("distanceCount", BusData.distanceCount(line, i));
					JSONObject cor = full ? data.corLine(city, line) : null;
					if (cor != null) real.put("corLine", data.lineJson(city, cor));
					realLines.put(real);
					break;
				}
			}
			JSONObject entry = full ? BusData.stationJson(station) : new JSONObject().put("stationId", id);
			return out.put("stationList", new JSONArray().put(entry.put("realLine", realLines)));
		}
		case "getWeiboInfo.do": {
			int lineId = requiredInt(p, "lineId");
			String cityId = p.getOrDefault("cityId", "0").trim();
			List<JSONObject> cities = cityId.isEmpty() || cityId.equals("0") ? data.cities()
					: Collections.singletonList(data.city(cityId));
			JSONArray trends = new JSONArray();
			boolean known = false;
			for (JSONObject city : cities) {
				known |= data.findLine(city, lineId) != null;
				for (JSONObject trend : BusData.objects(city, "lineTrends")) {
					if (trend.optInt("lineId") == lineId) trends.put(trend);
				}
			}
			if (!known) throw new IllegalArgumentException("unknown line " + lineId);
			return out.put("weiboList", trends);
		}
		default:
			return null;
		}
	}

	/** GET /files/<name>: the class-path resource files/<name>, 404 when there is none. */
	private void handleFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		if (!"GET".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
			return;
		}
		InputStream in = name.isEmpty() || name.contains("..") || name.startsWith("/") ? null
				: BackendServer.class.getClassLoader().getResourceAsStream("files/" + name);
		if (in == null) {
			send(exchange, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] bytes;
		try (InputStream stream = in) {
			bytes = stream.readAllBytes();
		}
		String type = name.endsWith(".png") ? "image/png"
				: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		send(exchange, 200, type, bytes);
	}

	/** Sends the whole body with its Content-Length (the update download reads it for progress). */
	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
