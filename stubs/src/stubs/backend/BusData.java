/*
 * Stands in for the app's backend (the real one can't be had): the bus data the stand-in server
 * answers from, read from backend-data.json, and the real-time figures computed from it.
 */
package stubs.backend;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The data file's layout: {@code cities} [{cityId, cityName, cityFlag, weiBo, weiBoCoUser, extParams,
 * stations: [station], lines: [{lineId, lineName, isup, corLineId, lineDesc, firstBusTime, lastBusTime,
 * intervalMinutes, speedLevel, stations: [station ids in travel order], buses: [station indexes]}],
 * lineTrends: [trend with lineId]}], {@code version}, {@code bulletin}, {@code recommendation},
 * {@code timeZone}. Look-ups scan the JSON every time, so changes made through
 * {@link BackendServer#data()} show at once.
 */
final class BusData {
	final JSONObject root;

	BusData(JSONObject root) {
		this.root = root;
	}

	/** Reads a file path, or the class-path resource of that name when no such file exists. */
	static BusData load(String path) throws IOException, JSONException {
		if (Files.isRegularFile(Paths.get(path))) {
			return new BusData(new JSONObject(Files.readString(Paths.get(path), StandardCharsets.UTF_8)));
		}
		try (InputStream in = BusData.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) throw new IOException("no data file or resource " + path);
			return new BusData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	static List<JSONObject> objects(JSONObject owner, String key) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = owner.optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
		return list;
	}

	static int[] ints(JSONObject owner, String key) throws JSONException {
		JSONArray array = owner.optJSONArray(key);
		int[] result = new int[array == null ? 0 : array.length()];
		for (int i = 0; i < result.length; i++) result[i] = array.getInt(i);
		return result;
	}

	List<JSONObject> cities() throws JSONException {
		return objects(root, "cities");
	}

	JSONObject city(String cityId) throws JSONException {
		for (JSONObject city : cities()) {
			if (city.getString("cityId").equals(cityId)) return city;
		}
		throw new IllegalArgumentException("unknown city " + cityId);
	}

	JSONObject station(JSONObject city, int stationId) throws JSONException {
		for (JSONObject station : objects(city, "stations")) {
			if (station.getInt("stationId") == stationId) return station;
		}
		throw new IllegalArgumentException("unknown station " + stationId);
	}

	/** The city's line of that id, or null. */
	JSONObject findLine(JSONObject city, int lineId) throws JSONException {
		for (JSONObject line : objects(city, "lines")) {
			if (line.getInt("lineId") == lineId) return line;
		}
		return null;
	}

	JSONObject line(JSONObject city, int lineId) throws JSONException {
		JSONObject line = findLine(city, lineId);
		if (line == null) throw new IllegalArgumentException("unknown line " + lineId);
		return line;
	}

	/** The opposite direction of a line, or null when it has none. */
	JSONObject corLine(JSONObject city, JSONObject line) throws JSONException {
		return line.has("corLineId") ? findLine(city, line.getInt("corLineId")) : null;
	}

	/** A station as the app reads it (BusStation.parseJsonStationData); coordinates are strings. */
	static JSONObject stationJson(JSONObject station) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("stationId", station.getInt("stationId"));
		for (String key : new String[] {"stationName", "address", "stationDesc", "longValue", "latValue"}) {
			if (station.has(key)) out.put(key, station.getString(key));
		}
		return out;
	}

	/** A line as the app reads it (BusLine.parseJsonLineData), with its stations as "12,34,56". */
	JSONObject lineJson(JSONObject city, JSONObject line) throws JSONException {
		JSONObject out = new JSONObject();
		for (String key : new String[] {"lineId", "isup", "corLineId"}) {
			if (line.has(key)) out.put(key, line.getInt(key));
		}
		for (String key : new String[] {"lineName", "lineDesc", "firstBusTime", "lastBusTime"}) {
			if (line.has(key)) out.put(key, line.getString(key));
		}
		int[] ids = ints(line, "stations");
		StringBuilder list = new StringBuilder();
		for (int id : ids) list.append(list.length() > 0 ? "," : "").append(id);
		if (ids.length > 0) {
			out.put("startStationId", ids[0]);
			out.put("startStationName", station(city, ids[0]).getString("stationName"));
			out.put("endStationId", ids[ids.length - 1]);
			out.put("endStationName", station(city, ids[ids.length - 1]).getString("stationName"));
		}
		out.put("stationIdLists", list.toString());
		return out;
	}

	/**
	 * Buses coming to the station at {@code index} of the line: the buses whose position is that
	 * index, i.e. that have left the station before it and not yet passed this one. A bus counts at
	 * one station only, so the line view shows each bus once.
	 */
	static int comingCount(JSONObject line, int index) throws JSONException {
		int count = 0;
		for (int position : ints(line, "buses")) if (position == index) count++;
		return count;
	}

	/** The line's speedLevel (default 1) where a bus is coming, 0 where none is. */
	static int speedLevel(JSONObject line, int index) throws JSONException {
		return comingCount(line, index) > 0 ? line.optInt("speedLevel", 1) : 0;
	}

	/**
	 * Stations between the station at {@code index} and the nearest bus at or before it on the line
	 * (0 when a bus is at it), or -1 when no bus is at or before it.
	 */
	static int distanceCount(JSONObject line, int index) throws JSONException {
		int nearest = -1;
		for (int position : ints(line, "buses")) {
			if (position <= index && position > nearest) nearest = position;
		}
		return nearest < 0 ? -1 : index - nearest;
	}

	/**
	 * {prev, next} departure (ms since epoch) around {@code now}: buses leave every intervalMinutes
	 * (default 10) from firstBusTime up to lastBusTime each day, in the data's timeZone. Before the
	 * first bus prev is the day before's last one; after the last, next is the next day's first.
	 */
	long[] busTimes(JSONObject line, long now) throws JSONException {
		ZoneId zone = ZoneId.of(root.optString("timeZone", "Asia/Shanghai"));
		int first = LocalTime.parse(line.getString("firstBusTime")).toSecondOfDay() / 60;
		int last = LocalTime.parse(line.getString("lastBusTime")).toSecondOfDay() / 60;
		int step = Math.max(1, line.optInt("intervalMinutes", 10));
		LocalDate today = Instant.ofEpochMilli(now).atZone(zone).toLocalDate();
		long prev = -1, next = -1;
		for (int day = -1; day <= 1; day++) {
			long start = today.plusDays(day).atStartOfDay(zone).toInstant().toEpochMilli();
			for (int minute = first; minute <= last; minute += step) {
				long time = start + minute * 60_000L;
				if (time <= now) prev = time;
				else if (next < 0) next = time;
			}
		}
		return new long[] {prev, next};
	}

	/** Compares dotted versions number by number ("1.10" is after "1.9"); missing parts count 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Long.compare(number(i < x.length ? x[i] : ""), number(i < y.length ? y[i] : ""));
			if (diff != 0) return diff;
		}
		return 0;
	}

	/** The leading digits of a version part, 0 when none. */
	private static long number(String part) {
		int end = 0;
		while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) end++;
		return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
	}
}
