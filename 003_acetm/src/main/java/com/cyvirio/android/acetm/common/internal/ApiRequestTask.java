/*
 * Runs one GET request as a task and reports the outcome to doneWorkCallback. The constructor
 * copies the params and captures a tracking cookie. onStart unpacks context and jsonObject, adds
 * "cid" to the nested "params", and lets a non-empty request cookie replace the captured one.
 * onReady then sends an ApiRequest whose URL and headers read those fields, so onStart runs first.
 * Success goes to onCompleted; failure goes to onFailed, which can also save a failed log.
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
 * jsonObject 파라미터로 GET 요청을 보내고, 결과를 doneWorkCallback 으로 전달 합니다.
 */
public final class ApiRequestTask extends BaseTask {

    private final String logTag = ApiRequestTask.class.getSimpleName();

    @Nullable
    private ConcurrentHashMap<String, Object> params;
    @Nullable
    private Context context;

    @Nullable
    private JSONObject jsonObject;
    @Nullable
    private JSONObject requestParams;
    @Nullable
    private String cookie;

    /**
     * The entries are copied into a ConcurrentHashMap, whose putAll throws NullPointerException on
     * a null key or value, so every entry in params must be non-null.
     */
    ApiRequestTask(int checkHash, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE doneWorkCallback) {
        super(checkHash, doneWorkCallback);
        if (null != params) {
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(params);
        }

        jsonObject = null;
        requestParams = null;
        // The cookie is read at construction as a fallback; onStart may replace it with one taken
        // from the request JSON.
        this.cookie = TrackingManager.getInstance().buildCookieString();
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        if (null != params) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }
            if (params.containsKey("jsonObject")) {
                JSONObject jsonObject = (JSONObject) params.get("jsonObject");
                this.jsonObject = jsonObject;
                if (null != jsonObject) {

                    // The cast and put act on the JSONObject held inside jsonObject, so "cid"
                    // becomes part of jsonObject itself, which the URL supplier later reads.
                    if (jsonObject.has("params")) {
                        try {
                            requestParams = (JSONObject) this.jsonObject.get("params");
                            if (null != requestParams) {
                                requestParams.put("cid", AceSettings
									.getInstance()
                                    .getCustomerId()
                                );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (this.jsonObject.has("request")) {
                        try {
                            JSONObject json = (JSONObject) this.jsonObject.get("request");
                            if (json.has("cookie")) {
                                String value = (String) json.get("cookie");
                                // A missing or empty "cookie" leaves the constructor's value in
                                // place, so an explicit empty string cannot clear it.
                                if (!TextUtils.isEmpty(value)) {
                                    cookie = value;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        try {
            if (null != jsonObject) {
                LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), jsonObject.toString(2)));
            }
        } catch (JSONException e) {
            Logger.error(logTag, new ErrorReport(e, "실패 로그 doWork ACELog 과정에 예외 발생").toString());
        }
        // onComplete is signalled even when params or jsonObject were absent, so the task still
        // moves on to onReady.
        if (null != callbackForTask) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        HttpSender request = new ApiRequest();
        // The supplier reads jsonObject only when get is called, so it sees whatever onStart
        // stored, including the added "cid".
        request.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                String url = UrlBuilder.buildUrl("GET", jsonObject);
                return url;
            }
        });
        request.setHeaders(new HttpSender.HeadersSupplier() {
            @NonNull
            @Override
            public ConcurrentHashMap<String, String> get() {
                ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                headers.put("X-AceAPI-Key", AceSdk.getConfiguredName());
                if (null != SdkConfig.USER_AGENT) {
                    headers.put("User-Agent", SdkConfig.USER_AGENT);
                }

                // An empty cookie field triggers a fresh buildCookieString call; if that is also
                // empty, no cookie header is sent.
                if (!TextUtils.isEmpty(cookie)) {
                    headers.put("cookie", cookie);
                } else {
                    String currentCookie = TrackingManager.getInstance().buildCookieString();
                    if (!TextUtils.isEmpty(currentCookie)) {
                        headers.put("cookie", currentCookie);
                    }
                }
                return headers;
            }
        });

        // Both outcomes end in onCompleted or onFailed, which report to doneWorkCallback.
        request.send(new ResponseCallback() {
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

        if (null != response) {
            LocalLogger.debug(logTag, response.toString());
        }

        // onRelease does nothing here, so calling it before the callback frees nothing that the
        // callback still needs.
        onRelease();

        LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if (null != callback) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), ApiRequestTask.class.getSimpleName()));
            // The result has a "taskHash" string made from the start nanos, for example
            // {"taskHash":"98765"}; "response" is added only when a response exists.
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("taskHash", String.valueOf(getStartNanos()));
                if (null != response) {
                    json.put("response", response.toJson());
                }
                callback.completed(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        try {
            // When jsonObject exists, failedCount and throwable are written into that same object
            // rather than into a copy.
            JSONObject failedLog = null != jsonObject
                ? jsonObject
                : toJson();

            onRelease();

            // Worked example: a log without "failedCount" gets 1; a log that already has 2 gets 3.
            int failedCount = 1;

            if (failedLog.has("failedCount")) {
                failedCount = (int) failedLog.getInt("failedCount") + 1;
            }
            failedLog.put("failedCount", failedCount);

            if (null != throwable) {
                JSONObject errorJson = new JSONObject();
                // The "stackTrace" key holds only the message, and "cause" holds the cause
                // Throwable object or null.
                errorJson.put("stackTrace", throwable.getMessage());
                errorJson.put("cause", throwable.getCause());
                failedLog.put("throwable", errorJson);
            }

            // The failed log is stored only when params carried a "context" entry; otherwise it is
            // only logged.
            if (null != context) {
                FailedLogStore.appendFailedLogs(context, new JSONArray().put(failedLog));
            }

            Logger.verbose(logTag, failedLog.toString());
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s", getStartNanos(), failedLog.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != callback) {
            LocalLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), ApiRequestTask.class.getSimpleName()));

            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("taskHash", String.valueOf(getStartNanos()));
                // "cause" is the string form of the throwable's cause, and it is omitted when
                // either the throwable or its cause is null.
                if (null != throwable && null != throwable.getCause()) {
                    json.put("cause", throwable.getCause().toString());
                }
                callback.failed(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Both onCompleted and onFailed call this method, so work added here runs after each request
     * ends.
     */
    @Override
    public void onRelease() {
        // nothing to do for release
    }

    /**
     * Builds a fallback failed-log record, which onFailed uses only when jsonObject is null.
     */
    @Override
    public JSONObject toJson() throws JSONException {

        JSONObject json = new JSONObject();
        json.put("logType", "log");
        // requestParams is the nested "params" object, so this branch copies that object's own
        // "createTime", "request", "params" and "failedCount" keys; getJSONObject and getInt throw
        // JSONException on mismatched types, which onFailed catches.
        if (null != requestParams) {
            if (requestParams.has("createTime")) {
                json.put("createTime", requestParams.get("createTime"));
            }
            if (requestParams.has("request")) {
                json.put("request", requestParams.getJSONObject("request"));
            }
            if (requestParams.has("params")) {
                json.put("params", requestParams.getJSONObject("params"));
            }
            // A missing "failedCount" starts at 1, and onFailed then increments it again when the
            // key is present.
            int failedCount = 1;
            if (requestParams.has("failedCount")) {
                failedCount = requestParams.getInt("failedCount");
            }
            json.put("failedCount", failedCount);
        } else {

            // Without requestParams, the record holds only "logType" and the task start time from
            // getStartDate().getTime().
            json.put("createTime", getStartDate().getTime());
        }

        return json;
    }
}
