/*
 * Handles the install-referrer broadcast. It first passes the same Intent to the referrer
 * receivers of two tracking SDKs, then saves the "referrer" extra in the app's private
 * preferences, and finally has UInfoSingleton create the install key.
 */
package jp.co.misarel.redmoon_taiwan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver;

import it.partytrack.sdk.ReferrerReceiver;

import jp.co.misarel.redmoon_taiwan.libs.UInfoSingleton;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		ReferrerReceiver partyReceiver = new ReferrerReceiver();
		partyReceiver.onReceive(ctx, intent);
		InstallReferrerReceiver spInstallReferrerReceiver = new InstallReferrerReceiver();
		spInstallReferrerReceiver.onReceive(ctx, intent);
		
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if ( extras != null) {
				String referrerString = extras.getString("referrer");
				// The preferences file is named "Pref" plus the app name. commit writes
				// synchronously, before the install key is created. A missing referrer extra
				// stores null, which SharedPreferences treats as removing the key.
				SharedPreferences pref = ctx.getSharedPreferences("Pref" + ctx.getString(R.string.app_name), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("referrer_string", referrerString );
				editor.commit();
			}
		}
		
		// This runs even when the intent or its extras are null.
		UInfoSingleton.getInstance().createInstallKey(ctx);
	}
}
