package jp.co.brisarex.android.billing.air;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import jp.co.brisarex.android.billing.Market;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does AIR's part for MarketFREExtension against the market stand-in: creates its context on an
 * activity, calls support, request (the market's checkout screen opens and ends unpaid),
 * getPurchaseStateChange and exit, and prints the status events.
 * Run: mvn -q test-compile exec:exec@run -Dmain=jp.co.brisarex.android.billing.air.MarketExtensionExample
 */
@RunWith(RobolectricTestRunner.class)
public class MarketExtensionExample {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(MarketExtensionExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Market.bind();
		MarketFREExtension extension = new MarketFREExtension();
		extension.initialize();
		FREContext context = extension.createContext("jp.co.brisarex.android.billing.air");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(activity);
		context.getFunctions().get("support").call(context, new FREObject[0]);
		context.getFunctions().get("request").call(context, new FREObject[] { FREObject.newObject("coin100") });
		System.out.println("checkout screen started: " + Market.checkout(activity).getComponent().getClassName());
		Market.settle();
		System.out.println("getPurchaseStateChange: "
				+ context.getFunctions().get("getPurchaseStateChange").call(context, null).getAsString());
		context.getFunctions().get("exit").call(context, null);
		for (String event : context.getDispatchedEvents()) {
			System.out.println("status event: " + event);
		}
		extension.dispose();
	}
}
