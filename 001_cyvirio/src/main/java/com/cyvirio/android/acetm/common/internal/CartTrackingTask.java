/*
 * Runs one cart tracking request as an ApiTask. The constructor copies the caller's map. onStart
 * reads context, member id, order number and products from that copy, then writes them into the
 * UserProfile and AceSessionManager singletons, together with the platform "cart" and the
 * serialized products. onPrepare sends a request whose URL the session manager builds. Success
 * goes through onCompleted and failure through onFailed; both call onFinish, which saves the
 * pending visit-track update and clears per-request session fields, and then they report to the
 * ICallbackOfACE. The lazily created vtUpdate is shared between onStart and onFinish.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.ICallbackOfACE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CartTrackingTask extends ApiTask {

    /**
     * Concurrent copy of the constructor map; it stays null when no map is given, which is why
     * every read in onStart is guarded.
     */
    @Nullable
    public ConcurrentHashMap<String, Object> params;

    /**
     * Taken from the "context" entry in onStart; onFailed stores the failure record only when this
     * is set.
     */
    @Nullable
    public Context context;

    // 방문정보 업데이트 관리하기
    @Nullable
    public TrackingCookieData vtUpdate;

    /**
     * Created empty in the constructor, so it is never null; onStart appends to it only elements
     * that are ACProduct instances.
     */
    @NonNull
    public List<ACProduct> products;

    /**
     * Read from the key spelled "memeberId"; if that key is absent this stays null, and null is
     * then passed to setMemberKey.
     */
    @Nullable
    public String memberId;

    @Nullable
    public String orderNumber;

    // 로거태그
    public final String logTag = CartTrackingTask.class.getSimpleName();

    /**
     * ConcurrentHashMap rejects null keys and values, so putAll throws NullPointerException if the
     * given map holds any; because entries are copied, later changes to the caller's map do not
     * affect this task.
     */
    public CartTrackingTask(int taskId, @Nullable Map<String, Object> params, @Nullable ICallbackOfACE _callback) {
        super(taskId, _callback);

        // init products
        this.products = new ArrayList<ACProduct>();

        if(null != params) {
            this.params = new ConcurrentHashMap<>() ;
            this.params.putAll(params);
        }
    }

    @Override
    public void onStart(@Nullable CompletionCallback completion) {
        super.onStart(completion);

        // load _params
        if(null != this.params){
            // Each lookup casts without a type check, so a value of the wrong type throws
            // ClassCastException here.
            if(this.params.containsKey("context")){
                this.context = (Context)this.params.get("context");
            }

            if(this.params.containsKey("memeberId")){
                this.memberId = (String)this.params.get("memeberId");
            }

            if(this.params.containsKey("orderNumber")){
                this.orderNumber = (String)this.params.get("orderNumber");
            }

            if(this.params.containsKey("product")){
                // Value
                Object _value = this.params.get("product");

                // null check
                if(null != _value) {
                    // Check is Collection
                    if(ValueUtils.isArrayOrCollection(_value)){
                        // Values that are not collections are ignored, and elements that are not
                        // ACProduct are skipped; for example [productA, "x", productB] yields two
                        // products.
                        for (Object value : ValueUtils.toList(_value)) {
                            if(value instanceof ACProduct) {
                                this.products.add((ACProduct) value);
                            }
                        }
                    }
                }
            }
        }

        // SessionManager
        AceSessionManager _m = AceSessionManager.getInstance();

        // updateVisit receives the lazily created vtUpdate, so from here on onFinish will include
        // it in the saved updates.
        _m.logVtState();

        // 방문정보 업데이트
        _m.updateVisit(this.getVtUpdate());

        // 회원 아이디 바인딩
        UserProfile.InstanceHolder.getInstance().setMemberKey(this.memberId);

        // platfrom 설정
        UserProfile.InstanceHolder.getInstance().setTrackingPlatform("cart");

        // orderId 설정
        UserProfile.InstanceHolder.getInstance().setOrderNumber(this.orderNumber);

        // Serialize product
        String serializedValue = ProductListFormatter.serializeProducts(products, taskId);
        // The products are serialized with taskId as the second argument, and the result is stored
        // as the profile's location.
        UserProfile.InstanceHolder.getInstance().setLocation(serializedValue);

        // Set
        switch (this.taskId) {
            // Only task ids 110 and 111 set the custom field, to "i" and "o" respectively; other
            // ids leave it untouched, and onFinish clears it after the request.
            case 110 -> {
                _m.setCustomField("i");
            }
            case 111 -> {
                _m.setCustomField("o");
            }
        }

        AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, doWork result _params: %s", startNanos, _m.toString()));

        // logTag holds this class's simple name, so the first branch runs whenever completion is
        // non-null.
        if(null != completion && CartTrackingTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            completion.onComplete();
        } else if(null != completion) {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, CartTrackingTask.class.getSimpleName()));
        }
    }

    @Override
    public void onPrepare() {
        // The URL provider calls buildRequestUrl only when the request asks for the URL, and both
        // outcomes route back into this task's handlers.
        HttpRequest req = new RequestConfig();
        req.urlProvider = new HttpRequest.UrlProvider() {
            @NonNull
            @Override
            public String getUrl() {
                return AceSessionManager.getInstance().buildRequestUrl("GET");
            }
        };
        req.execute(new ResponseCallback() {
            @Override
            public void onSuccess(@Nullable HttpResponse response) {
                CartTrackingTask.this.onCompleted(response);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                CartTrackingTask.this.onFailed(throwable);
            }
        });
    }

    @Override
    public void onCompleted(@Nullable HttpResponse response) {
        super.onCompleted(response);

        AceLogger.debug(logTag, "in completed()");
        if (null != response) {
            AceLogger.debug(logTag, response.toString());
        }

        // onFinish runs before the callback, so session updates are saved and per-request fields
        // cleared even if the callback later throws.
        onFinish();

        AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", startNanos));

        if(null != callback && CartTrackingTask.class.getSimpleName().equalsIgnoreCase(logTag)) {

            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, CartTrackingTask.class.getSimpleName()));

            try {
                // If building the success payload throws JSONException, the trace is printed and
                // completed is not called.
                callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (null != callback) {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, CartTrackingTask.class.getSimpleName()));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable throwable) {
        super.onFailed(throwable);

        AceLogger.debug(logTag, "in failed()");
        try {
            // The inherited toJson supplies the base record; failedCount becomes 1 if absent,
            // otherwise the stored value plus one, for example 2 becomes 3.
            JSONObject result = toJson();

            onFinish();

            int failedCount = 1;
            if(result.has("failedCount")) {
                failedCount = result.getInt("failedCount") + 1;
            }
            result.put("failedCount", failedCount);

            if(null != throwable) {
                JSONObject throwableInfo = new JSONObject();
                // The "stackTrace" key holds only the throwable's message, and "cause" holds its
                // cause object.
                throwableInfo.put("stackTrace", throwable.getMessage());
                throwableInfo.put("cause", throwable.getCause());

                result.put("throwable", throwableInfo);
            }
            ErrorLogger.v(logTag, result.toString());
            // Kept for replay (1500) after the next successful policy.
            if (context != null) {
                FailedLogStore.appendFailedLogs(context, new JSONArray().put(result));
            }

            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, failed: %s", startNanos, result.toString(2)));
        } catch (JSONException e) {
            // A JSONException skips the rest of the block, so the record may be neither logged nor
            // stored; the callback below still runs.
            e.printStackTrace();
        }
        if(null != callback && CartTrackingTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, Start doneWorkCallback: %s", startNanos, CartTrackingTask.class.getSimpleName()));

            // The payload uses FailAfterRequest and is built from the throwable, which may be
            // null.
            JSONObject resultValue = ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, throwable);
            callback.failed(resultValue);
        } else if(null != callback)  {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, class name: %s", startNanos, CartTrackingTask.class.getSimpleName()));
        } else {
            AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
        }
    }

    @Override
    public void onFinish() {
        AceLogger.debug(logTag, "in doneWork()");
        HashMap<String, Object> _p = new HashMap<>();
        // After onStart has run, vtUpdate always exists, because onStart calls getVtUpdate.
        if(null != vtUpdate) {
            _p.put("ac1_willUpdateVt", getVtUpdate());
        }
        AceSessionManager _mM = AceSessionManager.getInstance();
        _mM.saveUpdates(_p);

        // Clearing here keeps the custom field set in onStart, and the listed profile fields, from
        // staying on the session after this request.
        AceSessionManager.InstanceHolder.getInstance().clearCustomField();
        AceSessionManager.InstanceHolder.getInstance().clearAgeRange();
        AceSessionManager.InstanceHolder.getInstance().clearOccupation();
        AceSessionManager.InstanceHolder.getInstance().clearEducation();

    }

    /**
     * Snapshots the profile's current visit track on the first call and returns that same instance
     * on every later call.
     */
    public TrackingCookieData getVtUpdate() {
        if(null == vtUpdate) {
            UserProfile _u = UserProfile.InstanceHolder.getInstance();
            vtUpdate = new TrackingCookieData(_u.getVisitTrack());
        }
        return vtUpdate;
    }
}
