/*
 * Tests the static line and station tables. Each test starts from two cities loaded through the
 * DAOs' own insert methods. City 370100 holds a 1路 pair running in opposite directions over
 * same-named stations, plus 11路; city 370200 holds its own 1路. The tests check line search, line
 * lookup by ID, distinct station names, back-station matching and the line–station order table.
 * They also check that each query stays within the requested city and fills in station names the
 * line JSON left out.
 */
package com.solneren.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weibo4android.org.json.JSONArray;
import weibo4android.org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class DaoStaticDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void loadTwoCities() throws Exception {
		// The static isLocked flag on DatabaseHelper is cleared by reflection, with a null target
		// since the field is static, before any helper is opened.
		Field locked = DatabaseHelper.class.getDeclaredField("isLocked");
		locked.setAccessible(true);
		locked.set(null, false);
		// Stations 101–103 and 201–203 share names in reverse order, so each up station has a
		// same-named partner, while 105 has none. The lines give only station IDs, so station
		// names must come from the station rows.
		load("370100", "[{stationId:101,stationName:'泉城广场',address:'泺源大街'},{stationId:102,stationName:'趵突泉'},"
				+ "{stationId:103,stationName:'济南火车站'},{stationId:201,stationName:'泉城广场'},"
				+ "{stationId:202,stationName:'趵突泉'},{stationId:203,stationName:'济南火车站'},{stationId:105,stationName:'大明湖'}]",
				"[{lineId:11,lineName:'1路',isup:1,corLineId:12,firstBusTime:'05:30',startStationId:101,endStationId:103,stationIdLists:'101,102,103'},"
				+ "{lineId:12,lineName:'1路',isup:0,corLineId:11,firstBusTime:'05:40',startStationId:203,endStationId:201,stationIdLists:'203,202,201'},"
				+ "{lineId:111,lineName:'11路',isup:1,startStationId:102,endStationId:105,stationIdLists:'102,105'}]");
		load("370200", "[{stationId:901,stationName:'栈桥'},{stationId:902,stationName:'五四广场'}]",
				"[{lineId:91,lineName:'1路',isup:1,startStationId:901,endStationId:902,stationIdLists:'901,902'}]");
	}

	/**
	 * One writable database serves every insert for a city, and both the database and the helper
	 * are closed before the next load opens its own.
	 */
	private void load(String cityNo, String stations, String lines) throws Exception {
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		JSONArray array = new JSONArray(stations);
		for (int i = 0; i < array.length(); i++) {
			BusStation station = BusStation.parseJsonStationData(array.getJSONObject(i));
			station.setCityNo(cityNo);
			new DaoBusStation(context).insertBusStation(station, db);
		}
		array = new JSONArray(lines);
		for (int i = 0; i < array.length(); i++) {
			BusLine line = BusLine.parseJsonLineData(array.getJSONObject(i));
			line.setCityNo(cityNo);
			new DaoBusLine(context).insertBusLine(line, db);
			// Each station's position in the parsed stationIdLists is stored as its order, so
			// 203,202,201 are stored as orders 0, 1 and 2.
			List<BusStation> order = line.getStationList();
			for (int n = 0; n < order.size(); n++) {
				new DaoBusLineStationRelation(context).insertRelation(line.getLineID(),
						order.get(n).getStationID(), n, cityNo, db);
			}
		}
		db.close();
		helper.close();
	}

	private static List<Object> names(List<BusLine> lines) {
		List<Object> names = new ArrayList<Object>();
		for (BusLine line : lines) {
			names.add(line.getLineName());
		}
		return names;
	}

	private static List<Integer> ids(List<BusStation> stations) {
		List<Integer> ids = new ArrayList<Integer>();
		for (BusStation station : stations) {
			ids.add(station.getStationID());
		}
		return ids;
	}

	@Test
	public void lineSearchJoinsStationNamesWithinTheCity() {
		DaoBusLine dao = new DaoBusLine(context);
		// All three 370100 lines come back, with 11路 first; the 370200 1路 is not among them.
		assertEquals(Arrays.asList("11路", "1路", "1路"), names(dao.getAllBusLines("370100")));
		List<BusLine> found = dao.searchBusLinesByName("11", "370100");
		assertEquals(1, found.size());
		BusLine line = found.get(0);
		assertEquals(111, line.getLineID());
		// The start and end names come from the station table, since the line JSON held only their
		// IDs.
		assertEquals("趵突泉", line.getStartStation().getStationName());
		assertEquals("大明湖", line.getEndStation().getStationName());
		assertEquals("370100", line.getCityNo());
		assertEquals(91, dao.searchBusLinesByName("1路", "370200").get(0).getLineID());
		assertEquals(1, dao.searchBusLinesByName("1路", "370200").size());

		BusLine back = dao.getBusLineById(12);
		// isup 0 reads as down, and corLineId becomes the back line's ID.
		assertFalse(back.isUp());
		assertEquals(11, back.getBackLineID());
		assertEquals("05:40", back.getLineFirstBusTime());
		assertEquals(203, back.getStartStation().getStationID());
		assertEquals("济南火车站", back.getStartStation().getStationName());
		assertEquals("泉城广场", back.getEndStation().getStationName());
		assertTrue(dao.getBusLineById(11).isUp());
		// An unknown ID gives null rather than an empty line.
		assertNull(dao.getBusLineById(999));
	}

	@Test
	public void stationNamesAreDistinctAndBackStationSharesTheName() {
		DaoBusStation dao = new DaoBusStation(context);
		List<BusStation> distinct = dao.getDistinctStationNameStations("370100");
		HashSet<String> names = new HashSet<String>();
		for (BusStation station : distinct) {
			names.add(station.getStationName());
		}
		// Seven stations share four names, and one station is returned per name.
		assertEquals(4, distinct.size());
		assertEquals(new HashSet<String>(Arrays.asList("泉城广场", "趵突泉", "济南火车站", "大明湖")), names);
		// Search also matches by containment and removes duplicate names, and a name from the
		// other city is not found.
		List<BusStation> square = dao.searchDistinctStaionNameStations("泉城", "370100");
		assertEquals(1, square.size());
		assertEquals("泉城广场", square.get(0).getStationName());
		assertTrue(dao.searchDistinctStaionNameStations("栈桥", "370100").isEmpty());

		BusStation up = dao.getBusStationByStationId(101);
		assertEquals("泺源大街", up.getStationAddress());
		// The back station is the other station in the city with the same name: 101 and 201 map to
		// each other, and 105, whose name is unique, has none.
		assertEquals(201, dao.getBackBusStation(up).getStationID());
		assertEquals(101, dao.getBackBusStation(dao.getBusStationByStationId(201)).getStationID());
		assertNull(dao.getBackBusStation(dao.getBusStationByStationId(105)));
	}

	@Test
	public void lineStationsFollowTheOrderAndStationsListTheirLines() {
		DaoBusLineStationRelation dao = new DaoBusLineStationRelation(context);
		List<BusStation> down = dao.getLineStationsByLineId(12);
		// Stations come back in stored order, not ID order, and carry the city number.
		assertEquals(Arrays.asList(203, 202, 201), ids(down));
		assertEquals("济南火车站", down.get(0).getStationName());
		assertEquals("370100", down.get(2).getCityNo());
		assertEquals(ids(down), ids(dao.getBusStationsOfLineByLineID(12)));
		assertTrue(dao.getLineStationsByLineId(999).isEmpty());

		List<BusLine> through = dao.getStationBusLines("370100", 102);
		// Station 102 lies on 111 and 11, and 11路 is listed first; the joined rows carry end
		// station names and first bus times.
		assertEquals(Arrays.asList("11路", "1路"), names(through));
		assertEquals(111, through.get(0).getLineID());
		assertEquals("趵突泉", through.get(0).getStartStation().getStationName());
		assertEquals("济南火车站", through.get(1).getEndStation().getStationName());
		assertEquals("05:30", through.get(1).getLineFirstBusTime());
		// The same station ID asked for in the other city finds no lines.
		assertTrue(dao.getStationBusLines("370200", 102).isEmpty());
	}
}
