/*
 * Copies campaign and token values from a params map into AceSettings without any network request.
 * The constructor copies the map, and onStart reads the as, ms, tk and gsck strings, logs each,
 * and passes it to the matching setter. It then notifies the task runner and reports a fixed
 * "done" result to the done-work callback. onReady only defers to the base class.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsTask extends BaseTask
{
    private static final String TAG7 = "yoj";
    // ---------------------------------------------- Variable Instance ---------------------------------------------- //
    @Nullable
    private ConcurrentHashMap<String, Object> parameters;


    // ---------------------------------------------- Constructor Method --------------------------------------------- //
    ParamsTask(final int callFrom, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback)
    {
        super(callFrom, doneWorkCallback);

        // copy parameters
        if (null != params) {
            // ConcurrentHashMap rejects null keys and values, so a params map containing either
            // makes putAll throw NullPointerException here.
            parameters = new ConcurrentHashMap<>();
            parameters.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask)
    {
        super.onStart(callbackForTask);

        String _as = null;
        String _ms = null;
        String _tk = null;
        String gsck = null;

        // Each present value must be a String or the cast throws ClassCastException; absent keys
        // leave the value null.
        if (null != parameters) {
            // convert(from object) to string
            if (parameters.containsKey("as")) {
                _as = (String)parameters.get("as");
            }
            if (parameters.containsKey("ms")) {
                _ms = (String)parameters.get("ms");
            }
            if (parameters.containsKey("tk")) {
                _tk = (String)parameters.get("tk");
            }
            if (parameters.containsKey("gsck")) {
                gsck = (String)parameters.get("gsck");
            }
        }

        final AceSettings preference = AceSettings.getInstance();
        final TrackingManager tmHelper = TrackingManager.getInstance();

        // Application Source(Campaign)
        if (!StringUtils.isEmpty(_as)) {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _as: %s", getStartNanos(), _as));
        }
        else {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _as is null", getStartNanos()));
        }
        // The setter is called even when the value is null or empty, since the check above only
        // picks the log message; the same holds for ms, tk and gsck below.
        preference.setAppSource(_as);

        // Media Source(Campaign)
        if (!StringUtils.isEmpty(_ms)) {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _ms: %s", getStartNanos(), _ms));
        }
        else {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _ms is null", getStartNanos()));
        }
        preference.setMediaSource(_ms);

        // token
        if (!StringUtils.isEmpty(_tk)) {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _tk: %s", getStartNanos(), _tk));
        }
        else {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _tk is null", getStartNanos()));
        }
        preference.setToken(_tk);

        // Google Session Cookie
        if (!StringUtils.isEmpty(gsck)) {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _gsck: %s", getStartNanos(), gsck));
        }
        else {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, _gsck is null", getStartNanos()));
        }
        preference.setUac(gsck);

        // ------------------------------------------------------------------------------------

        LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), tmHelper.toString()));

        // The task runner is notified before the done-work callback, and both happen after all
        // four settings are written.
        if (null != callbackForTask) {
            callbackForTask.onComplete();
        }

        if (null != callback) {
            LocalLogger.debug(TAG7, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), ParamsTask.class.getSimpleName()));

            try {
                // generate simulated response
                final JSONObject jsonObject = new JSONObject();
                // The result is simulated: taskHash is the start nanos as a string and response is
                // always "done"; a JSONException skips the callback.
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
