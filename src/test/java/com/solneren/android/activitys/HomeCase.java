package com.solneren.android.activitys;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.solneren.android.AppTestCase;
import com.solneren.android.dao.DaoSystemBulletin;

import org.robolectric.android.controller.ActivityController;

/** Steps shared by the home screen's tests. */
abstract class HomeCase extends AppTestCase {

	static String cityNo() {
		return ActivityCommon.sSolnerenUser.getDefaultCity().getCityNo();
	}

	/** The view of that id in a screen or a view. */
	static View view(Object from, int id) {
		return from instanceof View ? ((View) from).findViewById(id) : ((Activity) from).findViewById(id);
	}

	static String text(Object from, int id) {
		return ((TextView) view(from, id)).getText().toString();
	}

	static boolean visible(Object from, int id) {
		return view(from, id).getVisibility() == View.VISIBLE;
	}

	/** Waits for the last step of a start's background work: the backend's bulletin stored. */
	void settle(ActivityHome home) throws Exception {
		String bulletin = backend.data().getJSONObject("bulletin").getString("msgContent");
		waitFor(() -> new DaoSystemBulletin(home).getBulletin() != null
				&& bulletin.equals(new DaoSystemBulletin(home).getBulletin().getMsgContent()));
	}

	/** Stops the screen and forgets all the process held, so the next startApp() is a new start; the backend has a newer bulletin. */
	void forget(ActivityController<ActivityHome> run) throws Exception {
		run.pause().stop();
		startBackendAndForgetServices();
		backend.data().getJSONObject("bulletin").put("msgId", 4).put("msgContent", "新公告");
	}
}
