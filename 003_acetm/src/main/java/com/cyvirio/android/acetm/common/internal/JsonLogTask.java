/*
 * Sends one prebuilt JSON log payload as a GET request through the lifecycle inherited from
 * BaseTask. onStart takes the context and the payload out of the copied params map and completes
 * the task callback at once. onReady builds the URL from the payload when the request is sent and
 * routes the response to onCompleted or onFailed. On failure, the toJson record with a failure
 * count is appended to FailedLogStore when a context is known; WaitingTaskQueue.stop later replays
 * such records. After either outcome, onRelease reloads TrackingManager and the done-work callback
 * receives a result keyed by the start nanos.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonLog Task
 */
public final class JsonLogTask extends BaseTask {
    private final String tag = JsonLogTask.class.getSimpleName();

    //////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////
    @Nullable
    private ConcurrentHashMap<String, Object> params;

    /**
     * Set only in onStart. While it is null, a failed send is logged but not stored.
     */
    @Nullable
    private Context context;

    /**
     * The payload to send. It stays null until onStart finds a "jsonObject" entry in params.
     */
    @Nullable
    private JSONObject jsonObject;

    //////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////
    JsonLogTask(int logSource, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);

        if (params != null) {
            // Copies the caller's map, so later changes to it do not reach the task.
            // ConcurrentHashMap rejects null keys and values, so putAll throws
            // NullPointerException if the map holds any.
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(params);
        }
        jsonObject = null;
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        if (params != null) {
            if (params.containsKey("context")) {
                // Both casts throw ClassCastException if the entry has another type.
                context = (Context) params.get("context");
            }

            if(params.containsKey("jsonObject")){
                jsonObject = (JSONObject) params.get("jsonObject");
            }
        }

        try {
            if(jsonObject != null){
                // toString(2) pretty-prints the payload with two-space indents and can throw
                // JSONException, which is caught below and only logged.
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), jsonObject.toString(2)));
            }
        } catch (JSONException ex) {
            Logger.error(tag, new ErrorReport(ex, "doWork ACELog 과정에 예외 발생").toString());
        }

        if (callbackForTask != null) {
            // No network work happens in onStart, so the task reports completion as soon as its
            // fields are read.
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        ApiRequest task = new ApiRequest();
        task.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                // Runs when the request is built, so it reads whatever payload onStart has stored
                // by then.
                return TrackingManager.buildGetRequest(jsonObject);
            }
        });
        task.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse httpResponse) {
                onCompleted(httpResponse);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse httpResponse) {
        super.onCompleted(httpResponse);

        if (httpResponse != null) {
            LocalLogger.debug(tag, httpResponse.toString());
        }

        // The tracking state is reloaded before the done-work callback runs.
        onRelease();
        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if (callback != null) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), JsonLogTask.class.getSimpleName()));

            try {
                JSONObject resultJson = new JSONObject();
                // Start nanos serve as the key that lets the callback match this result to its
                // task.
                resultJson.put("taskHash", String.valueOf(getStartNanos()));

                if (httpResponse != null) {
                    resultJson.put("response", httpResponse.toJson());
                }

                callback.completed(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        try {
            // The record is built before onRelease, so it does not reflect the reload.
            JSONObject jsonObject = this.toJson();
            onRelease();

            // The count comes from the payload, not from the new record. For example, a payload
            // carrying failedCount 2 yields a record with 3; a payload without the key yields 1.
            int failedCount = 1;
            if (this.jsonObject != null && this.jsonObject.has("failedCount")) {
                failedCount = this.jsonObject.getInt("failedCount");
                failedCount = failedCount + 1;
            }
            jsonObject.put("failedCount", failedCount);

            if(throwable != null) {
                JSONObject errJson = new JSONObject();
                errJson.put("stackTrace", throwable.getMessage());
                errJson.put("cause", throwable.getCause());

                jsonObject.put("throwable", errJson);
            }

            JSONArray savedJsonArray;
            // Only a single-record array is appended, so existing stored logs are kept.
            if(context != null) {
                savedJsonArray = new JSONArray();
                savedJsonArray.put(jsonObject);

                FailedLogStore.appendFailedLogs(context, savedJsonArray);
            }

            Logger.verbose(tag, jsonObject.toString());
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, failed: %s", getStartNanos(), jsonObject.toString(2)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), JsonLogTask.class.getSimpleName()));

            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("taskHash", String.valueOf(getStartNanos()));
                // The cause is added only when the throwable has one; otherwise the result carries
                // just taskHash.
                if (throwable != null && throwable.getCause() != null) {
                    resultJson.put("cause", throwable.getCause().toString());
                }

                callback.failed(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() {
        TrackingManager.getInstance().load();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // With a payload, the record carries only logType plus the payload's createTime and params
        // when present. Other payload keys, failedCount included, are not copied.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("logType", "log");
        if (this.jsonObject != null) {
            // A payload without createTime yields a record with none, and WaitingTaskQueue.stop replays
            // such records whatever their age. With no payload, the task's start time is used.
            if (this.jsonObject.has("createTime")) {
                jsonObject.put("createTime", this.jsonObject.get("createTime"));
            }
            if (this.jsonObject.has("params")) {
                jsonObject.put("params", this.jsonObject.getJSONObject("params"));
            }
        } else {
            jsonObject.put("createTime", getStartDate().getTime());
        }

        return jsonObject;
    }
}
