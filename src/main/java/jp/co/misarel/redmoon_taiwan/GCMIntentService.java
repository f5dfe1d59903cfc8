/*
 * Receives Google Cloud Messaging callbacks for this app. Registration, unregistration and errors
 * are only logged. Each incoming message becomes a status-bar notification that opens
 * LoginActivity when tapped. The base service calls getSenderIds when it needs to register again
 * and calls the other overrides as events arrive.
 */
package jp.co.misarel.redmoon_taiwan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		super();
	}

	// A retried registration asks for the same sender id as the one in LoginActivity.
	@Override
	protected String[] getSenderIds(Context context) {
		return new String[] { context.getString(R.string.sender_id) };
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.w("REGISTER: registration id:" , registrationId);
	}
	
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.w("UNREGISTER: registration id:", registrationId);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.w("ERROR: error id:" , errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The text comes from the "message" extra of the push payload.
		String str = intent.getStringExtra("message");
		Log.w ("GCM: message:" , str);
		sendMessage(context, str);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.w("onRecoverableError: error id:", errorId);
		// Returning true lets the base service retry after a recoverable error.
		return true;
	}

	@Override
	protected void onDeletedMessages (Context context, int total) {
		Log.w("onDeletedMessages: error id:", "");		
	}

	private void sendMessage(Context context, String str) {
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 

		Notification pushNotification = new Notification(); 

		// The ticker shows the fixed app title on one line and the message text on the next.
		String tickerStr = "我の魔女大人" + "\n" + str;

		pushNotification.icon = R.drawable.icon; 
		pushNotification.tickerText = tickerStr;           
		Intent intent = new Intent(context, LoginActivity.class); 
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0); 

		pushNotification.setLatestEventInfo(context, "我の魔女大人", str, contentIntent); 

		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		pushNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// With the fixed id 0, each new message replaces the previous notification instead of
		// adding another.
		notificationManager.notify(0, pushNotification); 
	}
}
