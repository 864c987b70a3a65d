/*
 * Tests the home screen's share dialog. Its positive button starts a web sign-in through whatever
 * app handles http links; when the callback intent returns, the app posts the recommendation once
 * and refuses a second share. Its neutral button picks a contact, looks up the contact's numbers,
 * rejects a contact that has no mobile number and, after confirmation, sends the recommendation to
 * the mobile number as a multipart SMS. Contacts is a content provider standing in for the phone's
 * address book.
 */
package com.solneren.android.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;
import com.solneren.android.AppTestCase;
import com.solneren.android.jinan.R;
import com.solneren.android.services.ServiceManager;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Paging;
import weibo4android.Status;
import weibo4android.Weibo;

public class HomeShareTest extends AppTestCase {

	/** The host's contacts: 7 has a landline and a mobile number, 8 only a landline. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A URI under /contacts/ gets a single row for that id, named by the id. Any other URI
			// is treated as a phone-number query, answered from the selection.
			if (uri.getPath().startsWith("/contacts/")) {
				MatrixCursor contact = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
				long id = Long.parseLong(uri.getLastPathSegment());
				contact.addRow(new Object[] {id, id == 7 ? "张三" : "李四", 1});
				return contact;
			}
			MatrixCursor phones = new MatrixCursor(new String[] {"data1"});
			// Contact 7's landline comes before its mobile number, so the app has to pick the
			// mobile one rather than the first row; every other contact gets only a landline.
			phones.addRow(new Object[] {selection.equals("contact_id=7") ? "0531-88886666" : "0531-66668888"});
			if (selection.equals("contact_id=7")) phones.addRow(new Object[] {"+8613812345678"});
			return phones;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private ActivityHome startHome() throws Exception {
		final ActivityHome home = startApp().get();
		final String text = backend.data().getString("recommendation");
		// Waiting for the backend's recommendation in the user service means the share dialog has
		// text to use.
		waitFor(() -> text.equals(ServiceManager.getUserService(home).getRecommendContent()));
		return home;
	}

	private static AlertDialog shareDialog(Activity home) {
		home.findViewById(R.id.btn_share).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static int sharedCount(String text) throws Exception {
		int count = 0;
		for (Status status : new Weibo().getUserTimeline("1900000009", new Paging(1, 100), null)) {
			if (status.getText().equals(text)) count++;
		}
		return count;
	}

	@Test
	public void weiboShareSignsInThenPostsOnce() throws Exception {
		final ActivityHome home = startHome();
		String text = backend.data().getString("recommendation");
		int before = sharedCount(text);
		// the device has no stock browser, only another app that shows web pages
		shadowOf(home.getApplication()).checkActivities(true);
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Page");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(viewer, web);

		shareDialog(home).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The token request runs off the main thread, so the test waits for the browser intent to
		// be started.
		waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertNull(browser.getComponent());
		String url = browser.getDataString();
		assertTrue(url, url.startsWith("http://app.transit.example:8080/oauth/authorize?oauth_token="));
		assertTrue(url, url.endsWith("&oauth_callback=basbaoandroid%3A%2F%2FActivityWeiboHomeReply&display=mobile"));
		// Nothing is posted before the user signs in.
		assertEquals(before, sharedCount(text));

		// The callback returns as a new home screen built from the callback URI with a verifier,
		// as a browser would deliver it.
		Intent callback = new Intent(Intent.ACTION_VIEW,
				Uri.parse("basbaoandroid://ActivityWeiboHomeReply?oauth_verifier=123"));
		ActivityHome back = Robolectric.buildActivity(ActivityHome.class, callback).setup().get();
		waitFor(() -> "已经将软件分享到您的微博啦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, sharedCount(text));

		// The second share shows a toast and opens no new dialog, and the count stays at one post
		// more.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		back.findViewById(R.id.btn_share).performClick();
		assertEquals("您已经分享过啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(last, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(before + 1, sharedCount(text));
	}

	private static void pickContact(ActivityHome home, long contact) {
		shareDialog(home).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
		// The result comes back under this request code, with a contact URI that carries the
		// picked id.
		assertEquals(1001, pick.requestCode);
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contact))));
	}

	@Test
	public void smsRecommendationGoesToPickedContactsMobile() throws Exception {
		// This text is 76 characters long, more than the 70 that one UCS-2 SMS holds, so it must
		// be sent in parts.
		String text = "我在用公交live查济南公交，能看到车还有几站到，还能看线路周边的新鲜事儿和官方微博消息，"
				+ "推荐你也试试，下载地址：www.transit.example";
		backend.data().put("recommendation", text);
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		// the host's SMS service, which SmsManager.divideMessage asks for the subscription
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? 1
						: method.getReturnType() == boolean.class ? false : null));
		// The proxy registered above answers every call returning an int with 1, every call
		// returning a boolean with false and all other calls with null; its asBinder gives a plain
		// Binder.
		ShadowServiceManager.setServiceAvailability("isms", true);
		ActivityHome home = startHome();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

		// Contact 8 has only a landline, so the app shows a dialog and sends nothing.
		pickContact(home, 8);
		assertEquals("李四 没有手机号码！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		pickContact(home, 7);
		// Picking contact 7 only asks for confirmation; no SMS goes out before the positive button
		// is pressed.
		assertNull(sms.getLastSentMultipartTextMessageParams());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发送给：张三\n号码：+8613812345678\n内容：" + text, shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSmsManager.TextMultipartParams sent = sms.getLastSentMultipartTextMessageParams();
		assertEquals("+8613812345678", sent.getDestinationAddress());
		// The parts joined together give back the full text, so the split loses nothing.
		assertTrue(sent.getParts().size() > 1);
		assertEquals(text, String.join("", sent.getParts()));
		assertEquals("短信发送完成！", ShadowToast.getTextOfLatestToast());
	}
}
