/*
 * Runs one tracking request for an app entry by deep link, push or install referrer, as an
 * ApiTask. onStart reads the context and the "kw" keyword from the copied parameters, sets
 * platform "mclick" and an empty page, updates the visit track, and binds a source label and
 * keyword chosen by taskId. onPrepare sends a request whose URL the session manager builds.
 * onCompleted or onFailed then calls onFinish, which saves the pending status and visit updates
 * and clears segment and address, before notifying the callback.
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

public final class LinkTrackingTask extends ApiTask {

    /**
     * Concurrent copy of the constructor map, or null when none is given.
     */
    @Nullable
    public ConcurrentHashMap<String, Object> params;

    // 로거태그
    public final String logTag = LinkTrackingTask.class.getSimpleName();

    /**
     * Set from the "context" entry; onFailed stores failure records only when this is non-null.
     */
    @Nullable
    public Context context;

    /**
     * onStart never creates this, so onFinish adds ac1_willUpdateSt only if other code called
     * getStUpdate or assigned the field.
     */
    @Nullable
    public TimestampStore stUpdate;

    @Nullable
    public TrackingCookieData vtUpdate;

    /**
     * Null keys or values in the given map make putAll throw NullPointerException, since
     * ConcurrentHashMap rejects them.
     */
    public LinkTrackingTask(int taskId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE _callback) {
        super(taskId, _callback);

        if(null != params) {
            this.params = new ConcurrentHashMap<>() ;
            this.params.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable CompletionCallback completion) {
        super.onStart(completion);

        // Activity/Context
        if( null != params){
            if(params.containsKey("context")){
                this.context = (Context)params.get("context");
            }
        }

        // Keyword 로드
        String _kw = null;
        if(null != params){
            if(params.containsKey("kw")){
                // A non-String value here throws ClassCastException; a missing key leaves the
                // keyword null.
                _kw = (String)params.get("kw");
            }
        }

        // SessionManager
        AceSessionManager _m = AceSessionManager.getInstance();

        // 추적 매체 설정
        UserProfile.InstanceHolder.getInstance().setTrackingPlatform("mclick");

        _m.moveToPage("");

        // 방문정보 업데이트
        _m.logVtState();
        // Creating vtUpdate here means onFinish will always save it as ac1_willUpdateVt.
        _m.updateVisit(this.getVtUpdate());

        // entry, keyword 바인딩
        switch (this.taskId) {
            // Deep link, push and install referrer tasks bind the sources ACE_link, ACE_push and
            // ACE_inst with the same keyword, which may be null; any other taskId binds neither.
            case ErrorCodes.TaskType.TYPE_DEEP_LINK_RUNNING_APP -> {
                UserProfile.InstanceHolder.getInstance().setSource("ACE_link");
                UserProfile.InstanceHolder.getInstance().setKeyword(_kw);
            }
            case ErrorCodes.TaskType.TYPE_PUSH_RUNNING_APP -> {
                UserProfile.InstanceHolder.getInstance().setSource("ACE_push");
                UserProfile.InstanceHolder.getInstance().setKeyword(_kw);
            }
            case ErrorCodes.TaskType.TYPE_INSTALL_REFERRER -> {
                UserProfile.InstanceHolder.getInstance().setSource("ACE_inst");
                UserProfile.InstanceHolder.getInstance().setKeyword(_kw);
            }
        }

        AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startNanos, _m.toString()));

        // Because logTag equals this class's simple name, completion runs whenever it is non-null.
        if(null != completion && LinkTrackingTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            completion.onComplete();
        } else if(null != completion) {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, LinkTrackingTask.class.getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        // The URL comes from the session manager only when the request asks for it; success and
        // failure re-enter this task.
        HttpRequest req = new RequestConfig();
        req.urlProvider = new HttpRequest.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                return AceSessionManager.getInstance().buildRequestUrl("GET");
            }
        };
        req.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                LinkTrackingTask.this.onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                LinkTrackingTask.this.onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);

        AceLogger.debug(logTag, "in completed()");
        if(null != response) {
            AceLogger.debug(logTag, response.toString());
        }

        // onFinish runs before the callback, so saving and clearing happen even if the callback
        // throws.
        onFinish();

        AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", startNanos));

        if(null != callback) {

            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, LinkTrackingTask.class.getSimpleName()));

            try {
                // A JSONException while building the payload is printed, and completed is then
                // skipped.
                callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        AceLogger.debug(logTag, "in failed()");
        try {
            // failedCount is 1 on the first failure, or the stored count plus one, for example 1
            // becomes 2.
            JSONObject result = toJson();

            onFinish();

            int failedCount = 1;
            if(result.has("failedCount")) {
                failedCount = result.getInt("failedCount") + 1;
            }
            result.put("failedCount", failedCount);

            if(null != throwable) {
                JSONObject throwableInfo = new JSONObject();
                throwableInfo.put("stackTrace", throwable.getMessage());
                throwableInfo.put("cause", throwable.getCause());

                result.put("throwable", throwableInfo);
            }
            ErrorLogger.v(logTag, result.toString());
            // Kept for replay (1500) after the next successful policy.
            if (context != null) {
                FailedLogStore.appendFailedLogs(context, new JSONArray().put(result));
            }

            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s", startNanos, result.toString(2)));
        } catch (JSONException e) {
            // The callback below still runs even when this block stops early.
            e.printStackTrace();
        }
        if(null != callback) {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, LinkTrackingTask.class.getSimpleName()));

            // The payload is built with FailAfterRequest from a throwable that may be null.
            JSONObject resultValue = ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, throwable);
            callback.failed(resultValue);
        }
    }

    @Override
    public void onFinish() {
        AceLogger.debug(logTag, "in doneWork()");
        // ACE Visit
        HashMap<String, Object> _p = new HashMap<>();
        // Each update is added only if it was created, so an empty map is possible when neither
        // getter has run.
        if(null != stUpdate) {
            _p.put("ac1_willUpdateSt", getStUpdate());
        }
        if(null != vtUpdate) {
            _p.put("ac1_willUpdateVt", getVtUpdate());
        }
        AceSessionManager _mM = AceSessionManager.getInstance();
        _mM.saveUpdates(_p);

        // Unlike the cart task, this clears segment and address instead of the custom and
        // demographic fields.
        _mM.clearSegment();
        _mM.clearAddress();
    }

    /**
     * Snapshots the profile's status into a TimestampStore on the first call and caches it.
     */
    public TimestampStore getStUpdate() {
        if(null == stUpdate) {
            UserProfile _u = UserProfile.InstanceHolder.getInstance();
            this.stUpdate = new TimestampStore(_u.getStatus());
        }
        return stUpdate;
    }

    /**
     * Snapshots the profile's visit track on the first call and returns the cached instance
     * afterwards.
     */
    public TrackingCookieData getVtUpdate() {
        if(null == vtUpdate) {
            UserProfile _u = UserProfile.InstanceHolder.getInstance();
            vtUpdate = new TrackingCookieData(_u.getVisitTrack());
        }
        return vtUpdate;
    }
}
