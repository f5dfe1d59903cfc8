/*
 * Builds the collection URL once from the host and app id, e.g. app id 42 gives the host followed
 * by dc/42, and posts each query string as the single form field "data".
 */
package com.misarel.gsp.android.payment.dc;

import android.app.Activity;
import android.util.Log;

import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;

import java.util.Collections;

/** Sends a purchase's outcome, as a query string, to the payment server's data collection. */
public class PaymentTrack {
    private final Activity activity;
    private final String url;

    public PaymentTrack(Activity activity, String host, String appId) {
        this.activity = activity;
        this.url = host + "dc/" + appId;
    }

    public void dc(String query) {
        // Sent once and not retried: a failure is only logged, and a reply is ignored.
        HttpUtil.asyncPost(activity, new HttpCallback() {
            public void onError(int statusCode, String message, String detail) {
                Log.w("PaymentTrack", message);
            }

            public void onSuccess(String result) {
            }
        }, url, Collections.singletonMap("data", query));
    }
}
