/*
 * Small working replacement of a JIRA Mobile Connect class (not the real library), written from
 * the feedback screens that call it.
 */
package com.atlassian.jconnect.droid.service;

import java.lang.ref.WeakReference;

/** Hands a service result to its owner, unless the owner is gone. */
public abstract class AbstractWrappingServiceCallback<O, R> {
    private final WeakReference<O> owner;

    protected AbstractWrappingServiceCallback(O owner) {
        this.owner = new WeakReference<O>(owner);
    }

    protected abstract void onSuccess(O owner, R result);

    protected abstract void onFailure(O owner, R result);

    void deliver(boolean success, R result) {
        O current = owner.get();
        if (current != null) {
            if (success) {
                onSuccess(current, result);
            } else {
                onFailure(current, result);
            }
        }
    }
}
