/*
 * Holds process-wide identity: user agent, app version, a stored unique ID, install ID and
 * referrer, a root flag and the authentication values derived from them. initialize is the entry
 * point. It loads the stored uuid preference, runs a root check and decides whether to rewrite the
 * unique ID, then calls createInstallKey and generateAuthInfo. Until it has run, getters return
 * their initial values. Most values live in static fields behind one eagerly created instance,
 * while hashUuid, desUuid and launched_at are instance fields of it. Apart from the calling
 * package and referrer, which are set from outside and ignore null, only the methods here change
 * these values.
 */
package jp.co.misarel.redmoon_taiwan.libs;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.UUID;

import jp.co.brisarex.android.activity.AppConstant;
import jp.co.brisarex.android.libs.AccessUtils;
import jp.co.brisarex.android.libs.ProtocolUtils;
import jp.co.brisarex.android.libs.SystemUtils;
import jp.co.misarel.redmoon_taiwan.R;

/**
 * シングルトンクラス
 * ユーザ情報、ゲーム進行変数などを保持する
 */
public class UInfoSingleton {
	/**
	 * Built when the class loads, before the static fields below are initialised; this works
	 * because the constructor touches none of them.
	 */
	private static UInfoSingleton uInfoSingleton = new UInfoSingleton();

	/**
	 * Constructor.
	 */
	private UInfoSingleton() {
	}
	
	public static UInfoSingleton getInstance() {
		return uInfoSingleton;
	}
	
	/**
	 * ユーザーエージェント
	 */
	private static String useragent = Constant.BLANK;
	public String getUseragent() {return useragent;}
	private void setUseragent(String useragent) {UInfoSingleton.useragent = useragent;}
	
	/**
	 * アプリのバージョン
	 */
	private static String appVersion = Constant.BLANK;
	public String getAppVersion() {return appVersion;}
	private void setAppVersion(String appVersion) {UInfoSingleton.appVersion = appVersion;}

	/**
	 * ユニークID
	 */
	private static String uniqueId = Constant.BLANK;
	public String getUniqueId() {return uniqueId;}
	private void setUniqueId(String uniqueId) {UInfoSingleton.uniqueId = uniqueId;}

	/**
	 * 認証キー
	 */
	private static String authenticationKey = Constant.BLANK;
	public String getAuthenticationKey() {return authenticationKey;}
	private void setAuthenticationKey(String authenticationKey) {UInfoSingleton.authenticationKey = authenticationKey;}

	/**
	 * インストール時のパッケージ名
	 */
	private static String callingPackageName = Constant.BLANK;
	public String getCallingPackageName() {
		return callingPackageName;
	}
	public void setCallingPackageName(String packageName) {
		if (packageName != null){
			UInfoSingleton.callingPackageName = packageName;
		}
	}

	/**
	 * インストール時のリファラ
	 */
	private static String installReferrer = Constant.BLANK;
	public String getInstallReferrer() {
		return installReferrer;
	}

	public void setInstallReferrer(String referrer) {
		if (referrer != null){
			installReferrer = referrer;
		}
	}

	/**
	 * インストール時に生成されるID.
	 */
	private static String installId = Constant.BLANK;
	public String getInstallId() {
		return installId;
	}

	private void setInstallId(String id) {
		UInfoSingleton.installId = id;
	}

	/**
	 * ユーザーID
	 */
	private static String userId = Constant.BLANK;
	public String getUserId() {
		return userId;
	}

	private void setUserId(String userId) {
		UInfoSingleton.userId = userId;
	}

	private String hashUuid = null;
	/**
	 * Null until generateAuthInfo succeeds; Util.createDefaultExtraHeaders copies it into a header
	 * map as is.
	 */
	public String getHashUuid() {
		return hashUuid;
	}

	private void setHashUuid(String hashUuid) {
		this.hashUuid = hashUuid;
	}

	private String desUuid = null;
	public String getDesUuid() {
		return desUuid;
	}

	private void setDesUuid(String desUuid) {
		this.desUuid = desUuid;
	}
	private long launched_at = 0;
	/**
	 * Milliseconds since the epoch from the most recent createInstallKey call, or 0 before any
	 * call.
	 */
	public long getLaunchedAt() {
		return launched_at;
	}

	/**
	 * 端末改造確認
	 */
	private static boolean cracked = false;
	public boolean getCracked() {return cracked;}
	private void setCracked(boolean cracked) {UInfoSingleton.cracked = cracked;}

	/**
	 * 認証用情報を生成
	 * @param context 呼び出し元のcontext
	 */
	private void generateAuthInfo(Context context, AppConstant appConstant) {
		// Output buffers filled by AccessUtils.makeUniqueId; if that call throws, none of the
		// three values below is updated.
		StringBuffer hashedUnique = new StringBuffer();
		StringBuffer encodedUnique = new StringBuffer();
		try {
			// ユニークID作成
			AccessUtils.makeUniqueId(
			        this.getUniqueId(),
					context,
					appConstant,
					hashedUnique,
					encodedUnique);

			// 上記で作成した２つのユニークId（HASH値、暗号化ユニークId）を保存
			setHashUuid(hashedUnique.toString());
			setDesUuid(encodedUnique.toString());
			// Built from both freshly filled strings, so it has to follow makeUniqueId.
			setAuthenticationKey(AccessUtils.authenticationWMKey(hashedUnique.toString(), encodedUnique.toString()));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void createInstallKey(Context ctx) {
		// Preferences are only read while no install ID is held in memory, so repeated calls just
		// refresh launched_at.
		if ("".equals(this.getInstallId())) {
			final SharedPreferences pref = ctx.getSharedPreferences("Pref" + ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
			// An empty stored referrer still replaces an in-memory one, since setInstallReferrer
			// only rejects null.
			this.setInstallReferrer(pref.getString("referrer_string", ""));
			this.setInstallId(pref.getString("install_id", ""));
			if ("".equals(this.getInstallId())) {
				final SharedPreferences.Editor editor = pref.edit();
				// commit writes synchronously, so the new ID is stored before the first-open log
				// is posted.
				String installId = UUID.randomUUID().toString();
				this.setInstallId(installId);
				editor.putString("install_id", installId);
				editor.commit();
				// Only reached when no install ID was stored, so this log is sent once per install
				// unless app data is cleared.
				new DataCenter(ctx).send(DataCenter.REQUEST_LOG_FIRST_OPEN_URL);
			}
		}
		launched_at = System.currentTimeMillis();
	}

	public void initialize(Context ctx) {
		final SharedPreferences pref = ctx.getSharedPreferences("Pref" + ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = pref.edit();

		// The app version must be set before the stored uuid's version part is compared with it.
		this.setUseragent(ProtocolUtils.makeStrUserAgent(ctx, R.string.user_agent));
		this.setAppVersion(SystemUtils.getMyVer(ctx));
		this.setUniqueId(pref.getString("uuid", ""));

		boolean nowCracked = false;
		try {
			// Rooted is assumed if starting su succeeds at all. The process is destroyed
			// immediately; any exception, such as an IOException when su is absent, leaves the
			// flag false.
			Process process = Runtime.getRuntime().exec("su");
			process.destroy();
			nowCracked = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.setCracked(nowCracked);

		String constUuid = "";
		// 端末改造がなされている場合、保持可能データを利用しない
		if (!nowCracked) {
			final TelephonyManager tm = (TelephonyManager)ctx.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			final String deviceId = tm.getDeviceId();
			// Accepts only 14- or 15-character IDs that are not all zeros. nameUUIDFromBytes gives
			// a name-based MD5 UUID of the ID plus a fixed suffix, so it is the same on every run
			// on this device.
			if (deviceId != null && (deviceId.length() == 15 || deviceId.length() == 14) && !deviceId.equals("000000000000000")) {
				constUuid = UUID.nameUUIDFromBytes((deviceId + "ajinomoto").getBytes()).toString();
			}
		}

		boolean makeUuid = false;
		String nowUuid;
		// The stored value has the form uuid,version,bitStates as built below.
		if ("".equals(this.getUniqueId())) {
			// この端末での完全初回起動時
			// UUIDの初回生成に入る
			makeUuid = true;
			if ("".equals(constUuid)) {
				nowUuid = UUID.randomUUID().toString();
			} else {
				nowUuid = constUuid;
			}
		} else {
			// A stored value without a comma would throw ArrayIndexOutOfBoundsException at
			// nowUID[1].
			final String[] nowUID = this.getUniqueId().split(",");
			nowUuid = nowUID[0];
			if (!this.getAppVersion().equals(nowUID[1])) {
				// アプリのバージョンが変更される場合、UUIDを再生成
				makeUuid = true;
			}
			if (!"".equals(constUuid) && !nowUuid.equals(constUuid)) {
				// 改造されてなければ、保持可能データのIDを保持するようにする。
				// => 改造されてなくても機種変されたユーザは過去のIDが使えない
				makeUuid = true;
			}
			if (nowCracked) {
				makeUuid = true;
			}
		}

		// In the stored-ID branch nowUuid is never replaced. Rewriting keeps the same leading ID
		// and updates only the version and flag suffix.
		if (makeUuid) {
			final StringBuilder strBuf = new StringBuilder(64);
			strBuf.append(nowUuid);
			strBuf.append(",").append(this.getAppVersion());
			// On a rooted device constUuid stays empty, so both bits are set: 1 + 2 = 3.
			int bitStates = 0;
			// if the UUID is not derived from the device ID, set bitStates & undermost = 1
			if (!nowUuid.equals(constUuid)) {
				bitStates += 1;
			}
			// if rooted, set bitStates & second = 1
			if (nowCracked) {
				bitStates += 2;
			}
			strBuf.append(",").append(String.valueOf(bitStates));
			this.setUniqueId(strBuf.toString());
			editor.putString("uuid", strBuf.toString());
			editor.commit();
		}

		// The user ID is the bare UUID, while uniqueId keeps the full comma-separated string
		// handed to makeUniqueId.
		this.setUserId(nowUuid);
		// Runs before generateAuthInfo, so a first-open log built here already sees the install ID
		// just created.
		this.createInstallKey(ctx);
		this.generateAuthInfo(ctx, new Constant());

	}
}
