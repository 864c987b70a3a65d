/*
 * Drives the update hint that home shows at start. Each run first writes the backend's version
 * bounds. maxVersion 2.0.0 with minVersion 0.9.0 gives an optional hint, and minVersion 1.5.0 a
 * forced one whose message holds FORCED. Sure downloads the package with a progress dialog and
 * starts an install intent. Cancel on an optional hint stores the hinted version and time and
 * keeps the app open. Cancel on a forced hint finishes home.
 */
package com.solneren.android.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.solneren.android.dao.DaoSolneRenUser;
import com.solneren.android.jinan.R;
import com.solneren.android.models.SolneRenUser;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class UpdateTest extends HomeCase {
	private static final String FORCED = "必须更新到新版本";

	@Test
	public void sureDownloadsPackageWithProgressAndAsksToInstall() throws Exception {
		// Mounts external storage, where the package is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityHome home = start("2.0.0", "0.9.0").get();
		AlertDialog hint = hint(null);
		assertTrue(message(hint).contains(backend.data().getJSONObject("version").getString("swReadme")));
		assertFalse(message(hint).contains(FORCED));
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The install intent appears only after the download has ended.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent install = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		// The downloaded file must match the bundled update.apk byte for byte.
		assertArrayEquals(getClass().getResourceAsStream("/files/update.apk").readAllBytes(),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		settle(home);
	}

	@Test
	public void cancelDefersTheHintForAWeekAndForcedUpdateCloses() throws Exception {
		ActivityController<ActivityHome> run = start("2.0.0", "0.9.0");
		ActivityHome home = run.get();
		AlertDialog hint = hint(null);
		// Cancel stores the hinted version, 2.0.0, and the time of the hint in the user record.
		hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "2.0.0".equals(new DaoSolneRenUser(home).getUser().getHintUpdateVerion()));
		SolneRenUser stored = new DaoSolneRenUser(home).getUser();
		assertTrue(System.currentTimeMillis() - stored.getHintUpdateTime() < 60000);
		settle(home);
		assertFalse(home.isFinishing());

		forget(run);
		// The same versions again show no new dialog; the latest one is still the cancelled hint,
		// so the hint is deferred.
		run = start("2.0.0", "0.9.0");
		ActivityHome again = run.get();
		waitFor(() -> visible(again, R.id.label_weibo));
		assertSame(hint, ShadowAlertDialog.getLatestAlertDialog());
		settle(again);

		forget(run);
		// A higher minVersion makes the hint forced, and its cancel finishes home.
		ActivityHome forced = start("2.1.0", "1.5.0").get();
		hint = hint(hint);
		assertTrue(message(hint).contains(FORCED));
		hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(forced::isFinishing);
		settle(forced);
	}

	/**
	 * Writes the version bounds before starting, so the start-up check reads them.
	 */
	private ActivityController<ActivityHome> start(String maxVersion, String minVersion) throws Exception {
		backend.data().getJSONObject("version").put("maxVersion", maxVersion).put("minVersion", minVersion);
		return startApp();
	}

	/**
	 * Waits for a dialog other than before and returns it, comparing by identity. null accepts the
	 * first dialog shown.
	 */
	private static AlertDialog hint(AlertDialog before) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
