/*
 * Stand-in for Google Play's in-app billing service v2 (not the real one). Billing is supported
 * and nothing is paid: a purchase request is answered with a PURCHASE_INTENT to the checkout
 * screen (CheckoutActivity), which ends user-cancelled, unless a test's own call
 * (payNextPurchase) makes the next one go through. Answers come back as the three broadcasts of
 * the v2 protocol; purchases go out as signed-data JSON with an empty signature.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean supported = true;
    private static boolean payNext;
    private static long nextId = 1;
    /**
     * Orders live only in this static list, so a restore finds just the purchases paid in this
     * process, where Play restores the account's managed purchases.
     */
    private static final List<JSONObject> orders = new ArrayList<JSONObject>();

    /** Test-only: whether the next requests find billing supported. */
    public static void setBillingSupported(boolean isSupported) {
        supported = isSupported;
    }

    /** Test-only: the next purchase request is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IMarketBillingService.Stub() {
            @Override
            public Bundle sendBillingRequest(Bundle request) {
                try {
                    return handle(MarketBillingService.this, request);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private static synchronized Bundle handle(Context market, Bundle request) throws JSONException {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        long requestId = nextId++;
        Bundle answer = new Bundle();
        answer.putLong("REQUEST_ID", requestId);
        if (!supported) {
            answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return answer;
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        if ("REQUEST_PURCHASE".equals(method)) {
            Intent checkout = new Intent(market, CheckoutActivity.class).putExtra("REQUEST_ID", requestId)
                    .putExtra("PACKAGE_NAME", packageName).putExtra("ITEM_ID", request.getString("ITEM_ID"))
                    .putExtra("DEVELOPER_PAYLOAD", request.getString("DEVELOPER_PAYLOAD"));
            answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(market, (int) requestId, checkout,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            List<String> ids = java.util.Arrays.asList(request.getStringArray("NOTIFY_IDS"));
            JSONArray found = new JSONArray();
            for (JSONObject order : orders) {
                if (ids.contains(order.getString("notificationId"))) {
                    found.put(order);
                }
            }
            purchaseStateChanged(market, packageName, request.getLong("NONCE"), found);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            responseCode(market, packageName, requestId, RESULT_OK);
            JSONArray all = new JSONArray();
            for (JSONObject order : orders) {
                all.put(new JSONObject(order.toString()).put("notificationId", JSONObject.NULL));
            }
            purchaseStateChanged(market, packageName, request.getLong("NONCE"), all);
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            responseCode(market, packageName, requestId, RESULT_OK);
        }
        return answer;
    }

    /** The checkout screen's end: cancelled, or paid (RESPONSE_CODE, then IN_APP_NOTIFY) after payNextPurchase. */
    static synchronized void checkoutEnded(Context screen, Intent checkout) throws JSONException {
        String packageName = checkout.getStringExtra("PACKAGE_NAME");
        long requestId = checkout.getLongExtra("REQUEST_ID", -1);
        if (!payNext) {
            responseCode(screen, packageName, requestId, RESULT_USER_CANCELED);
            return;
        }
        payNext = false;
        String notificationId = "n" + requestId;
        orders.add(new JSONObject().put("notificationId", notificationId).put("orderId", "order-" + requestId)
                .put("packageName", packageName).put("productId", checkout.getStringExtra("ITEM_ID"))
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", checkout.getStringExtra("DEVELOPER_PAYLOAD")));
        responseCode(screen, packageName, requestId, RESULT_OK);
        send(screen, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId), packageName);
    }

    private static void purchaseStateChanged(Context market, String packageName, long nonce, JSONArray found) throws JSONException {
        String signedData = new JSONObject().put("nonce", nonce).put("orders", found).toString();
        send(market, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""), packageName);
    }

    private static void responseCode(Context market, String packageName, long requestId, int code) {
        send(market, new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code), packageName);
    }

    private static void send(Context market, Intent intent, String packageName) {
        intent.setPackage(packageName);
        market.sendBroadcast(intent);
    }
}
