package com.solneren.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.solneren.android.AppTestCase;
import com.solneren.android.jinan.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoriteTest extends AppTestCase {

	/** Searches the keyword on the home screen and opens the first line found. */
	static ActivityController<ActivityLineStations> openLine(ActivityHome home, String keyword) throws Exception {
		((TextView) home.findViewById(R.id.txt_search_keyword)).setText(keyword);
		home.findViewById(R.id.btn_search).performClick();
		// The result list fills in the background, so the wait below must pass before the first
		// row can be clicked.
		ActivityLinesSelect select = next(home, ActivityLinesSelect.class).setup().get();
		final ListView lines = (ListView) select.findViewById(R.id.lines_list);
		waitFor(() -> lines.getAdapter() != null && lines.getAdapter().getCount() > 0);
		shadowOf(lines).performItemClick(0);
		return next(select, ActivityLineStations.class).setup();
	}

	private static String row(ListView list, int position) {
		// Building a fresh row through the adapter with no view to reuse reads the row's data even
		// when it is not laid out on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.line_station_name))
				.getText().toString();
	}

	private static void deleteByContextMenu(ListView list, int position, int item) {
		// The looper is advanced one second first, so delayed tasks run before the menu opens.
		// item is the entry's position in the context menu: 0 deletes in the stations list and 1
		// in the lines list below. The confirmation dialog's positive button then carries out the
		// delete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getChildAt counts laid-out children, which matches the adapter position only while the
		// list is scrolled to its top.
		list.showContextMenuForChild(list.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityFavorite openFavorites(ActivityHome home) {
		home.findViewById(R.id.favorite_label).performClick();
		return next(home, ActivityFavorite.class).setup().get();
	}

	@Test
	public void favouritesListOpenAndDelete() throws Exception {
		ActivityHome home = startApp().get();
		ActivityLineStations line = openLine(home, "K51").get();
		line.findViewById(R.id.btn_favorite).performClick();
		assertEquals("线路 K51路 收藏成功，您可以在收藏线路中方便的使用它！", ShadowToast.getTextOfLatestToast());
		final ListView stations = (ListView) line.findViewById(R.id.line_stations_list);
		// The line's five stations load asynchronously; clicking positions 3 and 2 needs them in
		// place.
		waitFor(() -> stations.getAdapter().getCount() == 5);
		// Each click opens that station's screen, whose favourite button stores the station. The
		// asserts below fix the order in which the favourites screen lists the two stations.
		for (int position : new int[] {3, 2}) {
			shadowOf(stations).performItemClick(position);
			next(line, ActivityStationLines.class).setup().get().findViewById(R.id.btn_favorite).performClick();
		}

		ActivityFavorite favorite = openFavorites(home);
		ListView lines = (ListView) favorite.findViewById(R.id.favorite_lines_list);
		ListView places = (ListView) favorite.findViewById(R.id.favorite_stations_list);
		assertEquals(1, lines.getAdapter().getCount());
		// A line row reads as its name followed by its two end stations in brackets.
		assertEquals("K51路 (济南火车站 - 千佛山 )", row(lines, 0));
		assertEquals(2, places.getAdapter().getCount());
		assertEquals("泉城广场", row(places, 0));
		assertEquals("趵突泉", row(places, 1));

		shadowOf(lines).performItemClick(0);
		ActivityLineStations opened = next(favorite, ActivityLineStations.class).setup().get();
		assertEquals("K51路", ((TextView) opened.findViewById(R.id.line_name)).getText().toString());
		shadowOf(places).performItemClick(1);
		ActivityStationLines station = next(favorite, ActivityStationLines.class).setup().get();
		assertEquals("趵突泉", ((TextView) station.findViewById(R.id.station_name)).getText().toString());

		((TabHost) favorite.findViewById(R.id.favorite_tab_host)).setCurrentTab(1);
		deleteByContextMenu(places, 0, 0);
		assertEquals(1, places.getAdapter().getCount());
		assertEquals("趵突泉", row(places, 0));
		((TabHost) favorite.findViewById(R.id.favorite_tab_host)).setCurrentTab(0);
		deleteByContextMenu(lines, 0, 1);
		assertEquals(0, lines.getAdapter().getCount());

		// A new favourites screen reads the favourites again, so these asserts show that both
		// deletes were stored and not only removed from the adapters.
		ActivityFavorite reopened = openFavorites(home);
		assertEquals(0, ((ListView) reopened.findViewById(R.id.favorite_lines_list)).getAdapter().getCount());
		ListView left = (ListView) reopened.findViewById(R.id.favorite_stations_list);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals("趵突泉", row(left, 0));
	}
}
