/*
 * Tests LoginActivity's start. With the network on, a splash logo shows, then MainWebViewActivity
 * is started and the login screen finishes. With no network, the splash leaves and nothing starts
 * until a pause and resume find the network again. runSplash, shared by both tests, drives the
 * main looper by hand. setUp starts the local API server before each test, and the main-screen
 * check reads the page URL and headers from the WebView's shadow.
 */
package jp.co.misarel.redmoon_taiwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		// Starts the local API server if it is not already running; ApiLog.await makes the same
		// call.
		ApiServer.ensureRunning();
	}

	/** Idles the main looper until the splash task has ended, as the 3 s splash lets it. */
	static void runSplash(LoginActivity activity) throws InterruptedException {
		// Caps the wait at 20 seconds, so a splash that never ends lets the caller's assertions
		// fail instead of hanging the test.
		long end = System.currentTimeMillis() + 20000;
		// The loop stops on whichever comes first: the activity finishing, the logo leaving the
		// layout (as in the offline case), or the deadline.
		while (!activity.isFinishing() && activity.findViewById(R.id.login_splash_logo) != null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			// Each pass sleeps, then runs the tasks pending on the main looper, so work posted
			// back to the main thread gets done.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startShowsSplashThenMainScreenWithItsPageRequested() throws Exception {
		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_splash_logo).getVisibility());

		runSplash(activity);
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainWebViewActivity.class.getName(), next.getComponent().getClassName());

		// Builds the main screen from the very intent LoginActivity started, so any extras it set
		// reach MainWebViewActivity.
		MainWebViewActivity main = Robolectric.buildActivity(MainWebViewActivity.class, next).setup().get();
		ShadowWebView web = shadowOf((android.webkit.WebView) main.findViewById(jp.co.brisarex.android.libs.R.id.WebView01));
		assertEquals("http://api.example", web.getLastLoadedUrl());
		Map<String, String> headers = web.getLastAdditionalHttpHeaders();
		// These are the extra headers passed with the WebView's last loadUrl, so they pass only if
		// the page was requested with both app ids.
		assertNotNull(headers.get("app_id_1"));
		assertNotNull(headers.get("app_id_2"));
		assertEquals("1.0", headers.get("app_version"));
	}

	@Test
	public void offlineShowsErrorUntilAResumeFindsTheNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the online network info so it can be put back once the offline part is done.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network is how the app sees being offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity activity = controller.get();
		runSplash(activity);
		assertNull(activity.findViewById(R.id.login_splash_logo));
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A pause and resume while still offline must start nothing.
		controller.pause();
		controller.resume();
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(cm).setActiveNetworkInfo(online);
		// With the network back, the next resume starts the main screen and finishes the login
		// screen.
		controller.pause();
		controller.resume();
		assertEquals(MainWebViewActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
