/*
 * Checks the download of a city's line and station data, which the home screen's search button
 * starts as a SolneRenBackgroundService. runService clicks the button, builds and runs that
 * started service under Robolectric, and waits until the service stops itself. The test then reads
 * the stored rows back through the DAO classes. download is public and static, a step other tests
 * can call to fill the database.
 */
package com.solneren.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;

import com.solneren.android.AppTestCase;
import com.solneren.android.activitys.ActivityHome;
import com.solneren.android.dao.DaoBusLine;
import com.solneren.android.dao.DaoBusLineStationRelation;
import com.solneren.android.dao.DaoBusStation;
import com.solneren.android.dao.DaoCity;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StaticDataServiceTest extends AppTestCase {

	@Test
	public void searchButtonStoresTheCityDataOnce() throws Exception {
		ActivityHome home = startApp().get();
		// The package page fails with status 0: the click still shows the alert dialog with that
		// message, and no city is stored.
		backend.fail("getLineAndStationPackage.do", 0);
		runService(home);
		assertEquals("请您在查询框中输入要乘坐的车次或站点，支持模糊查询。",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(new DaoCity(home).getCityByNo("370100"));

		// reset reloads the backend data and clears the failure before the real download.
		backend.reset();
		download(home);
		List<String> names = new ArrayList<String>();
		for (BusStation station : new DaoBusLineStationRelation(home).getBusStationsOfLineByLineID(511)) {
			names.add(station.getStationID() + station.getStationName());
		}
		assertEquals(Arrays.asList("103济南火车站", "104经四纬二", "102趵突泉", "101泉城广场", "106千佛山"), names);
		BusStation square = new DaoBusStation(home).getBusStationByStationId(101);
		assertEquals("近泉城广场、银座商城", square.getStationDesc());
		assertEquals("泺源大街泉城广场北侧", square.getStationAddress());
		BusLine line = new DaoBusLine(home).getBusLineById(512);
		assertEquals("K51路", line.getLineName());
		assertEquals(511, line.getBackLineID());
		assertEquals("千佛山", line.getStartStation().getStationName());
		assertEquals("济南火车站", line.getEndStation().getStationName());

		// Changes the description the backend serves for the first station of the first city.
		backend.data().getJSONArray("cities").getJSONObject(0).getJSONArray("stations").getJSONObject(0)
				.put("stationDesc", "changed");
		runService(home);
		// After a second click, station 101 still has the description stored on the first run.
		assertEquals("近泉城广场、银座商城", new DaoBusStation(home).getBusStationByStationId(101).getStationDesc());
	}

	/** The home screen's search button (empty field) starts the download; the host runs it. */
	public static void download(ActivityHome home) throws Exception {
		runService(home);
		assertNotNull(new DaoCity(home).getCityByNo("370100"));
	}

	private static void runService(Activity home) throws Exception {
		// The click only starts the service. The intent is taken from the activity's shadow, and
		// the service is built, created and given one start command here.
		home.findViewById(R.id.btn_search).performClick();
		final Service service = Robolectric.buildService(SolneRenBackgroundService.class,
				shadowOf(home).getNextStartedService()).create().startCommand(0, 1).get();
		// The service stopping itself marks the end of its work.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}
}
