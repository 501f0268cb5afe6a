/*
 * Builds the JSON body for one LogSendTask from the message, tag, level, project and platform
 * fields. App details are added when a Context is available, and a stack trace when a throwable is
 * attached. Returns null if building the JSON fails.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig.DefaultSettings;
import com.cyvirio.android.acetm.common.config.SdkConfig.LogFields;

import org.json.JSONException;
import org.json.JSONObject;

class LogBodyProvider implements HttpSender.BodySupplier {
    final LogSendTask sendTask;

    LogBodyProvider(LogSendTask task) {
        sendTask = task;
    }

    @Override
    @Nullable
    public JSONObject get() {
        try {
            JSONObject bodyJson = new JSONObject();

            // A null or empty message leaves the body key out instead of sending an empty value.
            if (!TextUtils.isEmpty(sendTask.message)) {
                bodyJson.put(LogFields.BODY_FIELD, sendTask.message);
            }

            bodyJson.put(LogFields.HOST_FIELD, AceSdk.getConfiguredName());
            bodyJson.put(LogFields.LOG_SOURCE_FIELD, sendTask.tag);
            bodyJson.put(LogFields.LOG_TYPE_FIELD, sendTask.levelName);
            bodyJson.put(LogFields.LOG_VERSION_FIELD, DefaultSettings.LOG_VERSION);
            bodyJson.put(LogFields.PROJECT_NAME_FIELD, ClientParams.getInstance().getLncId());
            bodyJson.put(LogFields.PROJECT_VERSION_FIELD, "02.01.11");
            bodyJson.put(LogFields.PLATFORM_FIELD, DefaultSettings.PLATFORM_ANDROID);

            Context context = AceSdk.getContext();

            // Without a Context from AceSdk, the app name, version and package fields are omitted.
            if (context != null) {
                bodyJson.put(LogFields.APP_NAME_FIELD, DeviceInfo.getAppLabel(context));
                bodyJson.put(LogFields.APP_VERSION_FIELD, DeviceInfo.getAppVersionName(context));
                bodyJson.put(LogFields.DOMAIN_FIELD, context.getPackageName());
            }

            if (sendTask.throwable != null) {
                bodyJson.put(LogFields.STACKTRACE_FIELD, Log.getStackTraceString(sendTask.throwable));
            }

            // Echoes the body to logcat, indented by two spaces, only when the local level is
            // VERBOSE or DEBUG (Android values 2 and 3, below INFO's 4).
            if (LocalLogger.getLevel() < Log.INFO) {
                Log.println(sendTask.priority, sendTask.tag, bodyJson.toString(2));
            }

            return bodyJson;
        } catch (JSONException e) {
            // Any JSONException, including one from toString(2), ends with a null body.
            return null;
        }
    }
}
