/*
 * Implements LogDispatcher by forwarding start and stop to EventTracker and routing log calls by
 * event code. Both log entry points first look up a readable name for the code, which is used only
 * for a debug line.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.ConfigImpl;
import com.cyvirio.android.acetm.common.internal.LogDispatcher;
import com.cyvirio.android.acetm.common.internal.LocalLogger;

import org.json.JSONObject;

/**
 * ログ送信 API の実装クラス．
 */
public final class LogApiImpl implements LogDispatcher {

    /**
     * API 送信のログメッセージ用タグ
     */
    private static final String LOG_TAG = "nkl";

    @Override
    public void start(@NonNull Context context, boolean isGather) {
        // Passes the context and the gather flag to EventTracker with no completion callback.
        EventTracker.trackActivity(context, isGather, null);
    }

    @Override
    public void stop(@Nullable Context context) {
        // Stopping sends EventTracker's init event for the given context.
        EventTracker.sendInitEvent(context, null);
    }

    @Override
    public void log(int logSource, @Nullable String params) {
        String logSourceName = getLogTypeName(logSource);
        if (!TextUtils.isEmpty(logSourceName)) {
            LocalLogger.debug(LOG_TAG, "logSource desc: " + logSourceName);
        }
        // Only CODE_SEND_HYBRID is matched here and it takes no further action; any other code
        // produces a debug line.
        switch (logSource) {
            case SdkConfig.EventCodes.CODE_SEND_HYBRID:
                break;
            default: {
                LocalLogger.debug(LOG_TAG, "not implementation API in send.");
                break;
            }
        }
    }

    @Override
    public void logWithContext(int logSource, @Nullable Context context, @Nullable JSONObject jsonObject) {
        String logSourceName = getLogTypeName(logSource);
        if (!TextUtils.isEmpty(logSourceName)) {
            LocalLogger.debug(LOG_TAG, "logSource desc: " + logSourceName);
        }
        switch (logSource) {
            // Failed-log records are forwarded with their context to EventTracker; any other code
            // only produces a debug line.
            case SdkConfig.EventCodes.CODE_FAILED_LOG_SEND:
                EventTracker.sendContextJsonEvent(context, jsonObject, null);
                break;
            default: {
                LocalLogger.debug(LOG_TAG, "not implementation API in send.");
                break;
            }
        }
    }

    @Nullable
    @Override
    public String getLogTypeName(int logSource) {
        // ConfigImpl's name wins; SdkConfig is asked only when that name is null or empty, and the
        // result may still be null.
        String name = ConfigImpl.eventNameOf(logSource);
        if (TextUtils.isEmpty(name)) {
            name = SdkConfig.getEventName(logSource);
        }
        return name;
    }
}
