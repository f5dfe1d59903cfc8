package com.misarel.gsp.android.base.net.http;

/** The answer to an HttpUtil call, on the main thread. */
public interface HttpCallback {
    void onError(int statusCode, String message, String detail);

    void onSuccess(String httpRequestResult);
}
