package com.cyvirio.android.acetm;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.webkit.WebView;

import com.cyvirio.android.acetm.internal.InternalAceTM;
import com.cyvirio.android.acetm.parameter.AceProduct;

import java.util.List;
import java.util.Map;

/**
 * Static entry points. Every method except initPushExtraData only forwards its arguments unchanged
 * to the InternalAceTM singleton.
 */
public class AceTM {

    /**
     * CyviRio SDK 설정
     *
     * @param configuration AceConfiguration
     */
    public static void initialize(@NonNull AceConfiguration configuration) {
        // Preferred setup path. The configuration already guarantees an Application and a
        // non-empty service id, while init(Context) takes neither.
        InternalAceTM.initialize(configuration);
    }

    /**
     * TM 초기화
     *
     * @param context
     */
    @Deprecated
    public static void init(@NonNull Context context) {
        InternalAceTM.initialize(context);
    }

    /**
     * @param activity
     */
    @Deprecated
    public static void onCreate(@NonNull Context activity) {
        // Same as onCreate(activity, true), so automatic page views are on unless the two-argument
        // form turns them off.
        InternalAceTM.getInstance().onCreate(activity, true);
    }

    @Deprecated
    public static void onCreate(@NonNull Context activity, boolean autoPageView) {
        InternalAceTM.getInstance().onCreate(activity, autoPageView);
    }

    /**
     * TM PV - Fragment
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Deprecated
    public static void pv(@NonNull Fragment fragment) {
        // Takes android.app.Fragment, which exists only from API 11, hence the HONEYCOMB
        // requirement.
        InternalAceTM.getInstance().pv(fragment);
    }

    /**
     * TM PV
     *
     * @param context
     */
    public static void pv(@NonNull Context context) {
        InternalAceTM.getInstance().pv(context);
    }

    /**
     * PV
     *
     * @param context       호출하려는 액티비티
     * @param overrideTitle 랜딩페이지명이 사용자가 의도한 페이지 명으로 설정 되어야 할 때 사용
     */
    public static void pv(@NonNull Context context, String overrideTitle) {
        // overrideTitle is passed along for this view only; the one-argument overload leaves the
        // page name to InternalAceTM.
        InternalAceTM.getInstance().pv(context, overrideTitle);
    }

    /**
     * OPEN LOG - 백그라운드, 포그라운드 재진입시
     *
     * @param activity
     * @param intent
     */
    public static void setNewIntent(@NonNull Context activity, Intent intent) {
        InternalAceTM.getInstance().setNewIntent(activity, intent);
    }

    /**
     * Referrer intent filter 설정
     *
     * @param activity
     * @param intent
     */
    public static void setReferrer(Context activity, Intent intent) {

        InternalAceTM.getInstance().setReferrer(activity, intent);

    }

    /**
     * PUSH 이벤트 전용으로 만들어 졌습니다.
     * Bundle 의 acp_push 값을 intent 에 넣습니다.
     * @param intent
     * @param bundle
     */
    public static void initPushExtraData(@NonNull Intent intent, Bundle bundle){

        // acp_push is copied only when the key exists, so bundles without it leave the intent
        // untouched. Bundle.getString gives null when the stored value is not a String, and that
        // null is still put.
        if(null != bundle && bundle.containsKey("acp_push")){
            intent.putExtra("acp_push", bundle.getString("acp_push"));
        }

    }

    /**
     * PUSH 이벤트 전용으로 만들어 졌습니다.
     * Map 의 acp_push 값을 intent 에 넣습니다.
     * @param intent
     * @param map
     */
    public static void initPushExtraData(@NonNull Intent intent, Map<String, String> map){

        // Same rule as the Bundle overload: without the key the intent is untouched, and a key
        // mapped to null puts a null extra.
        if(null != map && map.containsKey("acp_push")){
            intent.putExtra("acp_push", map.get("acp_push"));
        }
    }

    /**
     * @param context
     * @param pageName
     */
    public static void pageErr(@NonNull Context context, @NonNull String pageName) {

        InternalAceTM.getInstance().pageErr(context, pageName);
    }

    /**
     * @param context
     */
    public static void pageErr(@NonNull Context context) {
        InternalAceTM.getInstance().pageErr(context);
    }

    /**
     * @param context
     * @param href
     */
    public static void href(@NonNull Context context, @Nullable String href) {
        InternalAceTM.getInstance().href(context, href);
    }

    /**
     * @param context
     * @param downloadUrl
     */
    public static void download(@NonNull Context context, @Nullable String downloadUrl) {
        InternalAceTM.getInstance().download(context, downloadUrl);
    }

    /**
     * @param context
     * @param telephoneNumber
     */
    public static void tel(@NonNull Context context, @Nullable String telephoneNumber) {
        InternalAceTM.getInstance().tel(context, telephoneNumber);
    }

    /**
     * @param context
     * @param params
     */
    public static void customerClick(@NonNull Context context, @Nullable String params) {
        InternalAceTM.getInstance().customerClick(context, params);
    }

    /**
     * @param context
     * @param url
     * @param param4
     */
    public static void sns(@NonNull Context context, @Nullable String url, @Nullable String param4) {
        InternalAceTM.getInstance().sns(context, url, param4);
    }

    /**
     * @param context
     * @param id      param5
     * @param kind    param6
     */
    public static void bannerClick(@NonNull Context context, int id, int kind) {
        // id and kind are plain ints forwarded unchanged; the javadoc maps them to param5 and
        // param6.
        InternalAceTM.getInstance().bannerClick(context, id, kind);
    }

    /**
     * @param context
     * @param id      param5
     * @param kind    param6
     */
    public static void bannerView(@NonNull Context context, int id, int kind) {
        InternalAceTM.getInstance().bannerView(context, id, kind);
    }

    /**
     * @param context
     * @param errorCode
     * @param message
     */
    public static void codeErr(@NonNull Context context, int errorCode, @Nullable String message) {
        InternalAceTM.getInstance().codeErr(context, errorCode, message);
    }

    /**
     * @param context
     * @param product
     */
    public static void buyNow(@NonNull Context context, @NonNull AceProduct product) {
        InternalAceTM.getInstance().buyNow(context, product);
    }

    /**
     * @param context
     * @param product
     */
    public static void wishList(@NonNull Context context, @NonNull AceProduct product) {
        InternalAceTM.getInstance().wishList(context, product);
    }

    /**
     * @param context
     * @param product
     */
    public static void addCart(@NonNull Context context, @NonNull AceProduct product) {
        InternalAceTM.getInstance().addCart(context, product);
    }

    /**
     * @param context
     * @param orderId
     * @param product
     */
    public static void buyList(@NonNull Context context, @NonNull String paymentName, @NonNull String orderId, double totalPrice , @NonNull AceProduct product) {
        // Single-product form; totalPrice is passed exactly as given and is not computed from the
        // product.
        InternalAceTM.getInstance().buyList(context, paymentName, orderId,totalPrice, product);
    }

    /**
     * @param context
     * @param orderId
     * @param products
     */
    public static void buyList(@NonNull Context context, @NonNull String paymentName, @NonNull String orderId, double totalPrice, @NonNull List<AceProduct> products) {
        // List form with the same argument order as the single-product overload.
        InternalAceTM.getInstance().buyList(context, paymentName, orderId, totalPrice, products);
    }

    /**
     * @param context
     * @param product
     */
    public static void pay(@NonNull Context context, @NonNull String paymentName, @NonNull AceProduct product) {
        InternalAceTM.getInstance().pay(context, paymentName,product);
    }

    /**
     * @param context
     * @param products
     */
    public static void pay(@NonNull Context context, @NonNull String paymentName, @NonNull List<AceProduct> products) {
        InternalAceTM.getInstance().pay(context, paymentName,products);
    }

    /**
     * @param context
     * @param productName
     * @param reviewName
     * @param rating
     */
    public static void review(@NonNull Context context, @Nullable String productName, @Nullable String reviewName, int rating) {
        InternalAceTM.getInstance().review(context, productName, reviewName, rating);
    }

    /**
     * Login
     *
     * @param context
     * @param memberId 회원아이디
     * @param age      나이
     * @param gender   성별(man, woman, unknown)
     * @param c4       기타 분석용
     * @param c5       기타 분석용
     * @param c6       기타 분석용
     * @param c7       기타 분석용
     * @param c8       기타 분석용
     */
    public static void login(@NonNull Context context, @NonNull String memberId, int age, @NonNull Gender gender, int c4, int c5, int c6, int c7, int c8) {
        // The screenName overloads insert a page name before memberId. The shorter forms drop c4
        // to c8 and keep memberId, age and gender.
        InternalAceTM.getInstance().login(context, memberId, age, gender, c4, c5, c6, c7, c8);
    }


    /**
     * Login (Sceen Name added)
     *
     * @param screenName 페이지 네임
     * @param context
     * @param memberId   회원아이디
     * @param age        나이
     * @param gender     성별(man, woman, unknown)
     * @param c4         기타 분석용
     * @param c5         기타 분석용
     * @param c6         기타 분석용
     * @param c7         기타 분석용
     * @param c8         기타 분석용
     */
    public static void login(@NonNull Context context, @NonNull String screenName, @NonNull String memberId, int age, @NonNull Gender gender, int c4, int c5, int c6, int c7, int c8) {
        InternalAceTM.getInstance().login(context, screenName, memberId, age, gender, c4, c5, c6, c7, c8);
    }


    /**
     * Login
     *
     * @param context
     * @param memberId 회원아이디
     * @param age      나이
     * @param gender   성별(man, woman, unknown)
     */
    public static void login(@NonNull Context context, @NonNull String memberId, int age, @NonNull Gender gender) {
        InternalAceTM.getInstance().login(context, memberId, age, gender);
    }


    /**
     * Login (Sceen Name added)
     *
     * @param context
     * @param screenName 페이지 네임
     * @param memberId 회원아이디
     * @param age      나이
     * @param gender   성별(man, woman, unknown)
     */
    public static void login(@NonNull Context context, @NonNull String screenName, @NonNull String memberId, int age, @NonNull Gender gender) {
        InternalAceTM.getInstance().login(context, screenName,memberId, age, gender);
    }

    /**
     * 회원가입
     * @param context
     * @param memberId
     * @param age
     */
    public static void join(@NonNull Context context, @NonNull String memberId, int age) {
        InternalAceTM.getInstance().join(context, memberId, age);
    }


    /**
     * 회원탈퇴 (member)
     * @param context
     * @param memberId
     */
    public static void deactivate(@NonNull Context context, @NonNull String memberId) {
        InternalAceTM.getInstance().deactivate(context, memberId);
    }


    /**
     * @param context
     * @param productName
     * @param product1
     */
    public static void detailView(@NonNull Context context, @Nullable String productName, @Nullable String product1, double productCost,
                                  @Nullable String product2, @Nullable String product3) {
        InternalAceTM.getInstance().detailView(context, productName, product1, productCost, product2, product3);
    }


    /**
     * @param context
     * @param screenName
     * @param productNumber
     * @param subCategory
     * @param subCategory2
     * @param subCategory3
     */
    public static void detailView(@NonNull Context context, @Nullable String screenName, @Nullable String productNumber, @Nullable String subCategory,
                                  double productPrice, @Nullable String subCategory2, @Nullable String subCategory3) {

        // Argument order differs from the six-argument overload: here the sub category comes
        // before the price, and screenName comes first.
        InternalAceTM.getInstance().detailView(context, screenName, productNumber, subCategory, productPrice, subCategory2, subCategory3);
    }


    /**
     * Searh View(검색의 PV)
     * @param context
     * @param innerSearchString
     */
    public static void innerSearch(@NonNull Context context, @Nullable String innerSearchString) {
        InternalAceTM.getInstance().innerSearch(context, innerSearchString);
    }



    public static void innerSearch(@NonNull Context context, @Nullable String innerSearchString, @Nullable String searchString) {
        // Adds a second search string next to the inner search term; the one-string form sends
        // only the inner term.
        InternalAceTM.getInstance().innerSearch(context, innerSearchString, searchString);

    }




    public static void onPageStart(@NonNull WebView webView){
        // Pair with onPageFinished for the same WebView; both only forward to InternalAceTM.
        InternalAceTM.getInstance().onPageStart(webView);
    }

    public static void onPageFinished(@NonNull WebView webView){
        InternalAceTM.getInstance().onPageFinished(webView);
    }

    /**
     * toString returns the stored value rather than the constant name, so concatenating MAN yields
     * "man" and MAN_CODE yields "5".
     */
    public static enum Gender {
        MAN("man"), WOMAN("woman"), UNKNOWN("unknown"), MAN_CODE("5"), WOMAN_CODE("6"), UNKNOWN_CODE("");
        private String value;

        Gender(String v) {
            this.value = v;
        }

        public String toString() {
            return this.value;
        }
    }
}
