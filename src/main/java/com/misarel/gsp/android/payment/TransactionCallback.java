/*
 * Receives a purchase's outcome: an order id on success or abort, and an error code with a message
 * on failure.
 */
package com.misarel.gsp.android.payment;

import com.misarel.gsp.android.base.GspErrorCode;

/** How a purchase ended. */
public interface TransactionCallback {
    void onSuccess(String orderId);

    void onFailed(GspErrorCode code, String message);

    void onAbort(String orderId);
}
