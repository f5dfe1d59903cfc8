/*
 * Checks the AIR native extension's function map against the bound market service. Each function
 * is called through the context, and results come back as strings in the context's
 * dispatched-event list. A host activity must be set on the context before the purchase functions
 * run, because the checkout screen is started from it. The second test calls request without
 * binding the market or calling support, and it expects a non-null error object.
 */
package jp.co.brisarex.android.billing.air;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.vending.billing.CheckoutActivity;
import com.android.vending.billing.MarketBillingService;

import java.util.Map;

import jp.co.brisarex.android.billing.Market;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MarketFREExtensionTest {

	@Test
	public void airFunctionsCheckRequestReadAndExitWithTheirStatusEvents() throws Exception {
		Market.bind();
		MarketFREExtension extension = new MarketFREExtension();
		extension.initialize();
		FREContext context = extension.createContext("market");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(host);
		Map<String, FREFunction> functions = context.getFunctions();

		assertNull(functions.get("support").call(context, new FREObject[0]));
		// The first purchase is left unpaid, so its response is RESULT_USER_CANCELED; the second
		// is paid and also yields PURCHASED.
		functions.get("request").call(context, new FREObject[] { FREObject.newObject("coin100") });
		assertEquals(CheckoutActivity.class.getName(), Market.checkout(host).getComponent().getClassName());
		Market.settle();
		MarketBillingService.payNextPurchase();
		functions.get("request").call(context, new FREObject[] { FREObject.newObject("gem") });
		Market.checkout(host);
		Market.settle();

		// The support answer is asserted as the first event; the rest are checked by membership,
		// so their order is not fixed.
		assertEquals("MARKET_SUPPORT:1", context.getDispatchedEvents().get(0));
		assertTrue(context.getDispatchedEvents().contains("REQUEST_PURCHASE_RESPONSE:RESULT_USER_CANCELED itemId = coin100"));
		assertTrue(context.getDispatchedEvents().contains("REQUEST_PURCHASE_RESPONSE:RESULT_OK itemId = gem"));
		assertTrue(context.getDispatchedEvents().contains("PURCHASE_STATE_CHANGE:PURCHASED"));

		// getPurchaseStateChange returns the purchase change as JSON text, here the paid gem
		// order.
		JSONObject change = new JSONObject(functions.get("getPurchaseStateChange").call(context, null).getAsString());
		assertEquals("gem", change.getString("itemId"));
		assertEquals("PURCHASED", change.getString("purchaseState"));
		assertNull(functions.get("exit").call(context, null));
	}

	@Test
	public void requestBeforeSupportAnswersItsError() throws Exception {
		FREContext context = new MarketFREExtension().createContext("market");
		FREObject error = context.getFunctions().get("request").call(context, new FREObject[] { FREObject.newObject("x") });
		assertTrue(error != null);
	}
}
