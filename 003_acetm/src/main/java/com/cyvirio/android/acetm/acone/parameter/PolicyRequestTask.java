/*
 * Requests the SDK policy and switches the SDK on or off from the result. onStart takes the
 * application context from the parameters, and onReady sends a GET to the PolicyManager URL with
 * identifying headers. The HTTP result goes to onCompleted or onFailed. On the main thread a
 * response is handed to PolicyManager and the SDK is enabled, while a null response or a failure
 * disables it; the done callback gets JSON keyed by the start nanos. toJson describes the request,
 * not its result.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.ThreadUtils;
import com.cyvirio.android.acetm.common.internal.BasePolicyReceiver;
import com.cyvirio.android.acetm.common.internal.BaseTask;
import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.PolicyManager;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ポリシー取得リクエスト送信担当クラス．
 */
public final class PolicyRequestTask extends BaseTask {

    /**
     * ログメッセージ用タグ
     */
    private final String tag = PolicyRequestTask.class.getSimpleName();

    /**
     * イベントに応じたパラメータ
     */
    @Nullable
    private ConcurrentHashMap<String, Object> params;

    /**
     * アプリケーションコンテキスト
     */
    private Context context = null;

    /**
     * コンストラクタ
     *
     * @param identifier       送信元API
     * @param parameters       送信するパラメータ
     * @param doneWorkCallback 処理完了時に呼び出すコールバックインターフェイス
     */
    PolicyRequestTask(int identifier, @Nullable Map<String, Object> parameters, @Nullable ICallbackOfACE doneWorkCallback) {
        // The parameters are copied into a map of this task's own; ConcurrentHashMap rejects null
        // keys and values, so such entries make this throw NullPointerException.
        super(identifier, doneWorkCallback);

        if (null != parameters) {
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(parameters);
        }
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);
        // Only the context key is read; without it the CP-Application-Id header and toJson field
        // are left out.
        if (null != this.params && this.params.containsKey("context")) {
            this.context = (Context) this.params.get("context");
        }
        // Nothing else needs preparing, so the task callback is completed right away whenever it
        // is set.
        if (null != callbackForTask) {
            callbackForTask.onComplete();
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        HttpSender request = new ApiRequest();
        request.setUrl(new HttpSender.UrlSupplier() {
            @Override
            @NonNull
            public String get() {
                return PolicyManager.getInstance().getPolicyUrl();
            }
        });
        // The headers are built anew on each supplier call, so CP-Request-Time holds the epoch
        // milliseconds at that moment. The configured name goes into both CP-Request-Cid and
        // CP-Request-Id. That name and the SDK version must not be null, since ConcurrentHashMap
        // rejects null values.
        request.setHeaders(new HttpSender.HeadersSupplier() {
            @Override
            @NonNull
            public ConcurrentHashMap<String, String> get() {
                ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
                if (null != context) {
                    headers.put("CP-Application-Id", context.getPackageName());
                }
                headers.put("CP-Request-Cid", AceSdk.getConfiguredName());
                headers.put("CP-Request-Platform", "android");
                headers.put("CP-Request-Id", AceSdk.getConfiguredName());
                headers.put("CP-Request-Time", Long.toString(System.currentTimeMillis()));
                headers.put("CP-Request-Version", DeviceInfo.getSdkVersion());
                return headers;
            }
        });
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(@NonNull HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable final HttpResponse response) {
        super.onCompleted(response);
        // The policy update and the receiver notice are posted to the main thread, so
        // callback.completed below may run before the policy has been updated.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null response counts as no policy: the SDK is disabled and PolicyManager is
                // left untouched.
                if (response == null) {
                    LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, response is null.", getStartNanos()));
                    BasePolicyReceiver.disableSdk();
                    return;
                }
                // The response is processed before receivers are told the SDK is enabled.
                PolicyManager.getInstance().processResponse(response);
                BasePolicyReceiver.enableSdk();
            }
        });
        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));
        // The payload holds taskHash and, when present, the response as JSON, taken from the
        // response rather than from the policy state.
        if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), PolicyRequestTask.class.getSimpleName()));
            try {
                JSONObject obj = new JSONObject();
                obj.put("taskHash", String.valueOf(getStartNanos()));
                if (null != response) {
                    obj.put("response", response.toJson());
                }
                callback.completed(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    /**
     * Does not call super.onFailed; besides disabling the SDK, the error reaches only the debug
     * log and the done callback.
     */
    @Override
    public void onFailed(@Nullable Throwable throwable) {
        // Receivers are told of the failure on the main thread whether or not a done
        // callback is set.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, failed request policy.", getStartNanos()));
                BasePolicyReceiver.disableSdk();
            }
        });
        try {
            // Built only for the debug log, with the throwable's message under stackTrace and its
            // cause object under cause.
            JSONObject obj = new JSONObject();
            if (null != throwable) {
                JSONObject e = new JSONObject();
                e.put("stackTrace", throwable.getMessage());
                e.put("cause", throwable.getCause());
                obj.put("throwable", e);
            }
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, failed: %s", getStartNanos(), obj.toString(2)));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), PolicyRequestTask.class.getSimpleName()));
            try {
                // The failure payload has taskHash and, only when the throwable has a cause, the
                // cause's string form.
                JSONObject obj = new JSONObject();
                obj.put("taskHash", String.valueOf(getStartNanos()));
                if (null != throwable && null != throwable.getCause()) {
                    obj.put("cause", throwable.getCause().toString());
                }
                callback.failed(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    /**
     * Describes the request as a policy log record with its start time in milliseconds, the URL
     * and the GET method. Of the headers it includes only CP-Request-Id and, when a context is
     * known, CP-Application-Id. The local params JSON shadows the field of the same name.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("logType", "policy");
        json.put("createTime", getStartDate().getTime());
        JSONObject params = new JSONObject();
        params.put("url", PolicyManager.getInstance().getPolicyUrl());
        params.put("method", "GET");
        params.put("CP-Request-Id", AceSdk.getConfiguredName());
        if (null != context) {
            params.put("CP-Application-Id", context.getPackageName());
        }
        json.put("params", params);
        return json;
    }

}
