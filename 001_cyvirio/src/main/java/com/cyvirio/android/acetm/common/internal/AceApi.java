/*
 * Turns app tracking calls into queued tasks. Each track method copies its usable arguments into a
 * fresh ConcurrentHashMap under fixed keys and picks a numeric action id. It then asks createTask
 * for the matching ApiTask subclass and passes the result to execute, which hands it to a
 * TaskDispatcher. Most methods dispatch through the sender of AppContextHolder.getEventTracker()
 * and fail with GetQueueManagerFactoryIsNull when that tracker is null; initSdk and sendJsonEvent
 * go to SdkHolder.getInstance() instead. Failures reach the caller only through the optional
 * ICallbackOfACE, so with a null callback the caller gets no failure signal.
 */
package com.cyvirio.android.acetm.common.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ACProduct;
import com.cyvirio.ace.ACSDK;
import com.cyvirio.ace.ICallbackOfACE;
import com.cyvirio.ace.acone.parameter.IACParamsTrackEvent;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Holds static methods only. Each call builds its own parameter map, so calls share no mutable
 * state inside this class; the shared state they read sits in SdkState and AppContextHolder.
 */
public final class AceApi {

    /**
     * Log tag used by every logging call in this class.
     */
    public static final String TAG = "hkm";

    /**
     * Maps an action id to a new ApiTask subclass and passes the id, map and callback through
     * unchanged, so one class can tell apart the paired ids it serves; for example, 102 and 103
     * both build ProductTask. Returns null when the SDK is disabled after policy or when no case
     * matches. Every caller here passes the result straight to execute, which turns that null into
     * a failure callback.
     */
    @Nullable
    public static ApiTask createTask(int actionId,
                                     @Nullable ConcurrentHashMap<String, Object> aceParameters,
                                     @Nullable ICallbackOfACE crossPlatformCallback) {

        // Id 1000 is the policy request and is exempt, so policy can still be fetched while the
        // SDK is disabled. The disabled check only applies once SdkState reports policy
        // complete. Before that, every listed id gets a task regardless of the enabled flag.
        if (actionId != 1000
                && SdkState.isPolicyComplete() && !SdkState.isSdkEnabled()) {

            AceLogger.info(TAG, "disabled SDK.");
            return null;
        }

        // Case labels taken from ErrorCodes.TaskType are compile-time constants, so their values
        // must differ from the literal ids here or the switch will not compile.
        switch (actionId) {
            case 100: {
                return new TrackingRequestTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 101: {
                return new PurchaseTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 102:
            case 103: {
                return new ProductTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 110:
            case 111: {
                return new CartTrackingTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 130:
            case 131: {
                return new LinkTelTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 150:
            case 151: {
                return new LoginTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 152: {
                return new UserTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 170:
            case 171: {
                return new OrderDetailTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 190: {
                return new KeywordTask(actionId, aceParameters, crossPlatformCallback);
            }

            case 1000: {
                return new PolicyTask(actionId, aceParameters, crossPlatformCallback);
            }

            case ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND: {
                return new LogUploadTask(actionId, aceParameters, crossPlatformCallback);
            }

            case ErrorCodes.TaskType.TYPE_SCRIPT_REQUEST: {
                return new PolicyInfoTask(actionId, aceParameters, crossPlatformCallback);
            }

            case ErrorCodes.TaskType.TYPE_DEEP_LINK_RUNNING_APP:
            case ErrorCodes.TaskType.TYPE_PUSH_RUNNING_APP:
            case ErrorCodes.TaskType.TYPE_INSTALL_REFERRER: {
                return new LinkTrackingTask(actionId, aceParameters, crossPlatformCallback);
            }

            // Any unknown id lands here and falls through to the null return after the wtf log.
            // This includes an order value passed by trackPurchase or trackProductAction that no
            // case covers.
            default: {
                ErrorLogger.wtf(TAG, "not implementation Task.");
                break;
            }
        }// end

        return null;

    }//createTask


    /**
     * The dispatcher receives the task only when it is non-null. A null task never reaches
     * resultCallback, and one failure code is used for both the disabled case and the unknown-id
     * case, because the null alone does not say which of them happened.
     */
    public static void execute(@NonNull TaskDispatcher resultCallback,
                               @Nullable ApiTask ACTask,
                               @Nullable ICallbackOfACE crossPlatformCallback) {

        if (ACTask != null) {
            resultCallback.onResult(ACTask);
        } else {
            // SDK가 비활성화되었거나 구현되지 않은 작업이면 task가 null이다.
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.DisableSDKOrDoNotImplementAPI,
                        "Maybe disabled SDK or not implemented api."));
            }
        }

    }


    /**
     * <p>ACE SDK 정책 요청 작업(1000)을 만들어 태스크 큐로 전달하는 메소드.</p>
     * <p>이 작업은 SDK가 비활성화된 상태에서도 생성된다.</p>
     */
    public static void initSdk(@Nullable Context context,
                               @Nullable ICallbackOfACE crossPlatformCallback) {

        // The policy task gets only a context entry from this method, and none at all when context
        // is null.
        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        // Id 1000 skips createTask's disabled check, so this call still builds a PolicyTask after
        // policy has marked the SDK disabled.
        ApiTask ACTask = createTask(
                1000, aceParameters, crossPlatformCallback);

        // Goes to TaskQueue directly rather than through the event tracker. This path does not
        // depend on AppContextHolder.getEventTracker() being non-null.
        execute(SdkHolder.getInstance(), ACTask, crossPlatformCallback);

    }//initSdk


    /**
     * <p>상품 정보를 문자열로 받아 전송하는 메소드.</p>
     * <p>101 작업으로 트래킹 로그를 전송한다.</p>
     */
    public static void trackProductView(@Nullable Context context,
                                        @Nullable String pageName,
                                        @Nullable String memberId,
                                        @Nullable String productName,
                                        @Nullable String category,
                                        @Nullable String productCode,
                                        @Nullable String amount,
                                        @Nullable ICallbackOfACE crossPlatformCallback) {

        // The key strings are the contract with the task that createTask builds, and they differ
        // from the argument names: category is stored under productCategory, productCode under
        // productId and amount under productPrice.
        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        // Inputs for which StringUtils.isNull is true are left out rather than stored. Tasks must
        // treat a missing key as an absent value.
        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        if (!StringUtils.isNull(memberId)) {
            aceParameters.put("memeberId", memberId);
        }

        if (!StringUtils.isNull(productName)) {
            aceParameters.put("productName", productName);
        }

        if (!StringUtils.isNull(category)) {
            aceParameters.put("productCategory", category);
        }

        if (!StringUtils.isNull(productCode)) {
            aceParameters.put("productId", productCode);
        }

        if (!StringUtils.isNull(amount)) {
            // The price is stored as the caller's string and is not parsed as a number here.
            aceParameters.put("productPrice", amount);
        }

        // The tracker is read on every call. A call made before the tracker is set up fails at
        // once with GetQueueManagerFactoryIsNull and is not kept for a later retry.
        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // According to createTask's switch, id 101 builds a PurchaseTask, not a ProductTask.
            ApiTask ACTask = createTask(
                    101, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackProductView


    /**
     * <p>주문 정보를 받아 전송하는 메소드. 상품은 ACProduct로 받는다.</p>
     * <p>전달받은 order 값을 작업 번호로 사용한다.</p>
     */
    public static void trackPurchase(@Nullable Context context,
                                     @Nullable String pageName,
                                     @Nullable String memberId,
                                     @Nullable String paymentMethod,
                                     @Nullable String orderCode,
                                     @Nullable List<ACProduct> products,
                                     int order,
                                     @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        if (!StringUtils.isNull(memberId)) {
            aceParameters.put("memeberId", memberId);
        }

        if (!StringUtils.isNull(paymentMethod)) {
            aceParameters.put("paymentMethod", paymentMethod);
        }

        if (!StringUtils.isNull(orderCode)) {
            aceParameters.put("orderNumber", orderCode);
        }

        // The caller's list is stored as is under product. A list that is non-null but empty is
        // still added.
        if (products != null) {
            aceParameters.put("product", products);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // order is used directly as the action id, so it decides the task class. For example,
            // 101 gives PurchaseTask, 170 or 171 gives OrderDetailTask, and an unlisted value
            // gives null and the DisableSDKOrDoNotImplementAPI failure.
            ApiTask ACTask = createTask(order, aceParameters, crossPlatformCallback);
            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);
        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackPurchase


    /**
     * <p>상품 목록을 받아 전송하는 메소드. ACProduct로 받는다.</p>
     * <p>전달받은 order 값을 작업 번호로 사용한다.</p>
     */
    public static void trackProductAction(int order,
                                          @Nullable Context context,
                                          @Nullable String memberId,
                                          @Nullable List<ACProduct> products,
                                          @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(memberId)) {
            aceParameters.put("memeberId", memberId);
        }

        if (products != null) {
            aceParameters.put("product", products);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // The same id rule applies as in trackPurchase: order 102 or 103 yields ProductTask,
            // 110 or 111 yields CartTrackingTask.
            ApiTask ACTask = createTask(order, aceParameters, crossPlatformCallback);
            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);
        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackProductAction


    /**
     * <p>사용자가 클릭한 링크에 대한 정보를 전송하는 메소드.</p>
     * <p>130 작업으로 링크 트래킹 로그를 전송한다.</p>
     */
    public static void trackLinkClick(@Nullable Context context,
                                      @Nullable String pageName,
                                      @Nullable String linkName,
                                      @Nullable String memberId,
                                      @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        if (!StringUtils.isNull(linkName)) {
            aceParameters.put("linkName", linkName);
        }

        if (!StringUtils.isNull(memberId)) {
            aceParameters.put("memeberId", memberId);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // Ids 130 and 131 share LinkTelTask. This path uses 130, while trackCall uses 131 and
            // adds a tel entry.
            ApiTask ACTask = createTask(
                    130, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackLinkClick


    /**
     * <p>사용자가 사이트 내부 검색을 할 시 검색정보를 전송하는 메소드.</p>
     * <p>190 작업으로 검색 로그를 전송한다.</p>
     */
    public static void trackKeywordSearch(@Nullable Context context,
                                          @Nullable String pageName,
                                          @Nullable String searchKeyword,
                                          @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        // The search term goes under the key keyword here, while trackKeywordFromMap and
        // handleDeeplink use kw.
        if (!StringUtils.isNull(searchKeyword)) {
            aceParameters.put("keyword", searchKeyword);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask ACTask = createTask(
                    190, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackKeywordSearch


    /**
     * <p>사용자가 클릭한 번호에 대한 정보를 전송하는 메소드.</p>
     * <p>131 작업으로 전화클릭 로그를 전송한다.</p>
     */
    public static void trackCall(@Nullable Context context,
                                 @Nullable String pageName,
                                 @Nullable String memberId,
                                 @Nullable String callClicked,
                                 @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        if (!StringUtils.isNull(memberId)) {
            aceParameters.put("memeberId", memberId);
        }

        // The clicked number is stored under tel exactly as given, with no formatting or
        // validation.
        if (!StringUtils.isNull(callClicked)) {
            aceParameters.put("tel", callClicked);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask ACTask = createTask(
                    131, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackCall


    /**
     * <p>사용자 정보를 전송하는 메소드.</p>
     * <p>150 작업으로 사용자 정보를 전송한다.</p>
     */
    public static void trackLogin(@Nullable Context context,
                                  @Nullable String pageName,
                                  @Nullable String userId,
                                  @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);

        }

        // userId goes under userID, the same key that trackSignUp and trackUserProfile use. Only
        // the action id (150, 151 or 152) tells these calls apart.
        if (!StringUtils.isNull(userId)) {
            aceParameters.put("userID", userId);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask ACTask = createTask(
                    150, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackLogin


    /**
     * <p>kw 값을 담은 맵으로 트래킹을 진행하는 메소드.</p>
     * <p>3300 작업으로 전송한다.</p>
     */
    public static void trackKeywordFromMap(@NonNull Map<String, String> keywordMap,
                                           @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        // A missing "kw" key fails with DoNotFindKeyword before the tracker is checked. A present
        // key whose value StringUtils.isNull rejects still sends 3300, just without a "kw" entry.
        if (!keywordMap.containsKey("kw")) {
            AceLogger.debug(TAG, "not contained kw key.");

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.DoNotFindKeyword,
                        "not contained kw key."));
            }

            return;
        }// not contained kw key.


        String linkUrl = keywordMap.get("kw");
        if (!StringUtils.isNull(linkUrl)) {
            aceParameters.put("kw", linkUrl);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // 3300 is not among createTask's literal cases. It yields a task only if it equals one
            // of the ErrorCodes.TaskType constants; otherwise execute reports
            // DisableSDKOrDoNotImplementAPI.
            ApiTask ACTask = createTask(
                    3300, aceParameters, crossPlatformCallback);
            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);
        }
        else {

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackKeywordFromMap


    /**
     * <p>Sends the push (3210) or deeplink (3001) data found in the intent to ACE SDK. If neither is found, the fail callback is called.</p>
     */
    public static void handleDeeplink(@Nullable Intent intent, @Nullable ICallbackOfACE crossPlatformCallback) {
        // A null intent only logs a warning and returns. This is the one failure path in the
        // method that never calls the callback.
        if (intent == null) {
            AceLogger.warn(TAG, "intent is null in activity.");
            return;
        }// _intent is null.


        final ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        // identifier stays 0 to mean nothing was found. The push check runs first, so an intent
        // with both a non-empty kw extra and a data URI query is sent as push (3210) and its URI
        // is never read.
        int identifier = 0;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            if (bundle.containsKey("kw")) {

                String pushMessage = bundle.getString("kw");
                // A kw extra that is present but empty does not count as push, so identifier stays
                // 0 and the URI is tried next.
                if (!TextUtils.isEmpty(pushMessage)) {

                    aceParameters.put("kw", pushMessage);
                    identifier = 3210;
                }
                else {
                    AceLogger.debug(TAG, "_push is empty.");
                }// kw value is empty.

            }
            else {
                AceLogger.debug(TAG, "not contain kw key in bundle.");
            }// not contain kw key in bundle.

        }
        else {
            AceLogger.debug(TAG, "bundle is null.");
        }// _bundle is null.


        if (identifier == 0) {

            Uri uri = intent.getData();
            if (uri != null) {

                String query = uri.getQuery();
                // Any non-empty query makes this a deeplink (3001), even one without a kw
                // parameter. For example, the query a=1 yields id 3001 with an empty parameter
                // map.
                if (!TextUtils.isEmpty(query)) {

                    // Uri.getQuery returns the query already decoded, so the parser sees decoded
                    // text.
                    Map<String, String> keywordMap = UrlUtils.parseQueryParams(query);
                    if (keywordMap.containsKey("kw")) {

                        String linkUrl = keywordMap.get("kw");
                        if (!StringUtils.isNull(linkUrl)) {
                            aceParameters.put("kw", linkUrl);
                        }

                    }
                    else {
                        AceLogger.debug(TAG, "not contain kw key in map.");
                    }

                    identifier = 3001;
                }
                else {
                    AceLogger.debug(TAG, "_query is empty.");
                }// _query is empty.

            }
            else {
                AceLogger.debug(TAG, "_uri is null.");
            }// _uri is null.

        }// only when the push data was not found.


        // This is reached when the intent has no non-empty kw extra and either no data URI or an
        // empty query.
        if (identifier == 0) {
            AceLogger.debug(TAG, "_identifier is unknown.");

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.NeitherDeeplinkAndPush,
                        "Maybe link and push neither."));
            }

            return;
        }// _identifier is unknown.


        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask ACTask = createTask(identifier, aceParameters, crossPlatformCallback);
            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);
        }
        else {

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//handleDeeplink


    /**
     * <p>Handles a new intent the same way as <code>handleDeeplink()</code>.</p>
     */
    public static void onNewIntent(@Nullable Intent intent, @Nullable ICallbackOfACE crossPlatformCallback) {
        handleDeeplink(intent, crossPlatformCallback);
    }//onNewIntent


    /**
     * <p>Collects push or deeplink data from the activity's intent, and optionally sends a view event to ACE SDK.</p>
     * <p>If you want to send the page name by yourself, pass false for <code>sendEvent</code>.</p>
     */
    public static void handleActivityIntent(@NonNull Context context,
                                            final boolean sendEvent,
                                            @Nullable ICallbackOfACE crossPlatformCallback) {

        // A Context that is not an Activity has no intent to read, so only the optional page event
        // below is sent.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            handleDeeplink(intent, crossPlatformCallback);
        }

        if (sendEvent) {

            // The anonymous event computes its name from UrlUtils.getContextPath(context) each
            // time getEventName is called, not here. It is sent whether or not the deeplink
            // handling above succeeded, and crossPlatformCallback is not involved.
            ACSDK.send(new IACParamsTrackEvent() {
                @NonNull
                @Override
                public String getEventName() {
                    return UrlUtils.getContextPath(context);
                }

                @NonNull
                @Override
                public Context getContext() {
                    return context;
                }
            });// async send.

        }// end if.

    }//handleActivityIntent


    /**
     * <p>JSON 객체를 이벤트로 전송하는 메소드.</p>
     * <p>1600 작업으로 전송한다.</p>
     */
    public static void trackJson(@Nullable JSONObject jsonObject,
                                 @Nullable ICallbackOfACE crossPlatformCallback) {

        // A null jsonObject leaves the map empty, yet the task is still created and dispatched.
        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (jsonObject != null) {
            aceParameters.put("jsonObject", jsonObject);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // createTask maps TYPE_SCRIPT_REQUEST to PolicyInfoTask.
            ApiTask ACTask = createTask(ErrorCodes.TaskType.TYPE_SCRIPT_REQUEST, aceParameters, crossPlatformCallback);
            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);
        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }//_queueSender is null.

    }//trackJson


    /**
     * <p>JSON 객체를 이벤트로 전송하는 메소드.</p>
     * <p>1500 작업으로 태스크 큐에 직접 전달한다.</p>
     */
    public static void sendJsonEvent(@Nullable Context context,
                                     @Nullable JSONObject jsonObject,
                                     @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (jsonObject != null) {
            aceParameters.put("jsonObject", jsonObject);
        }

        // TYPE_FAILED_LOG_SEND maps to LogUploadTask. Like initSdk, this dispatches through
        // SdkHolder.getInstance(), so a null event tracker does not block it, but it is still
        // subject to createTask's disabled check.
        ApiTask ACTask = createTask(ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND, aceParameters, crossPlatformCallback);
        execute(SdkHolder.getInstance(), ACTask, crossPlatformCallback);

    }//sendJsonEvent


    /**
     * <p>사용자 프로퍼티의 정보를 전송하는 메소드. User Property를 받는다.</p>
     * <p>152 작업으로 User Property를 전송한다.</p>
     */
    public static void trackUserProfile(@Nullable Context context,
                                        @Nullable String pageName,
                                        @Nullable String userId,
                                        @Nullable Integer age,
                                        @Nullable ACEPublicStaticConfig.ACEGender gender,
                                        @Nullable ACEPublicStaticConfig.ACEMaritalStatus maritalStatus,
                                        @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        if (!StringUtils.isNull(userId)) {
            aceParameters.put("userID", userId);
        }

        // age, gender and maritalStatus are stored as objects (an Integer and enum values), not as
        // strings, and a null leaves its key out. age has no range check, so 0 or a negative value
        // is passed through.
        if (age != null) {
            aceParameters.put("age", age);
        }

        if (gender != null) {
            aceParameters.put("gender", gender);
        }

        if (maritalStatus != null) {
            aceParameters.put("maritalStatus", maritalStatus);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask ACTask = createTask(
                    152, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackUserProfile


    /**
     * <p>사용자 정보를 전송하는 메소드.</p>
     * <p>151 작업으로 사용자 정보를 전송한다.</p>
     */
    public static void trackSignUp(@Nullable Context context,
                                   @Nullable String pageName,
                                   @Nullable String userId,
                                   @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);

        }

        if (!StringUtils.isNull(userId)) {
            aceParameters.put("userID", userId);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask ACTask = createTask(
                    151, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackSignUp


    /**
     *
     * <p>주문 정보를 Key-Value로 받아 전송하는 메소드.</p>
     * <p>상품 목록이 없으면 170, 있으면 171 작업으로 전송한다.</p>
     */
    public static void trackOrderDetail(@Nullable Context context,
                                        @Nullable String pageName,
                                        @Nullable Map<String, String> keyValues,
                                        @Nullable List<ACProduct> products,
                                        @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        if (keyValues != null) {
            // new JSONObject(Map) copies the entries at this point, so later changes to keyValues
            // do not reach the task. An empty map still adds an empty pairs object.
            JSONObject offers = new JSONObject(keyValues);
            aceParameters.put("pairs", offers);
        }

        // For example, null products gives 170, while any non-null list, even an empty one, gives
        // 171. Both ids build OrderDetailTask.
        int best = 170;

        if (products != null) {
            aceParameters.put("product", products);
            best = 171;
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            ApiTask sendLogTask = createTask(best, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), sendLogTask, crossPlatformCallback);
        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackOrderDetail


    /**
     * <p>페이지뷰 트래킹 API </p>
     * <p>100 작업으로 기본 트래킹 로그를 전송한다. </p>
     */
    public static void trackPageView(@Nullable Context context,
                                     @Nullable String pageName,
                                     @Nullable ICallbackOfACE crossPlatformCallback) {

        ConcurrentHashMap<String, Object> aceParameters = new ConcurrentHashMap<>();

        if (context != null) {
            aceParameters.put("context", context);
        }

        if (!StringUtils.isNull(pageName)) {
            aceParameters.put("pageName", pageName);
        }

        ComponentProvider aceQueueSender = AppContextHolder.getEventTracker();
        //noinspection ConstantConditions
        if (aceQueueSender != null) {
            // Id 100 builds a TrackingRequestTask.
            ApiTask ACTask = createTask(
                    100, aceParameters, crossPlatformCallback);

            execute(aceQueueSender.getSender(), ACTask, crossPlatformCallback);

        }
        else {
            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.GetQueueManagerFactoryIsNull,
                        "can not invoke API."));
            }
        }

    }//trackPageView


}// last line.
