/*
 * Replays the app's start under Robolectric. LoginActivity is built and resumed, and its splash is
 * saved. The main looper then runs until the splash ends. The intent LoginActivity started, if it
 * started one, builds MainWebViewActivity, which is saved with the URL its WebView last loaded. If
 * no intent was started, the login screen is saved as it stands, which is the error case.
 */
package jp.co.misarel.redmoon_taiwan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.ApiServer;

/**
 * The start: LoginActivity created and resumed as Android would, the splash shown, the 3 s splash
 * task run to its end, then the screen that follows. Each screen is saved as a PNG under target/.
 * Run: mvn -q test-compile exec:exec@run -Dmain=jp.co.misarel.redmoon_taiwan.StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ApiServer.ensureRunning();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.out.println("Showing: LoginActivity (splash), saved " + save(login, "start-1-splash.png"));
		// A 20-second limit, so the loop ends even if the splash never leaves.
		long end = System.currentTimeMillis() + 20000;
		// The loop stops once login is finishing, once the splash logo is no longer in the layout,
		// or at the deadline; each pass sleeps 50 ms and then runs the tasks queued on the main
		// looper.
		while (!login.isFinishing() && login.findViewById(R.id.login_splash_logo) != null
				&& System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Null means LoginActivity started nothing, so the screen it still shows is saved as the
		// error case.
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null) {
			System.out.println("Showing: LoginActivity (error_layout), saved " + save(login, "start-2-error.png"));
			return;
		}
		// Built from the started intent, so MainWebViewActivity receives whatever extras
		// LoginActivity put on it.
		Activity main = Robolectric.buildActivity(MainWebViewActivity.class, next).setup().get();
		System.out.println("Showing: " + next.getComponent().getShortClassName() + " with "
				+ shadowOf((android.webkit.WebView) main.findViewById(jp.co.brisarex.android.libs.R.id.WebView01))
						.getLastLoadedUrl() + ", saved " + save(main, "start-2-main.png"));
	}

	private static String save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of zero, which an unlaid-out view can
		// have, so each side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		String path = "target/" + name;
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return path;
	}
}
