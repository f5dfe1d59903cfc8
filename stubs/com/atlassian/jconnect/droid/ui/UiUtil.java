/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public final class UiUtil {
    private UiUtil() {
    }

    public static <V extends View> V findView(Activity activity, int id, Class<V> type) {
        return type.cast(activity.findViewById(id));
    }

    public static TextView findTextView(View parent, int id) {
        return (TextView) parent.findViewById(id);
    }
}
