/*
 * Sends a contact-link tracking request, either a link click or a phone call, on top of
 * PageViewTask's parameter handling. onStart first lets the superclass run, then reads linkName
 * and tel from the inherited params copy. Depending on logSource, it sets the request type in
 * ParameterStore and one value in the shared ParameterManager. onReady sends a GET whose URL
 * ParameterManager builds, and the result reaches onCompleted or onFailed, which report JSON keyed
 * by the start nanos to the done callback. onRelease adds clearing of the address value to the
 * superclass cleanup.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * contactリンククリック送信パラメータ生成担当クラス．
 */
public final class ContactLinkTask extends PageViewTask {

    /**
     * イベントログタグ
     */
    private final String TAG3 = ContactLinkTask.class.getSimpleName();

    /**
     * リンク名
     */
    @Nullable
    protected String linkName;

    /**
     * 電話番号
     */
    @Nullable
    protected String tel;

    /**
     * コンストラクタ
     *
     * @param logSource        送信元API
     * @param parameters       送信するパラメータ
     * @param doneWorkCallback 処理完了時に呼び出すコールバックインターフェイス
     */
    ContactLinkTask(int logSource, @Nullable Map<String, Object> parameters, @Nullable ICallbackOfACE doneWorkCallback) {
        // Parameter copying is left to the PageViewTask constructor, which fills the params map
        // that onStart reads.
        super(logSource, parameters, doneWorkCallback);
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);
        // パラメータの取得
        if (null != this.params) {
            // Casts without a type check, so a non-string linkName or tel throws
            // ClassCastException, and an absent key leaves the field null.
            if (this.params.containsKey("linkName")) {
                this.linkName = (String) this.params.get("linkName");
            }
            if (this.params.containsKey("tel")) {
                this.tel = (String) this.params.get("tel");
            }
        }

        ParameterManager manager = ParameterManager.getInstance();
        // Source 130 records type link with the link name, and source 131 records type tel with
        // the phone number. For example, logSource 131 stores type tel and passes tel to
        // setCallLink. Other sources set neither a type nor a value here.
        switch (this.logSource) {
            case 130:
                ParameterStore.getInstance().setType("link");
                manager.setAppAgent(this.linkName);
                break;
            case 131:
                ParameterStore.getInstance().setType("tel");
                manager.setCallLink(this.tel);
                break;
            default:
                break;
        }
        LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), manager.toString()));
        if (null != callbackForTask && ContactLinkTask.class.getSimpleName().equalsIgnoreCase(TAG3)) {
            callbackForTask.onComplete();
        } else if (null != callbackForTask) {
            LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), ContactLinkTask.class.getSimpleName()));
        }
    }

    /**
     * Replaces the inherited onReady entirely, since super.onReady is not called; the URL is built
     * by a supplier from the shared ParameterManager.
     */
    @Override
    public void onReady() {
        HttpSender request = new ApiRequest();
        request.setUrl(new HttpSender.UrlSupplier() {
            @Override
            @NonNull
            public String get() {
                return ParameterManager.getInstance().buildUrl("GET");
            }
        });
        request.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                onFailed(throwable);
            }
        });
    }

    /**
     * After the superclass handling, the done callback gets taskHash and the response as JSON when
     * one arrived; a JSONException only prints its trace.
     */
    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);
        LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));
        if (null != callback) {
            LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), ContactLinkTask.class.getSimpleName()));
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
            LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    /**
     * The failure payload carries taskHash and, only when the throwable has a cause, the cause's
     * string form.
     */
    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);
        if (null != callback) {
            LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), ContactLinkTask.class.getSimpleName()));
            try {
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
            LocalLogger.debug(TAG3, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    /**
     * タスク完了時の処理メソッド<br> リソースの解放など後処理を行う
     */
    @Override
    public void onRelease() {
        // The superclass cleanup runs first, then the address value is cleared from the shared
        // manager.
        super.onRelease();
        LocalLogger.debug(TAG3, "in doneWork()");
        ParameterManager.getInstance().clearAddress();
    }
}
