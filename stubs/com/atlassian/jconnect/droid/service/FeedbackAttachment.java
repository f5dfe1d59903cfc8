/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.service;

import java.io.File;

/** A file sent with a feedback or reply; a temporary one is deleted once sent. */
public class FeedbackAttachment {
    private final String name;
    private final String path;
    private final boolean temporary;

    private FeedbackAttachment(String name, String path, boolean temporary) {
        this.name = name;
        this.path = path;
        this.temporary = temporary;
    }

    public static FeedbackAttachment temporary(String name, String path) {
        return new FeedbackAttachment(name, path, true);
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return new File(path);
    }

    public boolean isTemporary() {
        return temporary;
    }
}
