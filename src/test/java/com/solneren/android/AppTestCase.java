package com.solneren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solneren.android.activitys.ActivityCommon;
import com.solneren.android.activitys.ActivityHome;
import com.solneren.android.activitys.ActivityLogin;
import com.solneren.android.dao.DatabaseHelper;
import com.solneren.android.services.ServiceManager;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendServer;

/**
 * The host's part for the app's tests: the backend stand-in in this JVM, fresh app services for each
 * test, and the way from the launcher to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendServer backend;

	@Before
	public void startBackendAndForgetServices() throws Exception {
		backend = BackendServer.start();
		backend.reset();
		for (Field field : ServiceManager.class.getDeclaredFields()) {
			field.setAccessible(true);
			field.set(null, null);
		}
		Field locked = DatabaseHelper.class.getDeclaredField("isLocked");
		locked.setAccessible(true);
		locked.set(null, false);
		ActivityCommon.sSolnerenUser = null;
		System.clearProperty("location.city");
	}

	@AfterClass
	public static void stopBackend() throws Exception {
		BackendServer.start().stop();
	}

	/** Runs the main looper until the condition holds; worker threads run on meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}

	/** The screen the given one started last, created from its intent as the system would. */
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent);
	}

	/** Starts the launcher and goes on to the home screen it opens. */
	public static ActivityController<ActivityHome> startApp() throws Exception {
		final ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, ActivityHome.class).setup();
	}
}
