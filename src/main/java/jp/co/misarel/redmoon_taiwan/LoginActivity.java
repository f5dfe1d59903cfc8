/*
 * Splash and start-up screen. It records which package launched the app, initializes the user-info
 * singleton and several advertising and tracking SDKs, and registers for push messages. It then
 * opens MainWebViewActivity after a fixed splash delay. RegistrationPost sends the push
 * registration id and unique id to the device-token URL. If there is no network when the splash
 * ends, an error layout is shown and the switch is retried each time the activity resumes.
 */
package jp.co.misarel.redmoon_taiwan;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gcm.GCMRegistrar;
import com.sponsorpay.sdk.android.SponsorPay;
import com.tapjoy.TapjoyConnect;

import it.partytrack.sdk.Track;

import java.util.ArrayList;
import java.util.List;

import jp.co.brisarex.android.libs.AccessUtils;
import jp.co.brisarex.android.libs.UtilsLog;
import jp.co.misarel.redmoon_taiwan.libs.DataCenter;
import jp.co.misarel.redmoon_taiwan.libs.UInfoSingleton;
import jp.co.misarel.redmoon_taiwan.libs.Util;

import net.metaps.sdk.Factory;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

/** LoginActivity */
public class LoginActivity extends Activity {
	private LinearLayout mSplashLogo;
	/**
	 * Set when the splash ended without a connection; onResume then retries the switch.
	 */
	private boolean hasNetworkError = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		
		mSplashLogo = (LinearLayout) findViewById( R.id.login_splash_logo );
		
		String callingPackageName = null;
		// getCallingActivity is non-null only when this activity was started for a result.
		if (getCallingActivity() != null) {
			callingPackageName = getCallingActivity().getPackageName();
		}
		// As a fallback, a running process with one fixed name is treated as the caller; the value
		// stays null if that process is not running.
		if (callingPackageName == null) { 
			ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();

			if (appList != null) {
				for (ActivityManager.RunningAppProcessInfo app : appList) {
					if (app.processName.equals("com.misarel.happyfish")) {
						callingPackageName = app.processName;
						break;
					}
				}
			}
		}
		UInfoSingleton.getInstance().setCallingPackageName(callingPackageName);
		UInfoSingleton.getInstance().initialize(this);
		
		// metaps
		Factory.initialize(LoginActivity.this, null, "YOUR_METAPS_USER_ID", "YOUR_METAPS_APP_ID", "YOUR_METAPS_APP_KEY", 0);  // リリース用
		
		Factory.runInstallReport();
		
		// Party Tracker
		Track.start(getApplicationContext(), 0, "YOUR_PARTYTRACK_APP_KEY"); //アプリID、アプリKey //リリース
		
		// SponsorPay
		try {
			// Any runtime failure from this SDK start is ignored, so the rest of onCreate still
			// runs.
			SponsorPay.start("YOUR_SPONSORPAY_APP_ID", UInfoSingleton.getInstance().getUserId(), null, this);  //リリース版
		} catch (RuntimeException e) {
		}
		
		// TapJoy
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");  //本番
		
		try {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
		} catch (Exception e){
			// If the device or manifest check fails, the error is only logged and registration is
			// still attempted below.
			Log.e( getClass().getName(), e.getMessage() );
			e.printStackTrace();
		}
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the app is not registered yet. register works asynchronously, and the
		// id arrives later through GCMIntentService.onRegistered.
		if (regId.equals("")) {
		   GCMRegistrar.register(this, getString(R.string.sender_id));
		} else {
		   Log.d( getClass().getName(), "Already registered" );
		}
		// device token
		new RegistrationPost().execute();
		
		//Post
		new DataCenter(getApplicationContext()).send();
		
		// Both tasks start with execute(), which on newer Android versions runs AsyncTasks one
		// after another. There, the three-second wait begins only after the registration post has
		// finished.
		new StartTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (hasNetworkError) {
			// While still offline this only shows the error layout again and keeps the flag set.
			startMainActivity();
		}
	}

	private void startMainActivity() {
		if (AccessUtils.isConnected(this)) {
			Intent intent = new Intent(this, MainWebViewActivity.class);
			startActivity(intent);
			// finish removes the splash from the back stack, so Back does not return to it.
			finish();
			hasNetworkError = false;
		} else {
			setContentView(R.layout.error_layout);
			hasNetworkError = true;
		}
	}
	
	public class RegistrationPost extends AsyncTask<Void, Integer, Integer> {
		
		@Override
		protected void onPreExecute(){
		}
		@Override
		protected Integer doInBackground(Void... params) {
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			try {
				// On a first launch, registration has only just been requested, so this id can
				// still be empty.
				nameValuePair.add(new BasicNameValuePair("registrationId", GCMRegistrar.getRegistrationId(LoginActivity.this)));
				nameValuePair.add( new BasicNameValuePair( "uuid", UInfoSingleton.getInstance().getUniqueId()));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = AccessUtils.makeHttpParams(httpClient, UInfoSingleton.getInstance().getUseragent(),
											   UInfoSingleton.getInstance().getAuthenticationKey());
			// The post's result is not inspected, and the task always returns null.
			Util.httpPost( nameValuePair, httpParams, httpClient, getString(R.string.url_devicetoken) );
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			UtilsLog.printvLog(getClass().getName(), "Registration Post");
		}
	}
	
	public class StartTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute(){
			mSplashLogo.setVisibility( View.VISIBLE );
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Fixed three-second splash; onPostExecute then calls startMainActivity on the UI
				// thread.
				Thread.sleep(3000);
			}catch (InterruptedException e ) {
				e.printStackTrace();
				Log.e(getClass().getName() + "StartTask" , e.toString());
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			startMainActivity();
		}
	}

}
