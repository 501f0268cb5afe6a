/*
 * Records one page view. onStart resets and fills the shared AceSettings and TrackingManager
 * singletons: random number, counters, mode fields, session or active time, page name, and fields
 * that depend on the log source. onReady then sends a GET whose URL TrackingManager builds from
 * that state. On failure, a toJson record with a failure count is appended to FailedLogStore when
 * a context is known. The task and done-work callbacks fire only when the runtime class is exactly
 * PageViewTask; subclass instances only log their class name. onRelease reloads TrackingManager
 * after either outcome.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PageView Task
 */
class PageViewTask extends BaseTask {
    /**
     * Always PageViewTask's simple name, even in a subclass, which is what the exact-class checks
     * compare getClass().getSimpleName() against.
     */
    private final String tag = PageViewTask.class.getSimpleName();

    //<editor-fold desc="Properties">

    //////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////
    @Nullable
    protected ConcurrentHashMap<String, Object> params;

    /**
     * Set from params in onStart. It gates the active-time update, the page-name fallback and the
     * storing of failed records.
     */
    @Nullable
    protected Context context;

    //</editor-fold>

    //<editor-fold desc="Constructors">

    //////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////
    PageViewTask(final int logSource, @Nullable final Map<String, Object> params, @Nullable final ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);

        if (params != null) {
            // Copied into a ConcurrentHashMap, so a null key or value in the caller's map throws
            // NullPointerException here.
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(params);
        }
    }

    //</editor-fold>

    @Override
    public void onStart(@Nullable final TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        String _pageName = null;
        final AceSettings settings = AceSettings.getInstance();
        final TrackingManager trackingManager = TrackingManager.getInstance();

        // Math.random() lies in [0, 1), so the cast gives 0 to 99,999,999; for example,
        // 0.123456789 becomes 12,345,678.
        settings.setRandomNumber((int) (Math.random() * 100000000)); // 100_000_000
        // Counters start again for every page view, before any of this view's fields are set.
        trackingManager.resetCounters();

        settings.setClientMode("SITE");
        settings.setAccountEmail("PV");

        if (params != null) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }

            if (params.containsKey("pageName")) {
                _pageName = (String) params.get("pageName");
            }
        }

        // When tracking is enabled and a context is known, the active elapsed time becomes now
        // plus the client timestamp; for example, now 1,000 plus timestamp 50 gives 1,050. When
        // enabled without a context nothing is set. When disabled, the session is refreshed
        // instead.
        if (trackingManager.isEnabled()) {
            if (context != null) {
                final long timeStampTime = ClientParams.getInstance().getTimestamp();
                settings.setActiveElapsedTime(System.currentTimeMillis() + timeStampTime);
            }
        } else {
            trackingManager.refreshSession();
        }

        // fall back to the context's path when no page name is given
        if (StringUtils.isEmpty(_pageName) && context != null) {
            _pageName = DeviceInfo.getContextPath(context);
        }

        // startPageView always receives a non-null name, which is empty if neither params nor the
        // context supplied one.
        if(StringUtils.isEmpty(_pageName)){
            _pageName = "";
        }


        trackingManager.startPageView(_pageName);

        // apply the extra parameters that belong to the log source
        switch (logSource) {
            case SdkConfig.EventCodes.CODE_DEEP_LINK_RUNNING:
                // Each deep-link field is copied only if its key is present, and each value is
                // cast to String. Settings are enabled whenever params exist, even if none of the
                // keys do.
                if (params != null) {

                    if (params.containsKey("tk")) {
                        settings.setToken((String) params.get("tk"));
                    }
                    if (params.containsKey("gsck")) {
                        settings.setUac((String) params.get("gsck"));
                    }
                    if (params.containsKey("as")) {
                        settings.setAppSource((String) params.get("as"));
                    }
                    if (params.containsKey("ms")) {
                        settings.setMediaSource((String) params.get("ms"));
                    }
                    if (params.containsKey("prmt")) {
                        settings.setPromotionText((String) params.get("prmt"));
                    }

                    settings.setEnabled(true);
                }


                break;
            case SdkConfig.EventCodes.CODE_PUSH_RUNNING:
                if (params != null) {
                    // The push id and a null token are set together, so a push start does not keep
                    // an earlier token.
                    if (params.containsKey("acp_push")) {
                        settings.setPushId((String) params.get("acp_push"));
                        settings.setToken(null);
                    }

                    settings.setEnabled(true);
                }


                // Other log sources add no extra settings.
                break;
        }

        // Called after the page name and the source fields are in place.
        trackingManager.applyPendingParams();

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), trackingManager.toString()));

        // only this exact class (not a subclass) completes the task callback
        if (callbackForTask != null && getClass().getSimpleName().equalsIgnoreCase(tag)) {
            callbackForTask.onComplete();
        } else if (callbackForTask != null){
            LocalLogger.debug(tag, String.format(Locale.getDefault(),"%d, class name: %s", getStartNanos(), getClass().getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        final ApiRequest task = new ApiRequest();
        task.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                // Built from the singleton's state at send time, so changes made after onStart are
                // included.
                return TrackingManager.getInstance().buildUrl("GET");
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

        // Reloads the tracking state before any callback runs.
        onRelease();
        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        // only this exact class (not a subclass) reports to the done-work callback
        if (callback != null && getClass().getSimpleName().equalsIgnoreCase(tag)) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), getClass().getSimpleName()));

            try {
                final JSONObject resultJson = new JSONObject();
                // Start nanos identify this task in the result.
                resultJson.put("taskHash", String.valueOf(getStartNanos()));

                if (httpResponse != null) {
                    resultJson.put("response", httpResponse.toJson());
                }

                callback.completed(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (callback != null){
                LocalLogger.debug(tag, String.format(Locale.getDefault(),"%d, class name: %s", getStartNanos(), getClass().getSimpleName()));
            } else if(callback == null){
                LocalLogger.debug(tag, String.format(Locale.getDefault(),"%d, _doneWorkCallback is null", getStartNanos()));
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        try {
            // The record comes from the toJson that this class inherits.
            JSONObject jsonObject = this.toJson();
            onRelease();

            int failedCount = 1;
            // The count is read from the record itself. A record holding 1 is stored with 2, and
            // one without the key is stored with 1.
            if (jsonObject.has("failedCount")) {
                failedCount = jsonObject.getInt("failedCount");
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
            // With no context the record is only logged; with one, it is appended as a
            // single-element array, so earlier stored logs stay.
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

        // only this exact class (not a subclass) reports to the done-work callback
        if (callback != null && getClass().getSimpleName().equalsIgnoreCase(tag)) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), getClass().getSimpleName()));

            try {
                final JSONObject resultJson = new JSONObject();
                resultJson.put("taskHash", String.valueOf(getStartNanos()));
                // The cause is included only when the throwable has one.
                if (throwable != null && throwable.getCause() != null) {
                    resultJson.put("cause", throwable.getCause().toString());
                }

                callback.failed(resultJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (callback != null){
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), getClass().getSimpleName()));
            } else if(callback == null){
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
            }
        }
    }

    @Override
    public void onRelease() {
        LocalLogger.debug(tag, "in doneWork()");
        // Runs after both success and failure, before the callbacks.
        TrackingManager.getInstance().load();
    }
}
