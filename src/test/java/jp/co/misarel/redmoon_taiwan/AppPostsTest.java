/*
 * Checks what the app sends to the local API server and how its auth ids derive from the unique
 * id. The first test feeds GCMIntentService a registration, starts LoginActivity and waits for the
 * device-token and data-center posts. The second decrypts the DES-encoded id with the app's
 * seqlet_key1 string and checks it against the unique id and the hash. Both read the ids from
 * UInfoSingleton after a LoginActivity setup.
 */
package jp.co.misarel.redmoon_taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import jp.co.brisarex.android.libs.CryptUtils;
import jp.co.misarel.redmoon_taiwan.libs.UInfoSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiLog;

@RunWith(RobolectricTestRunner.class)
public class AppPostsTest {

	@Test
	public void startPostsDeviceTokenAndDataCenterLogWithTheAuthUserAgent() throws Exception {
		GCMIntentService gcm = Robolectric.buildService(GCMIntentService.class).create().get();
		// The registration id "reg-42" is what the wait below matches in the device-token post's
		// registrationId field.
		gcm.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));

		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		UInfoSingleton info = UInfoSingleton.getInstance();

		// ApiLog.await polls the server's log for up to 20 seconds and fails the test if no
		// matching post turns up.
		JSONObject token = ApiLog.await("/devicetoken", "registrationId", "reg-42");
		assertEquals(info.getUniqueId(), token.getJSONObject("fields").getString("uuid"));
		// The auth key is appended straight to the user agent, with no separator between them.
		assertEquals(info.getUseragent() + info.getAuthenticationKey(), token.getString("userAgent"));
		assertTrue(info.getAuthenticationKey().startsWith("/:/app_id_1=" + info.getHashUuid() + ";app_id_2="));

		// The hidden key is not decoded, so the data-center post goes out without its data field.
		JSONObject log = ApiLog.await("/data_center", null, null);
		assertFalse(log.getJSONObject("fields").has("data"));
		activity.finish();
	}

	@Test
	public void authKeyIdsAreTheHashAndTheDesEncodingOfTheUniqueId() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		UInfoSingleton info = UInfoSingleton.getInstance();

		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		String key = RuntimeEnvironment.getApplication().getString(R.string.seqlet_key1);
		des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		// The DES output is held as hex text, two characters a byte, so a 32-character string
		// decodes to 16 bytes.
		byte[] encoded = new byte[info.getDesUuid().length() / 2];
		for (int i = 0; i < encoded.length; i++) {
			encoded[i] = (byte) Integer.parseInt(info.getDesUuid().substring(2 * i, 2 * i + 2), 16);
		}
		String plain = new String(des.doFinal(encoded), "UTF-8");
		assertTrue(plain.startsWith(info.getUniqueId() + ","));
		// The hash is taken over the whole decrypted text, not over the unique id alone.
		assertEquals(CryptUtils.crypt(plain), info.getHashUuid());
		assertEquals(40, info.getHashUuid().length());
	}
}
