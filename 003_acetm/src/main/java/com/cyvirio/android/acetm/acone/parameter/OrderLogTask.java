/*
 * Sends a purchase hit as a task built on PageViewTask. onStart reads an order number, a payment
 * method and a product list from the params map. When logSource is 102 it writes them, along with
 * visit data, into the ParameterManager singleton, then signals the task callback. onReady sends a
 * request whose URL is built from that same singleton and routes success or failure to onCompleted
 * or onFailed. Those two report a JSON result tagged with the task's start nanos to the done-work
 * callback. onRelease clears the user email, job, school and age fields that onStart writes.
 */
package com.cyvirio.android.acetm.acone.parameter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ACProduct;
import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.internal.HttpSender;
import com.cyvirio.android.acetm.common.internal.HttpResponse;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.ObjectUtils;
import com.cyvirio.android.acetm.common.internal.ProductListFormatter;
import com.cyvirio.android.acetm.common.internal.ApiRequest;
import com.cyvirio.android.acetm.common.internal.ResponseCallback;
import com.cyvirio.android.acetm.common.internal.StringUtils;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 패킷을 전송하는 클래스.
 */
public final class OrderLogTask extends PageViewTask {

    private final String tag6 = OrderLogTask.class.getSimpleName();

    /**
     * Filled from params in onStart and stays null when the key is absent; the stored value must
     * be a String or the cast throws ClassCastException.
     */
    @Nullable
    protected String orderNumber;

    @Nullable
    protected String paymentMethod;

    /**
     * Holds only the ACProduct elements of the "product" param. onStart appends to it and the
     * field is never reassigned, so it is never null.
     */
    @NonNull
    protected List<ACProduct> products = new ArrayList<>();

    OrderLogTask(final int logsource, @Nullable final Map<String, Object> params, @Nullable final ICallbackOfACE doneWorkCallback) {
        super(logsource, params, doneWorkCallback);
    }

    @Override
    public void onStart(@Nullable TaskCallback callbackForTask) {
        // The base class runs first. The order fields are then taken from the same params.
        super.onStart(callbackForTask);

        // A null params map skips all three reads, leaving orderNumber and paymentMethod null and
        // products empty.
        if(params != null) {
            if(params.containsKey("orderNumber")) {
                orderNumber = (String) params.get("orderNumber");
            }

            if(params.containsKey("paymentMethod")) {
                paymentMethod = (String) params.get("paymentMethod");
            }

            if(params.containsKey("product")) {
                Object compatibleObject = params.get("product");
                // Only a value that ObjectUtils reports as a collection or array is walked.
                // Elements that are not ACProduct are skipped one by one, so a mixed list yields
                // just its ACProduct entries.
                if(compatibleObject != null && ObjectUtils.isCollectionOrArray(compatibleObject)) {
                    for(Object product : ObjectUtils.toList(compatibleObject)) {
                        if(product instanceof ACProduct) {
                            products.add((ACProduct) product);
                        }
                    }
                }
            }
        }

        final ParameterManager parameter = ParameterManager.getInstance();
        // Breaking out of this labelled block skips every ParameterManager write below, while the
        // debug log and the callback step after the block still run.
        _work: {
            if(logSource != 102) {
                // no operation
                break _work;
            }

            parameter.setUserEmail("b");
            parameter.setJob(orderNumber);
            parameter.setSchool(paymentMethod);
            // The whole product list is passed through ProductListFormatter together with
            // logSource and stored as one value.
            parameter.setAge(ProductListFormatter.format(products, logSource));

            Date _date = ParameterManager.getInstance().getStateDate();
            String _6RandomSuffix = ParameterManager.getInstance().getStateId();
            if(_date != null) {
                LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, _date: %s, _6RandomSuffix:%s", getStartNanos(), String.valueOf(_date.getTime()), _6RandomSuffix));
            } else {
                LocalLogger.debug(tag6, "_date is null");
            }

            // Visit fields are written only when there is both a state date and a non-empty state
            // id. If either is missing they keep their previous values, but the visit count below
            // is still incremented.
            if(_date != null && !StringUtils.isEmpty(_6RandomSuffix)) {
                LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, buytime 을 업데이트 합니다.", getStartNanos()));
                // 구매 시간 기록
                ParameterManager.getInstance().setVisitFields(getViewInfo(), _date, _6RandomSuffix);
            }

            // Each purchase hit raises the visit count by one; for example, a stored count of 3 is
            // written back as 4.
            int visitValue = ParameterManager.getInstance().getVisitCount() + 1;
            ParameterManager.getInstance().setVisitValue(getViewInfo(), visitValue);
        }
        LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, doWork result _params: %s", getStartNanos(), parameter.toString()));

        // tag6 is initialised to this same simple name, so whenever a callback is given it
        // receives onComplete; the else branch only logs.
        if(callbackForTask != null && (OrderLogTask.class.getSimpleName().equalsIgnoreCase(tag6))) {
            callbackForTask.onComplete();
        } else if(callbackForTask != null) {
            LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, class name: %s", getStartNanos(), OrderLogTask.class.getSimpleName()));
        }
    }

    @Override
    public void onReady() {
        // A URL supplier is handed over instead of a finished string, so buildUrl runs only when
        // the sender calls get(). It then reads ParameterManager, the singleton onStart writes to.
        final HttpSender sender = new ApiRequest();
        sender.setUrl(new HttpSender.UrlSupplier() {
            @NonNull
            @Override
            public String get() {
                return ParameterManager.getInstance().buildUrl("GET");
            }
        });
        sender.send(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse _response) {
                onCompleted(_response);
            }

            @Override
            public void onFailure(@Nullable Throwable _error) {
                onFailed(_error);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse _response) {
        // The base class handles the response first; the done-work callback is built only after
        // that.
        super.onCompleted(_response);

        LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, completed done", getStartNanos()));

        if(callback != null) {
            LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), OrderLogTask.class.getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                // taskHash is the start nanos as text, the same number printed in this task's
                // debug lines. The response JSON is added only when a response exists.
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if(_response != null) {
                    jsonObject.put("response", _response.toJson());
                }
                callback.completed(jsonObject);
            } catch(JSONException e) {
                // If building the JSON throws, the exception is only printed and
                // callback.completed is never called.
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable _error) {
        super.onFailed(_error);

        if(callback != null) {
            LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", getStartNanos(), OrderLogTask.class.getSimpleName()));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("taskHash", String.valueOf(getStartNanos()));
                if(_error != null) {
                    // 원인이 없으면 예외 자체를 기록한다
                    Throwable cause = _error.getCause() != null ? _error.getCause() : _error;
                    // Only the chosen throwable's toString() is sent, which is its class name and
                    // message, not its stack trace.
                    jsonObject.put("cause", cause.toString());
                }
                callback.failed(jsonObject);
            } catch(JSONException e) {
                // A JSONException here means callback.failed is never called; the error is only
                // printed.
                e.printStackTrace();
            }
        } else {
            LocalLogger.debug(tag6, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", getStartNanos()));
        }
    }

    @Override
    public void onRelease() {
        // The base release runs first. Then the four fields onStart writes in its logSource 102
        // branch are cleared, while the visit fields and visit count it also wrote are left in
        // place.
        super.onRelease();

        LocalLogger.debug(tag6, "in doneWork()");
        final ParameterManager parameter= ParameterManager.getInstance();

        // userEmail 리셋.
        parameter.clearUserEmail();

        // school 리셋.
        parameter.clearSchool();

        // job 리셋
        parameter.clearJob();

        // age 리셋.
        parameter.clearAge();
    }
}
