/*
 * Stand-in for Adobe AIR's native-extension API (com.adobe.fre), not the real runtime. The host
 * (here an example or a test doing AIR's part) gives the context its activity and reads back the
 * status events that the extension dispatched, as "code:level".
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class FREContext {
    private Activity activity;
    private final List<String> dispatched = new CopyOnWriteArrayList<String>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        dispatched.add(code + ":" + level);
    }

    public List<String> getDispatchedEvents() {
        return dispatched;
    }
}
