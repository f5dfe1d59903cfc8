/*
 * Error codes passed to SDK callbacks, each with a negative number.
 */
package com.misarel.gsp.android.base;

public enum GspErrorCode {
    UNKNOWN(-1),
    NET_ERROR(-2),
    TRANSACTION_CONSUMER_FAILURE(-3);

    private final int value;

    GspErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Prints the number, not the name: NET_ERROR prints "-2", so callers use name() when they need
     * the label.
     */
    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
