/*
 * Robolectric tests drive the Weibo topic screen, reached from line K51's station screen, against
 * the test backend. One test pages, refreshes and opens pictures in the topic list, and checks the
 * visit report and the sign-in link. The other signs in through the reply screen's callback link
 * and posts text with a face code and a camera picture. Backend data is edited before the screens
 * open, so those edits shape what the screens load. The helpers wait for the line screen's own
 * Weibo loading to end before tapping, then read the list rows back as Status objects.
 */
package com.solneren.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solneren.android.AppTestCase;
import com.solneren.android.dialogs.WeiboPictureShowDialog;
import com.solneren.android.jinan.R;
import com.solneren.android.services.ServiceManager;
import com.solneren.android.services.WeiboService;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.Weibo;

public class WeiboTrendsTest extends AppTestCase {

	/** Whether no thread runs code of the line screen or the Weibo service now. */
	static boolean lineWeiboWorkDone() {
		// Every live thread's stack is scanned, the test thread's included. Matching by prefix
		// also catches nested and anonymous classes, whose names start with the outer class name
		// and a '$'.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				String name = frame.getClassName();
				if (name.startsWith(ActivityLineStations.class.getName()) || name.startsWith(WeiboService.class.getName())) return false;
			}
		}
		return true;
	}

	/** Opens K51's line screen, lets its own Weibo loading end, then taps its Weibo "more". */
	private static ActivityController<ActivityWeiboTrendsList> openTrends() throws Exception {
		ActivityLineStations line = FavoriteTest.openLine(startApp().get(), "K51").get();
		final WeiboService service = ServiceManager.getWeiboService(line);
		// Both conditions are waited on: a non-empty status list alone can still have loading work
		// on a thread, and an idle moment alone can come before anything has loaded.
		waitFor(() -> service.getWeiboStatusList().size() > 0 && lineWeiboWorkDone());
		line.findViewById(R.id.weibo_item_container_1).findViewById(R.id.weibo_more).performClick();
		// setup() takes the new screen through create, start and resume before the controller is
		// returned.
		return next(line, ActivityWeiboTrendsList.class).setup();
	}

	/** Taps "participate" when not signed in and returns the browser intent it starts. */
	private static Intent participate(final ActivityWeiboTrendsList trends) throws Exception {
		trends.findViewById(R.id.btn_participate_trend).performClick();
		// peek leaves the intent queued so the wait can poll it; get then removes it, so later
		// checks see only activities started after this one.
		waitFor(() -> shadowOf(trends).peekNextStartedActivity() != null);
		return shadowOf(trends).getNextStartedActivity();
	}

	private static List<Status> statuses(ListView list) {
		List<Status> shown = new ArrayList<Status>();
		// getCount includes footer rows, which come after the data rows, so subtracting them
		// leaves only the Status items; the cast relies on the list having no header views.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) shown.add((Status) list.getItemAtPosition(i));
		return shown;
	}

	private static int count(ListView list, String text) {
		int found = 0;
		for (Status status : statuses(list)) {
			if (status.getText().startsWith(text)) found++;
		}
		return found;
	}

	private static JSONObject trend(JSONArray trends, int type) throws Exception {
		for (int i = 0; i < trends.length(); i++) {
			// The first entry with a matching weiboType is returned, and a missing one fails the
			// test with a message instead of a null.
			if (trends.getJSONObject(i).getInt("weiboType") == type) return trends.getJSONObject(i);
		}
		throw new AssertionError("no trend of type " + type);
	}

	@Test
	public void trendsListPagesRefreshesShowsPictureAndLogsVisit() throws Exception {
		// The nanosecond suffix makes the marker unique to this run, so statuses posted by other
		// tests are not counted.
		final String marker = "T3话题" + System.nanoTime();
		JSONObject city = backend.data().getJSONArray("cities").getJSONObject(0);
		// The line's type-1 topic becomes the marker, and the type-5 co-user entry gets a fetch
		// count of 2.
		trend(city.getJSONArray("lineTrends"), 1).put("trend", marker);
		trend(city.getJSONArray("weiBoCoUser"), 5).put("fetchCount", 2);
		Weibo poster = new Weibo();
		poster.setToken("token", "secret");
		// This posts 21 statuses, one more than the 20 marker rows the first page shows, so paging
		// has exactly one left to load.
		for (int i = 1; i <= 21; i++) poster.updateStatus(marker + " 第" + i + "条");

		ActivityWeiboTrendsList trends = openTrends().get();
		waitFor(() -> backend.records("submitWeiboFeedBack.do").size() == 1);
		Map<String, String> visit = backend.records("submitWeiboFeedBack.do").get(0);
		assertEquals("511", visit.get("lineId"));
		assertEquals("1", visit.get("visitTimes"));
		assertEquals("话题：" + marker,
				((TextView) trends.findViewById(R.id.txt_weibo_line_trend_name)).getText().toString());

		final ListView list = (ListView) trends.findViewById(R.id.weibo_trend_list);
		// The page is newest first: it holds 第21条 down to 第2条, so 第1条 is absent until the footer
		// loads the next page.
		waitFor(() -> count(list, marker) == 20);
		List<Status> shown = statuses(list);
		assertTrue(shown.get(0).getText().startsWith("【泉城公交】5月20日起"));
		assertEquals("http://app.transit.example:8080/files/pic1.png", shown.get(1).getBmiddle_pic());
		assertTrue(count(list, "转发：K51路延长运营时间啦！") > 0);
		assertEquals(1, count(list, marker + " 第21条"));
		assertEquals(0, count(list, marker + " 第1条"));

		// Runs the main-looper tasks due within the next second before row 1 is built and its
		// picture tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// getView builds a fresh view for position 1, the row whose middle picture URL was checked
		// above; tapping its image opens the picture dialog.
		list.getAdapter().getView(1, null, list).findViewById(R.id.weibo_item_img).performClick();
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture instanceof WeiboPictureShowDialog);
		final ImageView big = (ImageView) picture.findViewById(R.id.weibo_big_pic);
		waitFor(() -> big.getDrawable() instanceof BitmapDrawable);
		picture.dismiss();

		final View footer = shadowOf(list).getFooterViews().get(0);
		// The first tap loads the one remaining marker status, for 21 in all; the second tap finds
		// nothing more, shows the toast and removes the footer.
		footer.performClick();
		waitFor(() -> count(list, marker) == 21);
		assertEquals(1, count(list, marker + " 第1条"));
		footer.performClick();
		waitFor(() -> "当前已经没有新的话题啦，您也参与一下吧！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getFooterViewsCount());

		// Refresh drops the extra page: 20 marker rows again and the footer back, while the
		// traffic status shows exactly once, so it is not duplicated.
		trends.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> count(list, marker) == 20 && count(list, "今日泉城路车流量较大") == 1);
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(0, count(list, marker + " 第1条"));

		String url = participate(trends).getDataString();
		assertTrue(url, url.startsWith("http://app.transit.example:8080/oauth/authorize?oauth_token="));
		assertTrue(url, url.endsWith("&oauth_callback=basbaoandroid%3A%2F%2FActivityWeiboReply&display=mobile"));
		assertFalse(trends.isFinishing());

		// a picture that can't be fetched leaves the dialog usable when its window gets focus again
		backend.stop();
		// Clearing the cached middle bitmap makes the new dialog fetch the picture from the
		// stopped backend.
		shown.get(1).setBmiddleBitmap(null);
		WeiboPictureShowDialog failed = new WeiboPictureShowDialog(trends, shown.get(1));
		failed.show();
		ImageView none = (ImageView) failed.findViewById(R.id.weibo_big_pic);
		waitFor(() -> none.getDrawable() instanceof BitmapDrawable);
		failed.onWindowFocusChanged(true);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void replyAfterSignInPostsTextWithCameraPicture() throws Exception {
		ActivityController<ActivityWeiboTrendsList> trends = openTrends();
		// Taking the browser intent and pausing the list stands for leaving the app to sign in.
		// The reply screen is then built from the callback link with oauth_verifier, as the
		// browser would open it.
		participate(trends.get());
		trends.pause();
		final ActivityWeiboReply reply = Robolectric.buildActivity(ActivityWeiboReply.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("basbaoandroid://ActivityWeiboReply?oauth_verifier=123"))).setup().get();
		EditText content = (EditText) reply.findViewById(R.id.weibo_reply_content);
		// Sending with empty text shows an alert instead of posting.
		assertEquals("还没写内容呢", shadowOf(click(reply, R.id.btn_weibo_reply_send)).getMessage().toString());

		content.setText("等车太久了");
		// The counter shows 144 when the text is empty, and each character takes one, so 5
		// characters leave 139.
		assertEquals("139", text(reply, R.id.txt_weibo_reply_remain_word));
		AlertDialog ask = click(reply, R.id.btn_weibo_reply_del_text);
		assertEquals("您确定要删除输入的内容？", shadowOf(ask).getMessage().toString());
		answer(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals("144", text(reply, R.id.txt_weibo_reply_remain_word));

		content.setText("等车太久了");
		// The first face in the grid appends [满月], 4 more characters, so the 9 characters in all
		// leave 135.
		reply.findViewById(R.id.btn_weibo_reply_add_face).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf((GridView) reply.findViewById(R.id.weibo_face_grid)).performItemClick(0);
		assertEquals("等车太久了[满月]", content.getText().toString());
		assertEquals("135", text(reply, R.id.txt_weibo_reply_remain_word));
		ask = click(reply, R.id.btn_weibo_reply_cancel);
		assertEquals("您确定不要参与这个话题了？", shadowOf(ask).getMessage().toString());
		// The negative answer keeps the reply screen open.
		answer(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(reply.isFinishing());

		// Storage is reported as mounted before the picture menu opens; the menu's first item
		// starts a camera capture with an output Uri.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(click(reply, R.id.btn_weibo_reply_add_pic)).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent camera = shadowOf(reply).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera runs, so the test writes an 8×6 JPEG to the requested output path before
		// returning RESULT_OK.
		try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(reply).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.weibo_reply_pic).getVisibility());

		reply.findViewById(R.id.btn_weibo_reply_send).performClick();
		// The reply screen finishes once the post succeeds, so this waits for the upload to
		// complete.
		waitFor(() -> reply.isFinishing());
		assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
		// Reads the newest status of user 1900000009 straight from the service: the topic tag is
		// put before the text and a picture is attached.
		Status posted = new Weibo().getUserTimeline("1900000009", new Paging(1, 1), null).get(0);
		assertEquals("#泉城公交#等车太久了[满月]", posted.getText());
		assertFalse(posted.getThumbnail_pic().isEmpty());
		// After resuming, the topic list's first row is the new post.
		trends.resume();
		ListView list = (ListView) trends.get().findViewById(R.id.weibo_trend_list);
		assertEquals(posted.getId(), ((Status) list.getItemAtPosition(0)).getId());
	}
}
