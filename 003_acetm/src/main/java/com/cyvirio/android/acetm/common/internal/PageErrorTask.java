/*
 * Reports a page error through the page view task flow it inherits from PageViewTask. onStart sets
 * the PGERR account email on the shared AceSettings and, for log source 106, starts a page view on
 * TrackingManager. onReady then sends a GET request whose URL TrackingManager builds, and the
 * response is routed to onCompleted or onFailed. Both report to the callback held by the base
 * class as JSON keyed by the start timestamp. The params, context and logSource fields are
 * inherited; the task keeps no state of its own apart from its log tag.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Task class for execute page error report work <BR>
 *
 */
final class PageErrorTask extends PageViewTask {

    //*************************************************************************************************
    // PIRVATE VARIABLES.
    //*************************************************************************************************
    private final String tag = PageErrorTask.class.getSimpleName();

    //*************************************************************************************************
    // CONSTRUCTOR
    //*************************************************************************************************
    /**
     * Create a new PageErrorTask. <BR>
     *
     * @param eventType log content type
     * @param params Parameter to use for report
     * @param callback A callback will be called when task complete
     */
    PageErrorTask(final int eventType, @Nullable final Map<String, Object> params, @Nullable final ICallbackOfACE callback) {
        super(eventType, params, callback);
    }

    //*************************************************************************************************
    // LIFE CYCLE
    //*************************************************************************************************
    @Override
    public void onStart(@Nullable TaskCallback callback) {
        // The parent's onStart runs first, so the values written below are applied on top of
        // whatever it set.
        super.onStart(callback);

        AceSettings settings = AceSettings.getInstance();
        TrackingManager tm = TrackingManager.getInstance();

        // The account email stays set on the shared AceSettings after this task, because nothing
        // in this class resets it.
        settings.setAccountEmail("PGERR");

        String pageName = null;
        if (params != null) {
            if (params.containsKey("context")) {
                // Values are cast to Context and String; a value of another type throws
                // ClassCastException.
                this.context = (Context) params.get("context");
            }

            if (params.containsKey("pageName")) {
                pageName = (String) params.get("pageName");
            }
        }

        // Only log source 106 starts a page view. A non-empty pageName is used first; an empty or
        // missing one falls back to the context path; with neither, no page view is started.
        if (logSource == 106) {
            if (!TextUtils.isEmpty(pageName)) {
                tm.startPageView(pageName);
            } else if (this.context != null) {
                String contextPath = DeviceInfo.getContextPath(this.context);
                tm.startPageView(contextPath);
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

        // The parameter callback, not the field, is told that onStart has finished.
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Called when work execution is possible.
     *
     * The request is sent by an ApiRequest.
     */
    @Override
    public void onReady() {

        HttpSender httpReq = new ApiRequest();
        // The URL is passed as a supplier, so TrackingManager builds it when the sender calls
        // get() rather than at this point.
        httpReq.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return TrackingManager.getInstance()
                        .buildUrl("GET");
            }
        });
        // Success and failure go to this class's own onCompleted and onFailed overrides.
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

    /**
     * Called when the work complete.
     *
     */
    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        // The parent's completion handling runs before the callback report below.
        super.onCompleted(response);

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
                            PageErrorTask.class.getSimpleName()
                    )
            );

            try {
                JSONObject json = new JSONObject();
                // The start timestamp in nanoseconds is the task key, and the response JSON is
                // added only when one arrived, so a null response gives just taskHash.
                json.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    json.put("response", response.toJson());
                }
                callback.completed(json);
            } catch (JSONException e) {
                // A JSON error is printed and the completed callback is skipped.
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when work has failed.
     *
     * Reports the failure cause to the done-work callback.<BR>
     *
     */
    @Override
    public void onFailed(@Nullable Throwable throwable) {
        // The parent's failure handling runs first; this class adds only the callback report.
        super.onFailed(throwable);

        if (callback != null) {
            LocalLogger.debug(
                    tag,
                    String.format(
                            Locale.getDefault(),
                            "%d, Start doneWorkCallback: %s",
                            getStartNanos(),
                            PageErrorTask.class.getSimpleName()
                    )
            );

            try {
                JSONObject json = new JSONObject();
                json.put("taskHash", String.valueOf(getStartNanos()));
                // The nested cause is reported when present, otherwise the throwable itself.
                // A null throwable produces a report with only "taskHash".
                if (throwable != null) {
                    Throwable cause = throwable.getCause() != null ? throwable.getCause() : throwable;
                    json.put("cause", cause.toString());
                }
                callback.failed(json);
            } catch (JSONException e1) {
                // A JSON error is printed and callback.failed is not called.
                e1.printStackTrace();
            }
        }
    }
}
