/*
 * Routes SDK task codes to AceApi calls, first logging a readable name for each code. getTaskName
 * looks the name up in AceOneSdkConfig.getEventName and, if that gives nothing, in
 * ErrorCodes.nameOf; setStatus and executeTask both use it for their debug line. Only executeTask
 * reaches AceApi, and only for TYPE_FAILED_LOG_SEND, while sendEvent and initialize pass straight
 * through to AceApi.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import org.json.JSONObject;

/**
 * task code 디스패처.
 * 타스크 코드를 파라미터로 전송한다.
 */
public final class ApiDispatcher implements CommonApi {

    public static final String TAG = "xdk";

    @Override
    public void sendEvent(@NonNull Context context, boolean logSaved) {
        AceApi.handleActivityIntent(context, logSaved, null);
    }

    @Override
    public void initialize(@Nullable Context context, @Nullable ICallbackOfACE callbackOfACE) {
        AceApi.initSdk(context, callbackOfACE);
    }

    @Override
    public void setStatus(int logSource, @Nullable String key) {

        String apiName = getTaskName(logSource);
        // getTaskName returns null or "" for a code neither table knows, so a fixed label is
        // logged in its place.
        if (TextUtils.isEmpty(apiName)) {
            apiName = "not implementation logSource";
        }
        AceLogger.debug(TAG, "logSource desc: " + apiName);

        // setStatus calls nothing beyond logging; TYPE_SEND_BY_HYBRID_API only skips the second
        // message.
        if (logSource != ErrorCodes.TaskType.TYPE_SEND_BY_HYBRID_API) {
            AceLogger.debug(TAG, "not implementation API in send.");
        }
    }

    @Override
    public void executeTask(int logSource, @Nullable Context context, @Nullable JSONObject params) {
        String apiName = getTaskName(logSource);
        if (TextUtils.isEmpty(apiName)) {
            apiName = "not implementation logSource";
        }
        AceLogger.debug(TAG, "logSource desc: " + apiName);

        // Every other code stops at the log line. TYPE_FAILED_LOG_SEND sends params as a JSON
        // event with no callback.
        if (logSource != ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND) {
            AceLogger.debug(TAG, "not implementation API in send.");
        } else {
            AceApi.sendJsonEvent(context, params, null);
        }
    }

    @Nullable
    @Override
    public String getTaskName(int logSource) {
        // EventCodes names take priority. ErrorCodes.nameOf is asked only when getEventName gives
        // null or empty, and the result can still be null.
        String apiName = AceOneSdkConfig.getEventName(logSource);

        if (TextUtils.isEmpty(apiName)) {
            apiName = ErrorCodes.nameOf(logSource);
        }

        return apiName;
    }
}
