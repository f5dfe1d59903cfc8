/*
 * Static helpers: two input checks for login-style strings, a blocking form POST over Apache
 * HttpClient, and a builder for identity headers taken from UInfoSingleton. httpPost is the
 * network path used by CipherPost and waits for the whole response, so it must run off the main
 * thread. The header builder reads values produced by UInfoSingleton.initialize.
 */
package jp.co.misarel.redmoon_taiwan.libs;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * 汎用的な関数を集めたクラス
 */
public class Util {

	/**
	 * コンストラクタ
	 */
	public Util() {
	}

	/**
	 * 空文字チェック
	 * @param loginId ログイン名
	 * @param passward パスワード
	 * @return true:空文字じゃない false:空文字あり
	 */
	public static boolean blankCheck(String loginId, String passward) {
		// A null argument counts as non-blank, since "".equals(null) is false, and whitespace-only
		// strings also pass.
		if (!"".equals(loginId) && !"".equals(passward)) {
			return true;
		}
		return false;
	}

	/**
	 * 入力禁止文字
	 */
	private static final String [] REG = {"/", "=", "~", "^", "\\", "|", "@", "`", "[", "{", ";", "+", ":", "*", "]", "}", ",", "<",
			".", ">", "/", "_", "／", "＝", "?", "＾", "¥", "｜", "＠", "｀", "「",
			"『", "；", "＋", "：", "＊", "」", "』", "、", "＜", "。",
			"＞", "・", "＿"};

	/**
	 * Returns true when target contains any listed character, meaning the input should be
	 * rejected, and stops at the first hit. A null target throws NullPointerException.
	 */
	public static boolean inputCheck(String target) {
		Boolean matchFlag = false;
		for (String key : REG) {
			matchFlag = target.contains(key);
			if (matchFlag) {
				break;
			}
		}
		return matchFlag;
	}

	/**
	 * httpPost
	 * @param nameValuePair 送信パラメータ
	 * @param params HTTPパラメータ
	 * @param httpClient 使用するHTTPクライアント
	 * @param url 送信先URL
	 * @return レスポンス本文、失敗時はNETWORK_ERR
	 */
	public static String httpPost(List<NameValuePair> nameValuePair, HttpParams params, DefaultHttpClient httpClient, String url) {

		//httpParams設定
		HttpPost httpPost = new HttpPost(url);
		// Replaces this request's params with the caller's, which CipherPost builds with
		// AccessUtils.makeHttpParams.
		httpPost.setParams(params);

		try {
			if (nameValuePair != null) {
				// With a null list no body is set, while an empty list sends an empty UTF-8 form.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			}

			HttpResponse rtnResponse = httpClient.execute(httpPost);
			int status = rtnResponse.getStatusLine().getStatusCode();

			// Statuses of 400 or above return NETWORK_ERR without reading the body; anything
			// lower, including a 3xx the client returns, counts as success.
			if (status >= 400) {
				Log.e(Util.class.getClass().getName(),"postRequestHeader Failure...("+status+")");
				return Constant.NETWORK_ERR;
			} else {
				Log.i(Util.class.getClass().getName(),"postRequestHeader Success!!("+status+")");
				final InputStream content = rtnResponse.getEntity().getContent();
				final BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				try {
					StringBuilder buf = new StringBuilder();
	                String line;
	                // readLine drops line breaks, so a multi-line body comes back joined without
	                // separators.
	                while ((line = reader.readLine()) != null) {
                        buf.append(line);
	                }
	                return buf.toString();
				} finally {
					content.close();
					reader.close();
				}
			}

		} catch (ClientProtocolException e) {
			// Protocol and I/O failures both collapse into NETWORK_ERR, while runtime exceptions
			// are not caught here and reach the caller.
			e.printStackTrace();
			Log.e(Util.class.getClass().getName(), e.toString());
			return Constant.NETWORK_ERR;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(Util.class.getClass().getName(), e.toString());
			return Constant.NETWORK_ERR;
		}
	}

	/**
	 * Builds a new three-entry map on each call; the two ID entries are null before
	 * generateAuthInfo has succeeded.
	 */
	public static Map<String, String> createDefaultExtraHeaders() {
		final UInfoSingleton uinfo = UInfoSingleton.getInstance();
		final Map<String, String> extraHeaders = new HashMap<String, String>();
		extraHeaders.put("app_id_1", uinfo.getHashUuid());
		extraHeaders.put("app_id_2", uinfo.getDesUuid());
		extraHeaders.put("app_version", uinfo.getAppVersion());
		return extraHeaders;
	}
}
