/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.service;

import android.content.Context;

/** Hands out the feedback service for the life of one screen. */
public class RemoteFeedbackServiceBinder {
    private final Context context;
    private RemoteFeedbackService service;

    public RemoteFeedbackServiceBinder(Context context) {
        this.context = context;
    }

    public void init() {
        service = new RemoteFeedbackService(context);
    }

    public RemoteFeedbackService getService() {
        return service;
    }

    public void destroy() {
        service.destroy();
    }
}
