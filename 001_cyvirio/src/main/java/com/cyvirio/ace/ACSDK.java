/*
 * Static entry points that start the SDK and turn app-supplied parameter objects into tracking
 * calls. configure and configureWithCallback post work to the UI thread. A configuration whose
 * platform is 0 is passed through configureInternal and initialize to AppContextHolder.initialize,
 * and any other platform only logs warnings. send checks the runtime type of an IACParamsBuilder,
 * reads and logs its fields, substitutes "" or enum defaults for nulls, and calls the matching
 * AceApi tracking method. The other methods forward notification intents, the install referrer and
 * the advertising ID to internal handlers, or report SDK state, version and details.
 */
package com.cyvirio.ace;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.acone.parameter.IACPairsTrackEvent;
import com.cyvirio.ace.acone.parameter.IACPairsTrackEventWithProduct;
import com.cyvirio.ace.acone.parameter.IACParamsAppearProductEvent;
import com.cyvirio.ace.acone.parameter.IACParamsBuilder;
import com.cyvirio.ace.acone.parameter.IACParamsBuyEvent;
import com.cyvirio.ace.acone.parameter.IACParamsCart;
import com.cyvirio.ace.acone.parameter.IACParamsJoinLeaveEvent;
import com.cyvirio.ace.acone.parameter.IACParamsLoginEvent;
import com.cyvirio.ace.acone.parameter.IACParamsSearchEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackLinkEvent;
import com.cyvirio.ace.acone.parameter.IACParamsTrackTelEvent;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.AceApi;
import com.cyvirio.android.acetm.common.internal.AceSessionManager;
import com.cyvirio.android.acetm.common.internal.AceLogger;
import com.cyvirio.android.acetm.common.internal.AceTrackingApi;
import com.cyvirio.android.acetm.common.internal.AppContextHolder;
import com.cyvirio.android.acetm.common.internal.BaseComponent;
import com.cyvirio.android.acetm.common.internal.AceOneInstallReferrerHandler;
import com.cyvirio.android.acetm.common.internal.SdkState;
import com.cyvirio.android.acetm.common.internal.StringUtils;
import com.cyvirio.android.acetm.common.internal.ThreadUtils;
import com.cyvirio.android.acetm.common.internal.UrlUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [ ACE: SDKの公開エントリーポイント ]
 */
public final class ACSDK extends BaseComponent {
    /**
     * Used as the log tag for every message in this class, and returned by getTag.
     */
    public final static String TAG = "ACSDK";

    /**
     * 起動メソッド。コールバックなしで初期化する。
     *
     * @param sdkConfiguration sdkコンフィグ
     */
    @Keep
    @MainThread
    public static void configure(@NonNull final AceConfiguration sdkConfiguration) {
        // Passes a null callback, so initialization runs with no completion listener.
        configureWithCallback(sdkConfiguration, null);
    }

    /**
     * 初期化系
     *
     * @param sdkConfiguration sdkコンフィグ
     * @param callback         完了通知
     */
    @Keep
    @MainThread
    public static void configureWithCallback(@NonNull final AceConfiguration sdkConfiguration, @Nullable final ICallbackOfACE callback) {
        // Initialization is posted through ThreadUtils.runOnUiThread rather than run inline, so
        // the platform check and setup happen on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only platform 0, which AceConfigurationBuilderForOne always sets, goes on to
                // initialize. Any other value logs two warnings and never hands the callback
                // onward.
                if (sdkConfiguration.getPlatform() != 0) {
                    AceLogger.warn(getTag(), "Please check the 'class'.");
                    AceLogger.warn(TAG, "Only use '" + TAG + "'.");
                } else {
                    configureInternal(sdkConfiguration, callback);
                }
            }
        });
    }

    @MainThread
    public static void initialize(@NonNull final AceConfiguration sdkConfiguration, @Nullable final ICallbackOfACE callback) {
        AceLogger.info(TAG, "Initialize to '" + TAG + "'.");
        AppContextHolder.initialize(sdkConfiguration, callback);
    }

    /**
     * SDKセットアップ状況を取得
     *
     * @return 動作可能ステータス
     */
    @Keep
    public static boolean isEnableSDK() {
        // Reports SdkState.isSdkEnabled directly, with no caching.
        return SdkState.isSdkEnabled();
    }

    /**
     * SDK詳細情報取得
     */
    @Keep
    @SuppressWarnings("unused")
    @NonNull
    public static JSONObject getSdkDetails() {
        // A null response builder is reported as result "fail" with a message. A JSONException is
        // only printed, and whatever was already put is returned, so the caller always gets a
        // non-null object.
        JSONObject jsonObject = new JSONObject();
        try {
            AceTrackingApi responseBuilder = AppContextHolder.getResponseBuilder();
            if (null != responseBuilder) {
                responseBuilder.fillStatusReport(jsonObject);
            } else {
                jsonObject.put("result", "fail");
                jsonObject.put("message", "SDK is maybe that don't initialize.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Keep
    @SuppressWarnings("unused")
    @NonNull
    public static String getSdkVersion() {
        // The version text comes from UrlUtils.getVersionInfoString.
        return UrlUtils.getVersionInfoString();
    }

    /**
     * カスタムイベント
     *
     * @param iParams interface対応
     */
    @Keep
    @MainThread
    public static void send(@NonNull final IACParamsBuilder iParams) {
        // Branches are tested in order and the first instanceof match wins, so an object
        // implementing several of these interfaces is sent only as the earliest one. String fields
        // go through StringUtils.defaultIfNull with "" as the fallback, while product lists, pairs
        // and age are passed on as received.
        if (iParams instanceof IACParamsBuyEvent) {
            AceLogger.debug(TAG, "IACParamsBuyEvent");
            IACParamsBuyEvent params = (IACParamsBuyEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String memberId = StringUtils.defaultIfNull(params.getMemberID(), "");
            AceLogger.debug(TAG, "memberId: " + memberId);
            String payMethodName = StringUtils.defaultIfNull(params.getPayMethodName(), "");
            AceLogger.debug(TAG, "payMethodName: " + payMethodName);
            String orderNumber = StringUtils.defaultIfNull(params.getOrderNumber(), "");
            AceLogger.debug(TAG, "orderNumber: " + orderNumber);
            // The raw product list may be null; it is only logged here and handed to trackPurchase
            // as is.
            List products = params.getProducts();
            if (null != products) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "products: %s", products.toString()));
            } else {
                AceLogger.debug(TAG, "products is null");
            }
            ACEPublicStaticConfig.ACEParamsType _type = params.getType();
            AceLogger.debug(TAG, "_type: " + _type);
            // 102: 購入, 103: 購入キャンセル
            int actionMode = 102;
            // Every type other than BuyCancel keeps 102. These are the two codes for which
            // ACProduct.toString emits the six-field form with product ID and option code name.
            if (_type.equals(ACEPublicStaticConfig.ACEParamsType.BuyCancel)) {
                actionMode = 103;
            }
            AceApi.trackPurchase(context, eventName, memberId, payMethodName, orderNumber, products, actionMode, null);
        } else if (iParams instanceof IACParamsLoginEvent) {
            AceLogger.debug(TAG, "IACParamsLoginEvent");
            IACParamsLoginEvent params = (IACParamsLoginEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String userId = StringUtils.defaultIfNull(((IACParamsLoginEvent) iParams).getUserID(), "");
            AceLogger.debug(TAG, "userId: " + userId);
            // Age is not defaulted, so a null age reaches trackUserProfile unchanged.
            Integer userAge = params.getAge();
            AceLogger.debug(TAG, "userAge: " + userAge);
            ACEPublicStaticConfig.ACEGender userGender = params.getGender();
            if (null != userGender) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "userGender: %s", userGender.toString()));
            } else {
                AceLogger.debug(TAG, "userGender is null");
                // A missing gender is replaced with Unknown, so trackUserProfile always receives a
                // non-null gender.
                userGender = ACEPublicStaticConfig.ACEGender.Unknown;
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "userGender: %s", userGender.toString()));
            }
            ACEPublicStaticConfig.ACEMaritalStatus meritalStatus = params.getMeritalStatus();
            if (null != meritalStatus) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "userMeritalStatus: %s", meritalStatus.toString()));
            } else {
                AceLogger.debug(TAG, "userMeritalStatus is null");
                // Marital status gets the same Unknown default as gender.
                meritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown;
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "userMeritalStatus: %s", meritalStatus.toString()));
            }
            // In this branch the type is only logged and does not change the call made.
            ACEPublicStaticConfig.ACEParamsType type = params.getType();
            AceLogger.debug(TAG, "_type: " + type);
            AceApi.trackUserProfile(context, eventName, userId, userAge, userGender, meritalStatus, null);
        } else if (iParams instanceof IACParamsJoinLeaveEvent) {
            AceLogger.debug(TAG, "IACParamsJoinLeaveEvent");
            IACParamsJoinLeaveEvent params = (IACParamsJoinLeaveEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String userId = StringUtils.defaultIfNull(params.getUserID(), "");
            AceLogger.debug(TAG, "userId: " + userId);
            ACEPublicStaticConfig.ACEParamsType _type = params.getType();
            AceLogger.debug(TAG, "_type: " + _type);
            // Join is sent through trackSignUp and Leave through trackLogin. A JoinLeave object of
            // any other type is logged but sends nothing.
            if (_type.equals(ACEPublicStaticConfig.ACEParamsType.Join)) {
                AceApi.trackSignUp(context, eventName, userId, null);
            } else if (_type.equals(ACEPublicStaticConfig.ACEParamsType.Leave)) {
                AceApi.trackLogin(context, eventName, userId, null);
            }
        } else if (iParams instanceof IACParamsAppearProductEvent) {
            AceLogger.debug(TAG, "IACParamsAppearProductEvent");
            IACParamsAppearProductEvent params = (IACParamsAppearProductEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String memberId = StringUtils.defaultIfNull(params.getMemberID(), "");
            AceLogger.debug(TAG, "memberId: " + memberId);
            String productName = StringUtils.defaultIfNull(params.getProductName(), "");
            AceLogger.debug(TAG, "productName: " + productName);
            String productCategoryName = StringUtils.defaultIfNull(params.getProductCategoryName(), "");
            AceLogger.debug(TAG, "productCategoryName: " + productCategoryName);
            String productId = StringUtils.defaultIfNull(params.getProductID(), "");
            AceLogger.debug(TAG, "productId: " + productId);
            String productPrice = StringUtils.defaultIfNull(params.getProductPrice(), "");
            AceLogger.debug(TAG, "productPrice: " + productPrice);
            // Every product field has already been replaced with "" when null, so trackProductView
            // receives no null strings.
            AceApi.trackProductView(context, eventName, memberId, productName, productCategoryName, productId, productPrice, null);
        } else if (iParams instanceof IACParamsCart) {
            AceLogger.debug(TAG, "IACParamsCart");
            IACParamsCart params = (IACParamsCart) iParams;
            Context context = params.getContext();
            List products = ((IACParamsCart) iParams).getProducts();
            if (null != products) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "products: %s", products.toString()));
            } else {
                AceLogger.debug(TAG, "products is null");
            }
            String memberId = StringUtils.defaultIfNull(((IACParamsCart) iParams).getMemberID(), "");
            AceLogger.debug(TAG, "memberId: " + memberId);
            ACEPublicStaticConfig.ACEParamsType _type = params.getType();
            AceLogger.debug(TAG, "_type: " + _type);
            // 110: カート追加, 111: カート削除
            int actionMode = 110;
            // Every type except DeleteInCart is sent as 110.
            if (_type.equals(ACEPublicStaticConfig.ACEParamsType.DeleteInCart)) {
                actionMode = 111;
            }
            // Unlike the other AceApi calls, the action mode comes first and the context second.
            AceApi.trackProductAction(actionMode, context, memberId, products, null);
        } else if (iParams instanceof IACParamsTrackLinkEvent) {
            AceLogger.debug(TAG, "IACParamsTrackLinkEvent");
            IACParamsTrackLinkEvent params = (IACParamsTrackLinkEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String linkName = StringUtils.defaultIfNull(params.getLinkName(), "");
            AceLogger.debug(TAG, "linkName: " + linkName);
            String memberId = StringUtils.defaultIfNull(params.getMemberID(), "");
            AceLogger.debug(TAG, "memberId: " + memberId);
            AceApi.trackLinkClick(context, eventName, linkName, memberId, null);
        } else if (iParams instanceof IACParamsTrackTelEvent) {
            AceLogger.debug(TAG, "IACParamsTrackTelEvent");
            IACParamsTrackTelEvent params = (IACParamsTrackTelEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String memberId = StringUtils.defaultIfNull(params.getMemberID(), "");
            AceLogger.debug(TAG, "memberId: " + memberId);
            String tel = StringUtils.defaultIfNull(params.getTel(), "");
            AceLogger.debug(TAG, "tel: " + tel);
            AceApi.trackCall(context, eventName, memberId, tel, null);
        } else if (iParams instanceof IACParamsSearchEvent) {
            AceLogger.debug(TAG, "IACParamsSearchEvent");
            IACParamsSearchEvent params = (IACParamsSearchEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            String keyword = StringUtils.defaultIfNull(params.getKeyword(), "");
            AceLogger.debug(TAG, "keyword: " + keyword);
            AceApi.trackKeywordSearch(context, eventName, keyword, null);
        } else if (iParams instanceof IACPairsTrackEventWithProduct) {
            AceLogger.debug(TAG, "IACPairsTrackEventWithProduct");
            IACPairsTrackEventWithProduct params = (IACPairsTrackEventWithProduct) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            // Pairs are not defaulted; toString is called on them for the log line.
            Map pairs = params.getPairs();
            AceLogger.debug(TAG, "pairs: " + pairs.toString());
            List products = ((IACPairsTrackEventWithProduct) iParams).getProducts();
            if (null != products) {
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "products: %s", products.toString()));
            } else {
                AceLogger.debug(TAG, "products is null");
            }
            AceApi.trackOrderDetail(context, eventName, pairs, products, null);
        } else if (iParams instanceof IACPairsTrackEvent) {
            AceLogger.debug(TAG, "IACPairsTrackEvent");
            IACPairsTrackEvent params = (IACPairsTrackEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            Map pairs = params.getPairs();
            AceLogger.debug(TAG, "pairs: " + pairs.toString());
            // Uses the same trackOrderDetail call as the product variant, with null in place of
            // the product list.
            AceApi.trackOrderDetail(context, eventName, pairs, null, null);
        } else if (iParams instanceof IACParamsTrackEvent) {
            AceLogger.debug(TAG, "IACParamsTrackEvent");
            IACParamsTrackEvent params = (IACParamsTrackEvent) iParams;
            Context context = params.getContext();
            String eventName = StringUtils.defaultIfNull(params.getEventName(), "");
            AceLogger.debug(TAG, "eventName: " + eventName);
            // The basic event carries only a context and an event name, and is tracked as a page
            // view.
            AceApi.trackPageView(context, eventName, null);
        } else {
            // Any unmatched parameter type is logged at debug level and dropped.
            AceLogger.debug(TAG, "unknown");
        }
    }

    /**
     * 通知経由でアプリ起動時に受け取ったデータをインテントに設定。
     *
     * @param intent  インテント
     * @param payload 通知経由時のデータ
     */
    @Keep
    @MainThread
    public static void push(@NonNull Intent intent, @Nullable final Map<String, String> payload) {
        // Only the "kw" entry is copied, under the same extra name; other payload entries are
        // ignored, and a null payload or one without "kw" leaves the intent untouched.
        if (null != payload && payload.containsKey("kw")) {
            AceLogger.verbose(TAG, String.format(Locale.getDefault(), ">>%s<<: >>%s<<", "kw", payload.get("kw")));
            intent.putExtra("kw", payload.get("kw"));
        }
    }

    /**
     * 通知経由でアプリ起動時に受け取ったデータを処理。
     *
     * @param intent インテント
     */
    @Keep
    @MainThread
    public static void onNewIntent(@Nullable Intent intent) {
        // The intent may be null and is forwarded as is.
        AceApi.onNewIntent(intent, null);
    }

    @Keep
    public static void setInstallReferrer(@Nullable final String referrer) {
        // The referrer string, possibly null, is handed straight to AceOneInstallReferrerHandler.
        AceOneInstallReferrerHandler.handleReferrer(referrer);
    }

    @Keep
    public static void setAdvertisingIdentifier(@NonNull final Context context, @Nullable final String advertisingIdentifier) {
        // Goes through the AceSessionManager singleton, passing the identifier even when it is
        // null.
        AceSessionManager.getInstance().fetchAdid(context, advertisingIdentifier);
    }

    /**
     * Reached from the UI-thread runnable in configureWithCallback after the platform check; it
     * only forwards to initialize.
     */
    public static void configureInternal(AceConfiguration sdkConfiguration, ICallbackOfACE callback) {
        initialize(sdkConfiguration, callback);
    }

    /**
     * Supplies the same TAG for the first platform warning in configureWithCallback.
     */
    public static String getTag() {
        return TAG;
    }
}
