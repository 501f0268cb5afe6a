/*
 * Runs one error report as a task. The constructor copies the caller's params, onStart writes
 * report values into the shared AceSettings singleton, and onReady sends a GET request whose URL
 * comes from TrackingManager. The response is routed to onCompleted or onFailed, and on their
 * normal path both call onRelease, which clears the error code and referrer in the shared
 * settings. Each outcome is reported to the callback held by the base task as JSON keyed by the
 * start timestamp. A failure is also appended to the failed-log store when a context was passed in
 * params.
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
 * Task class for report a error <BR>
 *
 */
final class ErrorReportTask extends BaseTask {

    //*************************************************************************************************
    // PRIVATE VARAIABLES.
    //*************************************************************************************************
    private final String tag = ErrorReportTask.class.getSimpleName();

    /**
     * Task parameters.
     */
    @Nullable
    protected Context context;
    /**
     * The task's own copy of the constructor's map, so later changes to the caller's map do not
     * reach the task; it stays null when no map was given, and onStart then reads no values.
     */
    @Nullable
    protected ConcurrentHashMap<String, Object> params;

    //*************************************************************************************************
    // CONSTRUCTOR
    //*************************************************************************************************
    /**
     * Create a new ErrorReportTask. <BR>
     * The format of the params map is
     * "context"(Context), "reason"(String), "errCode"(Integer).
     *
     * @param logSource log content type
     * @param params Parameter to use for report
     * @param callback A callback will be called when task complete
     */
    ErrorReportTask(final int logSource, @Nullable final Map<String, Object> params, @Nullable final ICallbackOfACE callback) {
        super(logSource, callback);

        // ConcurrentHashMap refuses null keys and values, so a params map holding a null entry
        // makes putAll throw NullPointerException here.
        if (params != null) {
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(params);
        }
    }

    //*************************************************************************************************
    // LIFE CYCLE.
    //*************************************************************************************************
    @Override
    public void onStart(@Nullable final TaskCallback callback) {
        super.onStart(callback);

        // AceSettings is process-wide, and the client mode and account email set here are not
        // reset by onRelease, so they stay until something else changes them.
        AceSettings settings = AceSettings.getInstance();
        TrackingManager tm = TrackingManager.getInstance();
        settings.setClientMode("EVENT");
        settings.setAccountEmail("JSERR");

        String reason = null;
        Integer errCode = null;

        if (this.params != null) {
            // Each value is cast to its documented type; a value of another type throws
            // ClassCastException out of onStart.
            if (this.params.containsKey("context")) {
                this.context = (Context) this.params.get("context");
            }

            if (this.params.containsKey("reason")) {
                reason = (String) this.params.get("reason");
            }

            if (this.params.containsKey("errCode")) {
                errCode = (Integer) this.params.get("errCode");
            }
        }

        // Only log source 113 copies the reason and code into the settings; a missing errCode is
        // written as 0, the same value that onRelease restores.
        if (logSource == 113) {
            settings.setExternalReferrer(reason);

            if (errCode != null) {
                settings.setErrorCode(errCode);
            } else {
                settings.setErrorCode(0);
            }
        }


        LocalLogger.debug(
            tag,
            String.format(
                Locale.getDefault(),
                "%d, doWork result _params: %s",
                getStartNanos(),
                tm.toString()
            )
        );

        // Here callback is the parameter, not the field, and onComplete is invoked once the
        // settings are prepared.
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        HttpSender httpReq = new ApiRequest();
        // The URL is handed over as a supplier, so TrackingManager builds it when the sender calls
        // get() rather than at this point.
        httpReq.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return TrackingManager.getInstance()
                        .buildUrl("GET");
            }
        });
        // A success goes to onCompleted and a failure to onFailed; the response is not handled
        // inside this callback itself.
        httpReq.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    @Override
    public void onRelease() {
        AceSettings settings;
        settings = com.cyvirio.android.acetm.common.internal.AceSettings.getInstance();
        // Undoes what onStart wrote for log source 113, so a later request that shares AceSettings
        // does not carry this report's referrer or code.
        settings.setErrorCode(0);
        settings.setExternalReferrer(null);
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);

        if (response != null) {
            LocalLogger.debug(tag, response.toString());
        }

        // The settings are cleared before the callback runs, so code reacting to completion
        // already sees the reset values.
        onRelease();

        LocalLogger.debug(
            tag,
            String.format(
                Locale.getDefault(),
                "%d, completed done",
                getStartNanos()
            )
        );

        if (callback != null) {
            LocalLogger.debug(
                tag,
                String.format(
                    Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    getStartNanos(),
                    ErrorReportTask.class.getSimpleName()
                )
            );

            try {

                JSONObject json = new JSONObject();
                // The start timestamp in nanoseconds, as a string, identifies this task to the
                // callback; the response is added only when one arrived.
                json.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    json.put("response", response.toJson());

                }

                callback.completed(json);
            } catch (JSONException e) {
                // If building the JSON fails, the exception is only printed and callback.completed
                // is not called.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        try {
            // toJson comes from the base task; a failedCount it already holds is increased, so 2
            // becomes 3, while a missing count starts at 1.
            JSONObject json = toJson();
            onRelease();
            int failedCount = 1;

            if (json.has("failedCount")) {
                failedCount = json.getInt("failedCount") + 1;
            }

            json.put("failedCount", failedCount);

            if (throwable != null) {
                JSONObject throwableTrace = new JSONObject();
                // The message is stored under the key stackTrace, and the cause is put as an
                // object, so the cause key is absent when getCause returns null.
                throwableTrace.put("stackTrace", throwable.getMessage());
                throwableTrace.put("cause", throwable.getCause());

                json.put("throwable", throwableTrace);
            }

            // The failure record is persisted only when params supplied a context; without one it
            // is only logged.
            if (this.context != null) {
                JSONArray logObjList = new JSONArray();
                logObjList.put(json);
                FailedLogStore.appendFailedLogs(this.context, logObjList);
            }

            Logger.verbose(tag, json.toString());
            LocalLogger.debug(
                tag,
                String.format(
                    Locale.getDefault(),
                    "%d, failed: %s",
                    getStartNanos(),
                    json.toString(2)
                )
            );
        } catch (JSONException e) {
            // A JSON error here skips the store and the logging, but the callback report below
            // still runs.
            e.printStackTrace();
        }

        if (callback != null) {
            LocalLogger.debug(
                tag,
                String.format(
                    Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    getStartNanos(),
                    ErrorReportTask.class.getSimpleName()
                )
            );

            try {
                JSONObject json = new JSONObject();
                json.put("taskHash", String.valueOf(getStartNanos()));
                // Only a nested cause is reported; a throwable without a cause, or a null
                // throwable, gives a report holding just taskHash.
                if (throwable != null && throwable.getCause() != null) {
                    json.put("cause", throwable.getCause().toString());
                }
                callback.failed(json);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
}
