package jp.co.brisarex.android.libs;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 暗号化周りのUtilクラス
 *
 */
public class CryptUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 文字列のハッシュ値(SHA-1)を16進数で返します。
	 *
	 * @param str 対象文字列
	 * @return ハッシュ値
	 */
	public static String crypt(String str) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-1");
		return asHex(md.digest(str.getBytes()));
	}

	/**
	 * 文字列をDESで暗号化し、16進数で返します。
	 *
	 * @param str 対象文字列
	 * @param key 秘匿キー（先頭8バイトを使用）
	 * @return 暗号化文字列
	 */
	public static String encrypt(String str, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return asHex(cipher.doFinal(str.getBytes("UTF-8")));
	}

	/**
	 * 秘匿文字列の復号は本ライブラリでは行いません。
	 *
	 * @param str 秘匿文字列
	 * @param key 秘匿キー
	 * @return 返却しません
	 */
	public static String decrypt(String str, String key) throws InvalidKeyException {
		throw new InvalidKeyException("hidden strings are not decoded");
	}

	/**
	 * バイト配列を16進数の文字列にします。
	 *
	 * @param bytes 対象データ
	 * @return 16進数文字列
	 */
	public static String asHex(byte[] bytes) {
		StringBuilder strBuf = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			strBuf.append(String.format("%02x", b & 0xff));
		}
		return strBuf.toString();
	}

	/**
	 * 乱数を返します。
	 *
	 * @return 0以上の乱数
	 */
	public static int getRandamInt() {
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}
}
