/*
 * Fetches the policy from a URL held by PolicySettings and turns tracking on or off by the result.
 * onStart stores the Context from the parameter map. onPrepare sends a GET with identifying
 * headers, some read from that Context, and both the response and the error are handled on the UI
 * thread. A non-null response is applied to PolicySettings and everything is enabled; a null
 * response or a failure disables tracking. toJson describes the same request as a "policy" log
 * entry.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

final public class PolicyTask extends ApiTask {
    public final String tag3 = PolicyTask.class.getSimpleName();

    /**
     * Set in onStart. While it is null, the application id header and toJson parameter are left
     * out.
     */
    public Context _context = null;
    @Nullable public ConcurrentHashMap<String, Object> _params;

    public PolicyTask(int requestId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE callbackOfACE) {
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

        if (_params != null && _params.containsKey("context")) {
            _context = (Context) _params.get("context");
        }

        // The listener is completed whenever it is not null, with no session work done first.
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
                String url = PolicySettings.getInstance().getPolicyUrl();

                return url;
            }
        };

        request.headersProvider = new HttpRequest.HeaderProvider() {
            @NonNull
            @Override
            public ConcurrentHashMap<String, String> getHeaders() {
                ConcurrentHashMap<String, String> header = new ConcurrentHashMap<>();

                // Copied to a local so the null check and the getPackageName call see the same
                // value.
                Context context = _context;
                if (context != null) {
                    header.put("CP-Application-Id", context.getPackageName());
                }

                // The same instance name is sent as both CP-Request-Cid and CP-Request-Id.
                header.put("CP-Request-Cid", AppContextHolder.getInstanceName());
                header.put("CP-Request-Platform", "android");
                header.put("CP-Request-Id", AppContextHolder.getInstanceName());
                // Epoch milliseconds taken when the header provider runs, not when the task was
                // created.
                header.put("CP-Request-Time", Long.toString(System.currentTimeMillis()));
                header.put("CP-Request-Version", UrlUtils.getLibVersion());

                return header;
            }
        };

        request.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable error) {
                onFailed(error);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);

        // The policy is applied and the SDK state changed on the UI thread, after the base class
        // handling above has run.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null response disables tracking and returns before the callback, so the caller
                // gets neither completed nor failed.
                if (response == null) {
                    AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, response is null.", startNanos));

                    SdkState.disableTracking();

                    return;
                }

                // The policy is applied before enableAll is called, and the success callback then
                // carries the same response.
                PolicySettings.getInstance().applyPolicy(response);

                SdkState.enableAll();

                AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, completed done", startNanos));

                if (callback != null) {
                    AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, this.getClass().getSimpleName()));
                    try {
                        callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
                }
            }
        });
    }

    @Override
    public void onFailed(@Nullable Throwable error) {
        // super.onFailed is not called here. The JSON built below only goes to the debug log and
        // is not stored as a failed log.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AceLogger.info(tag3, "Don't receive policy.");
                AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, failed request policy.", startNanos));

                // Any failure to get the policy turns tracking off.
                SdkState.disableTracking();

                try {
                    JSONObject jsonLog = new JSONObject();
                    if (error != null) {
                        JSONObject jsonError = new JSONObject();
                        jsonError.put("stackTrace", error.getMessage());
                        jsonError.put("cause", error.getCause());

                        jsonLog.put("throwable", jsonError);
                    }

                    AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, failed: %s", startNanos, jsonLog.toString(2)));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, this.getClass().getSimpleName()));
                    callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, error));
                } else {
                    AceLogger.debug(tag3, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
                }
            }
        });
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The params hold only the URL, method and ids. The URL is read from PolicySettings when
        // toJson runs, so it reflects the policy URL at that moment.
        json.put("logType", "policy");
        json.put("createTime", createDate.getTime());

        JSONObject params = new JSONObject();
        params.put("url", PolicySettings.getInstance().getPolicyUrl());
        params.put("method", "GET");
        params.put("CP-Request-Id", AppContextHolder.getInstanceName());
        Context context = _context;
        if (context != null) {
            params.put("CP-Application-Id", context.getPackageName());
        }
        json.put("params", params);

        return json;
    }
}
