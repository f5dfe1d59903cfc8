/*
 * Checked exception for SDK errors, with an optional cause.
 */
package com.misarel.gsp.android.exception;

public class GspException extends Exception {
    public GspException(String message) {
        super(message);
    }

    public GspException(String message, Throwable cause) {
        super(message, cause);
    }
}
