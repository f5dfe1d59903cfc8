/*
 * Parses the product JSON once in the constructor, throwing JSONException on malformed text. Each
 * getter then reads one field with optString, so an absent field gives an empty string.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as Play gives them; mJson is the text that they came in. */
public class SkuDetails {
    final String mJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
