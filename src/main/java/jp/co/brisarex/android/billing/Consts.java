/*
 * Holds the shared vocabulary of the in-app billing code: two enums that turn the integer codes
 * sent by the billing service into named values, and the intent actions, extra names and request
 * bundle keys the other billing classes use with that service. Both enums map an int to a constant
 * by its declaration position, so the order of their constants is part of the protocol and must
 * not change.
 */
package jp.co.brisarex.android.billing;

/**
 * インアプリ課金(v2)の定数.<br>
 */
public class Consts {

	/** 課金サービスからの応答コード */
	public enum ResponseCode {
		/**
		 * Declaration order is the numeric code: valueOf(0) gives RESULT_OK, valueOf(4) gives
		 * RESULT_ITEM_UNAVAILABLE.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** 数値の応答コードを変換します（範囲外はRESULT_ERROR）. */
		public static ResponseCode valueOf(int index) {
			// With seven constants any index from 0 to 6 is in range, so valueOf(7) or valueOf(-1)
			// falls back to RESULT_ERROR instead of throwing.
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	/** 購入状態 */
	public enum PurchaseState {
		/**
		 * PurchaseDatabase stores ordinal() and reads it back through valueOf(int), so reordering
		 * these constants would change how saved rows are read.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** 数値の購入状態を変換します（範囲外はCANCELED）. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			// Example: valueOf(2) gives REFUNDED, while valueOf(3) gives CANCELED, which the
			// database count treats as not purchased.
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	/** 課金サービスのバインド用アクション */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

	/** BillingReceiverからBillingServiceへ渡すアクション */
	public static final String ACTION_GET_PURCHASE_INFORMATION = "jp.co.brisarex.android.billing.GET_PURCHASE_INFORMATION";

	/** 課金サービスから届くブロードキャスト */
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	/** ブロードキャストのextra */
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	/** 課金リクエストのキー */
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
}
