/*
 * Exercises the payment channel picked by ChannelHive.ChannelId.GOOGLEIAB through recharge, buy,
 * sku lookup and its unsupported methods. Every outcome reaches one TransactionCallback that
 * appends a string to ended, so each test waits until ended is non-empty and then checks its
 * prefix. Server-side effects, such as recorded orders and reported results, are read back over
 * HTTP, and InAppBillingService's static switches decide whether the next purchase is paid or how
 * many items are still owned.
 */
package com.misarel.gsp.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.android.vending.billing.InAppBillingService;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspLocalSetting;
import com.misarel.gsp.android.base.CallbackBase;
import com.misarel.gsp.android.base.GspErrorCode;
import com.misarel.gsp.android.payment.channel.Channel;
import com.misarel.gsp.android.payment.channel.ChannelHive;
import com.misarel.gsp.android.payment.exception.GspNotSupportMethodException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class ChannelGoogleIabNewTest {
	/**
	 * Entries read "success", "failed" or "abort" followed by the order id, or by the error code
	 * and message, in call order.
	 */
	private final List<String> ended = new ArrayList<String>();
	private final TransactionCallback callback = new TransactionCallback() {
		public void onSuccess(String orderId) { ended.add("success " + orderId); }
		public void onFailed(GspErrorCode code, String message) { ended.add("failed " + code.name() + " " + message); }
		public void onAbort(String orderId) { ended.add("abort " + orderId); }
	};
	private Channel channel;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		Play.bind();
		channel = ChannelHive.getChannel(ChannelHive.ChannelId.GOOGLEIAB);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String server(String method, String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PaymentServer.PORT + path).openConnection();
		c.setRequestMethod(method);
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private PaymentActivity recharge(int coins) throws Exception {
		// The "ext" argument comes back as the order's extend field in the server's order list.
		channel.recharge(null, coins, "ext", host, callback);
		PaymentActivity payment = Play.openPaymentScreen(host);
		Play.checkout(payment);
		// Returns only after the callback has recorded at least one outcome.
		Play.await(() -> !ended.isEmpty());
		return payment;
	}

	@Test
	public void unpaidRechargeOpensAnOrderAndEndsAborted() throws Exception {
		PaymentActivity payment = recharge(100);
		assertEquals(1, ended.size());
		// Without payNextPurchase the checkout is left unpaid, so the order stays open on the
		// server and the callback reports abort.
		assertTrue(ended.get(0), ended.get(0).startsWith("abort ORD-"));
		assertTrue(payment.isFinishing());
		JSONArray orders = new JSONArray(server("GET", "/_orders"));
		JSONObject order = orders.getJSONObject(orders.length() - 1);
		// A recharge of 100 coins maps to the product id hc_53001_100, whose listed price is
		// "NT$30.00".
		assertEquals("hc_53001_100", order.getString("product_id"));
		// The local number format does not take "NT$30.00", so the regex keeps "30.00".
		assertEquals("30.00", order.getString("price"));
		assertEquals("NT$30.00", order.getString("org_price"));
		assertEquals("ext", order.getString("extend"));
		assertEquals("open", order.getString("status"));
		// The abort report reaches the server asynchronously, so the test polls until it appears;
		// a failing request counts as not yet.
		Play.await(() -> {
			try { return server("GET", "/_dc").contains("result=abort"); } catch (Exception e) { return false; }
		});
		assertTrue(server("GET", "/_dc").contains("channel=googlePlay&user=player1&result=abort"));
	}

	@Test
	public void paidPurchaseIsConfirmedAndConsumed() throws Exception {
		// Marks the next purchase as paid, so the order is confirmed and the callback reports
		// success.
		InAppBillingService.payNextPurchase();
		recharge(100);
		assertTrue(ended.get(0), ended.get(0).startsWith("success ORD-"));
		String orderId = ended.get(0).substring("success ".length());
		JSONArray orders = new JSONArray(server("GET", "/_orders"));
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("order_id").equals(orderId)) {
				assertEquals("paid", orders.getJSONObject(i).getString("status"));
			}
		}
		// ownedCount reaching 0 shows the bought item was consumed after confirmation.
		Play.await(() -> InAppBillingService.ownedCount() == 0);
		assertEquals(0, InAppBillingService.ownedCount());
	}

	@Test
	public void failedConfirmationIsRecordedAndRepairedLater() throws Exception {
		// Makes the server fail the next pay confirmation, so the callback reports NET_ERROR
		// although the purchase was paid.
		server("POST", "/_fail_next_pay");
		InAppBillingService.payNextPurchase();
		recharge(100);
		assertTrue(ended.get(0), ended.get(0).startsWith("failed NET_ERROR"));
		GspLocalSetting settings = GspLocalSetting.getInstance();
		android.content.Context ctx = GspEnvironment.getInstance().getAndroidContext();
		// The failed order is kept in local settings as a JSON array whose entry carries the
		// purchase data, so it can be confirmed later.
		JSONArray failed = new JSONArray(settings.getStringValueByKey(ctx, GspLocalSetting.KEY.pay_failed_orders, "[]"));
		assertEquals(1, failed.length());
		assertTrue(failed.getString(0).contains("purchase_data"));

		// startRepair is expected to empty the stored list; the test waits until it reads "[]"
		// again.
		PaymentAgent.startRepair();
		Play.await(() -> "[]".equals(settings.getStringValueByKey(ctx, GspLocalSetting.KEY.pay_failed_orders, "[]")));
		assertEquals("[]", settings.getStringValueByKey(ctx, GspLocalSetting.KEY.pay_failed_orders, "[]"));
	}

	@Test
	public void unknownProductAndRefusedInitEndFailed() throws Exception {
		channel.buy("no_such_item", 1, "USD", null, null, host, callback);
		Play.openPaymentScreen(host);
		Play.await(() -> !ended.isEmpty());
		assertTrue(ended.get(0), ended.get(0).startsWith("failed UNKNOWN no_such_item not supported"));

		ended.clear();
		// A price of 0 makes the channel refuse the request with an invalid product or price
		// message.
		channel.buy("free_gift", 0, "USD", null, null, host, callback);
		Play.openPaymentScreen(host);
		Play.await(() -> !ended.isEmpty());
		assertTrue(ended.get(0), ended.get(0).contains("invalid product or price"));
	}

	@Test
	public void setupFailsWithoutPlay() throws Exception {
		// Making the billing bind action unbindable stops setup, so the purchase fails with the
		// setup message.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
				"com.android.vending.billing.InAppBillingService.BIND");
		channel.buy("hc_53001_100", 1, "USD", null, null, host, callback);
		Play.openPaymentScreen(host);
		Play.await(() -> !ended.isEmpty());
		assertTrue(ended.get(0), ended.get(0).startsWith("failed UNKNOWN Problem setting up in-app billing"));
	}

	@Test
	public void skuListParsesPriceAndCurrency() throws Exception {
		final List<Sku> skus = new ArrayList<Sku>();
		// Of the two ids only the known one comes back; its price string is split into the amount
		// and the currency symbol.
		channel.getValidSkuList(null, Arrays.asList("hc_53001_100", "unknown"), "zh_TW", host, new CallbackBase<List<Sku>>() {
			public void onSuccess(List<Sku> result) { skus.addAll(result); }
			public void onError(GspErrorCode code, String message) { fail(message); }
		});
		Play.await(() -> !skus.isEmpty());
		assertEquals(1, skus.size());
		assertEquals("hc_53001_100", skus.get(0).getSkuId());
		assertEquals("30.00", skus.get(0).getPrice());
		assertEquals("NT$", skus.get(0).getCurrency());
	}

	@Test
	public void mainParsesPricesAndCurrencies() {
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
		// Captures standard output; the finally block restores it even when main throws.
		System.setOut(new java.io.PrintStream(printed, true));
		try {
			com.misarel.gsp.android.payment.channel.googleiab.ChannelGoogleIabNew.main(new String[0]);
		} catch (IllegalArgumentException noIsoCode) {
			// Currency.getInstance takes ISO codes, and "NT$" is a symbol.
		} finally {
			System.setOut(out);
		}
		// The four printed lines are compared in order, so any extra output line breaks this test.
		assertEquals(Arrays.asList("￥99:99", "$0.99:0.99", "￥99:￥", "$0.99:$"),
				Arrays.asList(printed.toString().trim().split("\\R")));
	}

	@Test
	public void unsupportedMethodsSaySo() throws Exception {
		try {
			channel.getBalance(null, host, callback);
			fail();
		} catch (GspNotSupportMethodException expected) {
		}
		try {
			channel.buySync("x", 1, "USD", null, null);
			fail();
		} catch (GspNotSupportMethodException expected) {
		}
		try {
			channel.getBalanceSync(null);
			fail();
		} catch (GspNotSupportMethodException expected) {
		}
		// getValidSkuListSync returns null instead of throwing, unlike the other three.
		assertEquals(null, channel.getValidSkuListSync(null, null, null));
	}
}
