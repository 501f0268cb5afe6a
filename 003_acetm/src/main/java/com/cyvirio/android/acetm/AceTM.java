package com.cyvirio.android.acetm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.internal.ThreadUtils;
import com.cyvirio.android.acetm.common.internal.EventTracker;
import com.cyvirio.android.acetm.common.internal.InstallReferrerHelper;
import com.cyvirio.android.acetm.common.internal.LocalLogger;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <pre>Ace Counter Tag Manager 기능을 사용하기 위해서는 {@link #configure(AceConfiguration)}을 호출 하여 초기 설정을 완료해야 합니다.</pre>
 */

public final class AceTM extends AceTMBase {

    private final static String TAG = AceTM.class.getSimpleName();

    /**
     * Ace Counter Tag Manager 초기 설정을 수행합니다.
     *
     * @param configuration {@link com.cyvirio.android.acetm.AceConfiguration} 인스턴스
     * @deprecated {@link #configure(AceConfiguration)} 사용하시기 바랍니다.
     */
    @Deprecated
    @Keep
    @MainThread
    public static void initialize(@NonNull AceConfiguration configuration) {
        // Same as configure, so no completion callback is registered.
        configure(configuration);
    }

    /**
     * Ace Counter Tag Manager 초기 설정을 수행합니다.
     *
     * @param configuration {@link com.cyvirio.android.acetm.AceConfiguration} 인스턴스
     */
    @Keep
    @MainThread
    public static void configure(@NonNull AceConfiguration configuration) {
        // A null callback means the caller gets no completion signal.
        configureWithCallback(configuration, null);
    }

    /**
     * Ace Counter Tag Manager 초기 설정을 수행합니다.
     *
     * @param configuration  {@link com.cyvirio.android.acetm.AceConfiguration} 인스턴스
     * @param doneWorkCallback {@link com.cyvirio.android.acetm.ICallbackOfACE} 인스턴스, CYVIRIO TAG MANAGER 초기 설정 시 초기화에 대한 callback을 처리하기 위해 구현합니다.
     */
    @MainThread
    public static void configureWithCallback(@NonNull final AceConfiguration configuration, @Nullable final ICallbackOfACE doneWorkCallback) {
        // Setup runs on the main thread through ThreadUtils.runOnUiThread; called off it, this method
        // returns before AceSdk.initialize has run. doneWorkCallback is handed to AceSdk.initialize and is the way to follow
        // completion.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int platform = configuration.getPlatform();
                // AceTM 플랫폼(0)으로 설정된 경우에만 초기화합니다.
                if (platform != 0) {
                    // On this path doneWorkCallback is never passed on, so a caller waiting on it
                    // gets no reply.
                    LocalLogger.warn(TAG, "Please check the 'class'.");
                    LocalLogger.warn(TAG, "Only use '" + TAG + "'.");
                } else {
                    initSdk(configuration, doneWorkCallback);
                }
            }
        });
    }

    /**
     * sdk를 초기화합니다.
     *
     * @param configuration  {@link com.cyvirio.android.acetm.AceConfiguration} 인스턴스
     * @param doneWorkCallback {@link com.cyvirio.android.acetm.ICallbackOfACE} 인스턴스
     */
    @MainThread
    private static void initSdk(@NonNull AceConfiguration configuration, @Nullable final ICallbackOfACE doneWorkCallback) {
        LocalLogger.info(TAG, "Initialize to '" + TAG + "'.");
        // Configuration and callback go to AceSdk unchanged. All setup happens there.
        AceSdk.initialize(configuration, doneWorkCallback);
    }

    /**
     * Ace Product 장바구니 추가
     *
     * @param context 생략가능 파라미터
     * @param product Ace Product
     */
    @Keep
    @MainThread
    public static void addCart(@Nullable Context context, @NonNull AceProduct product) {
        // The tracking methods here only forward their arguments to EventTracker. Any checks on
        // product or other values happen there.
        EventTracker.sendOrderItem(product);
    }

    /**
     * Ace Product Banner Url Click
     *
     * @param context       생략가능 파라미터
     * @param promotionCode 프로모션 코드
     * @param bannerCode    배너 코드
     */
    @Keep
    @MainThread
    public static void bannerClick(@Nullable Context context, int promotionCode, int bannerCode) {
        EventTracker.sendPromotionView(promotionCode, bannerCode);
    }

    /**
     * Ace Product Banner Url View
     *
     * @param context       생략가능 파라미터
     * @param promotionCode 프로모션 코드
     * @param bannerCode    배너 코드
     */
    @Keep
    @MainThread
    public static void bannerView(@Nullable Context context, int promotionCode, int bannerCode) {
        EventTracker.sendPromotionClick(promotionCode, bannerCode);
    }

    /**
     * Ace Product 구매 정보
     *
     * @param context       생략가능 파라미터
     * @param paymentMethod 결제수단
     * @param orderNumber   주문번호
     * @param totalPrice    총 결제금액
     * @param product       Ace Product
     */
    @Keep
    @MainThread
    public static void buyList(@Nullable Context context, @Nullable String paymentMethod, @Nullable String orderNumber, double totalPrice, @NonNull AceProduct product) {
        EventTracker.sendPayment(paymentMethod, orderNumber, totalPrice, product);
    }

    /**
     * Ace Product 구매 정보
     *
     * @param context       생략가능 파라미터
     * @param paymentMethod 결제수단
     * @param orderNumber   주문번호
     * @param totalPrice    총 결제금액
     * @param products      Ace Product List
     */
    @Keep
    @MainThread
    public static void buyList(@Nullable Context context, @Nullable String paymentMethod, @Nullable String orderNumber, double totalPrice, @NonNull List<AceProduct> products) {
        EventTracker.sendPaymentList(paymentMethod, orderNumber, totalPrice, products);
    }

    /**
     * Ace Product 즉시구매
     *
     * @param context 생략가능 파라미터
     * @param product Ace Product
     */
    @Keep
    @MainThread
    public static void buyNow(@Nullable Context context, @NonNull AceProduct product) {
        EventTracker.sendCancelItem(product);
    }

    /**
     * 개별 클릭 시 클릭통계를 위한 태깅 수행
     *
     * @param context   생략가능 파라미터
     * @param clickName 클릭 명
     */
    @Keep
    @MainThread
    public static void customerClick(@Nullable Context context, @Nullable String clickName) {
        EventTracker.sendClick(clickName);
    }

    /**
     * 범주형 속성 상품 상세 정보
     *
     * @param context            필수 파라미터
     * @param productNumber      번호형 상품번호
     * @param productName        문자형 상품명
     * @param productPrice       번호형 상품가격
     * @param productCategory    범주형 분류1
     * @param productImageUrl    문자형 상품이미지 url
     */
    @Keep
    @MainThread
    public static void detailView(@NonNull Context context, @Nullable String productNumber, @Nullable String productName, double productPrice, @Nullable String productCategory, @Nullable String productImageUrl) {
        // The detailView overloads differ only by pageName and go to different EventTracker
        // methods.
        EventTracker.sendProductDetail(context, productNumber, productName, productPrice, productCategory, productImageUrl);
    }

    /**
     * 범주형 속성 상품 상세 정보
     *
     * @param context            필수 파라미터
     * @param pageName           페이지 명
     * @param productNumber      번호형 상품번호
     * @param productName        문자형 상품명
     * @param productPrice       번호형 상품가격
     * @param productCategory    범주형 분류1
     * @param productImageUrl    문자형 상품이미지 url
     */
    @Keep
    @MainThread
    public static void detailView(@NonNull Context context, @Nullable String pageName, @Nullable String productNumber, @Nullable String productName, double productPrice, @Nullable String productCategory, @Nullable String productImageUrl) {
        EventTracker.sendPageProductDetail(context, pageName, productNumber, productName, productPrice, productCategory, productImageUrl);
    }

    /**
     * 사용자가 물품을 구매하는 시점에 호출
     *
     * @param context 생략가능 파라미터
     * @param payName 구매방식
     * @param product Ace Product
     */
    @Keep
    @MainThread
    public static void pay(@Nullable Context context, @Nullable String payName, @NonNull AceProduct product) {
        EventTracker.sendPaymentProduct(payName, product);
    }

    /**
     * 사용자가 물품을 구매하는 시점에 호출
     *
     * @param context  생략가능 파라미터
     * @param payName  구매방식
     * @param products Ace Product List
     */
    @Keep
    @MainThread
    public static void pay(@Nullable Context context, @Nullable String payName, @NonNull List<AceProduct> products) {
        EventTracker.sendPaymentProductList(payName, products);
    }

    /**
     * 리뷰정보
     *
     * @param context        생략가능 파라미터
     * @param productNumber  상품번호
     * @param reviewContents 상품평
     * @param score          평점
     */
    @Keep
    @MainThread
    public static void review(@Nullable Context context, @Nullable String productNumber, @Nullable String reviewContents, int score) {
        // score is forwarded unchanged. No range is enforced here.
        EventTracker.sendReview(productNumber, reviewContents, score);
    }

    /**
     * SNS 정보
     *
     * @param context       생략가능 파라미터
     * @param productNumber 상품번호
     * @param sns           ex) 페이스북, 카카오톡 등
     */
    @Keep
    @MainThread
    public static void sns(@Nullable Context context, @Nullable String productNumber, @Nullable String sns) {
        EventTracker.sendShare(productNumber, sns);
    }

    /**
     * 전화걸기 정보
     *
     * @param context     생략가능 파라미터
     * @param phoneNumber 전화번호
     */
    @Keep
    @MainThread
    public static void tel(@Nullable Context context, @Nullable String phoneNumber) {
        EventTracker.sendCall(phoneNumber);
    }

    /**
     * 위시리스트
     *
     * @param context 생략가능 파라미터
     * @param product Ace Product
     */
    @Keep
    @MainThread
    public static void wishList(@Nullable Context context, @NonNull AceProduct product) {
        EventTracker.sendWishlistItem(product);
    }

    /**
     * Push 메시지 수신
     *
     * @param data Push 메시지의 extra Bundle
     */
    @Keep
    @MainThread
    public static void initPushExtraData(@NonNull Intent intent, @Nullable Bundle data) {
        // Only the "acp_push" entry is copied onto the intent. With null data or no such key the
        // intent is left unchanged.
        if (data != null && data.containsKey("acp_push")) {
            LocalLogger.verbose(TAG, String.format(Locale.getDefault(), "%s: %s", "acp_push", data.getString("acp_push")));
            intent.putExtra("acp_push", data.getString("acp_push"));
        }
    }

    /**
     * Push 메시지 수신
     *
     * @param data Push 메시지 데이터
     */
    @Keep
    @MainThread
    public static void initPushExtraData(@NonNull Intent intent, @Nullable Map<String, String> data) {
        // Map form of the Bundle overload, with the same "acp_push" rule.
        if (data != null && data.containsKey("acp_push")) {
            LocalLogger.verbose(TAG, String.format(Locale.getDefault(), "%s: %s", "acp_push", data.get("acp_push")));
            intent.putExtra("acp_push", data.get("acp_push"));
        }
    }

    /**
     * 새로운 {@link Intent}를 SDK 내부로 전달합니다.
     *
     * @param context 필수 파라미터
     * @param intent  전달할 {@link Intent}
     */
    @Keep
    @MainThread
    public static void setNewIntent(@NonNull Context context, @Nullable Intent intent) {
        // intent may be null and is forwarded as given.
        EventTracker.handleIntent(context, intent);
    }

    /**
     * 마켓 리퍼러 정보를 받아 SDK 내부로 전달합니다.
     * @param referrer - Google Play 의 마켓 리퍼러 정보
     */
    @Keep
    public static void setInstallReferrer(@Nullable String referrer) {
        // Not marked @MainThread. The referrer, null included, reaches InstallReferrerHelper
        // unchanged.
        InstallReferrerHelper.receiveReferrer(referrer);
    }

    /**
     * 에러정보
     *
     * @param context 필수 파라미터
     * @param errCode 에러 코드
     * @param reason  에러 사유
     */
    @Keep
    @MainThread
    public static void codeErr(@NonNull Context context, int errCode, @Nullable String reason) {
        EventTracker.sendError(context, errCode, reason);
    }

    /**
     * 페이지 에러 정보 전송
     *
     * @param context  필수 파라미터
     * @param pageName 페이지 명
     */
    @Keep
    @MainThread
    public static void pageErr(@NonNull Context context, @Nullable String pageName) {
        EventTracker.sendPageView(context, pageName);
    }

    /**
     * 페이지 명 없이 페이지 에러 정보 전송
     *
     * @param context 필수 파라미터
     */
    @Keep
    @MainThread
    public static void pageErr(@NonNull Context context) {
        // Casting null to String keeps this call bound to a sendPageView taking a String, even if
        // another overload would also accept a bare null.
        EventTracker.sendPageView(context, (String) null);
    }

    /**
     * 웹 페이지 정보 수집(url)
     *
     * @param webView 필수 파라미터
     */
    @Keep
    @MainThread
    public static void onPageFinished(@NonNull WebView webView) {
        EventTracker.sendWebViewUrl(webView);

    }

    /**
     * 회원 탈퇴 시 호출
     *
     * @param context 필수 파라미터
     * @param userId  회원 ID
     */
    @Keep
    @MainThread
    public static void deactivate(@NonNull Context context, @NonNull String userId) {
        EventTracker.sendUserLogin(context, userId);
    }

    /**
     * 회원가입 시점에 호출
     *
     * @param context   필수 파라미터
     * @param userId    회원 ID
     * @param userValue 회원 값
     */
    @Keep
    @MainThread
    public static void join(@NonNull Context context, @Nullable String userId, int userValue) {
        EventTracker.sendUserValue(context, userId, userValue);
    }

    /**
     * 사용자 프로필 정보 전송
     *
     * @param context    필수 파라미터
     * @param userId     문자형 회원ID
     * @param userAge    숫자형 만나이
     * @param userGender 성별, {@link Gender}
     * @param group1     범주형 추가속성1(사용자 그룹1)
     * @param group2     범주형 추가속성2(사용자 그룹2)
     * @param group3     범주형 추가속성3(사용자 그룹3)
     * @param group4     범주형 추가속성4(사용자 그룹4)
     * @param group5     범주형 추가속성5(사용자 그룹5)
     */
    @Keep
    @MainThread
    public static void login(@NonNull Context context, @Nullable String userId, int userAge, @Nullable Gender userGender, int group1, int group2, int group3, int group4, int group5) {
        // Overloads without group arguments send 0 for all five groups. Those without pageName
        // send null.
        EventTracker.sendUserProfile(context, null, userId, userAge, userGender, group1, group2, group3, group4, group5);
    }

    /**
     * 사용자 프로필 정보 전송
     *
     * @param context    필수 파라미터
     * @param pageName   페이지명
     * @param userId     문자형 회원ID
     * @param userAge    숫자형 만나이
     * @param userGender 성별, {@link Gender}
     * @param group1     범주형 추가속성1(사용자 그룹1)
     * @param group2     범주형 추가속성2(사용자 그룹2)
     * @param group3     범주형 추가속성3(사용자 그룹3)
     * @param group4     범주형 추가속성4(사용자 그룹4)
     * @param group5     범주형 추가속성5(사용자 그룹5)
     */
    @Keep
    @MainThread
    public static void login(@NonNull Context context, @Nullable String pageName, @Nullable String userId, int userAge, @Nullable Gender userGender, int group1, int group2, int group3, int group4, int group5) {
        EventTracker.sendUserProfile(context, pageName, userId, userAge, userGender, group1, group2, group3, group4, group5);
    }

    /**
     * 사용자 프로필 정보 전송
     *
     * @param context    필수 파라미터
     * @param userId     문자형 회원ID
     * @param userAge    숫자형 만나이
     * @param userGender 성별, {@link Gender}
     */
    @Keep
    @MainThread
    public static void login(@NonNull Context context, @Nullable String userId, int userAge, @Nullable Gender userGender) {
        EventTracker.sendUserProfile(context, null, userId, userAge, userGender, 0, 0, 0, 0, 0);
    }

    /**
     * 사용자 프로필 정보 전송
     *
     * @param context    필수 파라미터
     * @param pageName   페이지명
     * @param userId     문자형 회원ID
     * @param userAge    숫자형 만나이
     * @param userGender 성별, {@link Gender}
     */
    @Keep
    @MainThread
    public static void login(@NonNull Context context, @Nullable String pageName, @Nullable String userId, int userAge, @Nullable Gender userGender) {
        EventTracker.sendUserProfile(context, pageName, userId, userAge, userGender, 0, 0, 0, 0, 0);
    }

    /**********************************************************************************************************
     * CYVIRIO TAG MANAGER PV 전송 관련 메서드
     *
     * @param context          필수 파라미터
     * @param pageName         페이지명
     * @param doneWorkCallback Callback
     **********************************************************************************************************/
    @Keep
    public static void getPVParameters(@NonNull Context context, @Nullable String pageName, @Nullable ICallbackOfACE doneWorkCallback) {
        // An excluded context sends nothing and doneWorkCallback is not invoked here. Only the
        // debug line is logged. Unlike the other senders, this method is not marked @MainThread.
        if (!SdkConfig.isExcludedContext(context)) {
            EventTracker.sendPageEvent(7000, context, pageName, doneWorkCallback);
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s 는 PageView 전송이 제한된 항목입니다.", context.getClass().getSimpleName()));
        }
    }

    /**********************************************************************************************************
     * CYVIRIO TAG MANAGER PV 전송 자원 메서드
     *
     * @param context 필수 파라미터
     **********************************************************************************************************/
    @Keep
    @MainThread
    public static void pv(@NonNull Context context) {
        // Same exclusion check as getPVParameters. Without a page name this sends a launch event,
        // not a page start.
        if (!SdkConfig.isExcludedContext(context)) {
            EventTracker.sendLaunch(context);
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s 는 PageView 전송이 제한된 항목입니다.", context.getClass().getSimpleName()));
        }
    }

    /**********************************************************************************************************
     * CYVIRIO TAG MANAGER PV 전송 자원 메서드
     *
     * @param context  필수 파라미터
     * @param pageName 전송페이지명
     **********************************************************************************************************/
    @MainThread
    @Keep
    public static void pv(@NonNull Context context, @Nullable String pageName) {
        if (!SdkConfig.isExcludedContext(context)) {
            // With a page name this goes to sendPageStart instead. pageName may still be null.
            EventTracker.sendPageStart(context, pageName);
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s 는 PageView 전송이 제한된 항목입니다.", context.getClass().getSimpleName()));
        }
    }


    /**
     * 앱 내부 검색 시 호출
     *
     * @param context 필수 파라미터
     * @param keyword 검색어
     */
    @Keep
    @MainThread
    public static void innerSearch(@NonNull Context context, @Nullable String keyword) {
        // No exclusion check here, unlike pv. The pageName slot is null.
        EventTracker.sendSearch(context, null, keyword);
    }

    /**
     * 앱 내부 검색 시 호출
     *
     * @param context  필수 파라미터
     * @param pageName 페이지명
     * @param keyword  검색어
     */
    @Keep
    @MainThread
    public static void innerSearch(@NonNull Context context, @Nullable String pageName, @Nullable String keyword) {
        EventTracker.sendSearch(context, pageName, keyword);
    }

    /**
     * 성별을 설정하기 위한 열거 상수입니다.
     */
    public enum Gender {
        /*** 남성 */
        MAN("5"),
        /*** 여성 */
        WOMAN("6"),
        /*** 알 수 없음 */
        UNKNOWN("");

        /**
         * UNKNOWN maps to an empty string.
         */
        private String value;

        Gender(String value) {
            this.value = value;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the code, not the constant name, so concatenation yields "5", "6" or "". Use
            // name() to get "MAN" or "WOMAN".
            return value;
        }

        /** The older engine's names for the same codes (004's AceParameter). */
        public static final Gender MAN_CODE = MAN;
        public static final Gender WOMAN_CODE = WOMAN;
        public static final Gender UNKNOWN_CODE = UNKNOWN;
    }
}
