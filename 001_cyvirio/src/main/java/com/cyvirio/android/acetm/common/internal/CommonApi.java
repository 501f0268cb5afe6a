/*
 * Contract for an SDK implementation: policy setup, per-request status updates, running a task by
 * id with an optional JSON payload, naming a task type and sending an event.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import org.json.JSONObject;

/**
 * PolicyScheduler obtains this through AppContextHolder.getSdkSettings(), and each scheduled policy
 * run calls initialize on it.
 */
public interface CommonApi {

    void initialize(@Nullable Context context, @Nullable ICallbackOfACE crossPlatformCallback);

    void setStatus(int requestType, @Nullable String url);

    void executeTask(int inTaskId,
                     @Nullable Context context,
                     @Nullable JSONObject jsonObject);

    String getTaskName(int requestType);

    void sendEvent(@NonNull Context context, boolean useDeeplinkAlone);
}
