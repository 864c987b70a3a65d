/*
 * Tests the station-name autocomplete adapter's filter: what it suggests for typed text, that its
 * rows show those names, and that its result list changes only when results are published. The
 * helper starts a filter, blocks until the listener reports a count, then reads the adapter's
 * items.
 */
package com.solneren.android.controller;

import static org.junit.Assert.assertEquals;

import android.widget.Filter;
import android.widget.TextView;

import com.solneren.android.AppTestCase;
import com.solneren.android.jinan.R;
import com.solneren.android.models.BusStation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchKeywordCompleteAdapterTest {

	private static List<Object> suggest(SearchKeywordCompleteAdapter adapter, String text) throws Exception {
		// -1 means no result has come back yet; the listener sets a count of zero or more once
		// results are published.
		final int[] done = { -1 };
		adapter.getFilter().filter(text, count -> done[0] = count);
		AppTestCase.waitFor(() -> done[0] >= 0);
		List<Object> words = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			words.add(adapter.getItem(i));
		}
		return words;
	}

	@Test
	public void suggestsContainingNamesOncePerStationAndNoneForDigits() throws Exception {
		List<BusStation> stations = new ArrayList<BusStation>();
		for (String name : new String[] { "泉城广场", "趵突泉", "泉城广场", "泉城路", "历山路1号" }) {
			BusStation station = new BusStation();
			station.setStationName(name);
			stations.add(station);
		}
		SearchKeywordCompleteAdapter adapter = new SearchKeywordCompleteAdapter(
				RuntimeEnvironment.getApplication(), stations);

		// Matching is by containment and per station entry. The two stations named 泉城广场 give two
		// rows, in input order, and 突 matches inside 趵突泉.
		assertEquals(Arrays.asList("泉城广场", "泉城广场", "泉城路"), suggest(adapter, "泉城"));
		TextView row = (TextView) adapter.getView(2, null, null).findViewById(R.id.dropdown_word);
		assertEquals("泉城路", row.getText().toString());
		assertEquals(Arrays.asList("趵突泉"), suggest(adapter, "突"));
		// Digit input gives nothing, even though 历山路1号 contains it, and empty text gives no rows
		// either.
		assertEquals(Arrays.asList(), suggest(adapter, "1号"));
		assertEquals(Arrays.asList(), suggest(adapter, "西客站"));
		assertEquals(Arrays.asList(), suggest(adapter, ""));

		// the filter thread's step leaves the rows' list alone; only publishing on the UI thread swaps it
		suggest(adapter, "泉城");
		// performFiltering is protected on Filter, so it is reached by reflection. invoke
		// dispatches to the adapter filter's override, and the count stays at the three 泉城 rows.
		Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		filtering.invoke(adapter.getFilter(), "突");
		assertEquals(3, adapter.getCount());
	}
}
