/*
 * Turns a URL-encoded parameter string into a map of request parameters, adds stored settings to
 * it, and sends it as a GET log request. The queue calls onStart first. It reads the context and
 * the parameter string from the constructor map, fills requestParams, writes session values into
 * the shared TrackingManager, and then signals completion so onReady can send the request. The
 * response reaches onCompleted or onFailed, and both call onRelease to reset TrackingManager.
 * Before that reset, onFailed snapshots the task with toJson so the failed request can be stored
 * and replayed later.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 파라미터 문자열을 요청 파라미터로 변환한 뒤 로그 요청을 보내는 Task.
 */
public final class ParamsRequestTask extends BaseTask {

    private static final String TAG4 = "gjk";

    /**
     * Set from the "context" entry in onStart and null until then. While it is null, onFailed
     * saves nothing to the failed-log store.
     */
    @Nullable
    private Context context;
    @Nullable
    private ConcurrentHashMap<String, Object> parameters;
    /**
     * Holds the decoded request parameters. It stays null when no non-empty parameter string was
     * supplied; onStart then skips all merging and toJson reports empty params.
     */
    @Nullable
    private Map<String, String> requestParams;

    ParamsRequestTask(int logSource, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);
        
        // The copy goes into a ConcurrentHashMap, whose putAll throws NullPointerException if any
        // key or value in params is null. A null params map leaves parameters null.
        if (params != null) {
            parameters = new ConcurrentHashMap<>();
            parameters.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        String params = null;

        if (parameters != null) {
            // The casts assume "context" holds a Context and "parameters" holds a String; any
            // other type throws ClassCastException here.
            if (parameters.containsKey("context")) {
                context = (Context) parameters.get("context");
            }
            if (parameters.containsKey("parameters")) {
                params = (String) parameters.get("parameters");
            }
        }

        // An empty or missing string leaves requestParams null, so everything below except the
        // completion callback is skipped.
        if (!TextUtils.isEmpty(params)) {
            LocalLogger.debug(TAG4,
                          String.format(Locale.getDefault(),
                                        "%d, doWork _params: %s",
                                        getStartNanos(),
                                        params));

            // Default parameters parsing
            requestParams = DeviceInfo.parseEncodedUrlParams(params);
        }

        // From here requestParams gets logsource, formatted with Locale.US so it is always ASCII
        // digits (logSource 12 gives "12"). It then gets each stored setting below, and each one
        // is added only when it is non-empty.
        if (requestParams != null) {
            TrackingManager trackingManager = TrackingManager.getInstance();
            AceSettings acePrefs = AceSettings.getInstance();
            
            // logsource
            requestParams.put("logsource", String.format(Locale.US, "%d", logSource));

            // eref
            if (!TextUtils.isEmpty(acePrefs.getPushId())) {
                // apply Pending Params
                trackingManager.applyPendingParams();

                // This block runs only when a push id is stored. applyPendingParams runs before
                // these reads, so getCount is read after pending values have been applied.
                requestParams.put("rdm", acePrefs.getRandomKey());
                requestParams.put("avn", String.valueOf(trackingManager.getCount()));
                requestParams.put("eref", acePrefs.getExternalReferrer());
            }
            // prmt
            if (!TextUtils.isEmpty(acePrefs.getPromotionText())) {
                requestParams.put("prmt", acePrefs.getPromotionText());
            }
            // app source
            if (!TextUtils.isEmpty(acePrefs.getAppSource())) {
                requestParams.put("as", acePrefs.getAppSource());
            }
            // media source
            if (!TextUtils.isEmpty(acePrefs.getMediaSource())) {
                requestParams.put("ms", acePrefs.getMediaSource());
            }
            // token
            if (!TextUtils.isEmpty(acePrefs.getToken())) {
                requestParams.put("tk", acePrefs.getToken());
            }
            
            String str;

            // aet, age and mt follow one rule: a parsed value of 1 or more is written to
            // TrackingManager, while a value below 1 or a non-number writes the current value
            // back. For example, aet "0" parses to 0 and is replaced by getSessionStart(). "abc"
            // throws NumberFormatException and leaves the initial getSessionStart() value.
            if (requestParams.containsKey("aet") && !TextUtils.isEmpty((str = requestParams.get("aet")))) {
                long aet = trackingManager.getSessionStart();
                try {
                    aet = Long.parseLong(str);
                    if (aet < 1) {
                        aet = trackingManager.getSessionStart();
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                trackingManager.setSessionStart(aet);
            }
            if (requestParams.containsKey("age") && !TextUtils.isEmpty((str = requestParams.get("age")))) {
                int age = trackingManager.getAge();
                try {
                    age = Integer.parseInt(str);
                    if (age < 1) {
                        age = trackingManager.getAge();
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                trackingManager.setAge(age);
            }
            // Same rule as aet, with getEventCount as the fallback and setEventState as the
            // target.
            if (requestParams.containsKey("mt") && !TextUtils.isEmpty((str = requestParams.get("mt")))) {
                int mt = trackingManager.getEventCount();
                try {
                    mt = Integer.parseInt(str);
                    if (mt < 1) {
                        mt = trackingManager.getEventCount();
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                trackingManager.setEventState(mt);
            }
            // When non-empty, uid is copied unchanged to the referer and url to the page name.
            if (requestParams.containsKey("uid") && !TextUtils.isEmpty((str = requestParams.get("uid")))) {
                trackingManager.setReferer(str);
            }
            if (requestParams.containsKey("url") && !TextUtils.isEmpty((str = requestParams.get("url")))) {
                trackingManager.setPageName(str);
            }

            try {
                // toString(2) can throw JSONException. It is only logged, so the completion
                // callback below still runs.
                LocalLogger.debug(TAG4,
                              String.format(Locale.getDefault(),
                                            "%d, doWork result _map: %s",
                                            getStartNanos(),
                                            new JSONObject(requestParams).toString(2)));
            } catch (JSONException e) {
                Logger.error(TAG4, new ErrorReport(e, "doWork ACELog 과정에 예외 발생").toString());
            }
        }

        // In TaskQueue this callback calls onReady, so the request is sent only after the map is
        // built.
        if (callbackForTask != null) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        // The URL and headers are wrapped in suppliers, so their values are read from
        // requestParams and TrackingManager when HttpSender calls get(), not when onReady runs.
        HttpSender request = new ApiRequest();
        request.setUrl(new HttpSender.UrlSupplier() {

            @Override
            @NonNull
            public String get() {
                return UrlBuilder.buildUrl("GET", requestParams);
            }
        });

        request.setHeaders(new HttpSender.HeadersSupplier() {

            @Override
            @NonNull
            public ConcurrentHashMap<String, String> get() {
                ConcurrentHashMap<String, String> property = new ConcurrentHashMap<>();
                
                property.put("X-AceAPI-Key", AceSdk.getConfiguredName());

                // The null check matters because ConcurrentHashMap rejects null values with
                // NullPointerException.
                if(SdkConfig.USER_AGENT != null) {
                    property.put("User-Agent", SdkConfig.USER_AGENT);
                }
                
                String cookieString = TrackingManager.getInstance().buildCookieString();
                
                
                // The cookie header is left out when TrackingManager builds a null or empty
                // string.
                if (!TextUtils.isEmpty(cookieString)) {
                    property.put("cookie", cookieString);
                }
                return property;
            }
        });
        // Success goes to onCompleted and failure to onFailed, which handle release and the
        // caller's callback.
        request.send(new ResponseCallback() {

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

        // response 값 logging
        if (response != null) {
            LocalLogger.debug(TAG4, response.toString());
        }

        // doWork 종료
        onRelease();

        // By this point onRelease has already reset TrackingManager, before the caller's callback
        // runs.
        LocalLogger.debug(TAG4, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));
        if (callback != null) {
            LocalLogger.debug(TAG4,
                          String.format(Locale.getDefault(),
                                        "%d, Start doneWorkCallback: %s",
                                        getStartNanos(),
                                        ParamsRequestTask.class.getSimpleName()));
            try {
                // success Callback 실행
                JSONObject jsonObject = new JSONObject();
                // taskHash is the task's start nanos as a string, which identifies this task's
                // result. response is added only when it is non-null.
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (response != null) {
                    jsonObject.put("response", response.toJson());
                }
                callback.completed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {
        super.onFailed(cause);

        try {
            // The snapshot is taken before onRelease resets TrackingManager, so the stored cookie
            // string still reflects this request's state.
            JSONObject temp = toJson();
            onRelease();

            // 실패 로그
            int failedCount = 1;
            // Adds one to any failedCount already in the snapshot, or starts at 1.
            if (temp.has("failedCount")) {
                failedCount += temp.getInt("failedCount");
            }
            temp.put("failedCount", failedCount);

            // throwable
            if (cause != null) {
                JSONObject err = new JSONObject();
                // stackTrace holds only the message. JSONObject.put removes a key whose value is
                // null, so cause is absent when the throwable has no nested cause.
                err.put("stackTrace", cause.getMessage());
                err.put("cause", cause.getCause());
                temp.put("throwable", err);
            }

            // 실패 로그 파일로 저장
            if (context != null) {
                // Each stored entry carries createTime, which TaskQueue.stop uses to resend only
                // entries less than a day old. If context is still null, for example when the task
                // failed before onStart ran, nothing is stored.
                FailedLogStore.appendFailedLogs(context, new JSONArray().put(temp));
            }

            Logger.verbose(TAG4, temp.toString());

            LocalLogger.debug(TAG4,
                          String.format(Locale.getDefault(), "%d, failed: %s", getStartNanos(), temp.toString(2)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            LocalLogger.debug(TAG4,
                          String.format(Locale.getDefault(),
                                        "%d, Start doneWorkCallback: %s",
                                        getStartNanos(),
                                        ParamsRequestTask.class.getSimpleName()));
            try {
                // failure Callback 실행
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                // Unlike the stored snapshot, the callback gets a cause only when the throwable
                // has a nested cause.
                if (cause != null && cause.getCause() != null) {
                    jsonObject.put("cause", cause.getCause().toString());
                }
                callback.failed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() {
        LocalLogger.debug(TAG4, "in doneWork()");
        // Resets the shared TrackingManager singleton that onStart wrote into; both onCompleted
        // and onFailed call this.
        TrackingManager.getInstance().reset();
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Builds the record that onFailed saves. It holds createTime in epoch milliseconds, the
        // same headers onReady sends, and the decoded params, or an empty object when
        // requestParams is null.
        JSONObject task = new JSONObject();
        task.put("logType", "log");
        task.put("createTime", getStartDate().getTime());

        // Request
        JSONObject request = new JSONObject();
        
        request.put("X-AceAPI-Key", AceSdk.getConfiguredName());
        if(SdkConfig.USER_AGENT != null) {
            request.put("User-Agent", SdkConfig.USER_AGENT);
        }
        String cookieString = TrackingManager.getInstance().buildCookieString();
        if (!TextUtils.isEmpty(cookieString)) {
            request.put("cookie", cookieString);
        }

        task.put("request", request);

        // Parameter
        task.put("params", requestParams != null ? new JSONObject(requestParams) : new JSONObject());
        return task;
    }
}
