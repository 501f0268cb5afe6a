/*
 * Sends a log record given as a JSON object. onStart takes the record, an Android Context and an
 * optional cookie from the parameter map. onPrepare then sends a GET whose URL is built from that
 * record, with headers that include the cookie, and the outcome arrives in onCompleted or
 * onFailed. On failure, the record's failedCount goes up by one and the record is appended to
 * FailedLogStore when a Context is present, so repeated failures of the same record keep counting.
 * The cookie reaches the header provider only through a field set in onStart, and onFinish does
 * nothing here.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class LogUploadTask extends ApiTask {
    public final String tag5 = LogUploadTask.class.getSimpleName();

    @Nullable public Context _context;
    /**
     * A copy of the caller's map, but the JSON values inside are the same objects. Changes that
     * onFailed makes to jsonObject therefore also appear in the caller's record.
     */
    @Nullable public ConcurrentHashMap<String, Object> _params;
    @Nullable public JSONObject jsonObject;
    @Nullable public JSONObject logRecord;
    @Nullable public String cookie;

    public LogUploadTask(int requestId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callbackOfACE) {
        super(requestId, callbackOfACE);

        // ConcurrentHashMap rejects null keys and values, so any null entry in params makes putAll
        // throw NullPointerException.
        if (params != null) {
            _params = new ConcurrentHashMap<>();
            _params.putAll(params);
        }

        jsonObject = null;
        logRecord = null;
        cookie = null;
    }

    @Override
    public void onStart(@Nullable CompletionCallback listener) {
        super.onStart(listener);

        if (_params != null) {
            if (_params.containsKey("context")) {
                _context = (Context) _params.get("context");
            }

            if (_params.containsKey("jsonObject")) {
                JSONObject params = (JSONObject) _params.get("jsonObject");
                jsonObject = params;

                // The cookie comes from record.request.cookie. A "request" value that is not a
                // JSONObject throws ClassCastException, which the JSONException handler below does
                // not catch.
                if (params != null && params.has("request")) {
                    try {
                        JSONObject request = (JSONObject) jsonObject.get("request");
                        if (request.has("cookie")) {
                            String cookie = (String) request.get("cookie");
                            // An empty cookie leaves this.cookie null, so no cookie header is sent
                            // later.
                            if (!TextUtils.isEmpty(cookie)) {
                                this.cookie = cookie;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        try {
            if (jsonObject != null) {
                // toString(2) pretty-prints with a two-space indent and can throw JSONException.
                // That exception is reported through ErrorLogger instead of stopping the listener
                // call below.
                AceLogger.debug(this.tag5, String.format(Locale.getDefault(), "%d, doWork result _params: %s", this.startNanos, jsonObject.toString(2)));
            }
        } catch (JSONException e) {
            ErrorLogger.wtf(tag5 , new ErrorInfo(e , "실패 로그 doWork ACELog 과정에 예외 발생").toString());
        }

        if (listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void onPrepare() {
        HttpRequest request = new RequestConfig();

        request.urlProvider = new HttpRequest.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                // The URL is derived from the record stored in onStart, which is null when no
                // "jsonObject" parameter was passed.
                String url = AceOneUrlBuilder.buildUrl("GET", jsonObject);
                return url;
            }
        };

        request.headersProvider = new HttpRequest.HeaderProvider() {
            @NonNull
            @Override
            public ConcurrentHashMap<String, String> getHeaders() {
                ConcurrentHashMap<String, String> header = new ConcurrentHashMap<>();
                header.put("X-AceAPI-Key", AppContextHolder.getInstanceName());

                String userAgent = ErrorCodes.USER_AGENT;
                // The null and empty checks matter because ConcurrentHashMap throws
                // NullPointerException on a null value.
                if (userAgent != null) {
                    header.put("User-Agent", userAgent);
                }

                if (!TextUtils.isEmpty(cookie)) {
                    header.put("cookie", cookie);
                }

                return header;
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
        // Success does not call onFinish or store anything. It only logs the response and hands it
        // to the callback.
        super.onCompleted(httpResponse);

        if (httpResponse != null) {
            AceLogger.debug(this.tag5, httpResponse.toString());
        }

        AceLogger.debug(this.tag5, String.format(Locale.getDefault(), "%d, completed done", this.startNanos));

        if (callback != null) {
            AceLogger.debug(this.tag5, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.startNanos, LogUploadTask.class.getSimpleName()));
            try {
                this.callback.completed(ErrorBuilder.createSuccessResponse(this.taskId, String.valueOf(startNanos), httpResponse));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinish() {
        /* 실패 로그는 작업 완료 후 별도로 처리하는 것이 없다. */
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        try {
            JSONObject jsonLog = this.jsonObject;
            // Without a record from onStart, toJson builds a new one. That record has no
            // failedCount unless logRecord carries one.
            if (jsonLog == null) {
                jsonLog = this.toJson();
            }

            int failedCount = 1;
            if (jsonLog.has("failedCount")) {
                // A record with failedCount 2 is written back as 3, and one without the key gets
                // 1. The count is stored in the record itself, so each later failure of that
                // record adds one more.
                failedCount = jsonLog.getInt("failedCount") + 1;
            }
            jsonLog.put("failedCount", failedCount);

            if (throwable != null) {
                JSONObject jsonError = new JSONObject();
                // Only the throwable's message is stored, under "stackTrace". With org.json, a
                // null cause removes the "cause" key instead of storing null.
                jsonError.put("stackTrace", throwable.getMessage());
                jsonError.put("cause", throwable.getCause());

                jsonLog.put("throwable", jsonError);
            }

            ErrorLogger.v(this.tag5, jsonLog.toString());
            // Kept for replay (1500) after the next successful policy.
            if (_context != null) {
                FailedLogStore.appendFailedLogs(_context, new JSONArray().put(jsonLog));
            }
            AceLogger.debug(this.tag5, String.format(Locale.getDefault(), "%d, failed: %s", this.startNanos, jsonLog.toString(2)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (callback != null) {
            AceLogger.debug(this.tag5, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", this.startNanos, LogUploadTask.class.getSimpleName()));
            this.callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, throwable));
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("logType", "log");

        // With no logRecord, the entry holds only logType and createTime taken from createDate.
        if (logRecord != null) {
            if (logRecord.has("createTime")) {
                json.put("createTime", logRecord.get("createTime"));
            }

            if (logRecord.has("request")) {
                json.put("request", logRecord.getJSONObject("request"));
            }

            if (logRecord.has("params")) {
                json.put("params", logRecord.getJSONObject("params"));
            }

            int failedCount = 1;
            if (logRecord.has("failedCount")) {
                // failedCount is copied unchanged, defaulting to 1. onFailed then adds one, so a
                // logRecord with 2 is saved as 3.
                failedCount = logRecord.getInt("failedCount");
            }
            json.put("failedCount", failedCount);
        } else {
            json.put("createTime", createDate.getTime());
        }

        return json;
    }
}
