/*
 * Declares what a payment channel offers: buying, recharging coins, reading a balance and listing
 * valid products. Each comes as a callback method that takes a Context and as a Sync variant that
 * returns its result directly; any of them may throw GspException. The remaining methods are hooks
 * the hosting activity calls from its own lifecycle, dialog creation and onActivityResult.
 */
package com.misarel.gsp.android.payment.channel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;

import java.util.List;
import java.util.Map;

/** A payment channel; PaymentActivity hands it its lifecycle, dialogs and activity results. */
public interface Channel {
    void buy(String productId, double price, String currency, String extend, Map<String, String> channelParams,
            Context context, TransactionCallback callback) throws GspException;

    DataResult<Map<String, Object>> buySync(String goodsName, double price, String currency, String extend,
            Map<String, String> channelParams) throws GspException;

    void recharge(Map<String, String> channelParams, int coinAmount, String extend, Context context,
            TransactionCallback callback) throws GspException;

    void getBalance(Map<String, String> channelParams, Context context, TransactionCallback callback) throws GspException;

    int getBalanceSync(Map<String, String> channelParams) throws GspException;

    void getValidSkuList(Map<String, String> channelParams, List<String> filterSkuIds, String locale, Context context,
            CallbackBase<List<Sku>> callback) throws GspException;

    List<Sku> getValidSkuListSync(Map<String, String> channelParams, List<String> filterSkuIds, String locale)
            throws GspException;

    /**
     * Only onCreate receives a Context; the later lifecycle hooks take none, so a channel that
     * needs it keeps it from here.
     */
    void onCreate(Context context);

    void onStart();

    void onRestart();

    void onStop();

    void onDestroy();

    /**
     * Returns the dialog the channel builds for id, for the hosting activity to show.
     */
    Dialog onCreateDialog(int id);

    /** False when the channel has handled the result. */
    boolean allowActivityResult(int requestCode, int resultCode, Intent data);
}
