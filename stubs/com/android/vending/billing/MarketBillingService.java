/*
 * Stand-in for Google Play's in-app billing service v2 (not the real one). Billing is supported
 * and nothing is paid: a purchase request ends user-cancelled, unless a test's own call
 * (payNextPurchase) makes the next one go through. Answers come back as the three broadcasts of
 * the v2 protocol; purchases go out as signed-data JSON with an empty signature.
 */
package com.android.vending.billing;

import android.app.Service;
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
                    return handle(request);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    private synchronized Bundle handle(Bundle request) throws JSONException {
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
            if (!payNext) {
                responseCode(packageName, requestId, RESULT_USER_CANCELED);
                return answer;
            }
            payNext = false;
            String notificationId = "n" + requestId;
            orders.add(new JSONObject().put("notificationId", notificationId).put("orderId", "order-" + requestId)
                    .put("packageName", packageName).put("productId", request.getString("ITEM_ID"))
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", request.getString("DEVELOPER_PAYLOAD")));
            responseCode(packageName, requestId, RESULT_OK);
            send(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId), packageName);
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            List<String> ids = java.util.Arrays.asList(request.getStringArray("NOTIFY_IDS"));
            JSONArray found = new JSONArray();
            for (JSONObject order : orders) {
                if (ids.contains(order.getString("notificationId"))) {
                    found.put(order);
                }
            }
            purchaseStateChanged(packageName, request.getLong("NONCE"), found);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            responseCode(packageName, requestId, RESULT_OK);
            JSONArray all = new JSONArray();
            for (JSONObject order : orders) {
                all.put(new JSONObject(order.toString()).put("notificationId", JSONObject.NULL));
            }
            purchaseStateChanged(packageName, request.getLong("NONCE"), all);
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            responseCode(packageName, requestId, RESULT_OK);
        }
        return answer;
    }

    private void purchaseStateChanged(String packageName, long nonce, JSONArray found) throws JSONException {
        String signedData = new JSONObject().put("nonce", nonce).put("orders", found).toString();
        send(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                .putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""), packageName);
    }

    private void responseCode(String packageName, long requestId, int code) {
        send(new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code), packageName);
    }

    private void send(Intent intent, String packageName) {
        intent.setPackage(packageName);
        sendBroadcast(intent);
    }
}
