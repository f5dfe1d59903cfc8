/*
 * Shared constants and a settings interface for an app: preference keys, a separator and two
 * string-building tokens, integer result flags and error code strings, plus getters that each
 * return an int and one that returns a list of resource IDs for address-book parameters.
 */
package jp.co.brisarex.android.activity;

import java.util.List;

public interface AppConstant {

	public static final String APP_ID_1 = "app_id_1";
	public static final String APP_ID_2 = "app_id_2";
	public static final String APP_VERSION = "app_version";
	/**
	 * This multi-character separator contains no regex metacharacters, so it can be passed to
	 * String.split unchanged.
	 */
	public static final String UA_SEPARATED = "/:/";
	public static final String SEMICOLON = ";";
	public static final String EQUAL = "=";
	/**
	 * Failure is 0 and success is 1, so a result can be compared against either constant as a
	 * plain int flag.
	 */
	public static final int RESULT_FAILURE = 0;
	public static final int RESULT_SUCCESS = 1;
	public static final String ERR_DB = "OWT030101";
	public static final String ERR_NOT_PARAMETER = "OTZ030001";
	public static final String ERR_CAN_NOT_OBTAIN = "OTZ030002";

	/**
	 *
	 * アプリ名を返却
	 */
	public int getAppName();

	/**
	 *
	 * UserAgent名を返却
	 */
	public int getUserAgent();

	/**
	 *
	 * ホスト名を返却
	 */
	public int getAddrHost();

	/**
	 *
	 * 外部アプリ起動URLスキーム名を返却
	 */
	public int getUrlScheme();

	/**
	 *
	 * ホスト名を返却
	 */
	public int getUrlHost();

	/**
	 *
	 * ホスト名(プロファイル用)を返却
	 */
	public int getUrlHostProf();

	/**
	 *
	 * エンドポイントURL(API用)を返却
	 */
	public int getUrlApiHost();

	/**
	 *
	 * 秘匿キー1を返却
	 */
	public int getSeqletKey1();

	/**
	 *
	 * 秘匿キー2を返却
	 */
	public int getSeqletKey2();

	/**
	 *
	 * アプリケーションアイコンを返却
	 */
	public int getAppIcon();

	/**
	 *
	 * アドレス帳パラメータのリソースIDのリストを返却
	 */
	public List<Integer> getAddrPartsId();
}
