/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.jira;

import java.util.Collections;
import java.util.List;

public class IssuesWithComments {
    /** Stands for "nothing known yet", as opposed to an empty list from the server. */
    public static final IssuesWithComments DUMMY = new IssuesWithComments(Collections.<Issue>emptyList());

    private final List<Issue> issues;

    public IssuesWithComments(List<Issue> issues) {
        this.issues = issues;
    }

    public List<Issue> issues() {
        return issues;
    }

    public boolean hasIssues() {
        return !issues.isEmpty();
    }

    public static boolean isDummyIssues(IssuesWithComments issues) {
        return issues == DUMMY;
    }
}
