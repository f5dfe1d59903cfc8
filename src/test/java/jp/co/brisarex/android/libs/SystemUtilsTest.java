/*
 * Checks the app's version lookup, a unique id built from ANDROID_ID and the version, and the
 * showing and cancelling of a notification through a NotificationManager the caller passes in.
 */
package jp.co.brisarex.android.libs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import jp.co.misarel.redmoon_taiwan.libs.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void versionAndUniqueIdComeFromThePackageAndAndroidId() {
		assertEquals("1.0", SystemUtils.getMyVer(ctx));
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		// The id is ANDROID_ID, a comma, then the version name.
		assertEquals("abc123,1.0", SystemUtils.createUniqueId(ctx));
	}

	@Test
	public void notificationReplacesOthersAndIsCancelled() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(99, new Notification());
		SystemUtils.showNotification("tick", "title", "msg", ctx, new Constant(), nm);

		// The notification posted under id 99 is gone, so showing one replaces earlier ones; the
		// new one is posted under the process uid.
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getNotification(android.os.Process.myUid());
		assertEquals("tick", n.tickerText.toString());

		SystemUtils.cancelNotification(nm);
		assertEquals(0, shadowOf(nm).size());
	}
}
