/*
 * Runs one tracked event from a map of properties through to a reported result. onStart copies the
 * context and the "kw" value out of the properties, sets type "mclick" in ParameterStore, and
 * refreshes the user agent and visit state in the shared ParameterManager singleton. For
 * deep-link, install-referrer and push sources it also sets a locale tag and a region. onReady
 * then sends a GET request whose URL is built from that shared state, and routes the outcome to
 * onCompleted or onFailed. Both outcomes call onRelease, which writes the pending timestamp and
 * visit snapshots back to ParameterManager and clears the region and locale that onStart set.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.BaseTask;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class AceEventTask extends BaseTask {
    private final String logTag = AceEventTask.class.getSimpleName();

    /**
     * Private copy of the caller's properties, or null when none were given; holds the "context"
     * and "kw" entries that onStart reads.
     */
    @Nullable
    protected ConcurrentHashMap<String, Object> parameters;

    @Nullable
    protected Context context;

    /**
     * Created lazily by getStInfo, so it stays null unless something asks for it; onRelease writes
     * it back only when it exists.
     */
    @Nullable
    protected TimestampStore stInfo;

    /**
     * Created lazily by getVtInfo; onStart always calls that getter, so this is non-null once
     * onStart has run.
     */
    @Nullable
    protected VisitBuyParameters vtInfo;


    /**
     * Copies the properties into a ConcurrentHashMap, so later changes to the caller's map do not
     * reach this task. ConcurrentHashMap rejects null keys and values, so a properties map holding
     * a null throws NullPointerException here.
     */
    AceEventTask(int source, @Nullable Map<String, Object> properties, @Nullable ICallbackOfACE callback) {
        super(source, callback);

        if (null != properties) {
            this.parameters = new ConcurrentHashMap<>();
            this.parameters.putAll(properties);
        }
    }

    @Override
    public void onStart(@Nullable final TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        String keyword = null;
        if (null != parameters) {
            if (parameters.containsKey("context")) {
                context = (Context) parameters.get("context");
            }

            if (parameters.containsKey("kw")) {
                keyword = (String) parameters.get("kw");
            }
        }

        ParameterManager manager = ParameterManager.getInstance();
        ParameterStore.getInstance().setType("mclick");

        manager.updateUserAgent("")
        ;

        manager.logVisitState();

        // getVtInfo builds the visit snapshot from ParameterStore's visit tracking on first use;
        // later getVtInfo calls, including the one in onRelease, return that same snapshot.
        manager.trackVisit(this.getVtInfo());

        // Each of the three sources gets its own locale tag, and the region is set to the keyword,
        // which may be null. Any other source leaves the locale and region as they were, so the
        // URL built in onReady carries no source tag.
        switch (logSource) {
            case SdkConfig.EventCodes.CODE_DEEP_LINK_RUNNING: {
                ParameterManager.getInstance().setLocale("ACE_link");
                ParameterManager.getInstance().setRegion(keyword);
                break;
            }
            case SdkConfig.EventCodes.CODE_INSTALL_REFERRER: {
                ParameterManager.getInstance().setLocale("ACE_inst");
                ParameterManager.getInstance().setRegion(keyword);
                break;
            }
            case SdkConfig.EventCodes.CODE_PUSH_RUNNING: {
                ParameterManager.getInstance().setLocale("ACE_push");
                ParameterManager.getInstance().setRegion(keyword);
                break;
            }
            default:
                break;
        }

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), manager.toString()));

        // Without a task callback the method ends after logging; otherwise onComplete tells the
        // caller that start-up work is finished.
        if (callbackForTask == null) return;
        if (AceEventTask.class.getSimpleName().equalsIgnoreCase(this.logTag)) {
            callbackForTask.onComplete();
        } else {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), AceEventTask.class.getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        // The URL supplier defers buildUrl until ApiRequest asks for it, so the URL reflects the
        // ParameterManager state that exists at that moment, which includes the locale and region
        // set by onStart.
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
        super.onCompleted(response);
        LocalLogger.debug(logTag, "in completed()");
        if (null != response) {
            LocalLogger.debug(logTag, response.toString());
        }
        // Release runs before the external callback, so the region and locale are already cleared
        // from ParameterManager when callback.completed runs.
        onRelease();
        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), AceEventTask.class.getSimpleName()));
            // The callback payload carries the task's start nanos as a string under "taskHash". A
            // "response" entry is added only when a response arrived.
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
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        super.onFailed(cause);
        LocalLogger.debug(logTag, "in failed()");

        try {
            // The task's own JSON is the failure record. If it already holds a failedCount, that
            // count is raised by one (2 becomes 3); otherwise the count starts at 1.
            JSONObject jObject = this.toJson();
            onRelease();

            int failedCount = 1;
            if (jObject.has("failedCount")) {
                failedCount = jObject.getInt("failedCount") + 1;
            }
            jObject.put("failedCount", failedCount);

            if (null != cause) {
                JSONObject throwable = new JSONObject();
                // The "stackTrace" entry holds only the message text and "cause" holds the nested
                // throwable. A null cause adds no "throwable" entry at all.
                throwable.put("stackTrace", cause.getMessage());
                throwable.put("cause", cause.getCause());
                jObject.put("throwable", throwable);
            }
            // The record is kept and replayed (1500) when the next policy arrives.
            if (AceSdk.getContext() != null) {
                // The record is saved only when the SDK has a context; before initialization it is
                // only logged.
                FailedLogStore.appendFailedLogs(AceSdk.getContext(), new JSONArray().put(jObject));
            }
            Logger.verbose(logTag, jObject.toString());

            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s",
                    getStartNanos(),
                    jObject.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), AceEventTask.class.getSimpleName()));
            JSONObject object = new JSONObject();
            try {
                object.put("taskHash", String.valueOf(getStartNanos()));
                // Only a nested cause is reported. For example, an IOException that wraps a
                // timeout reports the timeout, while a bare IOException adds no "cause" key.
                if (cause != null && cause.getCause() != null) {
                    object.put(ACEPublicStaticConfig.ACEConstantCallbackKey_Failed_Cause, cause.getCause().toString());
                }
                callback.failed(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the timestamp and visit snapshots under the keys "ac1_willUpdateSt" and
     * "ac1_willUpdateVt" in ParameterManager, but only those snapshots that were created. It then
     * resets the region and locale so that the next task does not inherit them.
     */
    @Override
    public void onRelease() {
        LocalLogger.debug(logTag, "in doneWork()");

        Map<String, Object> lastUpdateTime = new HashMap<>();
        if (null != this.stInfo) {
            lastUpdateTime.put("ac1_willUpdateSt", this.getStInfo());
        }

        if (null != this.vtInfo) {
            lastUpdateTime.put("ac1_willUpdateVt", this.getVtInfo());
        }

        ParameterManager manager = ParameterManager.getInstance();
        manager.putAll(lastUpdateTime);
        manager.setRegion(null);
        manager.clearLocale();
    }

    /**
     * Builds the timestamp snapshot from ParameterStore statistics on the first call and returns
     * the same instance afterwards.
     */
    protected TimestampStore getStInfo() {
        if (null == this.stInfo) {
            ParameterStore store = ParameterStore.getInstance();
            this.stInfo = new TimestampStore(store.getStatistics());
        }

        return this.stInfo;
    }

    /**
     * Same lazy pattern as getStInfo, but built from ParameterStore's visit tracking.
     */
    protected VisitBuyParameters getVtInfo() {
        if (null == this.vtInfo) {
            ParameterStore store = ParameterStore.getInstance();
            this.vtInfo = new VisitBuyParameters(store.getVisitTracking());
        }

        return this.vtInfo;
    }
}
