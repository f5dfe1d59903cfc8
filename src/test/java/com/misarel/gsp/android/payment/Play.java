/*
 * Drives the in-app billing service and its purchase screens inside Robolectric for payment tests.
 * bind() starts the payment server, seeds two product details and registers the service's binder
 * for the billing intent; it must run before the app binds. openPaymentScreen builds the activity
 * that a host started. checkout pumps the main looper through await until the payment screen has
 * either requested an intent sender or is finishing, then runs the checkout screen and feeds that
 * screen's result back through onActivityResult.
 */
package com.misarel.gsp.android.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.CheckoutActivity;
import com.android.vending.billing.InAppBillingService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.PaymentServer;

/** Test helper: Play's v3 stand-in bound as Android would, and the screens a purchase opens. */
public class Play {

	public static void bind() throws Exception {
		PaymentServer.ensureRunning();
		// Seeded before the service is built so that its details queries can find both products;
		// the second one has a zero price.
		InAppBillingService.putSkuDetails("{\"productId\":\"hc_53001_100\",\"type\":\"inapp\",\"price\":\"NT$30.00\",\"title\":\"100 coins\",\"description\":\"Coins\"}");
		InAppBillingService.putSkuDetails("{\"productId\":\"free_gift\",\"type\":\"inapp\",\"price\":\"NT$0\",\"title\":\"Gift\",\"description\":\"Free\"}");
		InAppBillingService play = Robolectric.buildService(InAppBillingService.class).create().get();
		// Binding returns this binder only for an intent equal to this one, so the app's intent
		// must carry the same action and package.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", InAppBillingService.class.getName()), play.onBind(null));
	}

	/** Idles the main looper until the condition holds (or 20 s pass). */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// The deadline ends the loop without failing; a caller sees a timeout only through its own
		// assertions afterwards.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Opens the PaymentActivity that host started, as Android would. */
	public static PaymentActivity openPaymentScreen(Activity host) {
		return Robolectric.buildActivity(PaymentActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Runs Play's purchase screen that the payment screen opened and hands its result back. */
	public static void checkout(PaymentActivity payment) throws InterruptedException {
		await(() -> shadowOf(payment).getLastIntentSenderRequest() != null || payment.isFinishing());
		ShadowActivity.IntentSenderRequest request = shadowOf(payment).getLastIntentSenderRequest();
		// A finishing payment screen with no request has opened no checkout, so there is no result
		// to hand back.
		if (request == null) {
			return;
		}
		request.send();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, screen).create().get();
		payment.onActivityResult(request.requestCode, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
	}
}
