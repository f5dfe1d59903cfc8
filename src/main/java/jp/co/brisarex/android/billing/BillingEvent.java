package jp.co.brisarex.android.billing;

/**
 * 課金処理の結果を受け取るコールバック.<br>
 * PurchaseObserverからUIスレッドで呼ばれます.
 */
public interface BillingEvent {

	/** 課金サービスが利用できるかどうか */
	void onBillingSupported(boolean supported);

	/** 購入状態が変わった（購入、キャンセル、払い戻し） */
	void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload, String orderId, String signedData, String signature);

	/** 購入リクエストへの応答 */
	void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	/** 購入履歴復元リクエストへの応答 */
	void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
