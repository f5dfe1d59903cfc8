/*
 * Calls several static helpers from ProtocolUtils, AccessUtils and MailUtils with the application
 * context under Robolectric and prints what each returns. Constant supplies the app's user agent
 * and its settings for the unique id. The WM key is built in two steps: makeUniqueId runs on the
 * device id first, and its two buffers then feed authenticationWMKey.
 */
package jp.co.brisarex.android.libs;

import android.content.Context;

import jp.co.misarel.redmoon_taiwan.libs.Constant;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A few of the utility calls, through the app's Constant, under Robolectric.
 * Run: mvn -q test-compile exec:exec@run -Dmain=jp.co.brisarex.android.libs.UtilitiesExample
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesExample {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(UtilitiesExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Constant constant = new Constant();
		System.out.println("user agent:  " + ProtocolUtils.makeStrUserAgent(ctx, constant.getUserAgent()));
		// Both buffers start empty; they are read back after makeUniqueId and passed to
		// authenticationWMKey.
		StringBuffer hashed = new StringBuffer();
		StringBuffer encoded = new StringBuffer();
		AccessUtils.makeUniqueId(SystemUtils.createUniqueId(ctx), ctx, constant, hashed, encoded);
		System.out.println("WM key:      " + AccessUtils.authenticationWMKey(hashed.toString(), encoded.toString()));
		System.out.println("connected:   " + AccessUtils.isConnected(ctx));
		System.out.println("browser:     " + ProtocolUtils.selectBrowser(ctx, "https://play.google.com/store").getComponent());
		System.out.println("decoded url: " + ProtocolUtils.decodeUrl("%E6%88%91%E3%81%AE%E9%AD%94%E5%A5%B3"));
		// The pattern has three groups: the address up to any '?', an optional "?subject=..." and
		// an optional "&body=...". For this URL they match "mailto:support%40api.example",
		// "?subject=Hi" and "&body=Hello".
		System.out.println("mailto:      " + MailUtils.analizeUrlMailto("mailto:support%40api.example?subject=Hi&body=Hello",
				"(mailto:[^?]*)(\\?subject=[^&]*)?(&body=.*)?"));
	}
}
