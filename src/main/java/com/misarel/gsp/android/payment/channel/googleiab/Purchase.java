/*
 * Parses the purchase JSON once in the constructor, so malformed text fails there with
 * JSONException. Each getter then reads one field with optString, which gives an empty string when
 * the field is absent, and toString shows the unparsed text.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

/** A Play purchase, from its purchase data and signature. */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mJson = new JSONObject(jsonPurchaseInfo);
    }

    public String getOrderId() {
        return mJson.optString("orderId");
    }

    public String getSku() {
        return mJson.optString("productId");
    }

    public String getDeveloperPayload() {
        return mJson.optString("developerPayload");
    }

    public String getToken() {
        return mJson.optString("purchaseToken");
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
