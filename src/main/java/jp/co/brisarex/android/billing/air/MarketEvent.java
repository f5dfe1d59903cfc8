/*
 * Event codes and support-level strings that the billing extension sends to the AIR side as the
 * code and level of status events.
 */
package jp.co.brisarex.android.billing.air;

public class MarketEvent {
	public static String MARKET_SUPPORT_CD = "MARKET_SUPPORT";
	public static String MARKET_SUPPORT_LEVEL_ON = "1";
	public static String MARKET_SUPPORT_LEVEL_OFF = "0";
	public static String PURCHASE_STATE_CHANGE_CD = "PURCHASE_STATE_CHANGE";
	public static String REQUEST_PURCHASE_RESPONSE_CD = "REQUEST_PURCHASE_RESPONSE";
}
