package com.misarel.gsp.android.payment.exception;

import com.misarel.gsp.android.exception.GspException;

/** The channel does not offer this method. */
public class GspNotSupportMethodException extends GspException {
    public GspNotSupportMethodException(String message) {
        super(message);
    }
}
