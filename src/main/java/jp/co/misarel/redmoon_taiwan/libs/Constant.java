/*
 * Holds the app's fixed server paths, response status codes and the resource IDs that the shared
 * AppConstant interface asks for. Only getSeqletKey1, getSeqletKey2 and getUserAgent return real
 * resource IDs; the other int getters return 0 and getAddrPartsId returns null. CipherPost creates
 * one to look up the first seqlet key resource, and UInfoSingleton hands one to
 * AccessUtils.makeUniqueId.
 */
package jp.co.misarel.redmoon_taiwan.libs;

import java.util.List;

import jp.co.brisarex.android.activity.AppConstant;
import jp.co.misarel.redmoon_taiwan.R;

/**
 * Net Config
 */
public class Constant implements AppConstant{
	//変数
	public static final String BLANK = "";                                 // 空文字

	/**
	 * Returned by Util.httpPost in place of a body when a request fails or the status is 400 or
	 * above, so callers must compare against it before parsing a response.
	 */
	public static final String NETWORK_ERR = "ERR001";                // ネットワークエラー

	/**
	 * PURCHASE_URL ends in ?, so query parameters are meant to follow it directly.
	 */
	public final static String        CURRENT_DOMAIN   = "http://api.example";   // 自身のドメイン名

	public final static String        PURCHASE_URL        = "purchase/add_coin?";                             // 購買リクエスト

	public final static String        TWITTER_URL = "https://twitter.com/";

	/**
	 * Resource IDs from R, exposed only through the AppConstant getters below.
	 */
	private static int SEQLET_KEY1 = R.string.seqlet_key1;
	private static int SEQLET_KEY2 = R.string.seqlet_key2;
	private static int USER_AGENT = R.string.user_agent;

	// レスポンス パラメータ名
	public static final String   RES_FLG_TRUE               = "0";

	// 購買リクエストステータス
	public static final String   PURCHASE_STATE_SUCCESS     = "0";                                      // 購入処理に成功

	// リタイアレスポンス
	public static final String DELETE_FAILURE = "1";    // 退会処理ステータス
	/**
	 * Success flags share the value 0 and failure flags 1 across responses, so compare against the
	 * constant for the response actually being handled.
	 */
	public static final String DELETE_SUCCESSFUL = "0";			// 退会成功フラグ

	// 継続ポイント付与リクエストレスポンス
	public static final String POINT_GRANT_SUCCESSFUL = "0";	// ポイント付与成功フラグ
	public static final String POINT_GRANT_FAILURE = "1";		// ポイント付与失敗フラグ

	// 履歴ID
	public static final String HISTORYID_ZERO = "0";
	// レスポンス
	public static final String HISTORYID_SUCCESSFUL = "0";
	public static final String HISTORYID_FAILURE = "1";

	// 購買状態確認リクエスト
	public final static String   PURCHASE_ITEM_URL = "coinPurchase/CoinPurchaseDetailAndroid";

	/**
	 * Constructor.
	 */
	public Constant(){
	}

	/**
	 * Returns 0, which is not a valid resource ID; passing it to Context.getString would throw
	 * Resources.NotFoundException.
	 */
	@Override
	public int getAppName() {
		return 0;
	}

	@Override
	public int getAppIcon() {
		return 0;
	}

	@Override
	public int getUrlScheme() {
		return 0;
	}

	@Override
	public int getUrlHost() {
		return 0;
	}

	@Override
	public int getUrlHostProf() {
		return 0;
	}

	@Override
	public int getUrlApiHost() {
		return 0;
	}

	@Override
	public int getAddrHost() {
		return 0;
	}

	@Override
	public List<Integer> getAddrPartsId() {
		// Returns null rather than an empty list, so any caller must null-check before iterating.
		return null;
	}

	@Override
	public int getSeqletKey1() {
		// CipherPost uses this as the second argument of CryptUtils.decrypt for both the AES key
		// and the IV.
		return SEQLET_KEY1;
	}

	@Override
	public int getSeqletKey2() {
		return SEQLET_KEY2;
	}

	@Override
	public int getUserAgent() {
		return USER_AGENT;
	}
}
