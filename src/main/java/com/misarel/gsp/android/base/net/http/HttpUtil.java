/*
 * Sends form POST requests off the main thread and delivers each answer back on the main thread.
 */
package com.misarel.gsp.android.base.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {
    /**
     * Bound to the main looper, so every callback runs on the UI thread whatever thread made the
     * request.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Posts the params as a form on a background thread; the callback runs on the main thread. */
    public static void asyncPost(Context context, final HttpCallback callback, final String url, final Map<String, String> params) {
        new Thread(new Runnable() {
            public void run() {
                // Stays -1 when an exception happens before a response code is read, and that
                // makes the callback report an error.
                int status = -1;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        // Keys and values are URL-encoded as UTF-8 and joined with '&'; for
                        // example, {a: "x y", b: null} gives "a=x+y&b=" (map order).
                        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    status = connection.getResponseCode();
                    // For status 400 and above, the error stream is read instead, and a missing
                    // stream gives an empty body.
                    try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                        body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                } catch (Exception e) {
                    // On any failure, the exception text becomes the detail passed to onError.
                    body = e.toString();
                }
                final int code = status;
                final String answer = body;
                MAIN.post(new Runnable() {
                    public void run() {
                        // Any status from 200 to 399 counts as success; the error message names
                        // the status and the URL.
                        if (code >= 200 && code < 400) {
                            callback.onSuccess(answer);
                        } else {
                            callback.onError(code, "HTTP " + code + " " + url, answer);
                        }
                    }
                });
            }
        }).start();
    }
}
