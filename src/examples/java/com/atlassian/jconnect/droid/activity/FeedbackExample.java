package com.atlassian.jconnect.droid.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misarel.gsp.android.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.JiraServer;

/**
 * Starts FeedbackMainActivity against the JIRA stand-in, prints the question types, sends a feedback
 * of the first type, prints the inbox, opens the first issue's thread, and saves a PNG of each
 * screen as target/feedback-send.png, feedback-inbox.png and feedback-thread.png.
 * Run: mvn -q test-compile exec:exec@run -Dmain=com.atlassian.jconnect.droid.activity.FeedbackExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackExample {

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(FeedbackExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		JiraServer.ensureRunning();
		FeedbackMainActivity inbox = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
		idle();
		ListView types = (ListView) inbox.findViewById(R.id.jconnect_droid_feedbackmain_list2);
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			System.out.println("question type: " + ((java.util.Map<?, ?>) types.getAdapter().getItem(i)).get("ItemType"));
		}
		// The first question type opens the send screen, where a feedback is written and sent.
		shadowOf(types).performItemClick(0);
		FeedbackSendActivity send = Robolectric.buildActivity(FeedbackSendActivity.class,
				shadowOf(inbox).getNextStartedActivityForResult().intent).setup().get();
		save(send, "target/feedback-send.png");
		((EditText) send.findViewById(R.id.jconnect_droid_feedbacksend_feedback1)).setText("Sent by FeedbackExample");
		send.findViewById(R.id.jconnect_droid_feedbacksend_send1).performClick();
		idle();

		inbox = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
		idle();
		ListView issues = (ListView) inbox.findViewById(R.id.jconnect_droid_feedbackmain_list1);
		int count = issues.getAdapter() == null ? 0 : issues.getAdapter().getCount();
		System.out.println("inbox issues: " + count);
		for (int i = 0; i < count; i++) {
			System.out.println("  " + ((java.util.Map<?, ?>) issues.getAdapter().getItem(i)).get("ItemTitle"));
		}
		save(inbox, "target/feedback-inbox.png");
		// The first issue opens its thread screen.
		shadowOf(issues).performItemClick(0);
		save(Robolectric.buildActivity(ViewFeedbackMainActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get(),
				"target/feedback-thread.png");
	}

	private static void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void save(Activity screen, String path) throws Exception {
		View root = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
