/*
 * Sends a page tracking request and keeps the session manager's visit state in step with it.
 * onStart reads the Context and page name from the parameters, sets the platform to "site", moves
 * the session to the page and updates the visit with lazily created cookie data; onPrepare sends a
 * GET to a URL from the session manager. onCompleted and onFailed both call onFinish, which saves
 * the pending state and visit objects, before the callback is made. Listener and callback calls
 * happen only when the runtime class is this one, so subclasses such as KeywordTask make them
 * themselves.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingRequestTask extends ApiTask {
    public final String tag2 = TrackingRequestTask.class.getSimpleName();

    @Nullable public Context _context;
    @Nullable public ConcurrentHashMap<String, Object> _params;
    /**
     * Created only by getStateInfo, from the user profile status. onFinish saves it only when it
     * already exists.
     */
    @Nullable public TimestampStore _stateInfo;
    /**
     * Created by getValueInfo, which onStart calls, so it is set once onStart has run.
     */
    @Nullable public TrackingCookieData _valueInfo;

    public TrackingRequestTask(int requestId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callbackOfACE) {
        super(requestId, callbackOfACE);

        // ConcurrentHashMap rejects null keys and values, so a null entry in params makes putAll
        // throw NullPointerException.
        if (params != null) {
            _params = new ConcurrentHashMap<>();
            _params.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable CompletionCallback listener) {
        super.onStart(listener);

        String pageName = null;
        if (_params != null) {
            if (_params.containsKey("context")) {
                _context = (Context) _params.get("context");
            }

            if (_params.containsKey("pageName")) {
                pageName = (String) _params.get("pageName");
            }
        }

        AceSessionManager sessionManager = AceSessionManager.getInstance();
        UserProfile.InstanceHolder.getInstance().setTrackingPlatform("site");
        // pageName stays null when the parameter is missing and is passed on unchanged.
        sessionManager.moveToPage(pageName);
        sessionManager.logVtState();
        // getValueInfo creates the cookie data on first use. The same object is later saved by
        // onFinish.
        sessionManager.updateVisit(this.getValueInfo());

        AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), sessionManager.toString()));

        // equalsIgnoreCase against tag2 is true only for this class itself. A subclass gets a log
        // line here and must complete the listener on its own.
        if (listener != null && this.getClass().getSimpleName().equalsIgnoreCase(this.tag2)) {
            listener.onComplete();
        } else if (listener != null) {
            AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        HttpRequest request = new RequestConfig();

        request.urlProvider = new HttpRequest.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                String url = AceSessionManager.getInstance().buildRequestUrl("GET");
                return url;
            }
        };

        request.execute(new ResponseCallback() {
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

        AceLogger.debug(this.tag2, "in completed()");

        if (httpResponse != null) {
            AceLogger.debug(this.tag2, httpResponse.toString());
        }

        // onFinish runs before the callback, so updates are saved first. A subclass override such
        // as KeywordTask's also runs here.
        onFinish();

        AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, completed done", this.getStartNanos()));

        if (callback != null && this.getClass().getSimpleName().equalsIgnoreCase(this.tag2)) {
            AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getStartNanos(), this.getClass().getSimpleName()));

            try {
                this.callback.completed(ErrorBuilder.createSuccessResponse(this.taskId, String.valueOf(getStartNanos()), httpResponse));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (callback != null) {
            AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, class name: %s", this.getStartNanos(), this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        AceLogger.debug(this.tag2, "in failed()");

        try {
            // toJson is not overridden in this class, so the inherited version builds the record.
            // onFinish saves updates before the failure count is written.
            JSONObject jsonLog = this.toJson();
            this.onFinish();

            int failedCount = 1;
            if (jsonLog.has("failedCount")) {
                // A record with failedCount 1 becomes 2, and a missing key becomes 1.
                failedCount = jsonLog.getInt("failedCount") + 1;
            }
            jsonLog.put("failedCount", failedCount);

            if (throwable != null) {
                JSONObject jsonError = new JSONObject();
                jsonError.put("stackTrace", throwable.getMessage());
                jsonError.put("cause", throwable.getCause());

                jsonLog.put("throwable", jsonError);
            }

            ErrorLogger.v(this.tag2, jsonLog.toString());
            // Kept for replay (1500) after the next successful policy.
            if (_context != null) {
                FailedLogStore.appendFailedLogs(_context, new JSONArray().put(jsonLog));
            }
            AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, failed: %s", this.getStartNanos(), jsonLog.toString(2)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null && this.getClass().getSimpleName().equalsIgnoreCase(this.tag2)) {
            AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.getStartNanos(), this.getClass().getSimpleName()));
            this.callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, throwable));
        } else if (callback != null) {
            AceLogger.debug(this.tag2, String.format(Locale.getDefault(), "%d, class name: %s", this.getStartNanos(), this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onFinish() {
        AceLogger.debug(this.tag2, "in doneWork()");

        HashMap<String, Object> map = new HashMap<>();
        // Each entry is added only when its object already exists, and the getters then return
        // that object without creating one. saveUpdates is called even with an empty map.
        if (_stateInfo != null) {
            map.put("ac1_willUpdateSt", this.getStateInfo());
        }

        if (_valueInfo != null) {
            map.put("ac1_willUpdateVt", this.getValueInfo());
        }

        AceSessionManager.getInstance().saveUpdates(map);
    }

    /**
     * Builds the timestamp store from the user profile status on the first call and returns that
     * same object afterwards.
     */
    public TimestampStore getStateInfo() {
        if (_stateInfo == null) {
            UserProfile userProfile = UserProfile.InstanceHolder.getInstance();
            _stateInfo = new TimestampStore(userProfile.getStatus());
        }

        return _stateInfo;
    }

    /**
     * Builds the cookie data from the user profile visit track on the first call and returns that
     * same object afterwards.
     */
    public TrackingCookieData getValueInfo() {
        if (_valueInfo == null) {
            UserProfile userProfile = UserProfile.InstanceHolder.getInstance();
            _valueInfo = new TrackingCookieData(userProfile.getVisitTrack());
        }

        return _valueInfo;
    }
}
