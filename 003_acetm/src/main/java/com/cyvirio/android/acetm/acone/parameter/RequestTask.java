/*
 * Sends one prepared GET request described by a JSON object in the caller's params, then reports
 * the outcome. onStart pulls out that object and any non-empty cookie under its "request" key.
 * onReady builds the URL from the object and adds the API key, user agent and cookie headers, and
 * the sender's outcome goes to onCompleted or onFailed. On failure, the request object itself gets
 * a failedCount and throwable details, is appended to the failed-log store, and is reported to the
 * callback with the start nanos as taskHash.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.BaseTask;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;
import com.cyvirio.android.acetm.common.internal.UrlBuilder;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one GET built from the "jsonObject" entry of the params. It adds a cookie header when
 * request.cookie is non-empty. The result goes to callback, tagged with taskHash = start
 * nanos.
 */
public final class RequestTask extends BaseTask {

    private final String tag = RequestTask.class.getSimpleName();

    @Nullable
    private ConcurrentHashMap<String, Object> params;
    @Nullable
    private Context context;
    /**
     * This is the same JSONObject the caller put under "jsonObject", since putAll copies
     * references. Changes made in onFailed are therefore visible to anyone else who holds it.
     */
    @Nullable
    private JSONObject requestParams;
    /**
     * Read only by toJson. The constructor sets it to null, which sends toJson down its branch
     * that writes only createTime.
     */
    @Nullable
    private JSONObject logParams;
    /**
     * Stays null unless the request object carries a non-empty cookie string, which lets the
     * header supplier leave the header out.
     */
    @Nullable
    private String cookie;

    RequestTask(int pLogSource, @Nullable Map<String, Object> pParams,
                @Nullable ICallbackOfACE pResponseCallback) {
        super(pLogSource, pResponseCallback);
        if (pParams != null) {
            // ConcurrentHashMap refuses null values, so a null entry in pParams throws
            // NullPointerException here.
            params = new ConcurrentHashMap<>();
            params.putAll(pParams);
        }
        // onStart must run before onReady, because requestParams and cookie are filled only there.
        requestParams = null;
        logParams = null;
        cookie = null;
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);

        if (params != null) {
            if (params.containsKey("context")) {
                context = (Context) params.get("context");
            }
            if (params.containsKey("jsonObject")) {
                requestParams = (JSONObject) params.get("jsonObject");

                // The "request" value is cast to JSONObject and its "cookie" to String. A
                // JSONException from get is printed and leaves cookie null.
                if (requestParams != null && requestParams.has("request")) {
                    try {
                        JSONObject obj = (JSONObject) requestParams.get("request");
                        if (obj.has("cookie")) {
                            String c = (String) obj.get("cookie");
                            // An empty string is treated the same as an absent cookie.
                            if (!TextUtils.isEmpty(c)) {
                                cookie = c;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            if (requestParams != null) {
                LocalLogger.debug(tag,
                        String.format(Locale.getDefault(), "%d, doWork result _params: %s",
                                getStartNanos(), requestParams.toString(2)));
            }
        } catch (JSONException ex) {
            Logger.error(tag, new ErrorReport(ex, "실패 로그 doWork ACELog 과정에 예외 발생").toString());
        }

        // This final class completes the task callback whenever one is given, with no class-name
        // check.
        if (callbackForTask != null)
            callbackForTask.onComplete();
    }

    @Override
    public void onReady() {
        super.onReady();
        HttpSender sender = new ApiRequest();
        sender.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                // UrlBuilder receives requestParams, which is null when the params had no
                // "jsonObject" entry.
                return UrlBuilder.buildUrl("GET", requestParams);
            }
        });
        sender.setHeaders(new HttpSender.HeadersSupplier() {
            @NonNull
            @Override
            public ConcurrentHashMap<String, String> get() {
                // ConcurrentHashMap throws on null values. For that reason User-Agent is added
                // only when SdkConfig.USER_AGENT is set, and the cookie only when it is non-empty.
                ConcurrentHashMap<String, String> r = new ConcurrentHashMap<>();
                r.put("X-AceAPI-Key", AceSdk.getConfiguredName());
                String userAgent = SdkConfig.USER_AGENT;
                if (userAgent != null)
                    r.put("User-Agent", userAgent);
                if (!TextUtils.isEmpty(cookie))
                    r.put("cookie", cookie);
                return r;
            }
        });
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
        if (result != null) {
            LocalLogger.debug(tag, result.toString());
        }
        // onRelease does nothing in this class, so completing only logs and notifies.
        onRelease();
        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        // The callback payload holds taskHash, the start nanos as a string, plus the response JSON
        // when result is non-null.
        if (callback != null) {
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getStartNanos(), RequestTask.class.getSimpleName()));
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
        }
    }

    @Override
    public void onFailed(@Nullable Throwable cause) {

        super.onFailed(cause);

        try {
            // Prefers the caller's request object, so the failure details are written into that
            // same instance. A fresh record from toJson is built only when no request object
            // exists.
            JSONObject logParams = (requestParams != null) ? requestParams : this.toJson();
            onRelease();

            // save failed count
            int failedCount = 1;
            // A request replayed with failedCount 1 is stored again with 2. One without the key
            // gets 1.
            if (logParams.has("failedCount")) {
                failedCount = logParams.getInt("failedCount") + 1;
            }
            logParams.put("failedCount", failedCount);

            if (cause != null) {
                JSONObject throwable = new JSONObject();
                throwable.put("stackTrace", cause.getMessage());
                throwable.put("cause", cause.getCause());
                logParams.put("throwable", throwable);
            }
            // The record is kept and replayed (1500) when the next policy arrives.
            if (AceSdk.getContext() != null) {
                // The record is persisted only when an SDK context exists; otherwise it appears
                // only in the logs.
                FailedLogStore.appendFailedLogs(AceSdk.getContext(), new JSONArray().put(logParams));
            }
            Logger.verbose(tag, logParams.toString());
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, failed: %s",
                            getStartNanos(), logParams.toString(2)));
        } catch (JSONException e) {
            // A JSONException skips persisting, but the callback below still runs.
            e.printStackTrace();
        }

        if (callback != null) {
            LocalLogger.debug(tag,
                    String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s",
                            getStartNanos(), RequestTask.class.getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if (cause != null) {
                    // The nested cause is reported when present; otherwise the throwable itself.
                    jsonObject.put("cause", String.valueOf(
                            cause.getCause() != null ? cause.getCause() : cause));
                }
                callback.failed(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRelease() { }

    @Override
    public JSONObject toJson() throws JSONException {
        // Every record gets logType "log". When logParams is set, createTime, request and params
        // are copied if present, and failedCount defaults to 1; getJSONObject throws JSONException
        // if request or params is not an object. Without logParams, only createTime is added,
        // taken as epoch milliseconds from the start date.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("logType", "log");

        if (logParams != null) {
            if (logParams.has("createTime")) {
                jsonObject.put("createTime", logParams.get("createTime"));
            }

            if (logParams.has("request")) {
                jsonObject.put("request", logParams.getJSONObject("request"));
            }

            if (logParams.has("params")) {
                jsonObject.put("params", logParams.getJSONObject("params"));
            }

            int failedCount = logParams.has("failedCount") ?
                    logParams.getInt("failedCount") : 1;

            jsonObject.put("failedCount", failedCount);
        }
        else {
            jsonObject.put("createTime", getStartDate().getTime());
        }

        return jsonObject;
    }
}
