/*
 * Extends the page-view task with a keyword taken from the "keyword" parameter. For log source
 * 190, onStart stores that keyword as member state in ParameterManager and records the time.
 * onReady sends its own GET request without calling the parent's onReady, and routes the result to
 * onCompleted or onFailed. Those methods run the parent's handling first and then report to the
 * external callback. onRelease runs the parent's release and then clears the member state.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final public class KeywordTask extends PageViewTask {
    private final String logTag = KeywordTask.class.getSimpleName();
    @Nullable
    protected String keyword;

    /**
     * Passes everything to PageViewTask, which holds the params map read later in onStart.
     */
    KeywordTask(int source, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callback) {
        super(source, params, callback);
    }

    @Override
    public void onStart(@Nullable final TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        // The keyword stays null when params is null or has no "keyword" entry.
        if (null != params && params.containsKey("keyword")) {
            keyword = (String) params.get("keyword");
        }

        ParameterManager manager = ParameterManager.getInstance();

        // log source 190 records the keyword as member state
        if (190 == logSource) {
            // The keyword may be null here, and it is stored as is.
            manager.setMemberState(keyword);
            manager.recordStateNow();
        }

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), manager.toString()));

        if (callbackForTask == null) return;
        if (KeywordTask.class.getSimpleName().equalsIgnoreCase(this.logTag)) {
            callbackForTask.onComplete();
        } else {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), KeywordTask.class.getSimpleName()));
        }
    }

    /**
     * The parent's onReady is not called, so this request is the only one that onReady itself
     * sends for this task.
     */
    @Override
    public void onReady() {
        HttpSender apiRequest = new ApiRequest();
        apiRequest.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return ParameterManager.getInstance().buildUrl("GET");
            }
        });

        apiRequest.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable cause) {
                onFailed(cause);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        // The parent's completion handling runs before this task reports to its own callback.
        super.onCompleted(response);

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), KeywordTask.class.getSimpleName()));
            // Same payload shape as the parent's: "taskHash" holds the start nanos as text, and
            // "response" is added only when a response exists.
            JSONObject object = new JSONObject();
            try {
                object.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    object.put("response", response.toJson());
                }
                callback.completed(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        // The parent's failure handling runs first; the callback below then gets this class's own
        // cause rule.
        super.onFailed(cause);

        if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), KeywordTask.class.getSimpleName()));
            JSONObject object = new JSONObject();
            try {
                object.put("taskHash", String.valueOf(getStartNanos()));
                // The nested cause is reported when present. A cause that has no cause of its own
                // is reported itself.
                if (cause != null) {
                    Throwable reported = cause.getCause() != null ? cause.getCause() : cause;
                    object.put(ACEPublicStaticConfig.ACEConstantCallbackKey_Failed_Cause, reported.toString());
                }
                callback.failed(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onRelease() {
        // The parent's release runs first; clearing the member state afterwards keeps a keyword
        // set for source 190 from staying in ParameterManager after this task.
        super.onRelease();

        LocalLogger.debug(logTag, "in doneWork()");

        ParameterManager manager = ParameterManager.getInstance();
        manager.clearMemberState();
    }
}
