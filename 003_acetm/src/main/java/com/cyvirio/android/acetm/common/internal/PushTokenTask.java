/*
 * Stores a customer app push id in AceSettings when the task is a push start that carries one.
 * Either way it reports a fixed "done" result to the done-work callback. The params map is copied
 * in the constructor, and onReady only defers to the base class.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class PushTokenTask extends BaseTask
{
    private final String logTag = PushTokenTask.class.getSimpleName();

    @Nullable
    protected ConcurrentHashMap<String, Object> parameters;
    @Nullable
    protected Context context;

    PushTokenTask(int callFrom, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback)
    {
        super(callFrom, doneWorkCallback);
        // copy parameters
        if (null != params) {
            // ConcurrentHashMap.putAll throws NullPointerException on a null key or value, so the
            // params map must contain neither.
            parameters = new ConcurrentHashMap<>();
            parameters.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask)
    {
        super.onStart(callbackForTask);

        String pfPush = null;

        final AceSettings cachedSettings = AceSettings.getInstance();
        final TrackingManager tmHelper = TrackingManager.getInstance();

        // Customer App Push ID
        if (logSource == SdkConfig.EventCodes.CODE_PUSH_START && parameters != null && parameters.containsKey("acp_push")) {
            // convert(from object) to string
            pfPush = (String)parameters.get("acp_push");

            cachedSettings.setPushId(pfPush);
            // clear token
            cachedSettings.setToken(null);
        }

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), tmHelper.toString()));

        // Both callbacks fire whether or not a push id was stored, and the task runner is told
        // first.
        if (null != callbackForTask) {
            callbackForTask.onComplete();
        }

        if (null != callback) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), PushTokenTask.class.getSimpleName()));

            try {
                // generate simulated response
                final JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                jsonObject.put("response", "done");
                callback.completed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReady()
    {
        super.onReady();
    }
}
