/*
 * Provides the Google in-app billing payment channel and registers itself with ChannelHive when
 * the class loads. A purchase runs as a chain of asynchronous callbacks inside PaymentActivity.
 * The chain goes through helper setup, then an inventory query that consumes leftover purchases,
 * then a server call that creates an order. After that come the billing purchase flow, a server
 * call that confirms the order, and finally consumption of the purchase. The mHelper and orderID
 * fields are shared by these callbacks, so the init response must set orderID before confirmation
 * or abort reads it. Confirmation requests that fail on the network are kept locally as a JSON
 * list of failed orders, and a separate path lists SKU details for given product ids.
 */
package com.misarel.gsp.android.payment.channel.googleiab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.base.data.DataResult;
import com.misarel.gsp.android.base.net.http.HttpCallback;
import com.misarel.gsp.android.base.net.http.HttpUtil;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.payment.FailedOrder;
import com.misarel.gsp.android.payment.PaymentActivity;
import com.misarel.gsp.android.payment.PaymentAgent;
import com.misarel.gsp.android.payment.Sku;
import com.misarel.gsp.android.payment.TransactionCallback;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.dc.PaymentTrack;
import com.misarel.gsp.android.payment.encoding.MetaInfo;
import com.misarel.gsp.android.payment.exception.GspNotSupportMethodException;
import com.misarel.gsp.android.payment.exception.GspTransactionResourceNotFoundException;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements Channel with buy, recharge and getValidSkuList working; getBalance, buySync and
 * getBalanceSync throw GspNotSupportMethodException, and getValidSkuListSync returns null.
 */
public class ChannelGoogleIabNew implements Channel{
    private static final String LOG_TAG = ChannelGoogleIabNew.class.getName();

    static {
        ChannelHive.ChannelId channelId = ChannelHive.ChannelId.GOOGLEIAB;
        try {
            ChannelHive.registerChannel(channelId, new ChannelGoogleIabNew());
            Log.d(LOG_TAG, "成功加载支付渠道:" + channelId);
        } catch (Exception e) {
            Log.e(LOG_TAG, "未成功加载支付渠道:" + channelId + ", err_msg=" + e.getMessage());
        }
    }

    /**
     * Billing helper shared by the purchase flow, getValidSkuList and the lifecycle methods; buy's
     * onCreate and getValidSkuList each replace it with a new instance, and destroyHelper sets it
     * back to null.
     */
    private IabHelper mHelper;

    /**
     * Instance fields read from GspMetaHive at construction, so the instance registered in the
     * static block keeps the values present when the class loaded; app id and user id form the
     * last two path segments of both the init and pay URLs.
     */
    final String gspAppId = GspMetaHive.getInstance().getGspAppId();
    final String userId = GspMetaHive.getInstance().getGameUserId();
    final String gspAppKey = GspMetaHive.getInstance().getGspAppSecret();

    private String sessionKey = "";
    /**
     * Server order id from the latest successful init response; confirmOrder sends it and the
     * success and abort callbacks report it, so it stays empty until that response arrives.
     */
    protected String orderID = "";
    private static final int MAX_REPAIR_RETRY_COUNT = 10;

    private void repairOrders() {
        PaymentAgent.startRepair();

    }

    /**
     * Posts the confirmation parameters to the pay endpoint under the payment host, using
     * PaymentActivity.mActivity as the request context rather than the activity passed to
     * onCreate.
     */
    private void confirmOrderHttp(HttpCallback callback, Map<String, String> ps) {
        HttpUtil.asyncPost(PaymentActivity.mActivity, callback, PaymentAgent.getPaymentHost() + "userpayment/53/1/pay/" + gspAppId + "/" + userId, ps);
    }


    /**
     * Stores the caller's callback in PaymentActivity and starts the SDK activity; all billing
     * work happens later in that activity's onCreate, so this method returns before any result.
     * The context is cast to Activity for the tracker, so a non-Activity context fails here with
     * ClassCastException.
     */
    @Override
    public void buy(final String productId, double price, String currency, final String extend, Map<String, String> channelParams, final Context context, TransactionCallback callback) throws GspException {

        final PaymentTrack tracker = new PaymentTrack((Activity)context, PaymentAgent.getPaymentHost(), gspAppId);

        PaymentActivity.setCallback(callback);

        PaymentActivity.startSDKActivity(context, this, new PaymentActivity.PaymentStartActivityCallback() {

            // Common failure exit: logs, sends a failed record with the numeric error code and
            // URL-encoded message to the tracker, then reports the failure through
            // PaymentActivity. Every caller closes the loading view before calling this.
            private void gotError(GspErrorCode eCode, String eMessage) {
                Log.e("gotError",  eCode + "-" + (eMessage == null ? "" : eMessage));
                tracker.dc("channel=googlePlay&user=" + userId + "&result=failed&ecode=" + eCode.getValue() + "&emsg=" + URLEncoder.encode(eMessage));
                PaymentActivity.callbackOnFailed(eCode, eMessage);
            }

            // Cancel exit: sends an abort record to the tracker and passes the current orderID to
            // the abort callback.
            private void gotAbort(String eMessage) {
                Log.e("gotAbort",  eMessage==null? "" :eMessage);
                tracker.dc("channel=googlePlay&user=" + userId + "&result=abort&emsg=" + URLEncoder.encode(eMessage));
                PaymentActivity.callbackOnAbort(orderID);
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }

            // Entry point of the purchase chain once PaymentActivity exists: the three listeners
            // are built first because the later asynchronous steps reference them, and helper
            // setup is started last.
            @Override
            public void onCreate(final PaymentActivity activity) {
                activity.showLoading("loading for GooglePlay");
                mHelper = new IabHelper(activity);
                mHelper.enableDebugLogging(true);

                // Shared by the leftover-purchase cleanup in the inventory step and the final
                // consumption after confirmation. It only logs and, on failure, sends a tracker
                // record; the caller's TransactionCallback is never notified from here.
                final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                        purchase.getSignature();

                        if (result.isSuccess()) {
                            Log.d(LOG_TAG, "Consumption successful. Provisioning.");
                        } else {
                            Log.d(LOG_TAG, "Consumption failed." + result);
                            tracker.dc("user=" + userId + "&result=failed&ecode=" + GspErrorCode.TRANSACTION_CONSUMER_FAILURE + "&emsg=" + URLEncoder.encode("result"));
                        }
                        Log.d(LOG_TAG, "End consumption flow.");
                    }
                };

                // Receives the billing purchase result. A failure result or a purchase whose SKU
                // differs from productId becomes a GspException, caught below and reported as
                // UNKNOWN. Any other result goes to confirmOrder with the raw purchase data and
                // signature.
                IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase, final String purchaseData, final String dataSignature) {
                        try {
                            // Cancellation is recognised by the helper's USER_CANCELLED response
                            // code and reported as an abort rather than an error.
                            if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED){
                                Log.w("CANCEL", "Purchase canceled: " + result + ", purchase: " + purchase);
                                activity.closeLoading();
                                gotAbort(result.toString());
                            } else {
                                Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                                if (result.isFailure()) {
                                    throw new GspException("Error purchasing: " + result);
                                }

                                // Stops a purchase result for another product from being confirmed
                                // under the order created for productId.
                                if (!isMyProductId(productId, purchase)) {
                                    throw new GspException("Error purchasing. Authenticity verification failed.");
                                }

                                confirmOrder(purchase, purchaseData, dataSignature, activity, mConsumeFinishedListener);
                            }
                        } catch (Exception e) {
                            activity.closeLoading();
                            gotError(GspErrorCode.UNKNOWN, e.getMessage());
                        }
                    }

                };

                // Callback for when the inventory query is finished
                IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        // Any exception in this step, including a missing SKU, closes loading and
                        // reports UNKNOWN, so the server init request is never sent.
                        try {
                            Log.d(LOG_TAG, "Query inventory finished.");

                            if (result.isFailure()) {
                                throw new GspTransactionResourceNotFoundException("Failed to query inventory: " + result);
                            }
                            Log.d(LOG_TAG, "Query inventory was successful.");

                            // Purchases still owned from earlier runs are consumed first, each
                            // asynchronously with the shared consume listener; the new order does
                            // not wait for these to finish.
                            List<Purchase> purchases = inventory.getAllPurchases();
                            for (Purchase p:purchases) {
                                activity.showMessage("purchase won't complete, then complete it: " + p.getOrderId() + "|" + p.getDeveloperPayload());
                                Log.w("onQueryInventoryFinished", "purchase won't complete, then complete it: " + purchases);

                                mHelper.consumeAsync(p,mConsumeFinishedListener);
                            }

                            // Looks up the product's store details; a null result and any
                            // exception from the lookup both become
                            // GspTransactionResourceNotFoundException, which the outer catch
                            // reports.
                            SkuDetails productDetail;
                            try {
                                productDetail = mHelper.querySkuDetail(productId, "inapp");
                                if (null == productDetail) {
                                    throw new GspTransactionResourceNotFoundException(productId + " not supported or channel service error.");
                                }
                            } catch (Exception e) {
                                throw new GspTransactionResourceNotFoundException(e.getMessage(), e);
                            }
                            // Localized price text from the store, sent both as parsed by
                            // parsePrice (price) and unchanged (org_price).
                            String price = productDetail.getPrice();

                            String random = generateRandomString();
                            // 准备http调用接口的参数
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("random", random);
                            params.put("product_id", productId);
                            params.put("price", parsePrice(price));
                            params.put("org_price", productDetail.getPrice());
                            params.put("client", "Android");
                            params.put("client_version", getAppVersionName(context));
                            params.put("client_detail", context.getPackageName());
                            params.put("locale", MetaInfo.getCountry());
                            params.put("language", MetaInfo.getLanguage());
                            params.put("platform", "facebook");
                            if (null != extend) {
                                params.put("extend", extend);
                            }

                            // Creates the server-side order. On a success result the returned
                            // order_id is stored in orderID and passed to launchPurchaseFlow as
                            // the payload with request code 1001, so confirmation and abort later
                            // report the same id.
                            HttpUtil.asyncPost(activity, new HttpCallback() {
                                @Override
                                public void onError(int statusCode, String message, String detail) {
                                    activity.closeLoading();
                                    Log.e(LOG_TAG, message);
                                    gotError(GspErrorCode.NET_ERROR, message);
                                }

                                @Override
                                public void onSuccess(String httpRequestResult) {
                                    Log.i("httpRequest result: ", httpRequestResult);

                                    Log.i("response: ", httpRequestResult);
                                    // A body that is not a JSON object fails the cast or the
                                    // getString lookup and lands in the catch, the same as a
                                    // result other than success, whose full body becomes the error
                                    // message.
                                    JSONTokener jsonTokener = new JSONTokener(httpRequestResult);
                                    JSONObject json;
                                    try {
                                        json = (JSONObject) jsonTokener.nextValue();
                                        String result = json.getString("result");
                                        if ("success".equals(result)) {

                                            orderID = json.getString("order_id");
                                            mHelper.launchPurchaseFlow(activity, productId, 1001, mPurchaseFinishedListener, orderID);
                                        } else {
                                            Log.d(LOG_TAG, "Purchase failed." + httpRequestResult);
                                            throw new Exception(httpRequestResult);
                                        }
                                    } catch (Exception e) {
                                        activity.closeLoading();
                                        e.printStackTrace();
                                        gotError(GspErrorCode.UNKNOWN, e.getMessage());
                                    }
                                }
                            }, PaymentAgent.getPaymentHost() + "userpayment/53/1/init/" + gspAppId + "/" + userId, params);

                        } catch (Exception e) {

                            e.printStackTrace();
                            activity.closeLoading();
                            gotError(GspErrorCode.UNKNOWN, e.getMessage());
                        }
                    }
                };

                Log.d(LOG_TAG, "Starting setup.");
                // Setup is the first asynchronous step; only on success does it start the
                // inventory query that continues the chain, and any failure ends the purchase with
                // UNKNOWN.
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        try {
                            Log.d(LOG_TAG, "Setup finished.");

                            if (!result.isSuccess()) {
                                // Oh noes, there was a problem.
                                throw new GspException("Problem setting up in-app billing: " + result);
                            }

                            // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                            Log.d(LOG_TAG, "Setup successful. Querying inventory.");
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        } catch (Exception e){
                            activity.closeLoading();
                            gotError(GspErrorCode.UNKNOWN, e.getMessage());
                        }
                    }
                });
            }

            /**
             * 通知后台确认订单
             *
             * @param purchase
             * @param purchaseData
             * @param dataSignature
             * @param activity
             * @param mConsumeFinishedListener
             */
            protected void confirmOrder(final Purchase purchase, final String purchaseData, final String dataSignature, final PaymentActivity activity, final IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {

                // The random value is new for each request; orderID is the one stored from the
                // init response, paired with the purchase data and signature from the billing
                // result.
                Map<String, String> params = new HashMap<String, String>();
                String random = generateRandomString();
                params.put("random", random);
                params.put("order_id", orderID);
                params.put("purchase_data", purchaseData);
                params.put("purchase_signature", dataSignature);

                // Final alias so the network error handler can rebuild the same request as a
                // FailedOrder.
                final Map<String, String> finalParams = params;

                HttpCallback httpCallback = new HttpCallback() {
                    @Override
                    public void onError(int statusCode, String message, String detail) {
                        // On a network error the request parameters are saved under
                        // pay_failed_orders before the failure is reported, so the confirmation is
                        // not lost with the activity.
                        recordFailedOrder(FailedOrder.newFailedOrderFromQuery(finalParams));
                        activity.closeLoading();
                        gotError(GspErrorCode.NET_ERROR, message);
                    }

                    @Override
                    public void onSuccess(String httpRequestResult) {
                        Log.i("httpRequest result: ", httpRequestResult);

                        Log.i("response: ", httpRequestResult);
                        JSONTokener jsonTokener = new JSONTokener(httpRequestResult);
                        JSONObject json;
                        try {
                            // Only a success result consumes the purchase and reports success;
                            // consumption starts asynchronously and success is reported without
                            // waiting for it. Any other answer reports UNKNOWN without consuming
                            // and without recording a failed order.
                            json = (JSONObject) jsonTokener.nextValue();

                            String result = json.getString("result");
                            if ("success".equals(result)) {
                                Log.d(LOG_TAG, "Purchase successful.");

                                //支付成功，通知前端
                                Log.d(LOG_TAG, "Purchase is gas. Starting gas consumption.");

                                activity.showMessage("Order completed, please back.");
                                // Consume the purchase.
                                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                activity.closeLoading();
                                PaymentActivity.callbackOnSuccess(orderID);
                            } else {
                                Log.d(LOG_TAG, "Purchase failed." + httpRequestResult);
                                throw new Exception(httpRequestResult);
                            }
                        } catch (Exception e) {
                            activity.closeLoading();
                            e.printStackTrace();
                            gotError(GspErrorCode.UNKNOWN, e.getMessage());
                        }
                    }
                };

                confirmOrderHttp(httpCallback, params);
            }
        });
    }

    /**
     * Appends one failed order, as its toString text, to the stored JSON array and writes the
     * whole array back. If the stored text doesn't parse, the error is logged and a new array
     * holding only this order replaces it.
     */
    private void recordFailedOrder(FailedOrder failedOrder) {
        JSONArray failedOrders = null;
        try {
            failedOrders = getFailedList();
        } catch (JSONException e) {
            Log.e("recordFailedOrder", e.getMessage());
        }
        if (failedOrders == null) {
            failedOrders = new JSONArray();
        }
        failedOrders.put(failedOrder.toString());
        Log.i("recordFailedOrder", failedOrder.toString());
        String value = failedOrders.toString();
        writeValue(value);

    }

    /**
     * Overwrites the whole pay_failed_orders setting with value, using the environment's Android
     * context rather than an activity.
     */
    private void writeValue(String value) {
        Context context = GspEnvironment.getInstance().getAndroidContext();
        Log.i("writeValue", value);
        GspLocalSetting.getInstance().setStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, value);
    }

    /**
     * Reads the stored list, defaulting to "[]" when nothing is stored; throws JSONException when
     * the stored text is not a JSON array.
     */
    private JSONArray getFailedList() throws JSONException {
        Context context = GspEnvironment.getInstance().getAndroidContext();
        String jsonStr = GspLocalSetting.getInstance().getStringValueByKey(context, GspLocalSetting.KEY.pay_failed_orders, "[]");
        Log.i("getFailedList", jsonStr);
        return new JSONArray(jsonStr);
    }

    @Override
    public void getBalance(Map<String, String> channelParams, Context context, TransactionCallback callback) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    @Override
    public DataResult<Map<String, Object>> buySync(String goodsName, double price, String currency, String extend, Map<String, String> channelParams) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    @Override
    public int getBalanceSync(Map<String, String> channelParams) throws GspException {
        throw new GspNotSupportMethodException("method not supported at this channel");
    }

    /**
     * Maps a coin amount to a product id and buys it through the normal flow; e.g. app id 42 and
     * coinAmount 100 give "hc_42_100", with price 100.0 and currency USD passed along.
     */
    @Override
    public void recharge(Map<String, String> channelParams, int coinAmount, String extend, Context context, TransactionCallback callback) throws GspException {
        String appId = GspMetaHive.getInstance().getGspAppId();
        String productId = "hc_" + appId + "_" + coinAmount;
        this.buy(productId, coinAmount, "USD", extend, channelParams, context, callback);
    }


    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onStop() {
        Log.i("ChannelGoogleIab", "onStop");
    }

    /**
     * Disposes the helper if one exists and clears the field either way, so later lifecycle calls
     * see null.
     */
    protected void destroyHelper() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;

    }

    /**
     * Exceptions from disposal are logged and swallowed so teardown continues.
     */
    @Override
    public void onDestroy() {
        Log.i("ChannelGoogleIab", "onDestroy");
        try {
            this.destroyHelper();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            // Ignore exceptions if any
        }

    }

    @Override
    public Dialog onCreateDialog(int id) {
        return null;
    }

    @Override
    public void onStart() {
        Log.i("ChannelGoogleIab", "onStart");
    }

    /**
     * Trims only the purchase SKU, so a store SKU "coin_100 " matches productId "coin_100".
     */
    protected boolean isMyProductId(String productId, Purchase purchase) {
        return purchase.getSku().trim().equals(productId);
    }

    @Override
    public void onRestart() {
        if (null != mHelper) {
            mHelper.flagEndAsync();
        }
    }

    /**
     * Shows a retry message on RESULT_CANCELED, then hands the result to the helper. Returns false
     * when the helper handled the result, and true when it didn't or when there is no helper.
     */
    @Override
    public boolean allowActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ChannelGoogleIab", "allowActivityResult: " + data);
        if (resultCode == Activity.RESULT_CANCELED){
            Log.w("ChannelGoogleIab", String.valueOf(data));
            PaymentActivity.mActivity.showMessage("Payment looks like got an error, please back and try again.");
        }
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            Log.w("ChannelGoogleIab", "mHelper is null");
            return true;
        }

        Log.i("allowActivityResult", String.valueOf(resultCode));

        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces mHelper with a new helper, even one a running purchase is using, sets it up, then
     * queries inventory for filterSkuIds and converts each non-null SkuDetails into a Sku. A null
     * filterSkuIds yields an empty list on success; all errors reach callback as UNKNOWN.
     */
    @Override
    public void getValidSkuList(Map<String, String> channelParams, final List<String> filterSkuIds, String locale, final Context context, final CallbackBase<List<Sku>> callback) throws GspException {
        mHelper = new IabHelper(context);
        mHelper.enableDebugLogging(true);
        final IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                try {
                    Log.d(LOG_TAG, "Query inventory finished.");

                    if (result.isFailure()) {
                        throw new GspTransactionResourceNotFoundException("Failed to query inventory: " + result);
                    }
                    Log.d(LOG_TAG, "Query inventory was successful.");
                    List<Sku> ret = new ArrayList<Sku>();
                    if (null != filterSkuIds) {
                        for (SkuDetails skuDetails : inventory.getAllSkuDetailList()) {
                            if (null != skuDetails) {
                                Sku sku = new Sku();
                                sku.setTitle(skuDetails.getTitle());
                                sku.setDescription(skuDetails.getDescription());
                                // Price and currency are split from the same localized text; e.g.
                                // "$0.99" under a US default locale gives price "0.99" through the
                                // regex fallback and currency "$".
                                sku.setPrice(parsePrice(skuDetails.getPrice()));
                                sku.setSkuId(skuDetails.getSku());
                                sku.setType(skuDetails.getType());
                                sku.setCurrency(parseCurrency(skuDetails.getPrice()));
                                sku.setOrgData(skuDetails.mJson);
                                ret.add(sku);
                            }
                        }
                    }

                    callback.onSuccess(ret);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(GspErrorCode.UNKNOWN, e.getMessage());
                }
            }
        };


        Log.d(LOG_TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                try {
                    Log.d(LOG_TAG, "Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        throw new GspException("Problem setting up in-app billing: " + result);
                    }

                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(LOG_TAG, "Setup successful. Querying inventory.");
                    // Passes filterSkuIds so the resulting inventory carries the details the
                    // listener reads through getAllSkuDetailList.
                    mHelper.queryInventoryAsync(true, filterSkuIds, mGotInventoryListener);
                } catch (Exception e){
                    callback.onError(GspErrorCode.UNKNOWN, e.getMessage());
                }
            }
        });

    }

    /**
     * Synchronous listing is not supported by this channel and yields null rather than throwing.
     */
    @Override
    public List<Sku> getValidSkuListSync(Map<String, String> channelParams, List<String> filterSkuIds, String locale) throws GspException {
        return null;
    }


    /**
     * Returns the package's versionName, or an empty string when it is null or empty or the lookup
     * throws.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";

        try {
            // Get version Name
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

            // If versionName is null or blank, use empty string
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        return versionName;
    }

    /**
     * Decimal text of Math.abs of a random int, used as the random request parameter; a new Random
     * is created per call.
     */
    private String generateRandomString() {
        Random rd = new Random();
        StringBuffer buffer = new StringBuffer(16);
        buffer.append(String.format("%d", Math.abs(rd.nextInt())));
        return buffer.toString();
    }

    /**
     * First parses with the default locale's NumberFormat; under a US locale "1,234.56" gives
     * "1234.56". Text with a leading symbol, such as "$0.99", fails that parse and falls back to a
     * regex. The regex takes the final run of digits, dots and commas ending in a digit, then
     * strips commas, so "US$1,299.00" gives "1299.00". If neither works the result is an empty
     * string.
     */
    private String parsePrice(String price) {
        String realPrice = "";
        try {
            Locale currentLocale = Locale.getDefault();
            Log.i("parsePrice", Locale.getDefault().toString());
            NumberFormat nf = NumberFormat.getInstance(currentLocale);
            Number num = nf.parse(price);
            realPrice = String.valueOf(num);
        } catch (Exception e) {
            Log.w("parsePrice", "parse local price error, use regex");
            Pattern p = Pattern.compile("([0-9]|[\\.,])+\\d$");
            Matcher m = p.matcher(price);
            if (m.find()) {
                MatchResult mr = m.toMatchResult();
                realPrice = mr.group();
                realPrice = realPrice.replace(",", "");
            }
        }
        return realPrice;
    }

    /**
     * Takes the leading run of characters that are not digits, dots or commas; "$0.99" gives "$"
     * and "NT$0.99" gives "NT$". Text starting with a digit gives an empty string.
     */
    private String parseCurrency(String price) {
        Pattern p = Pattern.compile("^[^0-9.,]+");
        Matcher m = p.matcher(price);
        String currency = "";
        if (m.find()) {
            MatchResult mr = m.toMatchResult();
            currency = mr.group();
        }
        return currency;
    }

    /**
     * Prints sample parsePrice and parseCurrency results to standard output and looks up
     * java.util.Currency for one parsed symbol.
     */
    public static void main(String[] args) {
        System.out.println("￥99:" + new ChannelGoogleIabNew().parsePrice("￥99"));
        System.out.println("$0.99:" + new ChannelGoogleIabNew().parsePrice("$0.99"));


        System.out.println("￥99:" + new ChannelGoogleIabNew().parseCurrency("￥99"));
        System.out.println("$0.99:" + new ChannelGoogleIabNew().parseCurrency("$0.99"));
        System.out.println(java.util.Currency.getInstance(new ChannelGoogleIabNew().parseCurrency("NT$0.99")).getCurrencyCode());
        System.out.println(java.util.Currency.getInstance(new ChannelGoogleIabNew().parseCurrency("NT$0.99")).getSymbol());
    }


}
