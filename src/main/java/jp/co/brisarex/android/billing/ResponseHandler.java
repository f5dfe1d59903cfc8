/*
 * Routes billing responses to one registered PurchaseObserver held in a static field, with every
 * access to it guarded by the class lock. Each forwarding method drops the response when no
 * observer is registered. purchaseResponse first records the change in PurchaseDatabase to get the
 * product's quantity and only then posts it, so the record is kept even with no observer.
 */
package jp.co.brisarex.android.billing;

import android.app.PendingIntent;
import android.content.Context;

/**
 * BillingServiceからの応答を、登録されたPurchaseObserverへ渡すクラス.<br>
 * 購入状態の変化は、PurchaseDatabaseに記録してから渡します.
 */
public class ResponseHandler {
	/**
	 * Only one observer at a time; a later register replaces the earlier one.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Comparing identity keeps an old activity's late unregister from clearing an observer
		// that replaced it.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.startBuyPageActivity(pendingIntent);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId, String orderId,
			long purchaseTime, String developerPayload, String signedData, String signature) {
		// The database is opened and closed per call and written outside the lock, so a slow write
		// does not block the other forwarding methods.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
						developerPayload, orderId, signedData, signature);
			}
		}
	}
}
