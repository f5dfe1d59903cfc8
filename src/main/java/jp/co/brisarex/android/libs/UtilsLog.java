package jp.co.brisarex.android.libs;

import android.util.Log;

/**
 * ログ出力Utilクラス
 *
 */
public class UtilsLog {

	/**
	 * VERBOSEレベルでログを出力します。
	 *
	 * @param tag タグ
	 * @param msg メッセージ
	 */
	public static void printvLog(String tag, String msg) {
		Log.v(tag, msg);
	}
}
