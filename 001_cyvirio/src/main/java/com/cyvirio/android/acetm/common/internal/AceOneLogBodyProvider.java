/*
 * Turns one log task into a JSON request body by combining the task's message, tag, level name and
 * throwable with fixed SDK constants, the instance name, the project id from RuntimeSettings and,
 * when a context exists, the app's label, version and package name. Every lookup happens inside
 * getBody, so these values are read when the body is built, not when the task was made.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON body of one AceOneLogSendTask when the request is sent.
 */
final class AceOneLogBodyProvider implements HttpRequest.BodyProvider {
    private final AceOneLogSendTask task;

    AceOneLogBodyProvider(AceOneLogSendTask task) {
        this.task = task;
    }

    @Override
    @Nullable
    public JSONObject getBody() {
        try {
            JSONObject body = new JSONObject();
            // A null or empty message leaves the body field out rather than sending an empty
            // string.
            if (!TextUtils.isEmpty(task.message)) {
                body.put(ErrorCodes.LogParamKey.BODY_FIELD, task.message);
            }
            body.put(ErrorCodes.LogParamKey.HOST_FIELD, AppContextHolder.getInstanceName());
            body.put(ErrorCodes.LogParamKey.LOG_SOURCE_FIELD, task.tag);
            body.put(ErrorCodes.LogParamKey.LOG_TYPE_FIELD, task.levelName);
            body.put(ErrorCodes.LogParamKey.LOG_VERSION_FIELD, ErrorCodes.Constants.API_VERSION_V2);
            body.put(ErrorCodes.LogParamKey.PROJECT_NAME_FIELD, RuntimeSettings.getInstance().getLncId());
            body.put(ErrorCodes.LogParamKey.PROJECT_VERSION_FIELD, ErrorCodes.Constants.SDK_VERSION);
            body.put(ErrorCodes.LogParamKey.PLATFORM_FIELD, ErrorCodes.Constants.PLATFORM_NAME);
            Context context = AppContextHolder.getContext();
            // Without a context, the app name, version and package fields are omitted but the rest
            // of the body is still returned.
            if (context != null) {
                body.put(ErrorCodes.LogParamKey.APP_NAME_FIELD, UrlUtils.getAppLabel(context));
                body.put(ErrorCodes.LogParamKey.APP_VERSION_FIELD, UrlUtils.getAppVersionName(context));
                body.put(ErrorCodes.LogParamKey.DOMAIN_FIELD, context.getPackageName());
            }
            if (task.throwable != null) {
                body.put(ErrorCodes.LogParamKey.STACKTRACE_FIELD, Log.getStackTraceString(task.throwable));
            }
            return body;
        } catch (JSONException e) {
            return null;
        }
    }
}
