/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.atlassian.jconnect.droid.config.BaseConfigX;
import com.atlassian.jconnect.droid.config.JmcInit;
import com.atlassian.jconnect.droid.jira.Comment;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;
import com.atlassian.jconnect.droid.persistence.IssuePersister;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches this device's issues from the JIRA server and sends new feedback and replies, each on a
 * background thread; the callback runs on the main thread.
 */
public class RemoteFeedbackService {
    private final Context context;
    private final BaseConfigX config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    RemoteFeedbackService(Context context) {
        this.context = context;
        this.config = new BaseConfigX(context);
    }

    public void retrieveFeedbackItems(final AbstractWrappingServiceCallback<?, IssuesWithComments> callback) {
        run(callback, new Call<IssuesWithComments>() {
            public IssuesWithComments call() throws Exception {
                JSONArray array = new JSONObject(request("GET", "issue/updates", null)).getJSONArray("issues");
                List<Issue> issues = new ArrayList<Issue>();
                for (int i = 0; i < array.length(); i++) {
                    issues.add(Issue.fromJson(array.getJSONObject(i)));
                }
                IssuesWithComments result = new IssuesWithComments(issues);
                new IssuePersister(context).setIssues(result);
                return result;
            }
        });
    }

    public void createFeedback(final String type, final String text, final Iterable<FeedbackAttachment> attachments,
            AbstractWrappingServiceCallback<?, Issue> callback) {
        run(callback, new Call<Issue>() {
            public Issue call() throws Exception {
                JSONObject body = new JSONObject().put("type", type).put("text", text).put("attachments", encode(attachments));
                Issue issue = Issue.fromJson(new JSONObject(request("POST", "issue/create", body)));
                deleteTemporary(attachments);
                return issue;
            }
        });
    }

    public void reply(final Issue issue, final String text, final Iterable<FeedbackAttachment> attachments,
            AbstractWrappingServiceCallback<?, Comment> callback) {
        run(callback, new Call<Comment>() {
            public Comment call() throws Exception {
                JSONObject body = new JSONObject().put("text", text).put("attachments", encode(attachments));
                Comment comment = Comment.fromJson(new JSONObject(request("POST", "issue/comment/" + issue.getKey(), body)));
                deleteTemporary(attachments);
                return comment;
            }
        });
    }

    void destroy() {
        executor.shutdown();
    }

    private interface Call<R> {
        R call() throws Exception;
    }

    private <R> void run(final AbstractWrappingServiceCallback<?, R> callback, final Call<R> call) {
        executor.execute(new Runnable() {
            public void run() {
                R result = null;
                boolean success;
                try {
                    result = call.call();
                    success = true;
                } catch (Exception e) {
                    success = false;
                }
                final R delivered = result;
                final boolean ok = success;
                handler.post(new Runnable() {
                    public void run() {
                        callback.deliver(ok, delivered);
                    }
                });
            }
        });
    }

    private static JSONArray encode(Iterable<FeedbackAttachment> attachments) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (FeedbackAttachment attachment : attachments) {
            array.put(new JSONObject().put("name", attachment.getName()).put("data",
                    Base64.encodeToString(FileUtils.readFileToByteArray(attachment.getFile()), Base64.NO_WRAP)));
        }
        return array;
    }

    /** Temporary copies go only once the server has accepted the send; a failed one keeps them for the next. */
    private static void deleteTemporary(Iterable<FeedbackAttachment> attachments) {
        for (FeedbackAttachment attachment : attachments) {
            if (attachment.isTemporary()) {
                FileUtils.deleteQuietly(attachment.getFile());
            }
        }
    }

    private String request(String method, String path, JSONObject body) throws IOException {
        URL url = new URL(config.getServerUrl() + "/rest/jconnect/1.0/" + path + "?project="
                + URLEncoder.encode(config.getProjectKey(), "UTF-8") + "&apikey=" + URLEncoder.encode(config.getApiKey(), "UTF-8")
                + "&uuid=" + URLEncoder.encode(JmcInit.uuid(context), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        if (connection.getResponseCode() >= 400) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
