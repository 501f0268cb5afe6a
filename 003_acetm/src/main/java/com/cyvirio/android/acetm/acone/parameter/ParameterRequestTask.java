/*
 * Runs one parameter request as a task whose steps are overrides of PageViewTask's hooks. onStart
 * writes the event type and device info into the shared ParameterManager singleton, taking the
 * user id from params when present, and then signals the start callback. onReady sends a GET
 * request whose URL is built from that singleton's state, so the URL depends on what onStart
 * stored. The HTTP result goes to onCompleted or onFailed, and each wraps a task hash plus the
 * response or the error cause in JSON for the callback. onRelease clears the singleton's phone and
 * device info; because the state is shared, overlapping tasks see each other's values.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParameterRequestTask extends PageViewTask {

    private final String tag2 = ParameterRequestTask.class.getSimpleName();

    /**
     * Stays null unless params carries a "userID" entry, in which case onStart sets it and passes
     * it to ParameterManager.setDeviceInfo.
     */
    protected @Nullable String userId;

    ParameterRequestTask(int logSource, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback) {
        super(logSource, params, doneWorkCallback);
    }

    @Override
    public void onStart(@Nullable TaskCallback callback) {
        super.onStart(callback);

        // 사용자 아이디는 파라미터 값을 우선적으로 활용한다. # ID 연동
        if (params != null && params.containsKey("userID")) {
            // The stored value must be a String or null; any other type makes this cast throw
            // ClassCastException.
            userId = (String) params.get("userID");
        }

        ParameterManager parameterManager = ParameterManager.getInstance();
        // These writes go to a process-wide singleton that buildUrl reads later in onReady, so
        // they must happen before the request is sent.
        parameterManager.setEventType(this.logSource);
        parameterManager.setDeviceInfo(this.userId);

        LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, doWork result _params: %s",
                this.getStartNanos(), parameterManager.toString()));

        // tag2 is initialised to this class's simple name, so this comparison matches and
        // onComplete runs whenever a callback is passed.
        if (callback != null && ParameterRequestTask.class.getSimpleName().equalsIgnoreCase(tag2)) {
            callback.onComplete();
        } else if (callback != null) {
            LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, class name: %s",
                    this.getStartNanos(), ParameterRequestTask.class.getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        HttpSender apiRequest = new ApiRequest();
        // The URL comes from a supplier rather than a fixed string, so it reflects
        // ParameterManager's state at the moment ApiRequest calls get().
        apiRequest.setUrl(new HttpSender.UrlSupplier() {
            @Override
            @NonNull
            public String get() {
                ParameterManager parameterManager = ParameterManager.getInstance();
                return parameterManager.buildUrl("GET");
            }
        });
        // Both outcomes are forwarded to this task's own handlers, which then report to the
        // callback field.
        apiRequest.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable final HttpResponse response) {
                ParameterRequestTask.this.onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable final Throwable exception) {
                ParameterRequestTask.this.onFailed(exception);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable final HttpResponse response) {
        super.onCompleted(response);

        LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, completed done", this.getStartNanos()));

        if (callback != null) {
            LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                    this.getStartNanos(), ParameterRequestTask.class.getSimpleName()));
            try {
                JSONObject json = new JSONObject();
                // The start time in nanoseconds identifies the task in the payload, e.g. a start
                // of 123456789 gives {"taskHash":"123456789"} before any response is added.
                json.put("taskHash", String.valueOf(this.getStartNanos()));

                if (response != null) {
                    json.put("response", response.toJson());
                }

                // If building the JSON throws, the stack trace is printed and completed is never
                // called.
                callback.completed(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null",
                    this.getStartNanos()));
        }
    }

    @Override
    public void onFailed(@Nullable final Throwable throwable) {
        super.onFailed(throwable);

        if (callback != null) {
            LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                    this.getStartNanos(), ParameterRequestTask.class.getSimpleName()));
            try {
                JSONObject json = new JSONObject();
                json.put("taskHash", String.valueOf(this.getStartNanos()));

                if (throwable != null) {
                    // a failure without a cause reports the failure itself
                    Throwable cause = throwable.getCause();
                    json.put("cause", (cause != null ? cause : throwable).toString());
                }

                // A failure with a null throwable still reports, with only taskHash in the JSON; a
                // JSONException here skips the callback.
                callback.failed(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag2, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null",
                    this.getStartNanos()));
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();

        LocalLogger.debug(tag2, "in doneWork()");
        ParameterManager parameterManager = ParameterManager.getInstance();
        // Runs after the parent's release so the next task starts without this one's phone and
        // device info in the singleton.
        parameterManager.clearPhone();
        parameterManager.clearDeviceInfo();
    }
}
