/*
 * Registered as an Application lifecycle callback, this reacts only to activity creation. It
 * fetches the current LogDispatcher from AceSdk, skips activities excluded by
 * SdkConfig.isExcludedContext, and otherwise starts tracking with the gather flag fixed at
 * construction.
 */
package com.cyvirio.android.acetm.common.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;

/**
 * base Activity lifecycle tracker for AceTM.
 */

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();
    private boolean gatherEnabled;

    public ActivityLifecycleTracker(boolean gatherEnabled) {
        this.gatherEnabled = gatherEnabled;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The dispatcher is looked up on each creation, so a null dispatcher makes this a no-op
        // rather than an error.
        LogDispatcher logDispatcher = AceSdk.getSessionTracker();

        if (logDispatcher != null) {
            // An excluded activity returns here, so start is not called for it.
            if (SdkConfig.isExcludedContext(activity)) {
                LocalLogger.debug(TAG, "included ignoreCase: " + activity.getClass().getSimpleName());
                return;
            }
            logDispatcher.start(activity, gatherEnabled);
        }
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
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
