package com.misarel.gsp.android.base.data;

/** The result of a synchronous SDK call. */
public class DataResult<T> {
    private final T data;

    public DataResult(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
