/*
 * Static entry point that owns the single SDK configuration object. The first initialize call
 * picks an implementation by platform, registers activity-lifecycle tracking and starts the
 * configuration. When that completes, it schedules a policy request and reports "done" to the
 * caller. Later calls change nothing and report "failed". Every accessor delegates to that
 * configuration and returns null, false or "" while it is absent, so callers must allow for
 * uninitialized state.
 */
package com.cyvirio.android.acetm.common.config;

import android.content.Context;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceConfiguration;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.ActivityLifecycleTracker;
import com.cyvirio.android.acetm.common.internal.AceSdkConfig;
import com.cyvirio.android.acetm.common.internal.AppSessionStore;
import com.cyvirio.android.acetm.common.internal.ConfigImpl;
import com.cyvirio.android.acetm.common.internal.LogDispatcher;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.PolicyRequestScheduler;
import com.cyvirio.android.acetm.common.internal.RequestSource;
import com.cyvirio.android.acetm.common.internal.SdkControlBase;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceSdk {

    public static final String UTF_8_NAME = "UTF-8";
    private static final String TAG = "nkl";
    /**
     * Null until the first initialize call; a non-null value is what marks the SDK as initialized.
     */
    private static SdkConfig core;
    private static int platform;


    /** INIT Function */
    @MainThread
    public synchronized static void initialize(@NonNull final AceConfiguration configuration, @Nullable final ICallbackOfACE doneWorkCallback) {

        // The method is static synchronized, so concurrent calls take turns on the class lock.
        // Only the call that finds core null does the setup; it first sets the log level to ERROR
        // when debug is off and INFO when it is on.
        if (AceSdk.core == null) {
            // this block will be called only the first time.

            if (!configuration.getDebug())
                LocalLogger.setLevel(Log.ERROR);
            else
                LocalLogger.setLevel(Log.INFO);
            // Registered only on the first call, so lifecycle tracking is not duplicated by
            // repeated initialize calls.
            configuration.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(configuration.getGather()));

            LocalLogger.info(TAG, "Example SDK version: 02.01.11");
            LocalLogger.info(TAG, "AceConfiguration information: " + configuration.toString());
            AceSdk.setPlatform(configuration.getPlatform());

            // Platform 0 selects AceSdkConfig, and any other value selects ConfigImpl.
            if (AceSdk.getPlatform() == 0) {
                AceSdk.core = new AceSdkConfig();
            } else {
                AceSdk.core = new ConfigImpl();
            }

            // core is assigned before its initialize call, so a second initialize that arrives
            // before completion already takes the "Already set" branch.
            AceSdk.core.initialize(configuration, new TaskCallback() {
                @Override
                public void onComplete() {
                    // The policy request is scheduled only after the configuration reports
                    // completion, with a delay argument of 0L.
                    PolicyRequestScheduler.schedulePolicyRequest(configuration.getApplication(), 0L);

                    if (doneWorkCallback != null) {
                        LocalLogger.debug(AceSdk.TAG, "Start doneWorkCallback: " + AceSdk.class.getSimpleName());
                        try {
                            JSONObject object = new JSONObject();
                            // Here taskHash is the current nanoTime, not a task's start time.
                            object.put("taskHash", String.valueOf(System.nanoTime()));
                            object.put(ACEPublicStaticConfig.ACEConstantCallbackKey_Result, "done");

                            doneWorkCallback.completed(object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else {
            // The message uses getConfiguredName, which returns the configuration's session id.
            LocalLogger.info(AceSdk.TAG, "Already set to '" + getConfiguredName() + "'.");

            if (doneWorkCallback != null) {
                LocalLogger.debug(AceSdk.TAG, "Start doneWorkCallback: " + AceSdk.class.getSimpleName());
                try {
                    JSONObject object = new JSONObject();
                    object.put("taskHash", String.valueOf(System.nanoTime()));
                    // The failure payload repeats the "Already set" message under the cause key,
                    // next to result "failed".
                    object.put(ACEPublicStaticConfig.ACEConstantCallbackKey_Result, "failed");
                    object.put(ACEPublicStaticConfig.ACEConstantCallbackKey_Failed_Cause, "Already set to '" + getConfiguredName() + "'.");

                    doneWorkCallback.failed(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null before initialization; AceEventTask depends on this to decide whether a failure
     * record can be saved.
     */
    @Nullable
    public static Context getContext() {
        if (AceSdk.core != null) {
            return AceSdk.core.getContext();
        } else {
            return null;
        }
    }

    /**
     * Returns the configuration's gather flag, or false before initialization.
     */
    public static boolean isDebug() {
        if (AceSdk.core != null) {
            return AceSdk.core.isGatherEnabled();
        } else {
            return false;
        }
    }

    /**
     * Returns the configuration's app id, or null before initialization.
     */
    @Nullable
    public static String getSdkName() {
        if (AceSdk.core != null) {
            return AceSdk.core.getAppId();
        } else {
            return null;
        }
    }

    /**
     * Returns the configuration's set of excluded activities, or null before initialization.
     */
    @Nullable
    public static HashSet<String> getTagSet() {
        if (AceSdk.core != null) {
            return AceSdk.core.getExcludedActivities();
        } else {
            return null;
        }
    }

    private static int getPlatform() {
        return platform;
    }

    private static void setPlatform(final int platform) {
        AceSdk.platform = platform;
    }

    /**
     * Unlike the other accessors, this returns an empty string rather than null before
     * initialization, so it is always safe to concatenate.
     */
    @NonNull
    public static String getConfiguredName() {
        if (AceSdk.core != null) {
            return AceSdk.core.getSessionId();
        } else {
            return "";
        }

    }

    /**
     * Returns the configuration's log-enabled flag, or false before initialization.
     */
    public static boolean isEnabled() {
        if (AceSdk.core != null) {
            return AceSdk.core.isLogEnabled();
        } else {
            return false;
        }
    }

    /**
     * Returns the configuration's log dispatcher, or null before initialization.
     */
    @Nullable
    public static LogDispatcher getSessionTracker() {
        if (AceSdk.core != null) {
            return AceSdk.core.getLogDispatcher();
        } else {
            return null;
        }
    }

    /**
     * Returns the configuration's db helper, or null before initialization.
     */
    @Nullable
    public static SdkControlBase getNetworkClient() {
        if (AceSdk.core != null) {
            return AceSdk.core.getDbHelper();
        } else {
            return null;
        }
    }

    /**
     * Returns the configuration's session store, or null before initialization.
     */
    @Nullable
    public static AppSessionStore getStorage() {
        if (AceSdk.core != null) {
            return AceSdk.core.getSessionStore();
        } else {
            return null;
        }
    }

    /**
     * Returns the configuration's preference store, or null before initialization.
     */
    @Nullable
    public static RequestSource getEventLogger() {
        if (AceSdk.core != null) {
            return AceSdk.core.getPrefStore();
        } else {
            return null;
        }
    }
}
