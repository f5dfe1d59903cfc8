package com.misarel.gsp.android.base;

/** The answer to an asynchronous SDK call. */
public interface CallbackBase<T> {
    void onSuccess(T result);

    void onError(GspErrorCode code, String message);
}
