/*
 * Holds the confirmation parameters of one order as a string map. These can be turned into a JSON
 * string and rebuilt from one, for example to store the order as text and send it again later.
 */
package com.misarel.gsp.android.payment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** An order whose confirmation did not reach the payment server: its confirmation params. */
public class FailedOrder {
    private final Map<String, String> params;

    private FailedOrder(Map<String, String> params) {
        this.params = params;
    }

    public static FailedOrder newFailedOrderFromQuery(Map<String, String> params) {
        // Copies the map, so later changes to the caller's map do not reach this order.
        return new FailedOrder(new HashMap<String, String>(params));
    }

    /**
     * Reverses toString: "{\"order_id\":\"A1\"}" gives a map with order_id set to A1; malformed
     * text throws JSONException.
     */
    public static FailedOrder fromString(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        Map<String, String> params = new HashMap<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext();) {
            String key = keys.next();
            params.put(key, json.getString(key));
        }
        return new FailedOrder(params);
    }

    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public String toString() {
        // Writes the params as one JSON object, the form that fromString reads back.
        return new JSONObject(params).toString();
    }
}
