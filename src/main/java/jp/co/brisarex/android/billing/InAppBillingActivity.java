/*
 * Base activity that ties Android in-app billing to the activity lifecycle. onCreate builds a
 * BillingService that uses this activity as its context, a PurchaseDatabase, and a
 * PurchaseObserver that reports back through this class's own BillingEvent callbacks, then
 * registers the observer with ResponseHandler. onStart registers it again, and onDestroy
 * unregisters it, unbinds the service and closes the database, so the protected helpers work only
 * between onCreate and onDestroy. Subclasses issue requests through those helpers and receive
 * results asynchronously through the callbacks, not as return values. The two dialog IDs produce
 * warning dialogs with a help link localized to the default locale.
 */
package jp.co.brisarex.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

import jp.co.brisarex.android.libs.R;

/**
 * インアプリ課金の基本Activity.<br>
 * <br>
 * 課金サービスを利用したい場合は、本クラスを継承させてください.<br>
 * （Activityのライフサイクル中に実行すべきメソッドを実装済みです）<br>
 */
public abstract class InAppBillingActivity extends Activity implements BillingEvent {

	/**
	 * アカウント未設定通知のダイアログID
	 */
	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	/**
	 * インアプリ課金未対応通知のダイアログID
	 */
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	/**
	 * DBを初期化したかどうか
	 */
	protected static final String DB_INITIALIZED = "db_initialized";
	
	/**
	 * 購入記録用データベース操作クラス
	 */
    private PurchaseDatabase mPurchaseDatabase;
    /**
     * 課金サービス操作クラス
     */
    private BillingService mBillingService;
    /**
     * 課金関連プロセスと、UI処理および、ドメイン処理をつなぐクラス
     */
    private PurchaseObserver mInAppBillingPurchaseObserver;
    
    
    /**************************************************************************
     * ライフサイクル
     **************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LogUtils.printLog("# onCreate() ResponseHandler.register(mInAppBillingPurchaseObserver);");
        
        // Create the billing service and data storage classes.
        mBillingService     = new BillingService();
        // The service gets this activity as its context before anything calls it; onDestroy later
        // calls unbind on the same instance.
        mBillingService.setContext(this);
        mPurchaseDatabase   = new PurchaseDatabase(this);
        // Create the observer that listens for updates from the billing service.
        mInAppBillingPurchaseObserver = new PurchaseObserver(this, this);
        // Set the purchase observer for the ResponseHandler.
        ResponseHandler.register(mInAppBillingPurchaseObserver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        LogUtils.printLog("# onStart() ResponseHandler.register(mInAppBillingPurchaseObserver);");
        
        // 登録
        ResponseHandler.register(mInAppBillingPurchaseObserver);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        LogUtils.printLog("# onStop() ResponseHandler.unregister(mInAppBillingPurchaseObserver);");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Teardown runs in this order: unregister the observer, unbind the service, close the
        // database. All three fields are set in onCreate, so this assumes onCreate has run.
        ResponseHandler.unregister(mInAppBillingPurchaseObserver);
        mBillingService.unbind();
        mPurchaseDatabase.close();
    }
    
    
    /**************************************************************************
     * 基本メソッド
     **************************************************************************/
    
    /**
     * 課金サービスが対応しているかをチェック.<br>
     * <br>
     * 結果は、Observerを通じて、コールバックされます.
     * @return リクエスト発行に成功したらtrueを返します.（利用サービス化チェックの結果を返すわけではないことに注意してください）
     * （サービスが対応しているかは、コールバックメソッドにてbooleanで返却されます）
     */
    protected boolean checkBillingSupported() {
        // The return value only says whether the request was sent. Whether billing is supported
        // arrives later, as the boolean passed to onBillingSupported.
        return mBillingService.checkBillingSupported();
    }
    
    /**
     * 購入リクエストを発行します.<br>
     * <br>
     * 実行結果は、Observerを通じて、コールバックされます.
     * @param productId 購入したい商品
     * @param developerPayload ディベロッパーによって管理される任意のデータ(String)
     * @return リクエスト発行に成功したらtrueを返します
     */
    protected boolean requestPurchase(String productId, String developerPayload) {
        return mBillingService.requestPurchase(productId, developerPayload);
    }

    /**
     * 購入履歴を復元します.<br>
     * <br>
     * 実行結果は、Observerを通じて、コールバックされます.
     */
    protected void restoreTransactions() {
    	mBillingService.restoreTransactions();
    }
    
    /**
     * 購入履歴済み項目のカーソルを返します.<br>
     * @return 購入履歴のカーソル.
     */
    protected Cursor queryAllPurchasedItems() {
    	// The database is closed in onDestroy, so the cursor must be used before then; closing the
    	// cursor is up to the caller.
    	return mPurchaseDatabase.queryAllPurchasedItems();
    }
    
    /**
     * データベースがまだ初期化されていなければ、購入履歴を復元します.<br>
     */
    protected void restoreDatabase() {
    	// Check if the database has been initialized.
    	SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    	// もしデータベースが初期化されていなければ
    	boolean initialized = preferences.getBoolean(DB_INITIALIZED, false);
    	// A missing key reads as false, so a first run restores transactions. getPreferences
    	// stores values per activity class, so each subclass keeps its own flag.
    	if (!initialized) {
    		// 購入履歴を復元する
    		restoreTransactions();
    		
    		// This only logs that a restore was requested; the restored purchases arrive later
    		// through the observer.
    		LogUtils.printLog(getString(R.string.billing_restoring_transactions));
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Any ID other than the two constants above yields null, so no dialog is built for it.
        switch (id) {
            case DIALOG_CANNOT_CONNECT_ID:
                dialog = createDialog(
                        R.string.billing_cannot_connect_title,
                            R.string.billing_cannot_connect_message);
                break;
            case DIALOG_BILLING_NOT_SUPPORTED_ID:
                dialog = createDialog(
                        R.string.billing_not_supported_title,
                            R.string.billing_not_supported_message);
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

	/**
	 * ヘルプURLへのリンク付き警告ダイアログを生成します.
	 * @param titleId タイトルのリソースID
	 * @param messageId メッセージのリソースID
	 * @return ダイアログ
	 */
    private Dialog createDialog(int titleId, int messageId) {
        // Get the learn more URL and localize it.
        String helpUrl = replaceLanguageAndRegion(getString(R.string.billing_help_url));
        LogUtils.printLog(helpUrl);
        // The URI is final so the anonymous click listener below can capture it.
        final Uri helpUri = Uri.parse(helpUrl);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is not cancelable, so it closes only through a button. OK has no listener and
        // just dismisses it, while the negative button opens the help page.
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.billing_learn_more,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Opens the localized help URL in whatever app handles ACTION_VIEW for
                        // that URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    /**
	 * 文字列中の %lang% と %region% を現在のロケールで置換します.
	 * @param str 置換対象の文字列
	 * @return 置換後の文字列
	 */
	private String replaceLanguageAndRegion(String str) {
    	// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Both parts are lowercased. For example, a default locale with language ja and
			// country JP turns %lang% into ja and %region% into jp.
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		// A string with neither placeholder is returned unchanged.
		return str;
	}
    
}
