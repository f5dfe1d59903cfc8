/*
 * Stand-in for Google Play's purchase screen (not the real one). For billing v3 it ends
 * cancelled, unless InAppBillingService.payNextPurchase() was called, when it ends with the
 * purchase data. Opened from billing v2's PURCHASE_INTENT (a REQUEST_ID extra), it hands its end
 * to MarketBillingService.checkoutEnded.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("REQUEST_ID")) {
            try {
                MarketBillingService.checkoutEnded(this, getIntent());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            finish();
            return;
        }
        synchronized (InAppBillingService.class) {
            if (!InAppBillingService.payNext) {
                setResult(RESULT_CANCELED);
            } else {
                InAppBillingService.payNext = false;
                try {
                    String token = "token-" + System.nanoTime();
                    String data = new JSONObject().put("orderId", InAppBillingService.newOrderId())
                            .put("packageName", getIntent().getStringExtra("packageName"))
                            .put("productId", getIntent().getStringExtra("sku")).put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", 0).put("developerPayload", getIntent().getStringExtra("payload"))
                            .put("purchaseToken", token).toString();
                    InAppBillingService.owned.put(token, data);
                    setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                            .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", ""));
                } catch (JSONException e) {
                    setResult(RESULT_CANCELED);
                }
            }
        }
        finish();
    }
}
