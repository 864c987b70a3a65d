/*
 * Drives the home screen under Robolectric against a scripted backend. It checks which city is
 * chosen, the stored bulletin, search suggestions, where a search leads, the city picker and the
 * taxi label. Several tests start the app, use download to run the service that an empty search
 * starts, then call forget and start again to check what the first run kept. Tests steer the app
 * through system properties, the backend's data and taps on the live widgets. suggestions and
 * chooseCity read the results back from those widgets.
 */
package com.solneren.android.activitys;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.solneren.android.dao.DaoCity;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusStation;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.services.SolneRenBackgroundService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeTest extends HomeCase {

	@Test
	public void defaultCityStoredBulletinSuggestionsAndAd() throws Exception {
		// With location.city set to 青岛, the first run is expected to pick 370200, as the assertion
		// below checks.
		System.setProperty("location.city", "青岛");
		ActivityController<ActivityHome> run = startApp();
		ActivityHome home = run.get();
		assertEquals("370200", cityNo());
		// Before any download the bulletin text is empty; after download and a restart it equals
		// the backend's message.
		assertEquals("", text(home, R.id.system_bulletin));
		assertTrue(((ViewGroup) home.findViewById(R.id.admob_container)).getChildAt(0) instanceof AdView);
		String bulletin = backend.data().getJSONObject("bulletin").getString("msgContent");
		download(home);
		forget(run);
		// The second run locates 济南 but still reports 370200, so the city chosen on the first run
		// outlasts a new location.
		System.setProperty("location.city", "济南");
		home = startApp().get();
		assertEquals("370200", cityNo());
		assertEquals(bulletin, text(home, R.id.system_bulletin));
		// Suggestions come from the downloaded stations: 中 matches 中山路, while 中1 matches nothing.
		assertEquals(asList("中山路"), suggestions(home, "中"));
		assertEquals(asList(), suggestions(home, "中1"));
		settle(home);
	}

	@Test
	public void backgroundWorkLogsLoadsCitiesWeiboRecommendationAndBulletin() throws Exception {
		// Gives the first city a taxi number so the background work has one to store and show.
		backend.data().getJSONArray("cities").getJSONObject(0).getJSONObject("extParams")
				.put("suzhou_taxi_phonenum", "053166666666");
		ActivityHome home = startApp().get();
		// The taxi label starts hidden and appears only after the background work below has
		// finished.
		assertEquals(View.GONE, home.findViewById(R.id.label_taxi).getVisibility());
		settle(home);
		assertEquals("370100", backend.records("submitUserLogonInfo.do").get(0).get("cityId"));
		// Both labels showing marks the end of the start-up loads that this test then reads back.
		waitFor(() -> visible(home, R.id.label_taxi) && visible(home, R.id.label_weibo));
		assertEquals("053166666666", home.getSharedPreferences(home.getPackageName(), 0).getString("taxiPhoneNumber", ""));
		String recommendation = backend.data().getString("recommendation");
		waitFor(() -> recommendation.equals(ServiceManager.getUserService(home).getRecommendContent()));
	}

	@Test
	public void searchHintKeywordAndChosenStation() throws Exception {
		ActivityController<ActivityHome> run = startApp();
		ActivityHome home = run.get();
		// download taps search with an empty box, so the latest alert dialog is the hint asking
		// for a keyword.
		download(home);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("请您在查询框中输入"));
		((TextView) home.findViewById(R.id.txt_search_keyword)).setText(" K51 ");
		home.findViewById(R.id.btn_search).performClick();
		// The padded keyword reaches the lines screen trimmed to K51.
		assertEquals("K51", next(home, ActivityLinesSelect.class).getIntent().getStringExtra("keyword"));
		// A search also starts the background service, checked here by taking its intent from the
		// queue.
		assertService();
		forget(run);
		home = startApp().get();
		assertEquals(asList("泉城广场"), suggestions(home, "泉城"));
		AutoCompleteTextView box = home.findViewById(R.id.txt_search_keyword);
		// Choosing the first dropdown row picks the station itself, so search then opens the
		// station screen, not the lines list.
		box.showDropDown();
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		home.findViewById(R.id.btn_search).performClick();
		BusStation station = (BusStation) next(home, ActivityStationLines.class).getIntent().getSerializableExtra("BUS_STATION");
		assertEquals("泉城广场", station.getStationName());
		assertService();
		settle(home);
	}

	@Test
	public void changeCityListsCitiesReloadsSuggestionsAndIsKept() throws Exception {
		ActivityController<ActivityHome> run = startApp();
		ActivityHome home = run.get();
		download(home);
		// Row 1 of the picker is 青岛. The list shows every city, with the live mark visible only on
		// 济南.
		ListAdapter cities = chooseCity(home, 1).getListView().getAdapter();
		assertEquals("济南", text(cities.getView(0, null, null), R.id.city_name));
		assertTrue(visible(cities.getView(0, null, null), R.id.city_is_live));
		assertEquals("青岛", text(cities.getView(1, null, null), R.id.city_name));
		assertFalse(visible(cities.getView(1, null, null), R.id.city_is_live));
		assertEquals("370200", cityNo());
		// A second download loads 青岛's data, so switching cities below has stations for both.
		download(home);
		// Switching city reloads the suggestions: 广场 finds 泉城广场 in 济南 and 五四广场 in 青岛.
		chooseCity(home, 0);
		assertEquals(asList("泉城广场"), suggestions(home, "广场"));
		chooseCity(home, 1);
		assertEquals(asList("五四广场"), suggestions(home, "广场"));
		forget(run);
		// After a restart the last choice, 青岛, is still the current city.
		settle(startApp().get());
		assertEquals("370200", cityNo());
	}

	@Test
	public void taxiLabelDialsStoredNumber() throws Exception {
		System.setProperty("location.city", "青岛");
		ActivityHome home = startApp().get();
		waitFor(() -> visible(home, R.id.label_taxi));
		home.findViewById(R.id.label_taxi).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the number stored for 青岛 as a tel: URI.
		assertEquals("tel:053296566", dial.getDataString());
		settle(home);
	}

	/**
	 * Takes the next started service intent, so each call consumes one. If no service was started,
	 * started is null and the call throws a NullPointerException.
	 */
	private static void assertService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(SolneRenBackgroundService.class.getName(), started.getComponent().getClassName());
	}

	/** Once the start's work is done, taps search with an empty box and runs the service it starts. */
	private void download(ActivityHome home) throws Exception {
		settle(home);
		((TextView) home.findViewById(R.id.txt_search_keyword)).setText("");
		home.findViewById(R.id.btn_search).performClick();
		// Robolectric queues a started service without running it, so the intent is taken and the
		// service is built, created and given a start command with id 1.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<SolneRenBackgroundService> service =
				Robolectric.buildService(SolneRenBackgroundService.class, intent).create().startCommand(0, 1);
		// The service's work counts as done once it stops itself.
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		assertTrue(new DaoCity(home).getCityByNo(cityNo()) != null);
	}

	/**
	 * Taps the change-city button and clicks row index in the picker dialog it opens, returning
	 * that dialog so its list can be read.
	 */
	private static AlertDialog chooseCity(ActivityHome home, int index) {
		home.findViewById(R.id.btn_change_city).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		return dialog;
	}

	/**
	 * Types typed into the search box and runs the adapter's filter on it, returning the matched
	 * items in adapter order.
	 */
	private static List<String> suggestions(ActivityHome home, String typed) throws Exception {
		AutoCompleteTextView box = home.findViewById(R.id.txt_search_keyword);
		// The box's adapter is null until the app sets it, and filtering needs one.
		waitFor(() -> box.getAdapter() != null);
		box.setText(typed);
		// A one-element array lets the lambda flag completion, because a lambda cannot assign a
		// local variable.
		boolean[] done = {false};
		((Filterable) box.getAdapter()).getFilter().filter(typed, count -> done[0] = true);
		waitFor(() -> done[0]);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < box.getAdapter().getCount(); i++) names.add((String) box.getAdapter().getItem(i));
		return names;
	}
}
