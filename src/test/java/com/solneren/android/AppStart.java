/*
 * Starts the app through the launcher to the home screen, waits until a system bulletin is stored,
 * and then prints the default city, the bulletin and every visible non-empty text on the screen.
 * collect walks the view tree depth-first, and the bulletin's text is removed from that list so it
 * is printed only once.
 */
package com.solneren.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solneren.android.activitys.ActivityCommon;
import com.solneren.android.activitys.ActivityHome;
import com.solneren.android.dao.DaoSystemBulletin;
import com.solneren.android.jinan.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Runs the app as Android would, with the backend stand-in up, and prints what the home screen
 * shows once its background work is done:
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
public class AppStart extends AppTestCase {

	@Test
	public void run() throws Exception {
		ActivityHome home = startApp().get();
		// The stored bulletin marks the end of the start's background work; the idle that follows
		// runs any screen updates still queued on the main looper.
		waitFor(() -> new DaoSystemBulletin(home).getBulletin() != null);
		shadowOf(Looper.getMainLooper()).idle();
		String bulletin = ((TextView) home.findViewById(R.id.system_bulletin)).getText().toString();
		List<String> shown = new ArrayList<>();
		collect(home.getWindow().getDecorView(), shown);
		// This removes only the first entry equal to the bulletin text, so an identical label
		// elsewhere on the screen would still be listed.
		shown.remove(bulletin);
		System.out.println("city: " + ActivityCommon.sSolnerenUser.getDefaultCity().getCityName());
		// An empty bulletin view means nothing was stored before this start; the text fetched
		// during this start is read from the store instead.
		System.out.println("bulletin: " + (bulletin.isEmpty() ? "(none stored before this start; fetched for the next: "
				+ new DaoSystemBulletin(home).getBulletin().getMsgContent() + ")" : bulletin));
		System.out.println("labels and buttons: " + String.join(" | ", shown));
	}

	private static void collect(View view, List<String> shown) {
		// An invisible view hides all of its children, so the walk stops there. Edit fields are
		// skipped because their text is user input, not a label.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
			shown.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), shown);
		}
	}
}
