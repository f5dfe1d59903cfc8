/*
 * Static helpers for server access: isConnected reports whether the device has a usable network,
 * and makeHttpParams sets cookie policy, 60-second timeouts and a user agent on a
 * DefaultHttpClient. makeUniqueId and authenticationWMKey build identifier strings, the first
 * filling two caller-supplied StringBuffers through CryptUtils. No state is kept beyond the log
 * tag.
 */
package jp.co.brisarex.android.libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import jp.co.brisarex.android.activity.AppConstant;

import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * アクセス周りのUtilクラス
 * 
 *
 */
public class AccessUtils {

	// LOG出力TAG
	private static String TAG = "AccessUtils";

    /**
     * ネットワーク接続の有無を確認します。<br>
     * 
     * @param context コンテキスト
     * @return 接続状況（true:接続されている false:インターネットに接続されていない）
     */
    public static boolean isConnected(Context context) {
        // Starts false so the no-network branch and any unmatched state both report false.
        boolean status = false;
        ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectManager.getActiveNetworkInfo();
        // With an active, connected network: when the mobile, Wi-Fi and WiMAX infos are all
        // non-null, at least one of them must be CONNECTED, so an active connection of another
        // type with all three DISCONNECTED gives false. When any of the three is null, the result
        // is the active network's isConnected(), already true here.
        if(ni != null && connectManager.getActiveNetworkInfo().isConnected()) {
            NetworkInfo gprs = connectManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo wm = connectManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
                                    
            if(gprs != null && wifi != null && wm != null) {
                NetworkInfo.State mobile = gprs.getState();
                NetworkInfo.State wiFi = wifi.getState();
                NetworkInfo.State wiMax = wm.getState();
                if(mobile == NetworkInfo.State.CONNECTED || wiFi == NetworkInfo.State.CONNECTED || wiMax == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }else{
                status = connectManager.getActiveNetworkInfo().isConnected();
            }
        }else{
            // OFF
            status = false;
        }
        
        return status;
    }

    /**
     * サーバーへの接続設定を行います。<br>
     * 
     * @param httpClient 初期化済みの HttpClient
     * @param userAgent ユーザーエージェント
     * @param authenticationKey 認証キー
     * @return httpParams 設定内容
     */
    public static HttpParams makeHttpParams(DefaultHttpClient httpClient, String userAgent, String authenticationKey) {
    	
    	Log.v(TAG, "makeHttpParams Start!");
    	
        // パラメータの取得
        HttpParams httpParams = httpClient.getParams();
        // Cookieポリシー設定（ブラウザ互換）
        httpParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        // 接続タイムアウト（ミリ秒単位）
        HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
        // データ読み込みタイムアウト（ミリ秒単位）
        HttpConnectionParams.setSoTimeout(httpParams, 60000);
        // ユーザーエージェント設定
        httpParams.setParameter(CoreProtocolPNames.USER_AGENT, userAgent + authenticationKey);
        
        // The instance held by httpClient is changed and returned, so the settings already apply
        // to that client; the user agent is userAgent and authenticationKey joined with nothing
        // between them.
        return httpParams;
    }
    
    /**
     * ユニークIDを作成します。<br>
     * 
     * @param uniqueId 元になるユニークID
     * @param context コンテキスト
     * @param bean 定数Bean
     * @param buf 作成したUnique
     * @param strBuf 作成した暗号化Unique
     */
    public static void makeUniqueId(String uniqueId, Context context, AppConstant bean, StringBuffer buf, StringBuffer strBuf) throws Exception{
    	
    	 Log.v(TAG, "makeUniqueId Start!");
    	 
        // Appends ',' and the decimal text of CryptUtils.getRandamInt() to uniqueId; e.g. "abc"
        // and 42 give "abc,42".
        String strKey = Integer.toString(CryptUtils.getRandamInt());
        String strUniqueid = uniqueId + ',' + strKey;
        
        // Failures are logged and swallowed: if crypt fails neither buffer grows, and if encrypt
        // fails buf already holds its part while strBuf does not, so callers should check both
        // buffers. The encrypt key is the string resource whose id bean.getSeqletKey1() returns.
        try{
        	buf.append(CryptUtils.crypt(strUniqueid));
        	strBuf.append(CryptUtils.encrypt(strUniqueid, context.getString(bean.getSeqletKey1())));
        }catch(Exception e){
        	e.printStackTrace();
        	Log.e(TAG, "makeUniqueId : Encodeing failure... " + e.toString());
        }
    }
    /**
     * 正しい認証のためのWM用のKeyを作成します。
     * 
     * @param hashedUnique
     * @param encodedUnique
     * @return
     */
    public static String authenticationWMKey(String hashedUnique, String encodedUnique){
    	
    	// Plain concatenation with no escaping; e.g. "h" and "e" give "/:/app_id_1=h;app_id_2=e".
    	return "/:" + "/app_id_1=" + hashedUnique + ";app_id_2=" + encodedUnique;

    }
}
