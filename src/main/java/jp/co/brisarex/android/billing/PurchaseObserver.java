/*
 * Moves billing callbacks, which may arrive on any thread, onto the activity's UI thread: every
 * method wraps its work in a Runnable given to runOnUiThread, capturing the arguments as finals.
 * Four of them forward a result to the BillingEvent, and startBuyPageActivity launches the
 * purchase screen from the held activity. ResponseHandler calls these package-private methods on
 * whichever observer is registered.
 */
package jp.co.brisarex.android.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

/**
 * 課金関連プロセスからの通知を、UIスレッドでBillingEventへ渡すクラス.<br>
 * マーケットの購入画面は、このActivityから開きます.
 */
public class PurchaseObserver {
	private final Activity mActivity;
	private final BillingEvent mBillingEvent;

	public PurchaseObserver(Activity activity, BillingEvent billingEvent) {
		mActivity = activity;
		mBillingEvent = billingEvent;
	}

	void startBuyPageActivity(final PendingIntent pendingIntent) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// The pending intent is started with an empty fill-in Intent and no flags; a
					// failure to send is only logged, and no BillingEvent callback is made for it.
					mActivity.startIntentSender(pendingIntent.getIntentSender(), new Intent(), 0, 0, 0);
				} catch (IntentSender.SendIntentException e) {
					LogUtils.printLog(e);
				}
			}
		});
	}

	void postBillingSupported(final boolean supported) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBillingEvent.onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String developerPayload, final String orderId, final String signedData,
			final String signature) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBillingEvent.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime,
						developerPayload, orderId, signedData, signature);
			}
		});
	}

	void postRequestPurchaseResponse(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBillingEvent.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mBillingEvent.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
