/*
 * Contract for session tracking. ActivityLifecycleTracker calls start for tracked activities,
 * events are logged by numeric code, and BaseTask asks getLogTypeName for task names.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface LogDispatcher {

    void start(@NonNull Context context, boolean gatherEnabled);

    void stop(@Nullable Context context);


    void logWithContext(int event, @Nullable Context context, @Nullable JSONObject jsonObject);

    void log(int event, @Nullable String message);


    String getLogTypeName(int event);
}
