/*
 * Runs the Google Play channel from ChannelHive through two asynchronous calls under Robolectric:
 * first the SKU lookup, then a recharge of 100 coins. Each callback prints its outcome and sets a
 * flag shared with the test thread, and Play.await waits on that flag before the next step, so the
 * two calls never overlap. The recharge goes on only after Play.checkout acts on the screen
 * returned by Play.openPaymentScreen.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;

import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Google Play channel against the Play v3 and payment-server stand-ins: the SKU list, then a
 * recharge of 100 coins, which the unpaid stand-in ends as an abort. Prints each callback.
 * Run: mvn -q test-compile exec:exec@run -Dmain=com.misarel.gsp.android.payment.PaymentExample
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

	/**
	 * Runs this class through JUnit and exits with 0 only when the test passed, so the example can
	 * be started as a plain program.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(PaymentExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Play.bind();
		Channel channel = ChannelHive.getChannel(ChannelHive.ChannelId.GOOGLEIAB);
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array because the anonymous callbacks can capture only effectively final
		// locals; every callback sets it to true, success or not.
		final boolean[] done = new boolean[1];
		channel.getValidSkuList(null, Arrays.asList("hc_53001_100"), "zh_TW", game, new CallbackBase<List<Sku>>() {
			public void onSuccess(List<Sku> result) {
				System.out.println("getValidSkuList onSuccess: " + result);
				done[0] = true;
			}
			public void onError(GspErrorCode code, String message) {
				System.out.println("getValidSkuList onError: " + code.name() + " " + message);
				done[0] = true;
			}
		});
		Play.await(() -> done[0]);
		// Cleared before the recharge, or the second await would pass at once on the flag left by
		// the SKU lookup.
		done[0] = false;
		// TransactionCallback has three endings; any one of them sets the flag that ends the
		// second wait.
		channel.recharge(null, 100, "example", game, new TransactionCallback() {
			public void onSuccess(String orderId) {
				System.out.println("recharge onSuccess: " + orderId);
				done[0] = true;
			}
			public void onFailed(GspErrorCode code, String message) {
				System.out.println("recharge onFailed: " + code.name() + " " + message);
				done[0] = true;
			}
			public void onAbort(String orderId) {
				System.out.println("recharge onAbort: " + orderId);
				done[0] = true;
			}
		});
		Play.checkout(Play.openPaymentScreen(game));
		Play.await(() -> done[0]);
	}
}
