/*
 * Routes SDK logging requests to EventTracker. start forwards to a page-view track, and stop
 * forwards to an init send. log and logWithContext each handle one event code and only write a
 * debug line for any other code. Before dispatching, both log methods print the event's readable
 * name when a non-empty one is found.
 */
package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.android.acetm.common.config.SdkConfig;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class LogRouter implements LogDispatcher {

    private static final String TAG = "ert";

    @Override
    public void start(@NonNull final Context context, final boolean isGather) {
        // isGather is passed through unchanged; this class does not look at it.
        EventTracker.trackPageView(context, isGather);
    }

    @Override
    public void stop(@Nullable Context context) {
        // context may be null here and is forwarded as given.
        EventTracker.sendInit(context);
    }

    @Override
    public void log(final int logSource, @Nullable String params) {
        String desc = getLogTypeName(logSource);
        if (!TextUtils.isEmpty(desc)) {
            LocalLogger.debug(TAG, "logSource desc: " + desc);
        }

        switch (logSource) {
            // Only the hybrid-send code forwards its string params, which may be null.
            case SdkConfig.EventCodes.CODE_SEND_HYBRID:
                EventTracker.sendParams(params);
                break;

            default:
                LocalLogger.debug(TAG, "not implementation API in send.");
                break;
        }
    }

    @Override
    public void logWithContext(final int logSource, @Nullable Context context, @Nullable JSONObject params) {
        String desc = getLogTypeName(logSource);
        if (!TextUtils.isEmpty(desc)) {
            LocalLogger.debug(TAG, "logSource desc: " + desc);
        }
        switch (logSource) {
            // Only the failed-log-send code is handled, passing context and JSON through
            // unchanged.
            case SdkConfig.EventCodes.CODE_FAILED_LOG_SEND:
                EventTracker.sendJson(context, params);
                break;

            default:
                LocalLogger.debug(TAG, "not implementation API in send.");
                break;
        }
    }

    @Override
    @Nullable
    public String getLogTypeName(final int logSource) {
        String result = AceSdkConfig.eventNameOf(logSource);
        if (TextUtils.isEmpty(result)) {
            result = com.cyvirio.android.acetm.common.config.SdkConfig.getEventName(logSource);
        }
        return result;
    }
}
