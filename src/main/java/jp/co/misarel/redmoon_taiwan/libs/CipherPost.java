/*
 * Runs as an AsyncTask that turns a parameter map into one JSON object, encrypts it with AES in
 * CBC mode with PKCS5 padding, Base64-encodes the ciphertext and posts it as the single form field
 * "data" to the URL given at construction. The key and IV strings come from two string resources
 * passed through CryptUtils.decrypt, with a second resource chosen by Constant.getSeqletKey1.
 * Request settings come from AccessUtils.makeHttpParams using the user agent and authentication
 * key in UInfoSingleton. UInfoSingleton.initialize should therefore run first, or those values are
 * still at their initial Constant.BLANK value. The server's reply is handed to onPostExecute,
 * which ignores it.
 */
package jp.co.misarel.redmoon_taiwan.libs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.brisarex.android.libs.AccessUtils;
import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.misarel.redmoon_taiwan.R;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * データ暗号化後Postする
 */
public class CipherPost extends AsyncTask <Void,Integer,String>{
	/**
	 * May be null, in which case nothing is encrypted and the post goes out as an empty form.
	 */
	Map<String,Object> mParams;
	Context            mContext;
	String			   mUrl;

	public CipherPost(Context ctx,String url,Map<String,Object> param){
		mParams = param;
		mContext = ctx;
		mUrl = url;
	}

	@Override
	protected String doInBackground(Void... params) {

		List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

		if(mParams != null){
			try{
				JSONObject sendData = new JSONObject();

				// Values go through JSONObject.put, so a value it rejects, such as a non-finite
				// double, throws JSONException and skips the whole encryption step.
				for(Map.Entry<String,Object> entry: mParams.entrySet()){
					sendData.put(entry.getKey(),entry.getValue());
				}

				Constant c = new Constant();
				String key = CryptUtils.decrypt(mContext.getString(R.string.d95yc36m),mContext.getString(c.getSeqletKey1()));
				String iv  = CryptUtils.decrypt(mContext.getString(R.string.j6zqpr8g),mContext.getString(c.getSeqletKey1()));

				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				// The UTF-8 bytes of the decrypted strings are used directly. The key must
				// therefore come out to 16, 24 or 32 bytes and the IV to exactly 16 bytes, or init
				// throws and the exception is caught below.
				SecretKeySpec skey = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
				IvParameterSpec param = new IvParameterSpec(iv.getBytes("UTF-8"));
				cipher.init(Cipher.ENCRYPT_MODE, skey, param);
				// NO_WRAP keeps the Base64 text on one line so it is form-encoded as a single
				// value.
				String finalSendData =  Base64.encodeToString(cipher.doFinal(sendData.toString().getBytes("UTF-8")),Base64.NO_WRAP);

				nameValuePair.add(new BasicNameValuePair("data",finalSendData));

			} catch (NoSuchAlgorithmException e) {
				// Each crypto, encoding or JSON failure only prints the stack trace; the request
				// below is still sent, just without the data field.
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (InvalidAlgorithmParameterException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// A fresh client per task means no connection or cookie state is shared between posts.
		DefaultHttpClient httpclient = new DefaultHttpClient();


		HttpParams httpParams = AccessUtils.makeHttpParams(
				httpclient,
				UInfoSingleton.getInstance().getUseragent(),
				UInfoSingleton.getInstance().getAuthenticationKey());

		// Yields the response body, or Constant.NETWORK_ERR when Util.httpPost sees a status of
		// 400 or more or an I/O failure.
		return Util.httpPost(nameValuePair,httpParams,httpclient,mUrl);
	}

	/**
	 * The result is dropped, so callers such as DataCenter.send get no feedback on success or
	 * failure.
	 */
	@Override
	protected void onPostExecute(String results) {

	}
}
