/*
 * Exercises the in-app billing activity end to end against the market service that Market.bind()
 * registers before each test. The Shop subclass records each callback as a string in events, so
 * tests assert on the order and text of what the activity reported. Market.settle() must follow a
 * request so that the broadcasts and the BillingService starts they cause are delivered, and
 * Market.checkout runs the screen that the purchase answer opened. Purchases, restores, the
 * purchased-items cursor and the error dialogs are checked.
 */
package jp.co.brisarex.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.android.vending.billing.CheckoutActivity;
import com.android.vending.billing.MarketBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

	public static class Shop extends InAppBillingActivity {
		final List<String> events = new ArrayList<String>();

		public void onBillingSupported(boolean supported) {
			events.add("supported " + supported);
		}
		public void onPurchaseStateChange(Consts.PurchaseState state, String itemId, int quantity, long purchaseTime,
				String developerPayload, String orderId, String signedData, String signature) {
			// Formats the state, the item, x with the quantity, then the payload, e.g. PURCHASED
			// sword x1 p2.
			events.add(state + " " + itemId + " x" + quantity + " " + developerPayload);
		}
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			events.add("request " + request.mProductId + " " + responseCode);
		}
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			events.add("restore " + responseCode);
		}
	}

	private Shop shop;

	@Before
	public void setUp() {
		// Bound before the activity is set up, so a bind made during setup already finds the
		// service.
		Market.bind();
		shop = Robolectric.buildActivity(Shop.class).setup().get();
	}

	@Test
	public void billingSupportIsCheckedAndAnUnpaidPurchaseEndsCancelled() {
		assertTrue(shop.checkBillingSupported());
		assertTrue(shop.requestPurchase("coin100", "p1"));
		Market.settle();
		// The purchase waits for the checkout screen that the market's answer opens.
		assertEquals("[supported true]", shop.events.toString());
		Intent screen = Market.checkout(shop);
		assertEquals(CheckoutActivity.class.getName(), screen.getComponent().getClassName());
		Market.settle();
		assertEquals("[supported true, request coin100 RESULT_USER_CANCELED]", shop.events.toString());
		// An unpaid checkout leaves no row among the purchased items.
		Cursor items = shop.queryAllPurchasedItems();
		assertEquals(0, items.getCount());
		items.close();

		// With support off, the check reports false and the purchase gets
		// RESULT_BILLING_UNAVAILABLE; these two are appended at indexes 2 and 3, after the two
		// earlier events.
		MarketBillingService.setBillingSupported(false);
		shop.checkBillingSupported();
		shop.requestPurchase("coin100", null);
		Market.settle();
		assertEquals("supported false", shop.events.get(2));
		assertEquals("request coin100 RESULT_BILLING_UNAVAILABLE", shop.events.get(3));
	}

	@Test
	public void paidPurchaseReachesTheObserverIsRecordedAndRestored() {
		// Marks the next checkout as paid, so its order reaches onPurchaseStateChange instead of
		// ending cancelled.
		MarketBillingService.payNextPurchase();
		shop.requestPurchase("sword", "p2");
		Market.checkout(shop);
		Market.settle();
		assertTrue(shop.events.contains("request sword RESULT_OK"));
		assertTrue(shop.events.contains("PURCHASED sword x1 p2"));

		// Events from this index on are the ones the restore produced.
		int before = shop.events.size();
		shop.restoreDatabase();
		Market.settle();
		assertTrue(shop.events.contains("restore RESULT_OK"));
		// The restored order is the same one, so the count stays at one.
		assertTrue(shop.events.subList(before, shop.events.size()).contains("PURCHASED sword x1 p2"));

		Cursor items = shop.queryAllPurchasedItems();
		int quantity = 0;
		// Column 0 holds the product id and column 1 its quantity.
		while (items.moveToNext()) {
			if ("sword".equals(items.getString(0))) {
				quantity = items.getInt(1);
			}
		}
		items.close();
		assertEquals(1, quantity);
	}

	@Test
	public void dialogsLinkToTheLocalizedHelpPage() {
		// The default locale selects the Japanese strings and the ja and jp query parameters of
		// the help link.
		Locale.setDefault(Locale.JAPAN);
		AlertDialog dialog = (AlertDialog) shop.onCreateDialog(InAppBillingActivity.DIALOG_BILLING_NOT_SUPPORTED_ID);
		dialog.show();
		assertEquals("購入できません", shadowOf(dialog).getTitle().toString());
		assertEquals("この端末ではアプリ内課金を利用できません。", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());

		// The negative button opens the help page through an activity start, which is read back
		// from the shadow after settling.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Market.settle();
		assertEquals("http://support.google.com/googleplay/bin/answer.py?answer=1050566&hl=ja&gl=jp",
				shadowOf(shop).getNextStartedActivity().getDataString());
		assertTrue(shop.onCreateDialog(InAppBillingActivity.DIALOG_CANNOT_CONNECT_ID) != null);
		// An unknown dialog id yields no dialog.
		assertEquals(null, shop.onCreateDialog(99));
	}
}
