/*
 * Checks that the launcher copies the bundled database, loads the user and the city list, then
 * opens home. Also checks that locating, started and stopped at once, ends with no city.
 */
package com.solneren.android.activitys;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.solneren.android.jinan.R;
import com.solneren.android.models.City;
import com.solneren.android.services.LocationService;
import com.solneren.android.services.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends HomeCase {

	@Test
	public void launcherCopiesDatabaseLoadsUserAndCitiesThenOpensHome() throws Exception {
		// 上海 is not in the city list, so home opens on 370100, 济南.
		System.setProperty("location.city", "上海");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals(login.getString(R.string.loading_text), text(login, R.id.loading_text));
		// Waits until the launcher has started home, meaning its loads are finished.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// The copied database's version is stored as 002.
		assertEquals("002", login.getSharedPreferences(login.getPackageName(), 0).getString("dbVersion", ""));
		assertNotNull(ActivityCommon.sSolnerenUser);
		List<String> names = new ArrayList<>();
		for (City city : ServiceManager.getBusDataService(login).getCityList()) names.add(city.getCityName());
		assertEquals(asList("济南", "青岛"), names);
		ActivityHome home = next(login, ActivityHome.class).setup().get();
		assertEquals("370100", cityNo());
		settle(home);
	}

	@Test
	public void locatingThatFailsWithNoListenerReportsNothing() throws Exception {
		LocationService location = new LocationService();
		// Stopping right after starting leaves no listener, so no city is found.
		location.startLocate(Robolectric.buildActivity(ActivityLogin.class).get());
		location.stopLocate();
		// the retries wait 4 s each; waking the caller skips the waits
		Thread caller = Thread.currentThread();
		AtomicBoolean done = new AtomicBoolean();
		// Interrupts the caller every 20 ms until done is set.
		Thread waker = new Thread(() -> {
			while (!done.get()) {
				caller.interrupt();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		waker.start();
		try {
			assertNull(location.getLocationCity());
		} finally {
			done.set(true);
			waker.join();
			// join comes first so no interrupt can follow; then any interrupt left on this thread
			// is cleared before later tests run.
			Thread.interrupted();
		}
	}
}
