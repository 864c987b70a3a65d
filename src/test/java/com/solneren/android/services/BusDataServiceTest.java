/*
 * Drives BusDataService against the backend of AppTestCase and checks what its real-time line,
 * real-time station and online search requests leave on the models. The requests finish
 * asynchronously. await clears the recorded event codes, starts the request and polls until the
 * listener has reported the expected code. Assertions therefore run only after that code has
 * arrived.
 */
package com.solneren.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solneren.android.AppTestCase;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

public class BusDataServiceTest extends AppTestCase {
	/**
	 * A copy-on-write list, so the polling in await can read it while the listener appends codes.
	 */
	private final List<Integer> events = new CopyOnWriteArrayList<Integer>();
	private BusDataService service;

	@Before
	public void listen() {
		// Each test gets a service from ServiceManager that reports its event codes into events.
		service = ServiceManager.getBusDataService(events::add);
	}

	@Test
	public void realTimeLineGivesBusTimesCountsAndFullStations() throws Exception {
		BusLine line = new BusLine();
		line.setLineID(511);
		line.setCityNo("370100");
		long before = System.currentTimeMillis();
		await(() -> service.getRealTimeLineData(line, true), 2006);
		// The previous bus time is no later than now, and the next bus time is after the moment
		// the request began.
		assertTrue(line.getPreBusTime() <= System.currentTimeMillis() && line.getNextBusTime() > before);
		List<String> stations = new ArrayList<String>();
		for (BusStation station : line.getStationList()) stations.add(station.getStationName());
		assertEquals(Arrays.asList("济南火车站", "经四纬二", "趵突泉", "泉城广场", "千佛山"), stations);
		List<Integer> counts = new ArrayList<Integer>();
		for (BusStation station : line.getRealTimeStationList()) counts.add(station.getCommingCount());
		// One coming count per station, in the same order as the station list above.
		assertEquals(Arrays.asList(1, 0, 1, 0, 0), counts);

		backend.stop();
		// With the backend stopped, the same request ends with 2007 instead of 2006.
		await(() -> service.getRealTimeLineData(line, false), 2007);
	}

	@Test
	public void realTimeStationGivesDistancesAndOppositeLines() throws Exception {
		BusStation station = new BusStation();
		station.setStationID(101);
		station.setCityNo("370100");
		await(() -> service.getRealTimeStationData(station, true), 2008);
		List<String> lines = new ArrayList<String>();
		for (BusLine line : station.getRealtimePassLineList()) {
			lines.add(line.getLineID() + ":" + line.getDistanceCount() + ":" + line.getBackLine().getLineID());
		}
		// Each entry is line id, distance count and the id of the line's back line.
		assertEquals(Arrays.asList("511:1:512", "11:2:12", "1011:-1:1012"), lines);
		await(() -> service.getRealTimeStationData(station, false), 2008);
		// Asked with false, the same code arrives, but the first pass line has no back line.
		assertNull(station.getRealtimePassLineList().get(0).getBackLine());

		backend.fail("getStationStatus.do", 0);
		await(() -> service.getRealTimeStationData(station, true), 2008);
		// When the station page answers status 0, the request still reports 2008 but leaves an
		// empty pass-line list.
		assertEquals(0, station.getRealtimePassLineList().size());
		backend.stop();
		// Only with the backend stopped does the code change to 2009.
		await(() -> service.getRealTimeStationData(station, true), 2009);
	}

	@Test
	public void onlineSearchLeavesTheListsItHandedOutAsTheyWere() throws Exception {
		await(() -> service.onlineSearchLineOrStation("K51", "370100", true), 2004);
		List<BusLine> lines = service.getOnlineSearchLineResult();
		assertEquals(2, lines.size());
		await(() -> service.onlineSearchLineOrStation("泉", "370100", true), 2004);
		// lines keeps the list from the first search. After the station search it still holds 2
		// entries, while the service now returns a new, empty line list. Results handed out
		// earlier are therefore replaced, not cleared in place.
		assertEquals(2, lines.size());
		assertTrue(service.getOnlineSearchLineResult().isEmpty());
		assertEquals(2, service.getOnlineSearchStationResult().size());
	}

	/**
	 * Clearing first matters: a code left from an earlier request would otherwise end the wait at
	 * once.
	 */
	private void await(Runnable request, int event) throws Exception {
		events.clear();
		request.run();
		waitFor(() -> events.contains(event));
	}
}
