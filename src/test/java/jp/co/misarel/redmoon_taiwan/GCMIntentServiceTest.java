/*
 * Drives GCMIntentService by handing onHandleIntent the C2DM intents directly. These are a RECEIVE
 * carrying a message, and REGISTRATION intents carrying a registration id, an unregistered flag or
 * an error. The test checks the posted notification through the notification manager's shadow, the
 * id GCMRegistrar stores, entries read from ShadowLog, and the REGISTER service start that a
 * recoverable error causes.
 */
package jp.co.misarel.redmoon_taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets a freshly created
	 * service.
	 */
	private final GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();

	@Test
	public void pushMessagePostsANotificationThatOpensLoginActivity() {
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hello"));

		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(0);
		// The ticker is the fixed title, a newline, then the message extra.
		assertEquals("我の魔女大人\nhello", n.tickerText.toString());
		assertEquals(R.drawable.icon, n.icon);
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// getSavedIntent gives the intent wrapped by the PendingIntent, so this checks what a tap
		// on the notification opens.
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LoginActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void registrationIntentsReachTheirCallbacks() {
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", GCMRegistrar.getRegistrationId(service));

		// This step relies on "reg-1" having been stored just above: the unregister log entry
		// carries that old id, and the stored id becomes an empty string.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "jp.co.misarel.redmoon_taiwan"));
		assertEquals("", GCMRegistrar.getRegistrationId(service));
		assertTrue(logged("UNREGISTER: registration id:", "reg-1"));

		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		assertTrue(logged("ERROR: error id:", "ACCOUNT_MISSING"));

		// A recoverable error asks again with the app's sender id.
		service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// getNextStartedService takes the oldest service start not yet read from the application's
		// shadow queue.
		Intent retry = shadowOf(service.getApplication()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", retry.getAction());
		assertEquals(service.getString(R.string.sender_id), retry.getStringExtra("sender"));
	}

	/**
	 * Compares whole messages with equals, so an entry with more text around the expected message
	 * does not count.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (msg.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}
