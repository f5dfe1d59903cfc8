/*
 * Drives the feedback screens end to end under Robolectric against a local test server: feedback
 * is sent from the inbox with an attached picture, the server keeps the issues, and later screens
 * read them back. A stub media provider answers the picker's content uri with the path of a real
 * PNG written in setUp; its static path is shared by all tests, so a test that nulls it must
 * restore it. Server state is read and changed over plain HTTP, and await lets background uploads
 * finish by polling while idling the main looper.
 */
package com.atlassian.jconnect.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.atlassian.jconnect.droid.jira.Issue;
import com.misarel.gsp.android.R;
import com.misarel.gsp.android.config.GspConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.JiraServer;

/**
 * Native graphics mode lets Bitmap.compress in setUp produce real PNG bytes for the uploads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackScreensTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** The media provider that a picked image's uri is looked up in. */
	public static class MediaProvider extends android.content.ContentProvider {
		/**
		 * When null, query returns a cursor with no rows, which the screens must treat as an
		 * invalid image.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The single DATA column is the file path column read for a picked image; the uri's id
			// and the projection are ignored.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (path != null) {
				c.addRow(new Object[] { path });
			}
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		JiraServer.ensureRunning();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		File picture = new File(ctx.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A 64 by 48 bitmap gives a small real image to attach to uploads.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaProvider.path = picture.getPath();
	}

	static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 20 seconds; idling the main looper after each sleep runs
		// callbacks posted by background work, and the final assertTrue fails the test if time ran
		// out first.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Taps the image button and answers the picker with the test picture. */
	private static void pickImage(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// Answers the picker started by the click with RESULT_OK and a media uri, which the stub
		// provider resolves to the test picture.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
	}

	private static String server(String method, String path, String body) throws Exception {
		// Returns the response body; HttpURLConnection throws on an error status, so a failing
		// server call fails the test.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + JiraServer.PORT + path).openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private FeedbackMainActivity sendFeedbackFromTheInbox(String text) throws Exception {
		FeedbackMainActivity inbox = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
		// The second list holds the question types; exactly four are expected, and position 1 must
		// carry the type text checked next.
		ListView types = (ListView) inbox.findViewById(R.id.jconnect_droid_feedbackmain_list2);
		await(() -> types.getAdapter() != null);
		assertEquals(4, types.getAdapter().getCount());
		shadowOf(types).performItemClick(1);
		Intent started = shadowOf(inbox).getNextStartedActivityForResult().intent;
		assertEquals("儲值問題", started.getStringExtra("jira_question_type"));

		// Building the send screen from the captured intent passes the chosen question type on to
		// it.
		FeedbackSendActivity send = Robolectric.buildActivity(FeedbackSendActivity.class, started).setup().get();
		pickImage(send, R.id.jconnect_droid_feedbacksend_btnImage1);
		((EditText) send.findViewById(R.id.jconnect_droid_feedbacksend_feedback1)).setText(text);
		send.findViewById(R.id.jconnect_droid_feedbacksend_send1).performClick();
		// Waiting on isFinishing waits for the upload, after which the screen's result must be
		// RESULT_OK.
		await(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		return inbox;
	}

	@Test
	public void sentFeedbackArrivesWithItsTypeAndImageAndIsListedInTheInbox() throws Exception {
		sendFeedbackFromTheInbox("My coins did not arrive");
		JSONArray issues = new JSONArray(server("GET", "/_issues", null));
		// The last issue in the server's list is taken as the one just sent.
		JSONObject issue = issues.getJSONObject(issues.length() - 1);
		assertEquals("儲值問題", issue.getString("type"));
		assertEquals("My coins did not arrive", issue.getString("description"));
		assertEquals(1, issue.getJSONArray("attachments").length());

		FeedbackMainActivity inbox = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.jconnect_droid_feedbackmain_list1);
		// The first list must show exactly one issue before its rows are created and read.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// populateItems creates the row views, without which getChildAt(0) would have no view.
		shadowOf(list).populateItems();
		TextView summary = (TextView) list.getChildAt(0).findViewById(R.id.jconnect_droid_feedbackmain_issuesummary);
		assertEquals("[儲值問題] My coins did not arrive", summary.getText().toString());

		shadowOf(list).performItemClick(0);
		Intent open = shadowOf(inbox).getNextStartedActivity();
		// Tapping the row opens the thread screen with the issue passed as a parcelable extra
		// whose key matches the server's.
		assertEquals(issue.getString("key"), ((Issue) open.getParcelableExtra("com.atlassian.jconnect.droid.issue")).getKey());
	}

	@Test
	public void replyOfFiveCharactersArrivesAndIsShownAShorterOneIsNot() throws Exception {
		sendFeedbackFromTheInbox("Cannot log in");
		JSONArray issues = new JSONArray(server("GET", "/_issues", null));
		String key = issues.getJSONObject(issues.length() - 1).getString("key");
		// Posts a support reply to the issue, which the thread screen then lists as its one entry.
		server("POST", "/_support/" + key, "Please try again");

		FeedbackMainActivity inbox = Robolectric.buildActivity(FeedbackMainActivity.class).setup().get();
		ListView list = (ListView) inbox.findViewById(R.id.jconnect_droid_feedbackmain_list1);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		ViewFeedbackMainActivity thread = Robolectric.buildActivity(ViewFeedbackMainActivity.class,
				shadowOf(inbox).getNextStartedActivity()).setup().get();
		assertEquals(1, thread.getListAdapter().getCount());

		EditText reply = (EditText) thread.findViewById(R.id.jconnect_droid_viewfeedback_main_reply_text);
		reply.setText("ok");
		thread.findViewById(R.id.jconnect_droid_viewfeedback_main_reply_button).performClick();
		// A two-character reply is refused with a tips toast and not sent.
		assertEquals(thread.getString(R.string.jconnect_droid_content_tips1), ShadowToast.getTextOfLatestToast());

		pickImage(thread, R.id.jconnect_droid_viewfeedback_main_image_button);
		reply.setText("Thanks, it works now");
		// The first send fails; the text and picture are kept and sent again.
		server("POST", "/_fail_next", "");
		android.view.View send = thread.findViewById(R.id.jconnect_droid_viewfeedback_main_reply_button);
		send.performClick();
		// The button is disabled while the reply uploads and enabled again once the forced failure
		// is handled.
		assertFalse(send.isEnabled());
		await(send::isEnabled);
		// A failed send adds nothing to the thread; the later success adds the reply as a second
		// entry and clears the input field.
		assertEquals(1, thread.getListAdapter().getCount());
		send.performClick();
		await(() -> thread.getListAdapter().getCount() == 2);
		assertEquals("", reply.getText().toString());

		// The index issues.length() - 1 still points at this test's issue, read again to see what
		// arrived.
		JSONObject issue = new JSONArray(server("GET", "/_issues", null)).getJSONObject(issues.length() - 1);
		JSONArray comments = issue.getJSONArray("comments");
		// The two comments are the support reply and the user's reply; the two attachments are the
		// picture sent with the feedback and the one sent with the reply.
		assertEquals(2, comments.length());
		assertEquals("Thanks, it works now", comments.getJSONObject(1).getString("text"));
		assertEquals(2, issue.getJSONArray("attachments").length());
	}

	@Test
	public void aFifthImageIsRefusedAndAChosenOneCanBeRemoved() throws Exception {
		// The issue is built locally and passed in the intent, without sending any feedback first.
		Issue issue = new Issue("GSP-0", "t", new java.util.Date(), new java.util.ArrayList<>());
		ViewFeedbackMainActivity thread = Robolectric.buildActivity(ViewFeedbackMainActivity.class,
				new Intent(ctx, ViewFeedbackMainActivity.class).putExtra("com.atlassian.jconnect.droid.issue", issue)).setup().get();
		// A picked uri with no media row is an invalid image in both screens, not a crash.
		String picked = MediaProvider.path;
		MediaProvider.path = null;
		pickImage(thread, R.id.jconnect_droid_viewfeedback_main_image_button);
		assertEquals(thread.getString(R.string.jconnect_droid_invalid_image), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		pickImage(Robolectric.buildActivity(FeedbackSendActivity.class).setup().get(), R.id.jconnect_droid_feedbacksend_btnImage1);
		assertEquals(thread.getString(R.string.jconnect_droid_invalid_image), ShadowToast.getTextOfLatestToast());
		MediaProvider.path = picked;
		// Four pictures fill every slot, so the fifth tap below must open no picker and show the
		// upload tips toast instead.
		for (int i = 0; i < 4; i++) {
			pickImage(thread, R.id.jconnect_droid_viewfeedback_main_image_button);
		}
		thread.findViewById(R.id.jconnect_droid_viewfeedback_main_image_button).performClick();
		assertNull(shadowOf(thread).getNextStartedActivityForResult());
		assertEquals(thread.getString(R.string.jconnect_droid_upload_image_tips), ShadowToast.getTextOfLatestToast());

		// Tapping the fourth thumbnail asks for confirmation; the positive button removes it,
		// freeing a slot so the next tap opens the picker again.
		thread.findViewById(R.id.jconnect_droid_viewfeedback_main_imageView4).performClick();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		thread.findViewById(R.id.jconnect_droid_viewfeedback_main_image_button).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(thread).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void noNetworkOrAConfigErrorClosesTheInbox() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the inbox finishes during create and shows the no-network toast;
		// the saved network info is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(Robolectric.buildActivity(FeedbackMainActivity.class).create().get().isFinishing());
		assertEquals(ctx.getString(R.string.jconnect_droid_no_network_tips), ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(online);

		// Reflection replaces the config singleton with one whose customer_service section has a
		// server url but no project key, which the inbox must refuse.
		Field instance = GspConfigManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		java.lang.reflect.Constructor<GspConfigManager> make = GspConfigManager.class.getDeclaredConstructor(JSONObject.class);
		make.setAccessible(true);
		instance.set(null, make.newInstance(new JSONObject("{\"customer_service\":{\"server_url\":\"http://127.0.0.1:2990\"}}")));
		try {
			assertTrue(Robolectric.buildActivity(FeedbackMainActivity.class).create().get().isFinishing());
			assertEquals("設定缺少 project_key", ShadowToast.getTextOfLatestToast());
		} finally {
			// Clearing the field in finally keeps the broken config out of later activities; the
			// last assertion checks the inbox then stays open.
			instance.set(null, null);
		}
		assertFalse(Robolectric.buildActivity(FeedbackMainActivity.class).setup().get().isFinishing());
	}
}
