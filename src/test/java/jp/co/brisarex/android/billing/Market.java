package jp.co.brisarex.android.billing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: binds the market stand-in as Android would and runs what the app starts. */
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
}
