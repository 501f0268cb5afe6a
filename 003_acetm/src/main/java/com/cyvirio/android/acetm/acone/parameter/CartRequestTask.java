/*
 * Builds and sends a cart tracking request as a task with a start, a ready and a finish step.
 * onStart copies the order number and the ACProduct entries from the constructor parameters into
 * the shared ParameterManager and ParameterStore singletons. onReady then sends a GET whose URL
 * ParameterManager builds from that shared state, and the HTTP result goes to onCompleted or
 * onFailed. Both finish paths call onRelease, which stores the visit-tracking object and clears
 * the cart values again. They then report JSON keyed by the start nanos to the done callback, and
 * a failed send is also appended to FailedLogStore with a running failedCount.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.internal.FailedLogStore;
import com.cyvirio.android.acetm.ACProduct;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.BaseTask;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ObjectUtils;
import com.cyvirio.android.acetm.common.internal.ProductListFormatter;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送信パラメータ生成・リトライ処理担当クラス．
 */
public final class CartRequestTask extends BaseTask {

    /**
     * ログメッセージ用タグ
     */
    private final String tag = CartRequestTask.class.getSimpleName();

    /**
     * Copy of the constructor parameters, or null when none were given; onStart reads the context,
     * orderNumber and product keys from it.
     */
    @Nullable
    protected ConcurrentHashMap<String, Object> params;

    /**
     * Created lazily by getUpdateParam from the store's visit tracking, then reused for the rest
     * of this task's life.
     */
    @Nullable
    protected VisitBuyParameters updateParam;

    /**
     * パラメータ：アプリケーションコンテキスト
     */
    @Nullable
    protected Context context;

    /**
     * パラーメタ：オーダー番号
     */
    @Nullable
    protected String orderNumber;

    /**
     * パラメータ：商品リスト
     */
    @NonNull
    protected List<ACProduct> products;

    /**
     * コンストラクタ
     *
     * @param logSource        送信元API
     * @param parameters       送信するパラメータ
     * @param doneWorkCallback 処理完了時に呼び出すコールバックインターフェイス
     */
    CartRequestTask(int logSource, @Nullable Map<String, Object> parameters, @Nullable ICallbackOfACE doneWorkCallback) {
        super(logSource, doneWorkCallback);

        if (null != parameters) {
            // ConcurrentHashMap rejects null keys and values, so a parameters map holding any null
            // value makes this putAll throw NullPointerException.
            this.params = new ConcurrentHashMap<>();
            this.params.putAll(parameters);
        }
        // Starts empty so that onStart can format the list even when no product parameter was
        // given.
        this.products = new ArrayList<>();
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        super.onStart(callbackForTask);
        // パラメータの取得
        if (null != this.params) {
            // Each value is cast without a type check, so a wrong type under context or
            // orderNumber throws ClassCastException here.
            if (this.params.containsKey("context")) {
                this.context = (Context) this.params.get("context");
            }
            if (this.params.containsKey("orderNumber")) {
                this.orderNumber = (String) this.params.get("orderNumber");
            }
            if (this.params.containsKey("product")) {
                Object product = this.params.get("product");
                // The product value must be a collection or an array, and anything else is
                // ignored. Elements that are not ACProduct are skipped, so a list of two products
                // and one string adds two products. Entries are appended, so a second onStart call
                // would add them again.
                if (null != product && ObjectUtils.isCollectionOrArray(product)) {
                    for (Object o : ObjectUtils.toList(product)) {
                        if (o instanceof ACProduct) {
                            this.products.add((ACProduct) o);
                        }
                    }
                }
            }
        }

        ParameterManager manager = ParameterManager.getInstance();
        manager.logVisitState();
        // The lazily created visit object is passed to trackVisit, which also leaves updateParam
        // non-null for onRelease.
        manager.trackVisit(getUpdateParam());

        // カート情報をセット
        ParameterStore.getInstance().setType("cart");
        // orderNumber stays null when the key was absent and is passed on as is.
        manager.setJob(orderNumber);

        manager.setAge(ProductListFormatter.format(products, this.logSource));

        // Only sources 110 and 111 set a user email value, "i" and "o" respectively; for example
        // logSource 111 stores "o", and any other source sets none.
        switch (this.logSource) {
            case 110:
                manager.setUserEmail("i");
                break;
            case 111:
                manager.setUserEmail("o");
                break;
            default:
                break;
        }

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), manager.toString()));
        if (null != callbackForTask && CartRequestTask.class.getSimpleName().equalsIgnoreCase(tag)) {
            callbackForTask.onComplete();
        } else if (null != callbackForTask) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), CartRequestTask.class.getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        super.onReady();
        // The URL is given as a supplier that asks ParameterManager to build a GET URL from the
        // shared state onStart filled.
        HttpSender request = new ApiRequest();
        request.setUrl(new HttpSender.UrlSupplier() {
            @Override
            @NonNull
            public String get() {
                return ParameterManager.getInstance().buildUrl("GET");
            }
        });
        // Success and failure are handed to onCompleted and onFailed, and both of them run
        // onRelease before the done callback.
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

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);
        LocalLogger.debug(tag, "in completed()");
        if (null != response) {
            LocalLogger.debug(tag, response.toString());
        }
        // Clears the cart values from the shared ParameterManager before the done callback runs,
        // so they do not linger for a later task.
        onRelease();
        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));
        if (null != callback && CartRequestTask.class.getSimpleName().equalsIgnoreCase(tag)) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), CartRequestTask.class.getSimpleName()));
            try {
                // The payload holds taskHash, which is the start nanos as a string, plus the
                // response as JSON when one arrived.
                JSONObject obj = new JSONObject();
                obj.put("taskHash", String.valueOf(getStartNanos()));
                if (null != response) {
                    obj.put("response", response.toJson());
                }
                callback.completed(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), CartRequestTask.class.getSimpleName()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);
        LocalLogger.debug(tag, "in failed()");
        try {
            // The record is taken before onRelease clears the cart values in the shared manager.
            JSONObject json = this.toJson();
            onRelease();

            // failedCount starts at 1; if the JSON from toJson already holds one, say 2, the
            // stored record gets 3.
            int failedCounts = 1;
            if (json.has("failedCount")) {
                failedCounts = json.getInt("failedCount") + 1;
            }
            json.put("failedCount", failedCounts);

            // エラー状態をキャッチ
            if (null != throwable) {
                // Only the throwable's message and its cause are kept, under stackTrace and cause.
                JSONObject e = new JSONObject();
                e.put("stackTrace", throwable.getMessage());
                e.put("cause", throwable.getCause());
                json.put("throwable", e);
            }
            // The record is kept and replayed (1500) when the next policy arrives.
            if (AceSdk.getContext() != null) {
                // Without an SDK context the record is only logged, not stored.
                FailedLogStore.appendFailedLogs(AceSdk.getContext(), new JSONArray().put(json));
            }
            Logger.verbose(tag, json.toString());
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, failed: %s", getStartNanos(), json.toString(2)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != callback && CartRequestTask.class.getSimpleName().equalsIgnoreCase(tag)) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), CartRequestTask.class.getSimpleName()));
            try {
                // The failure payload has taskHash and, only when the throwable has a cause, that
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
        } else if (null != callback) {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), CartRequestTask.class.getSimpleName()));
        } else {
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    /**
     * タスク完了時の処理メソッド<br> リソースの解放など後処理を行う
     */
    @Override
    public void onRelease() {
        LocalLogger.debug(tag, "in doneWork()");

        // The visit object goes to the shared manager under ac1_willUpdateVt only once
        // getUpdateParam has created it; otherwise an empty map is added.
        Map<String, Object> map = new HashMap<>();
        if (null != updateParam) {
            map.put("ac1_willUpdateVt", getUpdateParam());
        }
        ParameterManager.getInstance().putAll(map);

        // カート情報をクリア
        ParameterManager manager = ParameterManager.getInstance();
        // Undoes the user email, job and age values set in onStart.
        manager.clearUserEmail();
        manager.clearJob();
        manager.clearAge();
    }

    /**
     * Builds the visit parameters from ParameterStore's visit tracking on the first call and
     * returns the same instance on every later call.
     */
    protected VisitBuyParameters getUpdateParam() {
        if (null == updateParam) {
            ParameterStore store = ParameterStore.getInstance();
            updateParam = new VisitBuyParameters(store.getVisitTracking());
        }
        return updateParam;
    }

}
