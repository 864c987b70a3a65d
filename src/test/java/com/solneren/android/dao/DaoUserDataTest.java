/*
 * Tests the user-data tables: favorite lines and stations per city, the single bulletin row, city
 * update times and the saved user. Each test writes through a DAO and reads back through it. The
 * tests check that a repeated insert updates the existing row instead of adding one, that deletes
 * stay within a city, and that a schema upgrade keeps favorites.
 */
package com.solneren.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
import com.solneren.android.models.City;
import com.solneren.android.models.SolneRenUser;
import com.solneren.android.models.SystemBulletin;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weibo4android.org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class DaoUserDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void releaseHelperLock() throws Exception {
		// The static flag is cleared by reflection, with a null target, before every test.
		Field locked = DatabaseHelper.class.getDeclaredField("isLocked");
		locked.setAccessible(true);
		locked.set(null, false);
	}

	/**
	 * Lines are built through the JSON parser and then tagged with a city number.
	 */
	private static BusLine line(String cityNo, String json) throws Exception {
		BusLine line = BusLine.parseJsonLineData(new JSONObject(json));
		line.setCityNo(cityNo);
		return line;
	}

	private static BusStation station(String cityNo, int id, String name, String address) {
		BusStation station = new BusStation();
		station.setCityNo(cityNo);
		station.setStationID(id);
		station.setStationName(name);
		station.setStationAddress(address);
		return station;
	}

	@Test
	public void favoriteLineIsInsertedThenUpdatedAndDeleted() throws Exception {
		DaoFavoriteLines dao = new DaoFavoriteLines(context);
		BusLine up = line("370100", "{lineId:11,lineName:'1路',startStationName:'泉城广场',endStationName:'济南火车站'}");
		// The favorite carries a back line, which is stored with it and read back below.
		up.setBackLine(line("370100", "{lineId:12,lineName:'1路',lastBusTime:'21:00',startStationName:'济南火车站',endStationName:'泉城广场'}"));
		dao.insertFavoriteBusLine(up);
		// The same line ID in another city is a separate favorite; the 1路(新) insert that follows
		// updates only the 370100 row, so this one still reads 青岛1路.
		dao.insertFavoriteBusLine(line("370200", "{lineId:11,lineName:'青岛1路',startStationName:'栈桥',endStationName:'台东'}"));
		dao.insertFavoriteBusLine(line("370100", "{lineId:11,lineName:'1路(新)',firstBusTime:'06:00',startStationName:'泉城广场',endStationName:'济南火车站'}"));
		assertEquals("青岛1路", dao.getAllFavroteBusLinesByCityNo("370200").get(0).getLineName());
		dao.insertFavoriteBusLine(line("370100", "{lineId:111,lineName:'11路',startStationName:'趵突泉',endStationName:'大明湖'}"));
		dao.insertFavoriteBusLine(line("370200", "{lineId:91,lineName:'1路',startStationName:'栈桥',endStationName:'五四广场'}"));

		List<BusLine> saved = dao.getAllFavroteBusLinesByCityNo("370100");
		assertEquals(2, saved.size());
		BusLine first = saved.get(0);
		assertEquals(11, first.getLineID());
		assertEquals("1路(新)", first.getLineName());
		// The update took the new name and first bus time but kept the back line from the first
		// insert, though the new object had none.
		assertEquals("06:00", first.getLineFirstBusTime());
		assertEquals("济南火车站", first.getEndStation().getStationName());
		assertEquals(12, first.getBackLine().getLineID());
		assertEquals("21:00", first.getBackLine().getLineLastBusTime());
		assertEquals("泉城广场", first.getBackLine().getEndStation().getStationName());
		assertNull(saved.get(1).getBackLine());

		dao.deleteFavoriteBusLine(11);
		// Deleting 11 leaves 111 first for 370100, and clearing 370100's favorites leaves 370200's
		// in place.
		assertEquals(111, dao.getAllFavroteBusLinesByCityNo("370100").get(0).getLineID());
		dao.deleteAllCityFavoriteBusLines("370100");
		assertTrue(dao.getAllFavroteBusLinesByCityNo("370100").isEmpty());
		assertEquals(91, dao.getAllFavroteBusLinesByCityNo("370200").get(0).getLineID());
	}

	@Test
	public void upgradeRecreatesTablesAndKeepsFavorites() throws Exception {
		new DaoFavoriteLines(context).insertFavoriteBusLine(line("370100", "{lineId:11,lineName:'1路',startStationName:'泉城广场',endStationName:'济南火车站'}"));
		DatabaseHelper helper = DatabaseHelper.getDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Runs the upgrade step directly, from version 1 to 2, on an open database.
		helper.onUpgrade(db, 1, 2);
		db.close();
		helper.close();
		// A new DAO after the upgrade still finds the favorite inserted before it.
		assertEquals("1路", new DaoFavoriteLines(context).getAllFavroteBusLinesByCityNo("370100").get(0).getLineName());
	}

	@Test
	public void favoriteStationIsKeyedByNameAndCity() {
		DaoFavoriteBusStations dao = new DaoFavoriteBusStations(context);
		BusStation up = station("370100", 101, "泉城广场", "泺源大街");
		up.setBackBusStation(station("370100", 201, "泉城广场", "泺源大街南侧"));
		dao.insertFavoriteBusStation(up);
		// A second insert with the same name and city updates the row: the address changes and the
		// back station from the first insert is kept.
		dao.insertFavoriteBusStation(station("370100", 101, "泉城广场", "泺源大街北侧"));
		dao.insertFavoriteBusStation(station("370100", 105, "大明湖", null));
		// The same name in 370200 makes a separate favorite.
		dao.insertFavoriteBusStation(station("370200", 901, "泉城广场", null));

		List<BusStation> saved = dao.getFavoriteBusStationsByCityNo("370100");
		assertEquals(2, saved.size());
		assertEquals("泺源大街北侧", saved.get(0).getStationAddress());
		assertEquals(201, saved.get(0).getBackBusStation().getStationID());
		assertEquals("泺源大街南侧", saved.get(0).getBackBusStation().getStationAddress());
		assertNull(saved.get(1).getBackBusStation());

		dao.deleteFavoriteBusStation(101);
		// Delete goes by station ID, so 105 remains.
		assertEquals(105, dao.getFavoriteBusStationsByCityNo("370100").get(0).getStationID());
		dao.deleteAllCityFavoriteBusStations("370100");
		assertTrue(dao.getFavoriteBusStationsByCityNo("370100").isEmpty());
		assertEquals(901, dao.getFavoriteBusStationsByCityNo("370200").get(0).getStationID());
	}

	@Test
	public void bulletinAndCityRowsAreInsertedThenUpdated() {
		DaoSystemBulletin bulletins = new DaoSystemBulletin(context);
		// With no bulletin row yet, the result is null.
		assertNull(bulletins.getBulletin());
		for (int id = 2; id <= 3; id++) {
			SystemBulletin bulletin = new SystemBulletin();
			bulletin.setMsgID(id);
			bulletin.setMsgContent("公告" + id);
			bulletins.updateBulletin(bulletin);
		}
		// Both updates land in one row with ID 1, which holds the last message.
		assertEquals(3, bulletins.getBulletin().getMsgID());
		assertEquals("公告3", bulletins.getBulletin().getMsgContent());
		assertEquals(1, bulletins.getBulletin().getId());

		DaoCity cities = new DaoCity(context);
		assertNull(cities.getCityByNo("370100"));
		// 370100 is written twice, first as an insert and then as an update. The nanosecond time
		// makes each value new, and 370200 still reads 5 after 370100 is updated again.
		for (String cityNo : new String[] { "370100", "370200", "370100" }) {
			City city = new City();
			city.setCityNo(cityNo);
			city.setStaticLineStationDataUpdateTime(cityNo.equals("370200") ? 5L : System.nanoTime());
			cities.updateCity(city);
			assertEquals(city.getStaticLineStationDataUpdateTime(),
					cities.getCityByNo(cityNo).getStaticLineStationDataUpdateTime());
		}
		assertEquals(5L, cities.getCityByNo("370200").getStaticLineStationDataUpdateTime());
	}

	@Test
	public void savedUserComesBackAndReplacesTheOldOne() {
		DaoSolneRenUser dao = new DaoSolneRenUser(context);
		SolneRenUser user = new SolneRenUser();
		City city = new City();
		city.setCityNo("370200");
		user.setDefaultCity(city);
		user.setWeiboUserID(1900000009L);
		user.setHintUpdateVerion("2.0.0");
		user.setHintUpdateTime(1234567890123L);
		dao.saveUser(user);

		SolneRenUser loaded = dao.getUser();
		assertEquals("370200", loaded.getDefaultCity().getCityNo());
		assertEquals(1900000009L, loaded.getWeiboUserID());
		assertEquals("2.0.0", loaded.getHintUpdateVerion());
		assertEquals(1234567890123L, loaded.getHintUpdateTime());

		city.setCityNo("370100");
		SolneRenUser other = new SolneRenUser();
		other.setDefaultCity(city);
		// The second save replaces the whole user: fields the new user leaves unset come back as 0
		// and null, not as the old values.
		dao.saveUser(other);
		loaded = dao.getUser();
		assertEquals("370100", loaded.getDefaultCity().getCityNo());
		assertEquals(0L, loaded.getWeiboUserID());
		assertNull(loaded.getHintUpdateVerion());
	}
}
