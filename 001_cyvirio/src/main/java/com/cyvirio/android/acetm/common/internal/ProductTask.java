/*
 * Runs a purchase tracking request. onStart copies the member, order, payment and product values
 * from the request params into the shared UserProfile and session state, updates buy time and buy
 * count in the tracking cookie data, then signals the start listener. onPrepare sends a request
 * whose URL the session manager builds, and routes the outcome to onCompleted or onFailed, which
 * report to the caller's callback. onFinish clears the per-purchase session fields.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.ICallbackOfACE;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class ProductTask extends TrackingRequestTask {
    public final String logTag = ProductTask.class.getSimpleName();

    @NonNull
    public List<ACProduct> products;
    @Nullable
    public String memberId;
    @Nullable
    public String orderNumber;
    @Nullable
    public String paymentMethod;

    public ProductTask(
        final int theRequestType,
        @Nullable final Map<String, Object> theParams,
        @Nullable final ICallbackOfACE doneWorkCallback) {

        super(theRequestType, theParams, doneWorkCallback);

        products = new ArrayList<>();
    }

    @Override
    public void onStart(@Nullable final CompletionCallback doWorkDoneListener) {

        super.onStart(doWorkDoneListener);

        if (_params != null) {

            if (_params.containsKey("memeberId")) {
                // Only the key "memeberId" is read here. The three string casts throw
                // ClassCastException when a value is not a String.
                memberId = (String) _params.get("memeberId");
            }

            if (_params.containsKey("orderNumber")) {
                orderNumber = (String) _params.get("orderNumber");
            }

            if (_params.containsKey("paymentMethod")) {
                paymentMethod = (String) _params.get("paymentMethod");
            }

            if (_params.containsKey("product")) {

                final Object value = _params.get("product");

                // A single ACProduct that is not wrapped in an array or collection is ignored, and
                // elements of any other type are skipped without notice.
                if (value != null && ValueUtils.isArrayOrCollection(value)) {
                    final List<?> _products = ValueUtils.toList(value);
                    for (Object product : _products) {
                        if (product instanceof ACProduct) {
                            products.add((ACProduct) product);
                        }
                    }
                }
            }
        }

        final AceSessionManager sessionManager = AceSessionManager.getInstance();

        // These setters run even when params are null, passing the null fields through to
        // UserProfile.
        UserProfile.InstanceHolder.getInstance().setMemberKey(memberId);
        UserProfile.InstanceHolder.getInstance().setOrderNumber(orderNumber);
        UserProfile.InstanceHolder.getInstance().setPayment(paymentMethod);

        // The product list is serialized together with taskId and stored through setLocation.
        final String productIds = ProductListFormatter.serializeProducts(products, taskId);
        UserProfile.InstanceHolder.getInstance().setLocation(productIds);

        final Date timeStamp = AceSessionManager.InstanceHolder.getInstance().getFirstVisitDate();

        final String cookieRandomStamp = AceSessionManager.InstanceHolder.getInstance().getWillUpdateStValue();

        if (timeStamp != null) {

            AceLogger.debug(
                logTag,
                String.format(
                    Locale.getDefault(),
                    "%d, _date: %s, _6RandomSuffix:%s",
                    startNanos,
                    String.valueOf(timeStamp.getTime()),
                    cookieRandomStamp));
        } else {
            AceLogger.debug(logTag, "_date is null");
        }

        // Buy time is replaced only when both a first visit date and a non-null random stamp
        // exist. An empty stamp passes this check, but setRandomBuyTimeTs ignores it and keeps the
        // old random value.
        if (timeStamp != null && !StringUtils.isNull(cookieRandomStamp)) {

            /*buytime 과 buyStamp 가 새로 생성원이면 replace*/
            AceLogger.debug(
                logTag,
                String.format(Locale.getDefault(), "%d, buytime 을 업데이트 합니다.", startNanos));

            AceSessionManager.InstanceHolder.getInstance();
            final TrackingCookieData cookieData = getValueInfo();
            cookieData.setBuyTimeDate(timeStamp);
            cookieData.setRandomBuyTimeTs(cookieRandomStamp);
        }

        /*구매횟수*/
        final int buyCount = AceSessionManager.InstanceHolder.getInstance().getCounterValue();
        AceSessionManager.InstanceHolder.getInstance();
        // The buy count becomes the session counter plus one, so 4 gives 5. setBuyCount clamps
        // negatives, so a counter of -3 gives -2, which is stored as 0.
        getValueInfo().setBuyCount((buyCount + 1));

        // Only task ids 102 and 103 set a custom field ("b" and "c"). Other ids leave it
        // unchanged, and onFinish clears it either way.
        switch (taskId) {
            case 102:
                sessionManager.setCustomField("b");
                break;
            case 103:
                sessionManager.setCustomField("c");
                break;
        }

        AceLogger.debug(
            logTag,
            String.format(
                Locale.getDefault(), "%d, doWork result _params: %s",
                startNanos,
                sessionManager.toString()));

        // logTag holds this same simple class name, so a non-null listener is completed here.
        if (doWorkDoneListener != null && ProductTask.class.getSimpleName().equalsIgnoreCase(logTag)) {
            doWorkDoneListener.onComplete();
        } else {
            if (doWorkDoneListener != null) {
                AceLogger.debug(
                    logTag,
                    String.format(
                        Locale.getDefault(),
                        "%d, class name: %s",
                        startNanos,
                        ProductTask.class.getSimpleName()));
            }
        }
    }

    @Override
    public void onPrepare() {

        HttpRequest request = new RequestConfig();
        // The URL is built only when the request calls getUrl, so it reflects session state at
        // that moment rather than at construction.
        request.urlProvider = new HttpRequest.UrlProvider() {

            @NonNull
            @Override
            public String getUrl() {
                return AceSessionManager.getInstance().buildRequestUrl("GET");
            }
        };

        request.execute(
            new ResponseCallback() {
                @Override
                public void onSuccess(@Nullable HttpResponse response) {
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
        AceLogger.debug(logTag, String.format(Locale.getDefault(), "%d, completed done", startNanos));

        if (callback != null) {
            AceLogger.debug(
                logTag,
                String.format(
                    Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    startNanos,
                    ProductTask.class.getSimpleName()));
            try {
                // The success payload carries taskId, startNanos as a string, and the raw
                // response. A JSONException while building it is printed, and the callback is then
                // not called.
                callback.completed(ErrorBuilder.createSuccessResponse(taskId, String.valueOf(startNanos), response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AceLogger.debug(
                logTag,
                String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
        }
    }

    @Override
    public void onFailed(@Nullable Throwable error) {
        super.onFailed(error);

        if (callback != null) {
            AceLogger.debug(
                logTag,
                String.format(
                    Locale.getDefault(),
                    "%d, Start doneWorkCallback: %s",
                    startNanos,
                    ProductTask.class.getSimpleName()));

            // Every failure is reported with the FailAfterRequest code plus the original
            // throwable, whatever its cause.
            callback.failed(ErrorBuilder.createFailResponse(ErrorCodes.ErrorCode.FailAfterRequest, error));
        } else {
            AceLogger.debug(
                logTag,
                String.format(Locale.getDefault(), "%d, _doneWorkCallback is null", startNanos));
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();

        // After this log, the custom field and the age range, income, occupation and education
        // values are cleared from the session, so values set for this purchase do not carry into
        // later requests.
        AceLogger.debug(logTag, "in doneWork()");

        //work 완료 후 초기화할 내용들..
        AceSessionManager.getInstance().clearCustomField();
        AceSessionManager.getInstance().clearAgeRange();
        AceSessionManager.getInstance().clearIncome();
        AceSessionManager.getInstance().clearOccupation();
        AceSessionManager.getInstance().clearEducation();
    }
}
