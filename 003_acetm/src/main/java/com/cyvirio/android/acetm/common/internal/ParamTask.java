/*
 * Applies deep-link start parameters to the shared settings singleton and reports completion
 * without sending any request. onStart does all the work: it copies known keys into settings,
 * signals the task runner, then hands the user callback a small done object.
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

final class ParamTask extends BaseTask {

    @Nullable
    protected Context context;

    private final String tag = ParamTask.class.getSimpleName();

    @Nullable
    protected ConcurrentHashMap<String, Object> parameters;

    ParamTask(final int logSource,
              @Nullable Map<String, Object> parameters,
              @Nullable ICallbackOfACE callback) {
        super(logSource, callback);
        // A null map leaves parameters null. Entries are copied into a ConcurrentHashMap, which
        // throws NullPointerException for a null key or value.
        if (parameters != null) {
            this.parameters = new ConcurrentHashMap<>();
            this.parameters.putAll(parameters);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        AceSettings settings = AceSettings.getInstance();
        TrackingManager instance = TrackingManager.getInstance();

        // 시작 시 파라미터 설정 매핑
        if (this.logSource == SdkConfig.EventCodes.CODE_DEEP_LINK_START && this.parameters != null) {
            // Only keys that are present are written, so values set by earlier calls stay unless
            // overwritten. Each value must be a String, or the cast throws ClassCastException,
            // which the JSONException handler below does not catch.
            if (this.parameters.containsKey("tk")) {
                settings.setToken((String) this.parameters.get("tk"));
            }

            if (this.parameters.containsKey("gsck")) {
                settings.setUac((String) this.parameters.get("gsck"));
            }

            if (this.parameters.containsKey("as")) {
                settings.setAppSource((String) this.parameters.get("as"));
            }

            if (this.parameters.containsKey("ms")) {
                settings.setMediaSource((String) this.parameters.get("ms"));
            }

            if (this.parameters.containsKey("prmt")) {
                settings.setPromotionText((String) this.parameters.get("prmt"));
            }
        }

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), instance.toString()));

        try {
            // The task callback is signalled before the user callback. The user receives taskHash
            // set to the getStartNanos value as text, and response set to "done".
            if (callbackForTask != null) {
                callbackForTask.onComplete();
            }

            if (callback != null) {
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), ParamTask.class.getSimpleName()));

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                jsonObject.put("response", "done");
                callback.completed(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No request is sent here; this only defers to BaseTask.
     */
    @Override
    public void onReady() {
        super.onReady();
    }
}
