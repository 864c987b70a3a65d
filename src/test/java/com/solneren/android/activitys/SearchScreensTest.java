/*
 * Walks the search result list, the line screen and the station screen under Robolectric against a
 * scripted backend, both for online search and for search over downloaded data. Tests reach each
 * screen with the taps a user makes. home() waits for start-up, search types a keyword and taps
 * search, open clicks a row and returns the intent it started, and next(...).setup() builds the
 * screen that intent names. rows reads one text view from every row of a list and turns hidden
 * ones into null, so expected lists mix strings and nulls by row. Stopping the backend, making a
 * call fail and then resetting it drives the error paths.
 */
package com.solneren.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.AppTestCase;
import com.solneren.android.dao.DaoBusStation;
import com.solneren.android.dao.DaoFavoriteBusStations;
import com.solneren.android.dao.DaoFavoriteLines;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusLine;
import com.solneren.android.models.BusStation;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.services.StaticDataServiceTest;
import com.solneren.android.services.WeiboService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchScreensTest extends AppTestCase {

	@Test
	public void onlineSearchListsLinesOrMergedStations() throws Exception {
		// Online search for K51 lists the line once per direction.
		ActivityLinesSelect select = search(home(), "K51");
		assertEquals(Arrays.asList("K51路 ( 济南火车站 - 千佛山 ) ", "K51路 ( 千佛山 - 济南火车站 ) "),
				rows(select, R.id.lines_list, R.id.line_list_item_line_name));
		Intent intent = open(select, R.id.lines_list, 1);
		assertEquals(512, ((BusLine) intent.getSerializableExtra("BUS_LINE")).getLineID());
		assertEquals(511, ((BusLine) intent.getSerializableExtra("BUS_BACK_LINE")).getLineID());

		// Searching again reuses the results screen. 泉 matches station names, and each station is
		// listed once, paired with its other-direction twin.
		search(select, "泉");
		assertEquals(Arrays.asList("泉城广场", "趵突泉"), rows(select, R.id.lines_list, R.id.line_list_item_line_name));
		intent = open(select, R.id.lines_list, 1);
		assertEquals(ActivityStationLines.class.getName(), intent.getComponent().getClassName());
		BusStation station = (BusStation) intent.getSerializableExtra("BUS_STATION");
		assertEquals(102, station.getStationID());
		// Row 1's station 102 carries its opposite-direction station 202.
		assertEquals(202, station.getBackBusStation().getStationID());

		// A miss shows a dialog, and a stopped backend shows a different, network-failure dialog.
		search(select, "无此站");
		assertEquals("没有查询到任何相关的公交线路和公交站点信息！请重新输入关键字查询！", latestDialogMessage());
		backend.stop();
		search(select, "K51");
		assertEquals("由于网络问题，查询失败，请点击查询重试一下！", latestDialogMessage());
	}

	@Test
	public void localSearchMatchesWholeNumbersAndDistinctStations() throws Exception {
		ActivityHome home = home();
		// After the download, search is answered from local data. A miss then shows a toast, not a
		// dialog.
		StaticDataServiceTest.download(home);
		ActivityLinesSelect select = search(home, "泉城");
		assertEquals(Arrays.asList("泉城广场"), rows(select, R.id.lines_list, R.id.line_list_item_line_name));
		search(select, "无此站");
		assertEquals("没有查询到任何数据，请重新输入您要查询的关键字！", ShadowToast.getTextOfLatestToast());
		search(select, "1");
		// The rows are sorted before comparing, so their local order is not checked.
		assertEquals(Arrays.asList("1路 ( 洪家楼 - 济南火车站 ) ", "1路 ( 济南火车站 - 洪家楼 ) "),
				sorted(rows(select, R.id.lines_list, R.id.line_list_item_line_name)));
		Intent intent = open(select, R.id.lines_list, 0);
		assertEquals(((BusLine) intent.getSerializableExtra("BUS_LINE")).getBackLineID(),
				((BusLine) intent.getSerializableExtra("BUS_BACK_LINE")).getLineID());
		// A blank keyword shows the hint dialog instead of searching.
		search(select, " ");
		assertEquals("请您在查询框中输入要乘坐的车次或站点，支持模糊查询。", latestDialogMessage());
	}

	@Test
	public void lineStationsShowBusesTrendsAndFavourite() throws Exception {
		ActivityLinesSelect select = search(home(), "K51");
		// The controller is kept so the screen can be paused and resumed at the end.
		ActivityController<ActivityLineStations> run = lineScreen(select, 0);
		ActivityLineStations line = run.get();
		assertEquals("首末班：06:00 - 22:00", ((TextView) line.findViewById(R.id.line_time_info)).getText().toString());
		assertEquals(Arrays.asList("1.济南火车站", "2.经四纬二", "3.趵突泉", "4.泉城广场", "5.千佛山"),
				rows(line, R.id.line_stations_list, R.id.station_name));
		// An info text shows only at a station with a bus arriving. Rows 1 and 3 have one, and the
		// rest are hidden, hence null.
		assertEquals(Arrays.asList("1 辆车即将到站", null, "1 辆车即将到站", null, null),
				rows(line, R.id.line_stations_list, R.id.station_info));
		assertEquals("1.千佛山", rows(line, R.id.back_line_stations_list, R.id.station_name).get(0));

		WeiboService weibo = ServiceManager.getWeiboService(line);
		// Waits until the trend list exists and its first trend's page counter has passed 1, so
		// statuses have been read.
		waitFor(() -> weibo.getWeiboTrendList() != null && weibo.getWeiboTrendList().get(0).getPage() > 1);
		assertFalse(weibo.getWeiboStatusList().isEmpty());
		for (weibo4android.Status status : weibo.getWeiboStatusList()) assertTrue(status.getText().contains("泉城公交"));
		waitFor(() -> line.findViewById(R.id.line_trends_container).getVisibility() == View.VISIBLE);
		assertEquals("泉城公交", text(line.findViewById(R.id.txt_weibo_line_trend_name)));
		View shown = line.findViewById(R.id.weibo_item_container_1);
		if (shown.getVisibility() != View.VISIBLE) shown = line.findViewById(R.id.weibo_item_container_2);
		assertTrue(text(shown.findViewById(R.id.weibo_item_text)).contains("泉城公交"));
		// both directions' answers came, yet one load ran: a status only the trend download gives is held once
		waitFor(WeiboTrendsTest::lineWeiboWorkDone);
		// mLineStatusList is private, so reflection reads it to count copies of the status with
		// that id.
		Field held = ActivityLineStations.class.getDeclaredField("mLineStatusList");
		held.setAccessible(true);
		int copies = 0;
		for (Object status : (List<?>) held.get(line)) if (((weibo4android.Status) status).getId() == 3400000000000102L) copies++;
		assertEquals(1, copies);

		// Sets the first line's buses to [1, 1]. After a refresh, row 1 shows x2 and a single '2
		// 辆车即将到站', so two buses at one place are counted together.
		backend.data().getJSONArray("cities").getJSONObject(0).getJSONArray("lines").getJSONObject(0)
				.put("buses", new org.json.JSONArray("[1, 1]"));
		line.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> "x2".equals(rows(line, R.id.line_stations_list, R.id.txt_bus_count).get(1)));
		assertEquals(Arrays.asList(null, "2 辆车即将到站", null, null, null),
				rows(line, R.id.line_stations_list, R.id.station_info));
		// With the status call failing, a refresh clears every info text in both directions,
		// rather than keeping the old ones.
		backend.fail("getLineStatus.do", 0);
		line.findViewById(R.id.btn_refresh).performClick();
		List<String> none = Arrays.asList(null, null, null, null, null);
		waitFor(() -> none.equals(rows(line, R.id.line_stations_list, R.id.station_info))
				&& none.equals(rows(line, R.id.back_line_stations_list, R.id.station_info)));
		// Restores normal answers, so the next refresh shows row 0's bus again.
		backend.reset();
		line.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> "1 辆车即将到站".equals(rows(line, R.id.line_stations_list, R.id.station_info).get(0)));

		// Row 0 opens the station screen with station 103 and its opposite station 203.
		Intent intent = open(line, R.id.line_stations_list, 0);
		assertEquals(203, ((BusStation) intent.getSerializableExtra("BACK_BUS_STATION")).getStationID());
		assertEquals(103, ((BusStation) intent.getSerializableExtra("BUS_STATION")).getStationID());

		line.findViewById(R.id.btn_reverse_direction).performClick();
		// Advances the main looper's clock by 2 s so work the tap posted with a delay runs before
		// the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, line.findViewById(R.id.back_line_stations_list).getVisibility());
		line.findViewById(R.id.btn_favorite).performClick();
		assertEquals("线路 K51路 收藏成功，您可以在收藏线路中方便的使用它！", ShadowToast.getTextOfLatestToast());
		List<BusLine> favourites = new DaoFavoriteLines(line).getAllFavroteBusLinesByCityNo("370100");
		assertEquals(1, favourites.size());
		assertEquals(512, favourites.get(0).getLineID());
		assertEquals(511, favourites.get(0).getBackLine().getLineID());
		assertEquals("济南火车站", favourites.get(0).getBackLine().getStartStation().getStationName());

		// With the backend stopped, a refresh shows the no-real-time-data message.
		backend.stop();
		line.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> line.findViewById(R.id.label_realtime_data_message).getVisibility() == View.VISIBLE);
		assertEquals("无法获得实时数据，请检查网络！", text(line.findViewById(R.id.label_realtime_data_message)));

		// the rotation's tick comes while paused and ends it; coming back starts it again
		run.pause();
		// Waits 10.5 s of real time before idling the looper, so the rotation's tick is queued
		// while the screen is paused.
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idle();
		boolean firstShown = line.findViewById(R.id.weibo_item_container_1).getVisibility() == View.VISIBLE;
		run.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(!firstShown, line.findViewById(R.id.weibo_item_container_1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void stationLinesShowDistancesBothWaysAndFavourite() throws Exception {
		ActivityHome home = home();
		StaticDataServiceTest.download(home);
		ActivityLinesSelect select = search(home, "1");
		// The row is found by name because local results come in no fixed order.
		ActivityLineStations line = lineStations(select,
				rows(select, R.id.lines_list, R.id.line_list_item_line_name).indexOf("1路 ( 济南火车站 - 洪家楼 ) "));
		ActivityStationLines station = stationLines(line, 2);
		assertEquals("泉城广场", text(station.findViewById(R.id.station_name)));
		assertEquals("近泉城广场、银座商城", text(station.findViewById(R.id.station_info)));
		assertEquals(Arrays.asList("1路  [06:00 - 22:00]", "101路  [06:00 - 22:00]", "K51路  [06:00 - 22:00]"),
				rows(station, R.id.station_lines_list, R.id.line_name));
		// Waits until row 2 shows a distance in both directions, since these arrive after the
		// lists are built.
		waitFor(() -> "距离 1 站".equals(rows(station, R.id.station_lines_list, R.id.line_next_bus_state).get(2))
				&& "距离 1 站".equals(rows(station, R.id.back_station_lines_list, R.id.line_next_bus_state).get(2)));
		// null marks a line with no approaching bus in that direction; for example, row 1 (101路)
		// has none forward.
		assertEquals(Arrays.asList("距离 2 站", null, "距离 1 站"),
				rows(station, R.id.station_lines_list, R.id.line_next_bus_state));
		// The back list shows each line's opposite direction, so its ends are swapped.
		assertEquals(Arrays.asList("(洪家楼 - 济南火车站)", "(洪家楼 - 千佛山)", "(千佛山 - 济南火车站)"),
				rows(station, R.id.back_station_lines_list, R.id.line_start_end_station));
		assertEquals(Arrays.asList(null, "距离 2 站", "距离 1 站"),
				rows(station, R.id.back_station_lines_list, R.id.line_next_bus_state));

		Intent intent = open(station, R.id.station_lines_list, 1);
		assertEquals(1011, ((BusLine) intent.getSerializableExtra("BUS_LINE")).getLineID());
		assertEquals(101, ((BusStation) intent.getSerializableExtra("BUS_STATION")).getStationID());
		assertEquals(ActivityLineStations.class.getName(), intent.getComponent().getClassName());

		station.findViewById(R.id.btn_reverse_direction).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.VISIBLE, station.findViewById(R.id.back_station_lines_list).getVisibility());
		// After the reverse tap the saved favourite is station 201, with 101 as its back station.
		station.findViewById(R.id.btn_favorite).performClick();
		List<BusStation> favourites = new DaoFavoriteBusStations(station).getFavoriteBusStationsByCityNo("370100");
		assertEquals(1, favourites.size());
		assertEquals(201, favourites.get(0).getStationID());
		assertEquals(101, favourites.get(0).getBackBusStation().getStationID());

		// With the city's stations deleted, the station screen still names the station and lists
		// its lines, now with 1路 at row 1.
		new DaoBusStation(line).deleteAllStations("370100");
		ActivityStationLines missing = stationLines(line, 2);
		assertEquals("泉城广场", text(missing.findViewById(R.id.station_name)));
		assertEquals("1路  [06:00 - 22:00]", rows(missing, R.id.station_lines_list, R.id.line_name).get(1));
	}

	@Test
	public void onlineStationLinesComeFromRealTimeData() throws Exception {
		ActivityLinesSelect select = search(home(), "泉城");
		open(select, R.id.lines_list, 0);
		// The station screen here comes from an online result, so its lines come from real-time
		// data, in K51-first order.
		ActivityStationLines station = next(select, ActivityStationLines.class).setup().get();
		waitFor(() -> ((ListView) station.findViewById(R.id.station_lines_list)).getAdapter().getCount() > 0
				&& ((ListView) station.findViewById(R.id.back_station_lines_list)).getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("K51路  [06:00 - 22:00]", "1路  [06:00 - 22:00]", "101路  [06:00 - 22:00]"),
				rows(station, R.id.station_lines_list, R.id.line_name));
		assertEquals(Arrays.asList("距离 1 站", "距离 2 站", null), rows(station, R.id.station_lines_list, R.id.line_next_bus_state));
		assertEquals(Arrays.asList("距离 1 站", null, "距离 2 站"),
				rows(station, R.id.back_station_lines_list, R.id.line_next_bus_state));
		// With the station status call failing, the refresh only has to end with the loading view
		// hidden.
		backend.fail("getStationStatus.do", 1);
		station.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> station.findViewById(R.id.loading_container).getVisibility() == View.GONE);
		backend.reset();
		// One bus at position 1 on the first line makes row 0's distance 2 after the next refresh.
		backend.data().getJSONArray("cities").getJSONObject(0).getJSONArray("lines").getJSONObject(0)
				.put("buses", new org.json.JSONArray("[1]"));
		station.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> "距离 2 站".equals(rows(station, R.id.station_lines_list, R.id.line_next_bus_state).get(0)));
		Intent intent = open(station, R.id.back_station_lines_list, 2);
		assertEquals(1012, ((BusLine) intent.getSerializableExtra("BUS_LINE")).getLineID());
		assertEquals(1011, ((BusLine) intent.getSerializableExtra("BUS_BACK_LINE")).getLineID());
	}

	@Test
	public void homeButtonClosesEveryScreenAboveHome() throws Exception {
		ActivityHome home = home();
		ActivityLinesSelect select = search(home, "K51");
		ActivityLineStations line = lineStations(select, 0);
		ActivityStationLines station = stationLines(line, 0);
		// Robolectric does not deliver results, so each one is handed over by hand. A cancelled
		// result leaves the line screen open.
		shadowOf(line).receiveResult(station.getIntent(), Activity.RESULT_CANCELED, null);
		assertFalse(line.isFinishing());

		// Result code 1501 travels down the stack. Each screen above home finishes and passes 1501
		// on, while home stays open.
		station.findViewById(R.id.btn_home).performClick();
		assertTrue(station.isFinishing());
		assertEquals(1501, shadowOf(station).getResultCode());
		shadowOf(line).receiveResult(station.getIntent(), 1501, null);
		assertTrue(line.isFinishing());
		assertEquals(1501, shadowOf(line).getResultCode());
		shadowOf(select).receiveResult(line.getIntent(), 1501, null);
		assertTrue(select.isFinishing());
		assertEquals(1501, shadowOf(select).getResultCode());
		shadowOf(home).receiveResult(select.getIntent(), 1501, null);
		assertFalse(home.isFinishing());
	}

	/** The home screen once its start-up loads are done (they take the Weibo service's listener). */
	private static ActivityHome home() throws Exception {
		ActivityHome home = startApp().get();
		// Waits for the Weibo label, which appears once the start-up loads are done.
		waitFor(() -> home.findViewById(R.id.label_weibo).getVisibility() == View.VISIBLE);
		return home;
	}

	/**
	 * Types keyword on the home screen and taps search, then builds the results screen and waits
	 * for an online answer.
	 */
	private static ActivityLinesSelect search(ActivityHome home, String keyword) throws Exception {
		((TextView) home.findViewById(R.id.txt_search_keyword)).setText(keyword);
		home.findViewById(R.id.btn_search).performClick();
		ActivityLinesSelect select = next(home, ActivityLinesSelect.class).setup().get();
		searchOver();
		return select;
	}

	/**
	 * Searches again on an open results screen, which stays the same activity.
	 */
	private static void search(ActivityLinesSelect select, String keyword) throws Exception {
		((TextView) select.findViewById(R.id.txt_search_keyword)).setText(keyword);
		select.findViewById(R.id.btn_search).performClick();
		searchOver();
	}

	/** An online search has answered when its progress dialog is gone. */
	private static void searchOver() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A search answered without a progress dialog leaves nothing to wait for.
		if (dialog instanceof ProgressDialog) waitFor(() -> !dialog.isShowing());
	}

	private static ActivityLineStations lineStations(ActivityLinesSelect select, int row) throws Exception {
		return lineScreen(select, row).get();
	}

	/**
	 * Opens row on the results screen and builds the line screen, waiting until both direction
	 * lists have rows.
	 */
	private static ActivityController<ActivityLineStations> lineScreen(ActivityLinesSelect select, int row) throws Exception {
		open(select, R.id.lines_list, row);
		ActivityController<ActivityLineStations> run = next(select, ActivityLineStations.class).setup();
		ActivityLineStations line = run.get();
		waitFor(() -> ((ListView) line.findViewById(R.id.line_stations_list)).getAdapter().getCount() > 0
				&& ((ListView) line.findViewById(R.id.back_line_stations_list)).getAdapter().getCount() > 0);
		return run;
	}

	/**
	 * Opens row on the line screen and builds the station screen, waiting only for the forward
	 * list.
	 */
	private static ActivityStationLines stationLines(ActivityLineStations line, int row) throws Exception {
		open(line, R.id.line_stations_list, row);
		ActivityStationLines station = next(line, ActivityStationLines.class).setup().get();
		waitFor(() -> ((ListView) station.findViewById(R.id.station_lines_list)).getAdapter().getCount() > 0);
		return station;
	}

	/** Taps a list row and returns the intent it started (still to be taken with next()). */
	private static Intent open(Activity activity, int listId, int row) {
		((ListView) activity.findViewById(listId)).performItemClick(null, row, row);
		// peek leaves the intent queued so that next can still take it.
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** Each row's text view of that id, null where it is not shown. */
	private static List<String> rows(Activity activity, int listId, int textId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh, with a null convertView.
			View view = list.getAdapter().getView(i, null, list).findViewById(textId);
			texts.add(view.getVisibility() == View.VISIBLE ? text(view) : null);
		}
		return texts;
	}

	private static List<String> sorted(List<String> list) {
		// Sorts the given list in place by natural order and returns that same list.
		list.sort(null);
		return list;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static String latestDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
