/*
 * Runs one tracking request for a page view with products. onStart reads the copied parameters,
 * stores the tracking platform and serialized products on UserProfile, and moves the session to
 * the named page. onPrepare then sends a GET whose URL carries each entry of pairs as a query
 * parameter. Success goes to onCompleted and failure to onFailed, and both call onFinish to push
 * the state and visit data back to AceSessionManager before the callback is told the result.
 * onFailed also stores the task as JSON in FailedLogStore when a context was supplied.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.ICallbackOfACE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AceSessionManager 를 Map 인자를 사용하여 초기화하는 클래스
 */
public final class OrderDetailTask
        extends ApiTask {

    /**
     * Set from the runtime simple class name, and the class is final, so the name checks before
     * each callback always pass once the listener or callback is non-null.
     */
    public final String logTag = this.getClass().getSimpleName();

    /**
     * Set only in onStart from the "context" entry; while it is null, onFailed writes no failed
     * log.
     */
    public Context context = null;
    @Nullable
    public ConcurrentHashMap<String, Object> params;

    /**
     * Created lazily by getVisitParams, which onStart calls, so it is set by the time onFinish
     * runs after onStart.
     */
    @Nullable
    public TrackingCookieData visitParams;
    /**
     * Nothing in this class creates it before onFinish, so "ac1_willUpdateSt" is saved only when
     * it was assigned from outside or getStateParams was called first.
     */
    @Nullable
    public TimestampStore stateParams;
    /**
     * Read from the "pairs" entry in onStart; the URL provider in onPrepare reads it when the URL
     * is built, not when onPrepare runs.
     */
    @Nullable
    public JSONObject pairs = null;

    public OrderDetailTask(int taskId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callback) {
        super(taskId, callback);
        if(params != null) {
            // ConcurrentHashMap rejects null keys and values, so a params map holding a null
            // throws NullPointerException here. A null map leaves params null, and onStart then
            // uses no page name, pairs or products.
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(params); // 전달 받은 Map 객체의 값을 복사해서 보유한다.
        }
    }

    @Override
    public void onStart(@Nullable CompletionCallback doneTaskListener) {
        super.onStart(doneTaskListener);

        String pageName = null;

        // product객체의 array 값들 저장
        ArrayList<ACProduct> _products = new ArrayList<>();

        if(params != null) {
            // Each cast throws ClassCastException if the entry holds another type; a missing key
            // keeps the default.
            if(params.containsKey("context")) {
                this.context = (Context) params.get("context");
            }
            if(params.containsKey("pageName")) {
                pageName = (String) params.get("pageName");
            }
            if(params.containsKey("pairs")) {
                pairs = (JSONObject) params.get("pairs");
            }
            if (params.containsKey("product")) {
                Object product = params.get("product");
                if(product != null) {
                    // A single ACProduct not wrapped in an array or collection is skipped, and
                    // elements of other types are dropped, so [p1, "x", p2] yields two products.
                    if (ValueUtils.isArrayOrCollection(product)) {
                        for (Object o : ValueUtils.toList(product)) {
                            // ACProduct instance Check
                            if (o instanceof ACProduct) {
                                ACProduct tempProd = (ACProduct) o;
                                _products.add(tempProd);
                            }
                        }
                    }
                }
            }
        }

        if(pairs != null){
            AceLogger.debug(logTag, String.format(Locale.getDefault(),"%d, doWork _pairs.length(): %d", startNanos, pairs.length()));
            Iterator<String> iterator = pairs.keys();
            while (iterator.hasNext()) {
                String _key = iterator.next();
                AceLogger.debug(logTag, String.format(Locale.getDefault(),"%d, doWork _key: >>%s<<", startNanos, _key));
            }
        }

        String trackingPlatForm = "site";
        AceSessionManager sessionManager = AceSessionManager.getInstance();
        // TrackingPlatForm 값 주입
        UserProfile.getInstance().setTrackingPlatform(trackingPlatForm);
        // The products go in "ll" as the buy and cart tasks send them; onFinish clears it.
        UserProfile.getInstance().setLocation(ProductListFormatter.serializeProducts(_products, taskId));

        // ACE Initialization
        sessionManager.moveToPage(pageName);
        sessionManager.logVtState();

        // Builds visitParams from the profile's visit track if unset, so onFinish later saves it
        // under "ac1_willUpdateVt".
        sessionManager.updateVisit(this.getVisitParams());

        AceLogger.debug(logTag, String.format(Locale.getDefault(),"%d, doWork result _params: %s", startNanos, sessionManager.toString()));

        // 처리 완료 시, 리스너로 결과 전달
        if(doneTaskListener != null && this.getClass().getSimpleName().equalsIgnoreCase(logTag)){
            doneTaskListener.onComplete();
        }else if(doneTaskListener != null){
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        RequestConfig _requestConfig = new RequestConfig();
        _requestConfig.urlProvider = new HttpRequest.UrlProvider() {
            @Override
            @NonNull
            public String getUrl() {
                // The request URL is rebuilt from the session manager each time it is asked for,
                // and each pair is added as its own parameter.
                Uri.Builder url = Uri.parse(AceSessionManager.getInstance().buildRequestUrl("GET")).buildUpon(); // get method require
                // A null pairs gives a null iterator and the loop never runs, leaving the base URL
                // unchanged; optString turns each value into text, so pairs {"a":1} adds a=1.
                for (Iterator<String> keys = pairs != null ? pairs.keys() : null; keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    url.appendQueryParameter(key, pairs.optString(key));
                }
                return url.toString();
            }
        };
        _requestConfig.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }
            @Override
            public void onFailure(@Nullable Throwable e) {
                onFailed(e);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);
        AceLogger.debug(logTag,"in completed()");

        if(response != null) {
            AceLogger.debug(logTag, response.toString());
        }
        // The session is saved before the callback's completed call below.
        onFinish();

        AceLogger.debug(logTag, String.format(Locale.getDefault(),"%d, completed done", startNanos));
        if(callback != null && this.getClass().getSimpleName().equalsIgnoreCase(logTag)){
            AceLogger.debug(logTag,  String.format(Locale.getDefault(),"%d, Start doneWorkCallback: %s", startNanos, this.getClass().getSimpleName()));
            try {
                // A JSONException while building the success response is only printed, and the
                // callback then gets no completed call.
                callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(callback != null){
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable e) {
        super.onFailed(e);
        // 실패시 로그처리
        AceLogger.debug(logTag, "in failed()");
        try {
            // The snapshot is taken before onFinish runs. A failedCount already in it is
            // incremented, so a task holding 2 is stored with 3, and one without the key gets 1.
            JSONObject taskJson = this.toJson();
            // Task 종료 처리
            this.onFinish();
            int failedCount = taskJson.has("failedCount") ? taskJson.getInt("failedCount") + 1 : 1;
            taskJson.put("failedCount", failedCount);
            if( e != null ) {
                JSONObject throwable = new JSONObject();
                // Only the message goes under "stackTrace"; the cause object is put as it is.
                throwable.put("stackTrace", e.getMessage());
                throwable.put("cause", e.getCause());
                taskJson.put("throwable", throwable);
            }
            ErrorLogger.v(logTag, taskJson.toString());
            // Kept for replay (1500) after the next successful policy.
            if (context != null) {
                FailedLogStore.appendFailedLogs(context, new JSONArray().put(taskJson));
            }
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s", startNanos, taskJson.toString(2)));
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        if(callback != null && this.getClass().getSimpleName().equalsIgnoreCase(logTag)){
            AceLogger.debug(logTag, String.format(Locale.getDefault(),"%d, Start doneWorkCallback: %s", startNanos, this.getClass().getSimpleName()));
            callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, e));
        }else if(callback != null){
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, this.getClass().getSimpleName()));
        }
    }

    @Override
    public void onFinish() {
        AceLogger.debug(logTag,"in doneWork()");
        HashMap<String, Object> saveParams = new HashMap<>();

        // onCreate 시 _st 을 담아온 경우 _st 을 업데이트
        if (stateParams != null){
            // The field was just checked to be non-null, so the getter returns it and no new
            // TimestampStore is built here.
            saveParams.put("ac1_willUpdateSt", this.getStateParams());
        }

        if (visitParams != null){
            saveParams.put("ac1_willUpdateVt", this.getVisitParams());
        }

        // 수행이 끝난 결과를 AceSessionManager 로 보낸다
        AceSessionManager.getInstance().saveUpdates(saveParams);
        AceSessionManager.getInstance().clearEducation();
    }

    /**
     * Builds and caches a TimestampStore from the profile status on the first call; later calls
     * return the same object.
     */
    public TimestampStore getStateParams() {
        if (stateParams == null){
            UserProfile profile = UserProfile.getInstance();
            stateParams = new TimestampStore(profile.getStatus());
        }
        return stateParams;
    }

    public TrackingCookieData getVisitParams() {
        if (visitParams == null){
            UserProfile profile = UserProfile.getInstance();
            visitParams = new TrackingCookieData(profile.getVisitTrack());
        }
        return visitParams;
    }

}
