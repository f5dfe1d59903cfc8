/*
 * Wraps the in-app billing v3 service bound from the Play store app. startSetup binds it, and
 * every other call uses the binder that the connection stores in mService. Inventory queries and
 * consumption run on fresh threads and post their results to the main thread through mHandler,
 * while querySkuDetail calls the service on the caller's thread. A purchase is split in two:
 * launchPurchaseFlow opens Play's buy screen and keeps the listener and request code, and the
 * owning activity forwards onActivityResult to handleActivityResult, which hands the result over
 * once.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Play's in-app billing service (v3): setup, inventory, product details, the purchase
 * flow and consumption. Listeners run on the main thread.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase, String purchaseData, String dataSignature);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    /**
     * Bound to the main looper so worker threads can hand their results to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects and cleared on disconnect or dispose; every billing call reads
     * it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog;
    /**
     * Together with mPurchaseListener, this identifies the flow that awaits its activity result; a
     * null listener means no flow is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context) {
        // Keeps the application context, so the bound service is tied to the app and the helper
        // holds no activity.
        mContext = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    // Asks about API version 3 for in-app items; any non-zero response is reported
                    // as unsupported, with Play's code kept in the result.
                    int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    listener.onIabSetupFinished(new IabResult(response,
                            response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 not supported."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up."));
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // Setting the package makes the intent explicit, as bindService requires on newer Android
        // versions, and limits the bind to the Play store app.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the bind cannot start, no connection will call back, so the listener is told at
        // once on the caller's thread, and the connection is dropped so dispose does not unbind
        // it.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinds only when setup got as far as a bind.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /** The helper runs one purchase flow at a time; this forgets a flow whose result will not come. */
    public void flagEndAsync() {
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Owned items only, with no product details.
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // A new thread for each call, because getPurchases and getSkuDetails block on the binder.
        new Thread(new Runnable() {
            public void run() {
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                final Inventory inventory = new Inventory();
                try {
                    // Passes a null continuation token and reads the one bundle that comes back.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt("RESPONSE_CODE");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    } else {
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // Purchase data and signatures are parallel lists: entry i of one belongs
                        // to entry i of the other.
                        for (int i = 0; i < data.size(); i++) {
                            inventory.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
                        }
                        // Details are fetched only when asked for and at least one id is given; if
                        // that fetch fails, the catch below turns the whole result into
                        // IABHELPER_BAD_RESPONSE, while the purchases already added stay in the
                        // inventory.
                        if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
                            inventory.mSkuDetails.addAll(skuDetails(moreSkus));
                        }
                    }
                } catch (Exception e) {
                    // Catches everything, including a missing list or an unparsable purchase, and
                    // reports it as a bad response with the exception text.
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                // Moves the listener call to the main thread; the inventory is handed over even on
                // failure.
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /** The details of one product of the given type, or null when Play has none. */
    public SkuDetails querySkuDetail(String productId, String itemType) throws Exception {
        // Asks for just this id but still checks both id and type, because the answer lists in-app
        // items; an itemType other than the one Play reports, e.g. "subs" for an inapp product,
        // gives null.
        List<String> ids = new ArrayList<String>();
        ids.add(productId);
        for (SkuDetails details : skuDetails(ids)) {
            if (productId.equals(details.getSku()) && itemType.equals(details.getType())) {
                return details;
            }
        }
        return null;
    }

    private List<SkuDetails> skuDetails(List<String> ids) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(ids));
        // Always queries in-app items on the calling thread; a non-OK code is turned into an
        // exception that carries it.
        Bundle answer = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        if (answer.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
            throw new Exception("getSkuDetails answered " + answer.getInt("RESPONSE_CODE"));
        }
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        // Each entry is one product's JSON text; a malformed entry throws JSONException out of
        // this method.
        for (String json : answer.getStringArrayList("DETAILS_LIST")) {
            details.add(new SkuDetails(json));
        }
        return details;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            // extraData is sent as the developer payload, which Play returns in the purchase data
            // and Purchase.getDeveloperPayload reads.
            Bundle buy = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buy.getInt("RESPONSE_CODE");
            // A refused buy intent is reported synchronously and leaves no flow pending.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null, null, null);
                return;
            }
            PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
            // Stored before the intent starts, so that a result arriving afterwards can be
            // matched.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result arrives at the activity's onActivityResult under requestCode, from where
            // it goes to handleActivityResult.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            // Any failure here is reported as IABHELPER_REMOTE_EXCEPTION with the exception text,
            // and no flow stays pending unless the listener was already stored.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent: " + e), null, null, null);
        }
    }

    /** Hands a purchase flow's result to its listener; false when the result is not the flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // An unmatched code or no pending flow means the result is not this flow's, so the caller
        // deals with it.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener is called, so each flow's listener runs once and a listener
        // that starts a new flow does not have that flow wiped.
        mPurchaseListener = null;
        // Any result code other than RESULT_OK, or no data at all, counts as a cancellation by the
        // user.
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null, null, null);
            return true;
        }
        // A missing RESPONSE_CODE extra defaults to OK, so success then rests on
        // INAPP_PURCHASE_DATA being present.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Purchase failed: " + response), null, null, null);
            return true;
        }
        // The Purchase is built inside the try, so malformed purchase JSON yields
        // IABHELPER_BAD_RESPONSE.
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(purchaseData, signature), purchaseData, signature);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null, null, null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // Consumption names the purchase by its token, read from the purchase JSON.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                }
                // The outcome is logged only when debug logging is on.
                if (mDebugLog) {
                    Log.d(TAG, String.valueOf(result));
                }
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }
}
