package com.misarel.gsp.android.payment.exception;

import com.misarel.gsp.android.exception.GspException;

/** The product or the channel's inventory could not be had. */
public class GspTransactionResourceNotFoundException extends GspException {
    public GspTransactionResourceNotFoundException(String message) {
        super(message);
    }

    public GspTransactionResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
