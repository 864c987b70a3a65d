/*
 * Checks the feedback screen that opens from the home options menu. Blank content is refused with
 * a dialog, and trimmed content and e-mail reach the backend, after which the screen closes with a
 * toast. When the backend answers with a failure, or is stopped altogether, the screen stays open
 * and shows a failure dialog.
 */
package com.solneren.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.solneren.android.AppTestCase;
import com.solneren.android.jinan.R;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTestCase {

	private ActivityFeedback open(ActivityHome home) {
		assertTrue(shadowOf(home).clickMenuItem(R.string.option_menu_feedback));
		return next(home, ActivityFeedback.class).setup().get();
	}

	private static void submit(ActivityFeedback feedback, String content, String email) {
		((EditText) feedback.findViewById(R.id.txt_feedback_content)).setText(content);
		((EditText) feedback.findViewById(R.id.txt_feedback_email)).setText(email);
		feedback.findViewById(R.id.btn_submit).performClick();
	}

	private static String latestDialogText() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when there is no dialog or the latest one is dismissed, so the waits below
		// pass only once a new failure dialog is showing.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void feedbackFromMenuReachesBackendOrShowsFailure() throws Exception {
		ActivityHome home = startApp().get();
		final ActivityFeedback feedback = open(home);

		// Content made only of spaces counts as empty, so the dialog appears and nothing is sent.
		submit(feedback, "   ", "me@example.com");
		assertEquals("请写下您对我们软件的意见吧！", latestDialogText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// The surrounding spaces are stripped from both fields before they are sent, as the record
		// checks below show.
		submit(feedback, " 希望增加换乘查询 ", " me@example.com ");
		waitFor(() -> feedback.isFinishing());
		Map<String, String> sent = backend.records("submitFeedBack.do").get(0);
		assertEquals("希望增加换乘查询", sent.get("feedback"));
		assertEquals("me@example.com", sent.get("email"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("意见反馈提交成功"));

		backend.fail("submitFeedBack.do", 4);
		final ActivityFeedback again = open(home);
		submit(again, "地图显示不全", "");
		waitFor(() -> "对不起，意见提交失败，请重新提交一次！".equals(latestDialogText()));
		assertFalse(again.isFinishing());
		assertEquals(1, backend.records("submitFeedBack.do").size());

		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		backend.stop();
		submit(again, "地图显示不全", "");
		waitFor(() -> "对不起，意见提交失败，请重新提交一次！".equals(latestDialogText()));
		assertFalse(again.isFinishing());
	}
}
