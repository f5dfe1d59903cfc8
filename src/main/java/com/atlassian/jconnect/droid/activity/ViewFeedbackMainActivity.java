/*
 * Shows one feedback issue's comment thread and lets the user reply with text and up to four
 * images picked from the gallery. onCreate reads the Issue from the launching intent or saved
 * state, fills a list adapter with its comments, binds the remote feedback service and wires up
 * the buttons. Each picked image is resolved to a file path, run through
 * ImageUtil.getCompressPathName and kept in selectedImages, which drives the four thumbnail views
 * through freshImageButtons. Sending passes the reply and the attachments to the service.
 * ReplyCallback then appends the returned comment, clears the input and re-enables it through
 * setSending.
 */
package com.atlassian.jconnect.droid.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.atlassian.jconnect.droid.Api;
import com.atlassian.jconnect.droid.config.JmcInit;
import com.atlassian.jconnect.droid.jira.Comment;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.service.AbstractWrappingServiceCallback;
import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinder;
import com.atlassian.jconnect.droid.ui.UiUtil;
import com.atlassian.jconnect.droid.ui.ViewAdapterUtils;
import com.atlassian.jconnect.droid.util.ImageUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.misarel.gsp.android.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class ViewFeedbackMainActivity extends ListActivity
{
    /**
     * Request code for the gallery pick, matched in onActivityResult so that other results are
     * ignored.
     */
    private static final int ATTACHMENT_IMAGE = 1;

    private Issue issue;
    private RemoteFeedbackServiceBinder serviceBinder;
    /**
     * Paths of the prepared images, in order. Index i is shown in thumbnail i and sent as
     * "screenshot"+i. The files are deleted in onDestroy and when the user removes one through the
     * delete dialog.
     */
    private volatile List<String> selectedImages = new ArrayList<String>();
    /**
     * Checked before the picker is launched. It equals the number of thumbnail ids that
     * freshImageButtons walks, so it must change along with the layout.
     */
    private final int MAX_IMAGE_COUNT = 4;
    /**
     * True from sendReply until the callback returns. The thumbnail listeners check it so the
     * image list cannot change while a reply is in flight.
     */
    private boolean is_sending = false;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        JmcInit.start(ViewFeedbackMainActivity.this);
        setContentView(R.layout.jconnect_droid_view_feedback_main);
        // initIssue must run before setListAdapter because the adapter's constructor reads
        // issue.getComments(). The binder must be ready before any reply can be sent.
        initIssue(savedInstanceState);
        setListAdapter(new CommentsViewAdapter());
        initServiceBinder();
        initSendButton();
        freshImageButtons();

    }

    @Override
    protected void onDestroy() {
        // Releases the service binding and then deletes any temporary image files still listed.
        // deleteQuietly does not throw for files that are already gone.
        serviceBinder.destroy();
        for (int i = 0; i < selectedImages.size(); i++)
        {
            String fileName = selectedImages.get(i);
            FileUtils.deleteQuietly(new File(fileName));
        }

        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.jconnect_feedback_attach, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.jconnect_droid_attach_image)
        {
            // Uses the same cap check as the image button, so the menu and the button behave the
            // same.
            if (selectedImages.size() < MAX_IMAGE_COUNT)
                startAttachment(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,ATTACHMENT_IMAGE);
            else
                Toast.makeText(this, R.string.jconnect_droid_upload_image_tips, Toast.LENGTH_LONG).show();
        }
        return super.onOptionsItemSelected(item);
    }
    private void initIssue(Bundle bundle)
    {
        // The intent extra takes precedence over the saved bundle. The launching intent is
        // expected to carry extras at all, since getExtras() is dereferenced directly.
        if (getIntent().getExtras().containsKey("com.atlassian.jconnect.droid.issue")) {
            issue = Api.getIssue(getIntent());
        } else if (bundle != null && bundle.containsKey("com.atlassian.jconnect.droid.issue")) {
            issue = bundle.getParcelable("com.atlassian.jconnect.droid.issue");
        }

        // Fails fast, because the adapter and sendReply both need an issue.
        if (issue == null) {
            throw new IllegalStateException("Issue to display must be passed to this activity");
        }

    }

    private void initServiceBinder()
    {
        // The service obtained from this binder is used later by sendReply.
        serviceBinder = new RemoteFeedbackServiceBinder(this);
        serviceBinder.init();
    }
    private void initSendButton()
    {
        Button sendFeedback = findReplyButton();
        sendFeedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String reply = findReplyTextView().getText().toString();
                // An empty reply is ignored without feedback. Replies of 1 to 4 characters only
                // show a tip: "ok" is rejected, while "hello", with 5 characters, is sent.
                if (!Strings.isNullOrEmpty(reply)) {
                    if (reply.length() < 5) {
                        Toast.makeText(ViewFeedbackMainActivity.this, R.string.jconnect_droid_content_tips1, Toast.LENGTH_LONG).show();
                    }
                    else
                        sendReply(reply);
                }
            }
        });
        Button returnButton = (Button) findViewById(R.id.jconnect_droid_viewfeedback_main_return1);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ViewFeedbackMainActivity.this.finish();
            }
        });
        ImageButton imageButton = (ImageButton) findViewById(R.id.jconnect_droid_viewfeedback_main_image_button);
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (selectedImages.size() < MAX_IMAGE_COUNT)
                    startAttachment(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,ATTACHMENT_IMAGE);
                else
                    Toast.makeText(ViewFeedbackMainActivity.this, R.string.jconnect_droid_upload_image_tips, Toast.LENGTH_LONG).show();
            }
        });
        ImageView imageView1 = (ImageView) findViewById(R.id.jconnect_droid_viewfeedback_main_imageView1);
        imageView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each thumbnail opens the delete dialog only when its slot holds an image and no
                // send is running. For example, with two images, tapping the third or fourth view
                // does nothing.
                if ((!is_sending)&&(selectedImages.size()>0)) showAlertDialog(0);
            }
        });
        ImageView imageView2 = (ImageView) findViewById(R.id.jconnect_droid_viewfeedback_main_imageView2);
        imageView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((!is_sending)&&(selectedImages.size()>1)) showAlertDialog(1);
            }
        });
        ImageView imageView3 = (ImageView) findViewById(R.id.jconnect_droid_viewfeedback_main_imageView3);
        imageView3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((!is_sending)&&(selectedImages.size()>2)) showAlertDialog(2);
            }
        });
        ImageView imageView4 = (ImageView) findViewById(R.id.jconnect_droid_viewfeedback_main_imageView4);
        imageView4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ((!is_sending)&&(selectedImages.size()>3)) showAlertDialog(3);
            }
        });

    }
    private void showAlertDialog(final int location){
        String title = getResources().getString(R.string.jconnect_droid_del_dialog_title);
        String text = getResources().getString(R.string.jconnect_droid_del_dialog_text);
        String btnOK=getResources().getString(R.string.jconnect_droid_del_dialog_ok);
        String btnCancel=getResources().getString(R.string.jconnect_droid_cancel_recording);
        AlertDialog dialog = new AlertDialog.Builder(ViewFeedbackMainActivity.this)
                .setIcon(R.drawable.ic_launcher)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Removing by index shifts later images down, and freshImageButtons
                        // redraws every slot. For example, removing index 0 from [a, b] leaves
                        // [b], which is then shown in the first view.
                        String fileName = selectedImages.remove(location);
                        FileUtils.deleteQuietly(new File(fileName));
                        freshImageButtons();
                    }

                })
                .setNegativeButton(btnCancel, new DialogInterface.OnClickListener() {
                    // Cancel only dismisses the dialog and leaves the selection unchanged.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create();
        dialog.show();
    }
    private void startAttachment(Uri attachmentUri, int requestCode)
    {
        // Opens a picker over external images. The result arrives in onActivityResult with this
        // request code.
        Intent pick = new Intent(Intent.ACTION_PICK,attachmentUri);
        startActivityForResult(pick, requestCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        String imagePath;

        switch (requestCode) {
            case ATTACHMENT_IMAGE:
                // A cancelled pick leaves selectedImages unchanged.
                if (resultCode == RESULT_OK) {

                    Uri selectedImage = returnedIntent.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // Turns the returned content URI into a file path through the media DATA
                    // column, then replaces it with the path from ImageUtil.getCompressPathName. A
                    // null result from either step ends in the invalid-image toast.
                    imagePath = getFilePath(selectedImage, filePathColumn);
                    Log.d("onActivityResult", "imagePath=" + imagePath);
                    imagePath = ImageUtil.getCompressPathName(imagePath);
                    Log.d("onActivityResult", "tempPath=" + imagePath);
                    if (imagePath == null)
                        Toast.makeText(ViewFeedbackMainActivity.this, R.string.jconnect_droid_invalid_image, Toast.LENGTH_LONG).show();
                    else
                    {
                        selectedImages.add(imagePath);
                        freshImageButtons();
                    }
                }
                break;
        default:
            break;

        }

    }
    private void freshImageButtons()
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.jconnect_droid_viewfeedback_main_linearLayout3);
        // With no images, the whole thumbnail row is hidden instead of showing four empty frames.
        if (selectedImages.size() == 0)
        {
            layout.setVisibility(View.GONE);
        }
        else
        {
            layout.setVisibility(View.VISIBLE);
            int [] buttonResId = {R.id.jconnect_droid_viewfeedback_main_imageView1,R.id.jconnect_droid_viewfeedback_main_imageView2,R.id.jconnect_droid_viewfeedback_main_imageView3,R.id.jconnect_droid_viewfeedback_main_imageView4};

            // Fills slots in list order and gives the remaining slots a placeholder frame. For
            // example, with 3 images, views 1 to 3 show them and view 4 shows the frame.
            for (int i = 0; i < MAX_IMAGE_COUNT ; i++) {
                ImageView imageView = (ImageView) findViewById(buttonResId[i]);
                if (i < selectedImages.size())
                {
                    // The stored value is a plain file path, which setImageURI accepts once it is
                    // parsed into a Uri.
                    Uri uri = Uri.parse(selectedImages.get(i));
                    imageView.setImageURI(uri);
                }
                else
                    imageView.setImageResource(android.R.drawable.alert_light_frame);
            }
        }

    }

    private String getFilePath(Uri selectedImage,String[] filePathColumn)
    {
        // Reads the file path column from the first row of the media query for the picked image;
        // null when there is no row or no such column.
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String imagePath = null;

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if (cursor.moveToFirst() && columnIndex >= 0)
            imagePath = cursor.getString(columnIndex);
        cursor.close();
        return imagePath;
    }
    private void sendReply(String reply)
    {
        // Disables input before calling the service so that a second tap cannot send the same
        // reply twice.
        setSending(true);
        serviceBinder.getService().reply(issue, reply, getAttachments(),new ReplyCallback(this));
    }


    private Iterable<FeedbackAttachment> getAttachments()
    {
        ImmutableList.Builder<FeedbackAttachment> attachments = ImmutableList.builder();

        // Entries with a null path are skipped. Each remaining entry becomes a temporary
        // attachment named by its key.
        for (Map.Entry<String, String> attachedFile : temporaryAttachments().entrySet()) {
            if (attachedFile.getValue() != null) {
                attachments.add(FeedbackAttachment.temporary(attachedFile.getKey(), attachedFile.getValue()));
            }
        }

        return attachments.build();
    }

    private Map<String,String> temporaryAttachments()
    {
        // A HashMap, so the attachment iteration order need not follow the list order. Keys run
        // from "screenshot0" up to "screenshot3".
        Map<String,String> tempAttachments = Maps.newHashMap();

        for (int i=0;i<selectedImages.size();i++)
        {
            String selectedImage = selectedImages.get(i);
            tempAttachments.put("screenshot" + i, selectedImage);
        }

        return tempAttachments;
    }




    /**
     * Keeps is_sending, the enabled state of the reply controls and the title-bar progress
     * indicator in step. Both callback paths call it with false.
     */
    private void setSending(boolean sending) {
        is_sending = sending;
        findReplyTextView().setEnabled(!sending);
        findReplyButton().setEnabled(!sending);
        findImageButton().setEnabled(!sending);
        setProgressBarIndeterminateVisibility(sending);
    }

    private Button findReplyButton() {
        return UiUtil.findView(this, R.id.jconnect_droid_viewfeedback_main_reply_button, Button.class);
    }

    private EditText findReplyTextView() {
        return UiUtil.findView(this, R.id.jconnect_droid_viewfeedback_main_reply_text, EditText.class);
    }
    private ImageButton findImageButton() {
        return UiUtil.findView(this, R.id.jconnect_droid_viewfeedback_main_image_button, ImageButton.class);
    }



    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the issue so that initIssue can restore it from the bundle when the intent lacks
        // it.
        if (issue != null)
            outState.putParcelable("com.atlassian.jconnect.droid.issue", issue);
    }

    private CommentsViewAdapter getAdapter()
    {
        return (CommentsViewAdapter) getListAdapter();
    }

    private class CommentsViewAdapter extends ArrayAdapter<Comment>
    {
        public CommentsViewAdapter()
        {
            // Copies the comments into a mutable ArrayList so that ReplyCallback can add() to the
            // adapter. getView inflates its own layout, so the layout and text view id passed here
            // are not used for rows.
            super(ViewFeedbackMainActivity.this, R.layout.jconnect_droid_view_feedback_list_item,0, Lists.newArrayList(issue.getComments()));
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses convertView when getOrInflate allows, so every text view below is set on
            // every call to clear values left over from a recycled row.
            View itemView = ViewAdapterUtils.getOrInflate(getContext(), R.layout.jconnect_droid_view_feedback_main_listitem,convertView, parent);
            Comment current = getItem(position);

            String username = getUsername(current);
            SpannableString contents = new SpannableString(username+": "+current.getText());
            // The bold span covers the label plus ": ". A 2-character label makes the span run
            // from 0 to 4.
            contents.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, username.length()+2, 0);
            // Comments from the local side go into the second text view and all others into the
            // first. The unused view is cleared and given a white background.
            if(isGameUser(current))
            {
                UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_contents1).setBackgroundResource(android.R.color.white);
                UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_contents1).setText("");
                UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_contents2).setText(contents);
            }
            else
            {
                UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_contents1).setText(contents);
                UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_contents2).setText("");
                UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_contents2).setBackgroundResource(android.R.color.white);
            }

            UiUtil.findTextView(itemView, R.id.jconnect_droid_viewfeedback_main_date).setText(formatDate(current));

            return itemView;
        }

        private String getUsername(Comment current)
        {
            return isGameUser(current) ?  getString(R.string.jconnect_droid_me) :  getString(R.string.jconnect_droid_fc);
        }

        private boolean isGameUser(Comment current)
        {
            // A comment counts as the local user's when it comes from a system user or its
            // username is exactly "jiraconnectuser". getUsername must be non-null for non-system
            // comments.
            return (current.isSystemUser() || current.getUsername().equals("jiraconnectuser"));
        }

        private CharSequence formatDate(Comment current) {
            // A new formatter is made on each call, using the device's default locale and time
            // zone. SimpleDateFormat is not thread-safe, so it is not shared.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(current.getDate());
        }



    }

    /**
     * A static nested class, so it holds no implicit reference to the activity. The wrapping base
     * class supplies the owner to each callback.
     */
    private static class ReplyCallback extends AbstractWrappingServiceCallback<ViewFeedbackMainActivity, Comment>
    {
        public ReplyCallback(ViewFeedbackMainActivity owner)
        {
            super(owner);
        }

        @Override
        protected void onSuccess(ViewFeedbackMainActivity owner, Comment result)
        {
            // Adds the server's comment to the list, then clears the reply text and the selected
            // images so the next reply starts empty.
            owner.getAdapter().add(result);
            owner.getAdapter().notifyDataSetChanged();
            owner.findReplyTextView().getText().clear();
            owner.selectedImages.clear();
            owner.freshImageButtons();

            owner.setSending(false);
         }

        @Override
        protected void onFailure(ViewFeedbackMainActivity owner, Comment result)
        {
            // On failure, only input is re-enabled. The typed text and selected images are kept so
            // the user can try again.
            owner.setSending(false);
        }
    }

}
