/*
 * Tests the JSON parsers for the line, station, city and Weibo topic models. Line and station
 * parsing set only the keys present, and on a bad value they return a partly filled object instead
 * of throwing. City parsing merges two topic arrays, copies the extra parameters and throws when
 * the name is missing. Topic parsing turns the refresh interval into milliseconds and picks
 * defaults by topic type.
 */
package com.solneren.android.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weibo4android.org.json.JSONException;
import weibo4android.org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

	private static BusLine line(String json) throws Exception {
		return BusLine.parseJsonLineData(new JSONObject(json));
	}

	@Test
	public void busLineKeepsStationOrderAndOnlyPresentKeys() throws Exception {
		BusLine full = line("{lineId:511,lineName:'K51路',isup:2,corLineId:512,lineDesc:'d',distanceCount:3,"
				+ "firstBusTime:'06:00',lastBusTime:'22:00',startStationId:101,startStationName:'泉城广场',"
				+ "endStationId:108,endStationName:'燕山立交',stationIdLists:'101,105,108'}");
		assertEquals(511, full.getLineID());
		assertEquals("K51路", full.getLineName());
		// isup 2 counts as up, and 0, further down, as down.
		assertTrue(full.isUp());
		assertEquals(512, full.getBackLineID());
		assertEquals(3, full.getDistanceCount());
		assertEquals("06:00", full.getLineFirstBusTime());
		assertEquals("22:00", full.getLineLastBusTime());
		assertEquals(101, full.getStartStation().getStationID());
		assertEquals("燕山立交", full.getEndStation().getStationName());
		List<BusStation> stations = full.getStationList();
		// stationIdLists is split on commas into stations in list order; those stations carry IDs
		// only, so the middle one has no name.
		assertEquals(3, stations.size());
		assertEquals(101, stations.get(0).getStationID());
		assertEquals(105, stations.get(1).getStationID());
		assertEquals(108, stations.get(2).getStationID());
		assertNull(stations.get(1).getStationName());

		// Keys missing from the JSON keep their defaults, an ID of 0 and a null name, and an empty
		// list string gives an empty list rather than null.
		BusLine partial = line("{isup:0,startStationName:'泉城广场',endStationId:201,stationIdLists:''}");
		assertFalse(partial.isUp());
		assertEquals("泉城广场", partial.getStartStation().getStationName());
		assertEquals(0, partial.getStartStation().getStationID());
		assertEquals(201, partial.getEndStation().getStationID());
		assertNull(partial.getEndStation().getStationName());
		assertTrue(partial.getStationList().isEmpty());
		assertNull(partial.getLineName());

		BusLine bare = line("{lineName:'1路'}");
		// With no start, end or list keys, the two stations and the list stay null.
		assertNull(bare.getStartStation());
		assertNull(bare.getEndStation());
		assertNull(bare.getStationList());
	}

	@Test
	public void malformedStationIdListStopsLineParsing() throws Exception {
		// The space after the comma makes the list unparsable.
		BusLine broken = line("{lineId:11,lineName:'1路',firstBusTime:'05:30',startStationId:101,"
				+ "stationIdLists:'101, 102'}");
		// No exception reaches the caller: the start station and first bus time are set, while the
		// list, name and ID stay unset.
		assertEquals(101, broken.getStartStation().getStationID());
		assertEquals("05:30", broken.getLineFirstBusTime());
		assertNull(broken.getStationList());
		assertNull(broken.getLineName());
		assertEquals(0, broken.getLineID());
	}

	@Test
	public void busStationParsesKeysUntilABadValue() throws Exception {
		BusStation station = BusStation.parseJsonStationData(new JSONObject(
				"{stationId:101,stationName:'泉城广场',address:'泺源大街',stationDesc:'近银座',"
						+ "longValue:'117.0197',latValue:'36.6613',comingCount:2,speedLevel:1}"));
		assertEquals(101, station.getStationID());
		assertEquals("泉城广场", station.getStationName());
		assertEquals("泺源大街", station.getStationAddress());
		assertEquals("近银座", station.getStationDesc());
		assertEquals("117.0197", station.getLongitude());
		assertEquals("36.6613", station.getLatitude());
		assertEquals(2, station.getCommingCount());
		assertEquals(1, station.getSpeedLevel());

		BusStation broken = BusStation.parseJsonStationData(new JSONObject(
				"{stationName:'趵突泉',stationId:'x',speedLevel:3}"));
		assertEquals("趵突泉", broken.getStationName());
		assertEquals(0, broken.getStationID());
		assertEquals(0, broken.getSpeedLevel());
	}

	@Test
	public void cityFlagTrendsAndExtraParams() throws Exception {
		City live = City.parseJsonDataToCity(new JSONObject("{cityId:'370100',cityName:'济南',cityFlag:'10',"
				+ "weiBo:[{trend:'泉城公交',weiboType:1}],weiBoCoUser:[{trend:'K51路车队',weiboType:4,weiboId:'1900000002'}],"
				+ "extParams:{suzhou_taxi_phonenum:'12345',note:'x'}}"));
		assertEquals("370100", live.getCityNo());
		assertEquals("济南", live.getCityName());
		// cityFlag 10 is live, and 01, below, is not.
		assertTrue(live.isLive());
		List<WeiboTrend> trends = live.getWeiboTrendList();
		// Topics from weiBo come first, followed by those from weiBoCoUser.
		assertEquals(2, trends.size());
		assertEquals("泉城公交", trends.get(0).getTrendName());
		assertEquals("1900000002", trends.get(1).getTrendWeiboID());
		assertEquals("12345", live.getExtraProperitedMap().get("suzhou_taxi_phonenum"));
		// Every extParams key is kept, so note makes the size 2.
		assertEquals(2, live.getExtraProperitedMap().size());

		City idle = City.parseJsonDataToCity(new JSONObject("{cityId:'370200',cityName:'青岛',cityFlag:'01',"
				+ "weiBo:[],weiBoCoUser:[{trend:'青岛公交',weiboType:5}],extParams:{}}"));
		assertFalse(idle.isLive());
		assertEquals(1, idle.getWeiboTrendList().size());
		assertTrue(idle.getExtraProperitedMap().isEmpty());

		// Without weiBoCoUser the topic list is null, even though weiBo is present.
		assertNull(City.parseJsonDataToCity(new JSONObject("{cityId:'1',cityName:'a',cityFlag:'1',weiBo:[]}"))
				.getWeiboTrendList());
		try {
			// Unlike line and station parsing, a missing cityName throws.
			City.parseJsonDataToCity(new JSONObject("{cityId:'370300',cityFlag:'1'}"));
			fail("a city without a name must not parse");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void weiboTrendParsesAndDefaultsByType() throws Exception {
		WeiboTrend given = WeiboTrend.parseTrendFromJson(new JSONObject("{lineId:511,sourceKey:'buslive',"
				+ "trend:'K51路车队',weiboId:'1900000002',weiboType:4,frequency:600,fetchCount:7}"));
		assertEquals(511, given.getLineID());
		assertEquals("buslive", given.getSourceKey());
		assertEquals(4, given.getWeiboType());
		// frequency is in seconds, so 600 becomes 600,000 ms, and fetchCount becomes the cache
		// count.
		assertEquals(600 * 1000, given.getUpdateInterval());
		assertEquals(7, given.getCacheCount());

		// The defaults when only a type is given: a line-bound user gets 10800 s (3 hours) and 1
		// status, a city-bound user 6 hours and 1, and a user ID or key topic 1 hour and 2.
		int[][] defaults = { { WeiboTrend.WEIBO_TYPE_LINE_BIND_USER_ID, 10800, 1 },
				{ WeiboTrend.WEIBO_TYPE_CITY_BIND_USER_ID, 21600, 1 }, { WeiboTrend.WEIBO_TYPE_USER_ID, 3600, 2 },
				{ WeiboTrend.WEIBO_TYPE_KEY_TREND, 3600, 2 } };
		for (int[] row : defaults) {
			WeiboTrend trend = WeiboTrend.parseTrendFromJson(new JSONObject("{weiboType:" + row[0] + "}"));
			assertEquals("interval of type " + row[0], row[1] * 1000, trend.getUpdateInterval());
			assertEquals("count of type " + row[0], row[2], trend.getCacheCount());
		}
	}
}
