/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid;

import android.content.Intent;

import com.atlassian.jconnect.droid.jira.Issue;

public final class Api {
    public static final String ISSUE_EXTRA = "com.atlassian.jconnect.droid.issue";

    private Api() {
    }

    public static Issue getIssue(Intent intent) {
        return intent.getParcelableExtra(ISSUE_EXTRA);
    }
}
