/*
 * Hosts a channel's purchase on its own screen. startSDKActivity stores the channel and start
 * callback in static fields before the screen starts, and every lifecycle method reads them, so it
 * must run first. The lifecycle events, dialogs and activity results are passed on to the channel.
 * The channel ends the purchase through the static callbackOn methods; each one reports to the
 * TransactionCallback given to setCallback, then closes the screen.
 */
package com.misarel.gsp.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.channel.Channel;

/**
 * The screen that a channel's purchase runs on: it runs the channel's start callback, hands the
 * channel its lifecycle, dialogs and activity results, and reports the end of the purchase to the
 * TransactionCallback given to setCallback.
 */
public class PaymentActivity extends Activity {

    /** What a channel does on the payment screen. */
    public interface PaymentStartActivityCallback {
        void onCreate(PaymentActivity activity);

        void onStop();

        void onDestroy();
    }

    /**
     * The screen currently created; finishScreen closes it, and it stays set after the screen is
     * destroyed.
     */
    public static PaymentActivity mActivity;
    private static TransactionCallback sCallback;
    private static Channel sChannel;
    private static PaymentStartActivityCallback sStartCallback;

    private ProgressDialog loading;

    public static void setCallback(TransactionCallback callback) {
        sCallback = callback;
    }

    /**
     * Stores the channel and callback before starting the screen, so onCreate can use them; a
     * context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start one.
     */
    public static void startSDKActivity(Context context, Channel channel, PaymentStartActivityCallback startCallback) {
        GspEnvironment.getInstance().setAndroidContext(context);
        sChannel = channel;
        sStartCallback = startCallback;
        Intent intent = new Intent(context, PaymentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The channel gets the screen before the start callback runs, so the callback can rely on
        // the channel being set up.
        sChannel.onCreate(this);
        sStartCallback.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sChannel.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sChannel.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sStartCallback.onStop();
        sChannel.onStop();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed first, so no dialog is left attached to a screen being
        // destroyed.
        closeLoading();
        sStartCallback.onDestroy();
        sChannel.onDestroy();
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return sChannel.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The channel decides whether the result reaches the default handling; false keeps it from
        // Activity entirely.
        if (sChannel.allowActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any previous dialog is closed first, so at most one loading dialog is open at a time.
     */
    public void showLoading(String message) {
        closeLoading();
        loading = ProgressDialog.show(this, null, message, true);
    }

    public void closeLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reports the outcome first, then closes the screen; with no callback set, the screen is still
     * closed.
     */
    public static void callbackOnSuccess(String orderId) {
        if (sCallback != null) {
            sCallback.onSuccess(orderId);
        }
        finishScreen();
    }

    public static void callbackOnFailed(GspErrorCode code, String message) {
        if (sCallback != null) {
            sCallback.onFailed(code, message);
        }
        finishScreen();
    }

    public static void callbackOnAbort(String orderId) {
        if (sCallback != null) {
            sCallback.onAbort(orderId);
        }
        finishScreen();
    }

    /**
     * Does nothing when no screen has been created.
     */
    private static void finishScreen() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }
}
