/*
 * Lifecycle listener that acts only when an activity is created; each other callback is empty, so
 * the autoPv flag fixed at construction goes with every activity for the listener's life.
 */
package com.cyvirio.android.acetm.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Hands each created activity to InternalAceTM.onCreate, which sends its page view when autoPv is
 * on (the ignore list applies there).
 */
class AceActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once in the constructor and passed unchanged for each created activity.
     */
    private final boolean mAutoPv;

    AceActivityLifecycleCallbacks(boolean autoPv) {
        mAutoPv = autoPv;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is not passed on, so an activity re-created from saved state is
        // handed over the same way as a new one.
        InternalAceTM.getInstance().onCreate(activity, mAutoPv);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
