/*
 * Binds the Market billing service and sends it requests, each a BillingRequest subclass whose run
 * builds the request bundle. The binder, the queued requests, the sent requests and the nonces are
 * static, so every instance shares them. A request made before the binder connects is queued and
 * runs when onServiceConnected arrives. Later answers come back as broadcasts that BillingReceiver
 * turns into onStartCommand calls. handleCommand then matches a response code to its request by
 * id, fetches the orders behind a notification, or hands state changes with a known nonce to
 * ResponseHandler before confirming their notification ids.
 */
package jp.co.brisarex.android.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金サービス操作クラス.<br>
 * マーケットの課金サービスにバインドしてリクエストを送り、BillingReceiverから渡された応答を
 * ResponseHandlerへ渡します.
 */
public class BillingService extends Service implements ServiceConnection {
	/**
	 * Null until the service connects, and again after a disconnect or a RemoteException, which
	 * makes the next request bind again.
	 */
	private static IMarketBillingService mService;
	/**
	 * Requests waiting for the bind to finish, run first in, first out.
	 */
	private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests whose answer will arrive as a RESPONSE_CODE broadcast, keyed by the id the service
	 * returned.
	 */
	private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	/**
	 * Nonces sent with RESTORE_TRANSACTIONS and GET_PURCHASE_INFORMATION; a state change is
	 * accepted only when its nonce is here, and removing it on acceptance lets each nonce be used
	 * once.
	 */
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** 課金サービスへのリクエスト */
	abstract class BillingRequest {
		/**
		 * True when the request ran or was queued behind a bind; false only when the bind could
		 * not start, and then the request is dropped.
		 */
		public boolean runRequest() {
			if (mService != null) {
				runIfConnected();
				return true;
			}
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		void runIfConnected() {
			try {
				long requestId = run();
				// -1 means no later answer is awaited, so nothing is kept.
				if (requestId >= 0) {
					mSentRequests.put(requestId, this);
				}
			} catch (RemoteException e) {
				LogUtils.printLog(e);
				// Dropping the binder makes the next runRequest bind again; this request itself is
				// not retried.
				mService = null;
			}
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// Every request names API version 1 and this app's package.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		/** リクエストを送り、応答を待つリクエストIDを返します（待たない場合は-1）. */
		protected abstract long run() throws RemoteException;

		/**
		 * By default response codes are ignored; the requests that report to ResponseHandler
		 * override this.
		 */
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}
	}

	class CheckBillingSupported extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle response = mService.sendBillingRequest(makeRequestBundle("CHECK_BILLING_SUPPORTED"));
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			// Answered synchronously, so the result goes straight to ResponseHandler and -1 is
			// returned.
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			return -1;
		}
	}

	/** 購入リクエスト */
	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
			// A refused purchase is reported at once through responseCodeReceived, and no id is
			// kept.
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				responseCodeReceived(responseCode);
				return -1;
			}
			// 購入画面はマーケットのPURCHASE_INTENTからActivityで開きます
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// ResponseHandler receives the purchase intent before the request id is returned; the
			// final response code arrives later by broadcast.
			ResponseHandler.buyPageIntentResponse(pendingIntent);
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/** 購入履歴復元リクエスト */
	public class RestoreTransactions extends BillingRequest {
		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			// A fresh nonce is recorded, so the state change that answers this request is
			// accepted.
			request.putLong(Consts.BILLING_REQUEST_NONCE, generateNonce());
			return mService.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class GetPurchaseInformation extends BillingRequest {
		private final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			// The nonce lets purchaseStateChanged accept the order details that answer this
			// request.
			request.putLong(Consts.BILLING_REQUEST_NONCE, generateNonce());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return mService.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
		}
	}

	class ConfirmNotifications extends BillingRequest {
		private final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds) {
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
			// Confirms the notification ids whose orders were reported.
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return mService.sendBillingRequest(request).getLong(Consts.BILLING_RESPONSE_REQUEST_ID, -1);
		}
	}

	/**
	 * Activityなどから直接使う場合のContextを設定します.
	 */
	public void setContext(Context context) {
		// attachBaseContext gives an instance made with new, rather than started by the system, a
		// Context, so getPackageName and bindService work.
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; commands arrive through onStartCommand.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		// The service is not restarted with a null intent if killed, and handleCommand also
		// accepts a null intent.
		return START_NOT_STICKY;
	}

	/**
	 * BillingReceiverから渡された応答を処理します.
	 */
	public void handleCommand(Intent intent) {
		String action = intent == null ? null : intent.getAction();
		if (Consts.ACTION_GET_PURCHASE_INFORMATION.equals(action)) {
			new GetPurchaseInformation(new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
		} else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA), intent.getStringExtra(Consts.INAPP_SIGNATURE));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			// Removing the request means a second response with the same id does nothing; an
			// unknown id, such as the -1 default, is ignored.
			BillingRequest request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
			if (request != null) {
				request.responseCodeReceived(Consts.ResponseCode.valueOf(intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, -1)));
			}
		}
	}

	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}

	public void unbind() {
		try {
			// unbindService throws IllegalArgumentException when nothing is bound; that case is
			// swallowed.
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// バインドしていない
		}
	}

	private boolean bindToMarketBillingService() {
		// The explicit package limits the bind to the Play store app.
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending");
		return bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Synchronized on the class, like the removal in purchaseStateChanged, so the nonce set is
	 * never changed from two threads at once.
	 */
	private static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	/**
	 * 購入状態の変化を記録して通知し、通知IDを確認済みにします.
	 * 送ったリクエストのnonceでないものは無視します.
	 */
	private void purchaseStateChanged(String signedData, String signature) {
		try {
			JSONObject data = new JSONObject(signedData);
			synchronized (BillingService.class) {
				// remove returns false for an unknown or already used nonce, so data repeating an
				// earlier nonce is rejected.
				if (!sKnownNonces.remove(data.getLong("nonce"))) {
					LogUtils.printLog("unknown nonce: " + signedData);
					return;
				}
			}
			JSONArray orders = data.optJSONArray("orders");
			List<String> notifyIds = new ArrayList<String>();
			// A missing orders array means no orders; the null check sits in the loop condition.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// Only orders that carry a notification id are confirmed, but every order is
				// reported.
				if (!order.isNull("notificationId")) {
					notifyIds.add(order.getString("notificationId"));
				}
				// orderId defaults to an empty string and developerPayload to null when absent; a
				// missing productId, purchaseState or purchaseTime throws JSONException, which
				// ends the loop so that no notifications are confirmed.
				ResponseHandler.purchaseResponse(this, Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.optString("orderId", ""), order.getLong("purchaseTime"),
						order.optString("developerPayload", null), signedData, signature);
			}
			if (!notifyIds.isEmpty()) {
				// Confirmation is sent only after every order has been reported.
				new ConfirmNotifications(notifyIds.toArray(new String[notifyIds.size()])).runRequest();
			}
		} catch (JSONException e) {
			LogUtils.printLog(e);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// Runs the queued requests in the order they were made, now that the binder exists.
		while (!mPendingRequests.isEmpty()) {
			mPendingRequests.removeFirst().runIfConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
}
