/*
 * Runs a status query on start: reads a JSONObject under "jsonObject" from its parameter copy and
 * builds a result holding "taskHash", optional "data" and "resultCode". The query's "type" picks
 * the data: "policy" dumps the policy manager's JSON, "stvt" snapshots statistics and visit
 * tracking, and other or empty types produce an error reason. After building the result it signals
 * the task callback, then routes the result to the done-work callback's completed or failed
 * method.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.BaseTask;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.PolicyManager;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PolicyStatusTask extends BaseTask {

    /**
     * Tag for this task's debug log lines.
     */
    private static final String TAG2 = "ekj";

    /**
     * Null when no map was passed, in which case onStart finds no query and reports code 200
     * without "data".
     */
    @Nullable
    private ConcurrentHashMap<String, Object> parameters;

    PolicyStatusTask(int logSource, @Nullable Map<String, Object> parameters, @Nullable ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);
        if (parameters != null) {
            // ConcurrentHashMap rejects null keys and values, so a map containing either throws
            // NullPointerException here.
            this.parameters = new ConcurrentHashMap<>();
            this.parameters.putAll(parameters);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback taskCallback) {
        super.onStart(taskCallback);
        // The entry must be a JSONObject; any other type makes this cast throw ClassCastException.
        JSONObject jsonObject = parameters != null && parameters.containsKey("jsonObject") ? (JSONObject) parameters.get("jsonObject") : null;
        int resultCode = 200;
        try {
            JSONObject result = new JSONObject();
            // The start time in nanoseconds, as a string, ties the result to this run's log lines.
            result.put("taskHash", String.valueOf(getStartNanos()));
            if (jsonObject != null) {
                // optString yields an empty string when "type" is absent, so that case is
                // reported below as an empty type.
                String type = jsonObject.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    switch (type) {
                        case "policy": {
                            JSONObject obj = PolicyManager.getInstance().toJson();
                            LocalLogger.debug(TAG2, "information policy: " + obj.toString(2));
                            result.put("data", obj);
                            break;
                        }
                        case "stvt": {
                            // Each manager call runs just before its snapshot, so "st" reflects
                            // state after clearState and "vt" after logVisitState.
                            ParameterManager.getInstance().clearState();
                            JSONObject stjson = ParameterStore.getInstance().getStatistics().toJson();
                            ParameterManager.getInstance().logVisitState();
                            JSONObject vtjson = ParameterStore.getInstance().getVisitTracking().toJson();
                            JSONObject json = new JSONObject();
                            json.put("st", stjson);
                            json.put("vt", vtjson);
                            result.put("data", json);
                            break;
                        }
                        default:
                            // Unrecognised type, for example "foo", gives resultCode -20002 and
                            // ends in failed.
                            JSONObject obj = new JSONObject();
                            obj.put("reason", "not implementation type.");
                            result.put("data", obj);
                            resultCode = -20002;
                            break;
                    }
                } else {
                    JSONObject obj = new JSONObject();
                    obj.put("reason", "type is empty.");
                    result.put("data", obj);
                    resultCode = -20005;
                }
            }
            // Runs for every result code, before the done-work callback; a JSONException thrown
            // earlier skips both callbacks.
            if (taskCallback != null)
                taskCallback.onComplete();
            result.put("resultCode", resultCode);
            // Only code 200 counts as success; -20002 and -20005 go to failed with response
            // "fail".
            if (callback != null && resultCode == 200) {
                LocalLogger.debug(TAG2, String.format(Locale.getDefault(), "%d, Start doneWorkCallback::completed", getStartNanos()));
                result.put("response", "done");
                callback.completed(result);
            } else if (callback != null) {
                LocalLogger.debug(TAG2, String.format(Locale.getDefault(), "%d, Start doneWorkCallback::failed", getStartNanos()));
                result.put("response", "fail");
                callback.failed(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
    }
}
