/*
 * Sends InstallReceiver an INSTALL_REFERRER broadcast and checks four things: the referrer reaches
 * both SDK receivers' static fields, it is saved in the app's preferences, one install id is made
 * and posted, and a second broadcast leaves that id unchanged. Before each test, the singleton's
 * static installId is cleared by reflection.
 */
package jp.co.misarel.redmoon_taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver;

import it.partytrack.sdk.ReferrerReceiver;

import java.lang.reflect.Field;

import jp.co.misarel.redmoon_taiwan.libs.UInfoSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReceiverTest {

	@Before
	public void freshInstall() throws Exception {
		// The singleton outlives a test: forget the install id as a new install would.
		Field installId = UInfoSingleton.class.getDeclaredField("installId");
		installId.setAccessible(true);
		// The null target works because installId is static. An empty string stands for "no id
		// yet", since the test later asserts that the id made is not empty.
		installId.set(null, "");
	}

	@Test
	public void referrerReachesBothSdksIsStoredAndMakesTheInstallKeyOnce() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
		new InstallReceiver().onReceive(ctx, intent);

		assertEquals("utm_source=test", ReferrerReceiver.referrer);
		assertEquals("utm_source=test", InstallReferrerReceiver.referrer);
		// The preferences file is named "Pref" followed by the app_name string.
		SharedPreferences pref = ctx.getSharedPreferences("Pref" + ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
		assertEquals("utm_source=test", pref.getString("referrer_string", null));

		UInfoSingleton info = UInfoSingleton.getInstance();
		String installId = info.getInstallId();
		assertEquals(installId, pref.getString("install_id", null));
		assertFalse(installId.isEmpty());
		assertEquals("utm_source=test", info.getInstallReferrer());
		// Waits up to 20 seconds for the first-open post and fails if none arrives.
		ApiLog.await("/data_center/request_log_first_open", null, null);

		// The same broadcast a second time must keep the id made by the first.
		new InstallReceiver().onReceive(ctx, intent);
		assertEquals(installId, info.getInstallId());
	}
}
