/*
 * App-level helpers: reading this package's version name, building an id string from the device's
 * ANDROID_ID and that version, and showing or clearing the app's status-bar notifications through
 * a NotificationManager the caller supplies.
 */
package jp.co.brisarex.android.libs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import jp.co.brisarex.android.activity.AppConstant;

public class SystemUtils {
	/**
	 * getVersion
	 * 
	 * @param Context
	 * @return string
	 */
	public static String getMyVer(Context context) {
		// Stays "0" if the package manager cannot find this package.
		String myVer = "0";

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			myVer = info.versionName;

		} catch (PackageManager.NameNotFoundException ex) {
		}

		return myVer;
	}

	/**
	 * createUniqueId
	 * 
	 * @param Context
	 * @return string
	 */
	public static String createUniqueId(Context context) {
		// Produces "<ANDROID_ID>,<versionName>", for example "abc123,1.0", so the id changes
		// whenever the app version changes.
		String uniqueId = String.format("%s,%s", Settings.Secure.getString(context
				.getContentResolver(), Settings.Secure.ANDROID_ID), getMyVer(context));
		return uniqueId;
	}

	/**
	 * showNotification
	 * 
	 * @param ticker
	 * @param title
	 * @param message
	 * @param Context
	 */
	public static void showNotification(String ticker,
			String title, String message, Context context, AppConstant appConstant, 
			NotificationManager nM) {
		Log.d("SUPER", "SystemUtils showNotification START");

		// create Notification
		Notification notification = new Notification(appConstant.getAppIcon(), ticker,
				System.currentTimeMillis());
		Intent intent = new Intent();
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.setLatestEventInfo(context, title, message, pIntent);
		// cancelAll first removes every notification this app has posted, including push
		// notifications, so only the new one remains. That one is posted with the process uid as
		// its id.
		nM.cancelAll();
		nM.notify(android.os.Process.myUid(), notification);
	}

	public static void cancelNotification(NotificationManager nM) {
		Log.d("SUPER", "SystemUtils cancelNotification START");
		// Clears all of this app's notifications, not only the one from showNotification.
		nM.cancelAll();
	}
}
