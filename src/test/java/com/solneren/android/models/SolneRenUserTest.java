/*
 * Checks two SolneRenUser behaviours under Robolectric. Its setters record values in a preference
 * map, and a fresh user can be rebuilt from that map with initDataFromPreferenceMap.
 * filterCityList replaces or keeps the default city against a given city list.
 */
package com.solneren.android.models;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SolneRenUserTest {

	@Test
	public void settersWriteThePreferenceMapThatRestoresTheUser() {
		SolneRenUser user = new SolneRenUser();
		user.setDefaultCity(city("370200"));
		user.setWeiboUserID(1900000009L);
		user.setHintUpdateVerion("2.0.0");
		user.setHintUpdateTime(1300000000000L);
		user.setWeiboToken("token");
		SolneRenUser restored = new SolneRenUser();
		// The restored user gets its own HashMap filled from what the first user's setters wrote,
		// so only the map carries the values across.
		restored.setUserPreferenceMap(new HashMap<String, String>(user.getUserPreferenceMap()));
		restored.initDataFromPreferenceMap();
		assertEquals("370200", restored.getDefaultCity().getCityNo());
		assertEquals(1900000009L, restored.getWeiboUserID());
		assertEquals("2.0.0", restored.getHintUpdateVerion());
		assertEquals(1300000000000L, restored.getHintUpdateTime());
		// The token was set but comes back null, so it does not travel through the preference map.
		assertNull(restored.getWeiboToken());
		// A user whose map was never set must still initialise without throwing.
		new SolneRenUser().initDataFromPreferenceMap();
	}

	@Test
	public void filterCityListSwapsInTheListsCityOrTakesTheFirst() {
		List<City> cities = asList(city("370100"), city("370200"));
		SolneRenUser user = new SolneRenUser();
		user.filterCityList(cities);
		// With no default city, or one without a number, the first city of the list is taken.
		assertSame(cities.get(0), user.getDefaultCity());
		user.setDefaultCity(new City());
		user.filterCityList(cities);
		assertSame(cities.get(0), user.getDefaultCity());
		user.setDefaultCity(city("370200"));
		user.filterCityList(cities);
		// assertSame, not equals: the default becomes the list's own City object with the matching
		// number.
		assertSame(cities.get(1), user.getDefaultCity());
		City gone = city("110000");
		user.setDefaultCity(gone);
		user.filterCityList(cities);
		user.filterCityList(null);
		// A number absent from the list, and a null list, both leave the default city as it was.
		assertSame(gone, user.getDefaultCity());
	}

	private static City city(String no) {
		City city = new City();
		city.setCityNo(no);
		return city;
	}
}
