/*
 * Turns the billing service's three broadcasts into commands for BillingService and starts the
 * service with each one; its handleCommand then dispatches on the action.
 */
package jp.co.brisarex.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 課金サービスからのブロードキャストを受け取り、BillingServiceへ渡すクラス.<br>
 */
public class BillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, BillingService.class);
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
			service.setAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
			service.putExtra(Consts.INAPP_SIGNED_DATA, intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
			service.putExtra(Consts.INAPP_SIGNATURE, intent.getStringExtra(Consts.INAPP_SIGNATURE));
		} else if (Consts.ACTION_NOTIFY.equals(action)) {
			// A notification carries only its id, so it becomes a GET_PURCHASE_INFORMATION command
			// that fetches the orders behind it.
			service.setAction(Consts.ACTION_GET_PURCHASE_INFORMATION);
			service.putExtra(Consts.NOTIFICATION_ID, intent.getStringExtra(Consts.NOTIFICATION_ID));
		} else if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
			service.setAction(Consts.ACTION_RESPONSE_CODE);
			// A missing request id becomes -1, which never matches a sent request because only ids
			// of 0 or more are kept; a missing code becomes RESULT_ERROR.
			service.putExtra(Consts.INAPP_REQUEST_ID, intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
			service.putExtra(Consts.INAPP_RESPONSE_CODE, intent.getIntExtra(Consts.INAPP_RESPONSE_CODE,
					Consts.ResponseCode.RESULT_ERROR.ordinal()));
		} else {
			// Any other action is logged, and no service is started.
			LogUtils.printLog("unexpected action: " + action);
			return;
		}
		context.startService(service);
	}
}
