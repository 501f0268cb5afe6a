/*
 * Records a page view and sends it as one GET request. onStart passes the caller's page name to
 * ParameterManager and tracks the visit. onReady sends a request whose URL ParameterManager
 * builds, and the sender's outcome flows to onCompleted or onFailed. Both outcome paths call
 * onRelease, which puts the lazily created visit and timestamp objects back into ParameterManager
 * under the "ac1_willUpdate" keys. The task and user callbacks are fired here only when the
 * runtime class is PageViewTask itself, so subclasses such as UserProfileTask fire them after
 * their own work.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.ICallbackOfACE;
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

public class PageViewTask extends BaseTask {

    /**
     * Holds the literal "PageViewTask" even inside subclasses, so comparing it with
     * getClass().getSimpleName() tells whether the running object is exactly this class.
     */
    private final String tag = PageViewTask.class.getSimpleName();

    @Nullable
    protected ConcurrentHashMap<String, Object> params;
    @Nullable
    protected Context context;
    @Nullable
    protected TimestampStore stateInfo;
    /**
     * Created on the first getViewInfo call and reused after that, so onStart and onRelease work
     * on the same instance.
     */
    @Nullable
    protected VisitBuyParameters viewInfo;

    PageViewTask(int pEventType, @Nullable Map<String, Object> pParams,
                 @Nullable ICallbackOfACE pResponseCallback) {
        super(pEventType, pResponseCallback);
        if (pParams != null) {
            // ConcurrentHashMap rejects null keys and values, so a source map holding a null
            // throws NullPointerException here; it also means a get after containsKey never
            // returns null.
            params = new ConcurrentHashMap<>();
            params.putAll(pParams);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        // Stays null when the params have no "pageName" entry, and is then passed to
        // updateUserAgent as null.
        String pageName = null;
        if (params != null) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }
            if (params.containsKey("pageName")) {
                pageName = (String) params.get("pageName");
            }
        }

        ParameterManager obj = ParameterManager.getInstance();
        // ParameterStore is switched to the "site" type before the user agent and the visit are
        // recorded below.
        ParameterStore.getInstance().setType("site");
        obj.updateUserAgent(pageName);

        obj.logVisitState();
        // getViewInfo creates viewInfo here, and that is what later makes onRelease publish it.
        obj.trackVisit(getViewInfo());

        LocalLogger.debug(tag,
                String.format(Locale.getDefault(), "%d, doWork result _params: %s",
                        getStartNanos(), obj.toString()));

        // only this exact class completes the task callback here; subclasses just log
        if(callbackForTask != null && getClass().getSimpleName().equalsIgnoreCase(tag)){
            callbackForTask.onComplete();
        } else if (callbackForTask != null) {
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, class name: %s",
                            getStartNanos(), getClass().getSimpleName()));
        }
    }

    @Override
    public void onReady() {

        super.onReady();

        // The URL comes from a supplier, so buildUrl runs when the sender asks for it and reflects
        // ParameterManager state at that moment.
        HttpSender sender = new ApiRequest();
        sender.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return ParameterManager.getInstance().buildUrl("GET");
            }
        });
        // Success and failure both route back through this task's methods, so a subclass that
        // overrides onCompleted or onFailed receives the result.
        sender.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse result) {
                onCompleted(result);
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse result) {
        super.onCompleted(result);

        LocalLogger.debug(tag, "in completed()");

        if (result != null) {
            LocalLogger.debug(tag, result.toString());
        }
        // onRelease runs before the user callback, so ParameterManager already holds the updated
        // visit data when listeners run. In a subclass, this call dispatches to the subclass
        // override.
        onRelease();

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));
        // The payload is taskHash (the start nanos as a string) plus the response JSON, and
        // response is left out when result is null. A subclass only logs here and builds its own
        // payload.
        if(callback != null && getClass().getSimpleName().equalsIgnoreCase(tag)){
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getStartNanos(), getClass().getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (result != null) {
                    jsonObject.put("response", result.toJson());
                }
                callback.completed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(callback != null) {
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, class name: %s",
                            getStartNanos(), getClass().getSimpleName()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {

        super.onFailed(cause);

        LocalLogger.debug(tag, "in failed()");

        try {
            // If toJson or any later put throws JSONException, nothing is stored, but the callback
            // below still fires.
            JSONObject logParams = this.toJson();
            onRelease();

            // save failed count
            int failedCount = 1;
            // A replayed record that carries failedCount 2 is written back with 3. A record
            // without the key starts at 1.
            if (logParams.has("failedCount")) {
                failedCount = logParams.getInt("failedCount") + 1;
            }
            logParams.put("failedCount", failedCount);

            if (cause != null) {
                JSONObject throwable = new JSONObject();
                // "stackTrace" holds only the exception message. When getCause is null, "cause"
                // stays absent, because org.json drops a key that is put with null.
                throwable.put("stackTrace", cause.getMessage());
                throwable.put("cause", cause.getCause());
                logParams.put("throwable", throwable);
            }
            // The record is kept and replayed (1500) when the next policy arrives.
            if (AceSdk.getContext() != null) {
                // Without an SDK context, the failure is only logged and not persisted.
                FailedLogStore.appendFailedLogs(AceSdk.getContext(), new JSONArray().put(logParams));
            }
            Logger.verbose(tag, logParams.toString());
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, failed: %s",
                            getStartNanos(), logParams.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(callback != null && getClass().getSimpleName().equalsIgnoreCase(tag)){
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getStartNanos(), getClass().getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null) {
                    // Reports the nested cause when there is one, otherwise the throwable itself.
                    // For example, a RuntimeException that wraps an IOException reports the
                    // IOException's string.
                    jsonObject.put("cause", String.valueOf(cause.getCause() != null ? cause.getCause() : cause));
                }
                callback.failed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if(callback != null) {
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, class name: %s",
                            getStartNanos(), getClass().getSimpleName()));
        }
    }

    @Override
    public void onRelease() {
        LocalLogger.debug(tag, "in doneWork()");

        // This local map shadows the params field. Only objects that already exist are published:
        // stateInfo goes in only if getStateInfo ran earlier, and viewInfo is present once onStart
        // has run.
        Map<String, Object> params = new HashMap<>();
        if (stateInfo != null) {
            params.put("ac1_willUpdateSt", getStateInfo());
        }

        if (viewInfo != null) {
            params.put("ac1_willUpdateVt", getViewInfo());
        }
        ParameterManager.getInstance().putAll(params);
    }

    /**
     * Builds stateInfo from ParameterStore statistics on the first call, then returns that same
     * instance.
     */
    protected TimestampStore getStateInfo() {
        if (stateInfo == null) {
            ParameterStore paramStore = ParameterStore.getInstance();
            stateInfo = new TimestampStore(paramStore.getStatistics());
        }

        return stateInfo;
    }

    protected VisitBuyParameters getViewInfo() {
        if (viewInfo == null) {
            ParameterStore paramStore = ParameterStore.getInstance();
            viewInfo = new VisitBuyParameters(paramStore.getVisitTracking());
        }

        return viewInfo;
    }
}
