package com.cyvirio.android.acetm.common.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle tracker of the com.cyvirio.ace SDK: each created Activity goes to
 * CommonApi.sendEvent, which checks its intent for a deeplink or push and, with gather on, sends
 * an automatic page view.
 */
public final class AceOneActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final boolean gather;

    public AceOneActivityLifecycleTracker(boolean gather) {
        this.gather = gather;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Nothing is tracked before the SDK has been set up.
        CommonApi api = AppContextHolder.getSdkSettings();
        if (api != null) {
            api.sendEvent(activity, gather);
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
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
