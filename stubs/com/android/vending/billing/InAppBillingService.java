/*
 * Stand-in for Google Play's in-app billing service v3 (not the real one). It holds the SKU
 * details that its caller gives it (putSkuDetails) and answers unpaid: the buy intent opens
 * CheckoutActivity, which ends cancelled, unless a test's own call (payNextPurchase) makes the
 * next purchase go through. Purchases are owned until consumed; signatures are empty.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final Map<String, String> skuDetails = new LinkedHashMap<String, String>();
    static final Map<String, String> owned = new LinkedHashMap<String, String>();
    static boolean payNext;
    private static int nextOrder = 1;

    /** The caller's product details, as Play's JSON (productId, type, price, title, description). */
    public static synchronized void putSkuDetails(String json) throws JSONException {
        skuDetails.put(new JSONObject(json).getString("productId"), json);
    }

    /** Test-only: the next purchase is paid. */
    public static synchronized void payNextPurchase() {
        payNext = true;
    }

    /** Test-only: what is owned and not yet consumed. */
    public static synchronized int ownedCount() {
        return owned.size();
    }

    static synchronized String newOrderId() {
        return "GPA." + (nextOrder++);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                // Only "inapp" at API 3 or higher is supported here, and any other type, including
                // "subs", gives 3; Play answers "subs" by what the device supports.
                return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : 3;
            }

            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> list = new ArrayList<String>();
                synchronized (InAppBillingService.class) {
                    for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                        if (skuDetails.containsKey(sku)) {
                            list.add(skuDetails.get(sku));
                        }
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putStringArrayList("DETAILS_LIST", list);
                return answer;
            }

            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                Bundle answer = new Bundle();
                synchronized (InAppBillingService.class) {
                    // A SKU that is owned and not yet consumed is sold again here, where Play
                    // answers such a request with response code 7 (item already owned).
                    if (!skuDetails.containsKey(sku)) {
                        answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
                        return answer;
                    }
                }
                Intent checkout = new Intent(InAppBillingService.this, CheckoutActivity.class)
                        .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("payload", payload);
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, checkout,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                ArrayList<String> data;
                synchronized (InAppBillingService.class) {
                    data = new ArrayList<String>(owned.values());
                }
                ArrayList<String> signatures = new ArrayList<String>();
                for (int i = 0; i < data.size(); i++) {
                    signatures.add("");
                }
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                // This answer has no INAPP_PURCHASE_ITEM_LIST and no continuation token, both of
                // which Play's answer carries, and it ignores the type and token asked for.
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }

            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                synchronized (InAppBillingService.class) {
                    return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
                }
            }
        };
    }
}
