/*
 * Retries payment confirmations that failed earlier. It reads a JSON array of order strings stored
 * in local settings under pay_failed_orders and posts each order to the user's pay URL on the
 * payment host. An order whose reply has result "success" is taken out of the array by remove.
 * Replies arrive through HttpUtil's callbacks, so remove is synchronized and rewrites the stored
 * array from its current contents each time.
 */
package com.misarel.gsp.android.payment;

import android.content.Context;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;
import com.misarel.gsp.android.config.GspConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The payment server's address, and the repair of orders whose confirmation failed. */
public class PaymentAgent {

    public static String getPaymentHost() {
        // Reads "host" from the payment config; the pay URL joins its path straight onto this
        // value, with no separator added.
        return (String) GspConfigManager.getInstance().getPaymentConfig().get("host");
    }

    /** Sends each recorded failed order to the pay path again; a confirmed one leaves the record. */
    public static void startRepair() {
        final Context context = GspEnvironment.getInstance().getAndroidContext();
        final GspLocalSetting settings = GspLocalSetting.getInstance();
        JSONArray orders;
        try {
            // A missing key gives an empty array and so sends nothing; stored text that cannot be
            // parsed ends the repair at once.
            orders = new JSONArray(settings.getStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, "[]"));
        } catch (JSONException e) {
            return;
        }
        // The path ends in the app id and the game user id, e.g. app 10 and user 99 give the host
        // followed by userpayment/53/1/pay/10/99.
        String url = getPaymentHost() + "userpayment/53/1/pay/" + GspMetaHive.getInstance().getGspAppId() + "/"
                + GspMetaHive.getInstance().getGameUserId();
        for (int i = 0; i < orders.length(); i++) {
            final String order = orders.optString(i);
            try {
                HttpUtil.asyncPost(context, new HttpCallback() {
                    public void onError(int statusCode, String message, String detail) {
                        Log.w("startRepair", message);
                    }

                    public void onSuccess(String result) {
                        try {
                            // Any other result, an unparsable reply or an error reply keeps the
                            // order stored for the next repair.
                            if ("success".equals(new JSONObject(result).getString("result"))) {
                                remove(context, order);
                            }
                        } catch (JSONException e) {
                            Log.w("startRepair", result);
                        }
                    }
                }, url, FailedOrder.fromString(order).getParams());
            } catch (JSONException e) {
                // A JSONException while building the request, such as from FailedOrder.fromString,
                // is only logged, and the order stays stored.
                Log.w("startRepair", order);
            }
        }
    }

    private static synchronized void remove(Context context, String order) throws JSONException {
        GspLocalSetting settings = GspLocalSetting.getInstance();
        // Re-reads the stored list instead of the one startRepair read, so orders added in the
        // meantime survive; every entry equal to the order is dropped, duplicates included.
        JSONArray orders = new JSONArray(settings.getStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, "[]"));
        JSONArray kept = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            if (!order.equals(orders.optString(i))) {
                kept.put(orders.get(i));
            }
        }
        settings.setStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, kept.toString());
    }
}
