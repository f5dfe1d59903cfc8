package jp.co.brisarex.android.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.CheckoutActivity;
import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: binds the market stand-in as Android would and runs what the app starts, its checkout screen too. */
public class Market {

	public static void bind() {
		MarketBillingService.setBillingSupported(true);
		MarketBillingService market = Robolectric.buildService(MarketBillingService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), market.onBind(null));
	}

	/** Delivers the broadcasts and the BillingService starts that they cause, until none is left. */
	public static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent() != null && BillingService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(BillingService.class, started).create().startCommand(0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Runs the checkout screen that host started from the market's purchase answer and returns the
	 * screen's intent; settle() then delivers what the screen sent.
	 */
	public static Intent checkout(Activity host) {
		settle();
		ShadowActivity.IntentSenderRequest request = shadowOf(host).getLastIntentSenderRequest();
		request.send();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(CheckoutActivity.class, screen).create();
		return screen;
	}
}
