/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.persistence;

import android.content.Context;

import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.jira.IssuesWithComments;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

/** Keeps the last list of issues in a file, for the next start. */
public class IssuePersister {
    private final File file;

    public IssuePersister(Context context) {
        file = new File(context.getFilesDir(), "jconnect_issues.json");
    }

    public IssuesWithComments getIssues() {
        if (!file.exists()) {
            return IssuesWithComments.DUMMY;
        }
        try {
            JSONArray array = new JSONArray(FileUtils.readFileToString(file, StandardCharsets.UTF_8));
            List<Issue> issues = new ArrayList<Issue>();
            for (int i = 0; i < array.length(); i++) {
                issues.add(Issue.fromJson(array.getJSONObject(i)));
            }
            return new IssuesWithComments(issues);
        } catch (IOException | JSONException e) {
            return IssuesWithComments.DUMMY;
        }
    }

    public void setIssues(IssuesWithComments issues) throws IOException, JSONException {
        JSONArray array = new JSONArray();
        for (Issue issue : issues.issues()) {
            array.put(issue.toJson());
        }
        FileUtils.writeStringToFile(file, array.toString(), StandardCharsets.UTF_8);
    }
}
