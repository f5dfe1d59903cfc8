package jp.co.brisarex.android.billing;

import android.app.AlertDialog;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An InAppBillingActivity subclass against the market stand-in (bound as Android would bind it):
 * checks support, requests a purchase (the market's checkout screen opens and ends unpaid),
 * restores, lists purchased items and shows a dialog.
 * Run: mvn -q test-compile exec:exec@run -Dmain=jp.co.brisarex.android.billing.BillingExample
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample {

	/**
	 * Each of the four billing callbacks only prints its arguments, so the console output records
	 * the order in which the market answered.
	 */
	public static class ShopActivity extends InAppBillingActivity {
		public void onBillingSupported(boolean supported) {
			System.out.println("onBillingSupported: " + supported);
		}
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload, String orderId, String signedData, String signature) {
			System.out.println("onPurchaseStateChange: " + purchaseState + " " + itemId + " x" + quantity);
		}
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
			System.out.println("onRequestPurchaseResponse: " + request.mProductId + " " + responseCode);
		}
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			System.out.println("onRestoreTransactionsResponse: " + responseCode);
		}
	}

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(BillingExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		Market.bind();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		// Runs before the purchase request, so the support answer is printed first.
		shop.checkBillingSupported();
		shop.requestPurchase("coin100", "example");
		// Market.checkout returns the intent the purchase started, and the printed class name
		// shows which screen opened.
		System.out.println("checkout screen started: " + Market.checkout(shop).getComponent().getClassName());
		Market.settle();
		// Runs after the purchase has settled, so the restore answer comes after the purchase
		// answer.
		shop.restoreDatabase();
		Market.settle();
		Cursor items = shop.queryAllPurchasedItems();
		System.out.println("purchased items: " + items.getCount());
		// Closed once the count is read, because the cursor holds database resources.
		items.close();
		// Called directly instead of through showDialog, so the dialog object is in hand to show
		// and inspect.
		AlertDialog dialog = (AlertDialog) shop.onCreateDialog(InAppBillingActivity.DIALOG_CANNOT_CONNECT_ID);
		dialog.show();
		System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle() + " / "
				+ org.robolectric.Shadows.shadowOf(dialog).getMessage());
	}
}
