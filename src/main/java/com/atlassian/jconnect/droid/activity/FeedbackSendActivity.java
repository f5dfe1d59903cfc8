/*
 * Screen for writing one new feedback of the question type passed in the intent: a required text
 * plus up to four images chosen from the gallery. Each picked image path is kept in order and
 * shown in the next free image slot. On send, the inputs are disabled and the text and images go
 * to the feedback service reached through RemoteFeedbackServiceBinder. SendCallback then either
 * finishes the screen with RESULT_OK or turns the inputs back on.
 */
package com.atlassian.jconnect.droid.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.jconnect.droid.config.JmcInit;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.service.AbstractWrappingServiceCallback;
import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinder;
import com.atlassian.jconnect.droid.util.ImageUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.misarel.gsp.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * New feedback of the question type chosen in the inbox (extra "jira_question_type"): a text and
 * up to four images. The result is RESULT_OK once the feedback is sent.
 */
public class FeedbackSendActivity extends Activity {
    /**
     * Request code of the gallery pick; onActivityResult handles only results with this code.
     */
    private static final int ATTACHMENT_IMAGE = 1;
    private static final int MAX_IMAGE_COUNT = 4;
    /**
     * Image slots in display order; index i shows the i-th selected image, so the array length
     * must match MAX_IMAGE_COUNT.
     */
    private static final int[] IMAGE_VIEWS = { R.id.jconnect_droid_feedbacksend_imageView1,
            R.id.jconnect_droid_feedbacksend_imageView2, R.id.jconnect_droid_feedbacksend_imageView3,
            R.id.jconnect_droid_feedbacksend_imageView4 };

    private RemoteFeedbackServiceBinder serviceBinder;
    /**
     * Paths of the images picked so far, in pick order; the size is also the index of the next
     * free slot in IMAGE_VIEWS.
     */
    private final List<String> selectedImages = new ArrayList<String>();
    private String questionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JmcInit.start(this);
        setContentView(R.layout.jconnect_droid_feedback_send);
        questionType = getIntent().getStringExtra("jira_question_type");
        ((TextView) findViewById(R.id.jconnect_droid_feedbacksend_type)).setText(questionType);
        // Bound here and released in onDestroy; the send button reaches the feedback service
        // through it.
        serviceBinder = new RemoteFeedbackServiceBinder(this);
        serviceBinder.init();

        findViewById(R.id.jconnect_droid_feedbacksend_return1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.jconnect_droid_feedbacksend_btnImage1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picker starts only while fewer than four images are held, which keeps the
                // slot index in onActivityResult within range.
                if (selectedImages.size() < MAX_IMAGE_COUNT) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ATTACHMENT_IMAGE);
                } else {
                    Toast.makeText(FeedbackSendActivity.this, R.string.jconnect_droid_upload_image_tips, Toast.LENGTH_LONG).show();
                }
            }
        });
        findViewById(R.id.jconnect_droid_feedbacksend_send1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = ((EditText) findViewById(R.id.jconnect_droid_feedbacksend_feedback1)).getText().toString();
                // An empty text is refused with a tip, and nothing is sent.
                if (Strings.isNullOrEmpty(text)) {
                    Toast.makeText(FeedbackSendActivity.this, R.string.jconnect_droid_send_feed_tips, Toast.LENGTH_LONG).show();
                    return;
                }
                // Disables send, text and image picking until the service answers, so a second tap
                // cannot send the feedback twice.
                setSending(true);
                ImmutableList.Builder<FeedbackAttachment> attachments = ImmutableList.builder();
                for (int i = 0; i < selectedImages.size(); i++) {
                    // Names are numbered from zero in pick order: with two images, they are
                    // "screenshot0" and "screenshot1".
                    attachments.add(FeedbackAttachment.temporary("screenshot" + i, selectedImages.get(i)));
                }
                // The answer arrives later in SendCallback, which receives this activity as its
                // owner.
                serviceBinder.getService().createFeedback(questionType, text, attachments.build(), new SendCallback(FeedbackSendActivity.this));
            }
        });
    }

    @Override
    protected void onDestroy() {
        serviceBinder.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // Only a completed gallery pick is handled; a cancelled pick or another request code
        // changes nothing.
        if (requestCode == ATTACHMENT_IMAGE && resultCode == RESULT_OK) {
            String[] column = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(returnedIntent.getData(), column, null, null, null);
            int columnIndex = cursor.getColumnIndex(column[0]);
            // A null path goes in when the cursor has no row or no DATA column; a null result
            // becomes the invalid-image toast.
            String imagePath = ImageUtil.getCompressPathName(cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null);
            cursor.close();
            if (imagePath == null) {
                Toast.makeText(this, R.string.jconnect_droid_invalid_image, Toast.LENGTH_LONG).show();
            } else {
                ((ImageView) findViewById(IMAGE_VIEWS[selectedImages.size()])).setImageURI(Uri.parse(imagePath));
                selectedImages.add(imagePath);
            }
        }
    }

    /**
     * True disables the three inputs; false re-enables them, which only the failure path does.
     */
    private void setSending(boolean sending) {
        findViewById(R.id.jconnect_droid_feedbacksend_send1).setEnabled(!sending);
        findViewById(R.id.jconnect_droid_feedbacksend_feedback1).setEnabled(!sending);
        findViewById(R.id.jconnect_droid_feedbacksend_btnImage1).setEnabled(!sending);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the owner arrives as a parameter
     * in each callback.
     */
    private static class SendCallback extends AbstractWrappingServiceCallback<FeedbackSendActivity, Issue> {
        SendCallback(FeedbackSendActivity owner) {
            super(owner);
        }

        @Override
        protected void onSuccess(FeedbackSendActivity owner, Issue result) {
            Toast.makeText(owner, R.string.jconnect_droid_feedback_sent, Toast.LENGTH_LONG).show();
            // RESULT_OK tells the inbox that started this screen that a feedback was sent.
            owner.setResult(RESULT_OK);
            owner.finish();
        }

        @Override
        protected void onFailure(FeedbackSendActivity owner, Issue result) {
            Toast.makeText(owner, R.string.jconnect_droid_feedback_sending_failed, Toast.LENGTH_LONG).show();
            // Re-enables the inputs, so the user can edit the feedback and send it again.
            owner.setSending(false);
        }
    }
}
