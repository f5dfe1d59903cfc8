/*
 * Debug logging helpers gated by a compile-time switch. Strings go to logcat at debug level under
 * one fixed tag, and exceptions print their stack trace.
 */
package jp.co.brisarex.android.billing;

import android.util.Log;

/**
 * コンソール出力ユーティリティクラス.<br>
 * 
 */
public class LogUtils {
	
	/** ログ出力ON/OFF切り替えスイッチ */
    private static final boolean LOG_TAG_SWITCH = true;
	/** ログ出力タグ */
    private static final String LOG_TAG = "jp.co.brisarex.android.billing";
    
    /**
     * コンソールに文字列を出力します.<br>
     * @param log コンソールへの出力文字列
     */
    public static void printLog(String log) {
        if (LOG_TAG_SWITCH) {
            Log.d(LOG_TAG, log);
        }
    }
    
    /**
     * コンソールに例外のスタックトレースを出力します.<br>
     * @param e 出力する例外
     */
    public static void printLog(Exception e) {
        if (LOG_TAG_SWITCH) {
            // Goes to standard error through printStackTrace, not through the logcat tag used for
            // strings.
            e.printStackTrace();
        }
    }
}
