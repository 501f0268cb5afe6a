package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.AceConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * common code api 공통 코드.
 */
public final class AceOneSdkConfig extends ErrorCodes {

    /**
     * These annotation types exist only in source and hold compile-time constants, which are
     * copied into each caller. A changed value takes effect only after the callers are rebuilt.
     */
    public static final String TAG = "uio";

    /**
     * api using log source type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackTypes {
        /**
         * site track type.
         */
        String SITE = "site";
        /**
         * mclick track type.
         */
        String MCLICK = "mclick";
        /**
         * cart track type.
         */
        String CART = "cart";
        /**
         * link track type.
         */
        String LINK = "link";
        /**
         * tel track type.
         */
        String TEL = "tel";
        /**
         * unknown track type.
         */
        String UNKNOWN = "unknown";
    }

    /**
     * push message channel type.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushChannels {
        /**
         * ACE_push channel type.
         */
        String ACE_PUSH = "ACE_push";
        /**
         * ACE_inst channel type.
         */
        String ACE_INST = "ACE_inst";
        /**
         * ACE_link channel type.
         */
        String ACE_LINK = "ACE_link";
    }

    /**
     * api using param key.
     * to be use as log parameter key.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamKeys {
        /**
         * skey param key.
         */
        String SKEY = "skey";
        /**
         * st param key.
         */
        String ST = "st";
        /**
         * sv param key.
         */
        String SV = "sv";
        /**
         * member_key param key.
         */
        String MEMBER_KEY = "member_key";
        /**
         * ce param key.
         */
        String CE = "ce";
        /**
         * id param key.
         */
        String ID = "id";
        /**
         * kw param key.
         */
        String KW = "kw";
        /**
         * onum param key.
         */
        String ONUM = "onum";
        /**
         * tp param key.
         */
        String TP = "tp";
        /**
         * amt param key.
         */
        String AMT = "amt";
        /**
         * ct param key.
         */
        String CT = "ct";
        /**
         * url param key.
         */
        String URL = "url";
        /**
         * ref param key.
         */
        String REF = "ref";
        /**
         * adid param key.
         */
        String ADID = "adid";
        /**
         * cookie param key.
         */
        String COOKIE = "cookie";
        /**
         * udf1 param key.
         */
        String UDF1 = "udf1";
        /**
         * udf2 param key.
         */
        String UDF2 = "udf2";
        /**
         * udf3 param key.
         */
        String UDF3 = "udf3";
        /**
         * vk param key.
         */
        String VK = "vk";
        /**
         * vt param key.
         */
        String VT = "vt";
        /**
         * src param key.
         */
        String SRC = "src";
        /**
         * tz param key.
         */
        String TZ = "tz";
        /**
         * ll param key.
         */
        String LL = "ll";
        /**
         * md param key.
         */
        String MD = "md";
        /**
         * pdid param key.
         */
        String PDID = "pdid";
        /**
         * sts param key.
         */
        String STS = "sts";
        /**
         * jid param key.
         */
        String JID = "jid";
        /**
         * ri param key.
         */
        String RI = "ri";
        /**
         * mr param key.
         */
        String MR = "mr";
        /**
         * ag param key.
         */
        String AG = "ag";
        /**
         * gd param key.
         */
        String GD = "gd";
        /**
         * dm param key.
         */
        String DM = "dm";
        /**
         * jn param key.
         */
        String JN = "jn";
        /**
         * mid param key.
         */
        String MID = "mid";
        /**
         * lg param key.
         */
        String LG = "lg";
        /**
         * re param key.
         */
        String RE = "re";
        /**
         * pd param key.
         */
        String PD = "pd";
        /**
         * pay param key.
         */
        String PAY = "pay";
        /**
         * adeld param key.
         */
        String ADELD = "adeld";
        /**
         * none param key.
         */
        String NONE = "none";
        /**
         * acp_push param key.
         */
        String ACP_PUSH = "acp_push";
        /**
         * patch param key.
         */
        String PATCH = "patch";
        /**
         * logsource param key.
         */
        String LOG_SOURCE = "logsource";
        /**
         * request param key.
         */
        String REQUEST = "request";
        /**
         * error param key.
         */
        String ERROR = "error";
        /**
         * failed count param key.
         */
        String FAILED_COUNT = "failedCount";
        /**
         * is need set new session param key.
         */
        String IS_NEED_SET_NEW_SESSION = "isNeedSetNewSession";
        /**
         * task hash param key.
         */
        String TASK_HASH = "taskHash";
        /**
         * error debug description param key.
         */
        String ERROR_DEBUG_DESCRIPTION = "errorDebugDescription";
        /**
         * stack trace param key.
         */
        String STACK_TRACE = "stackTrace";
        /**
         * parameters param key.
         */
        String PARAMS = "params";
        /**
         * create time param key.
         */
        String CREATE_TIME = "createtime";
        /**
         * user agent param key.
         */
        String USER_AGENT = "useragent";
    }

    /**
     * membership action values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MembershipActions {
        String JOIN = "join";
        String WITHDRAW = "withdraw";
        String EMPTY = "";
    }

    /**
     * single letter code values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CodeValues {
        String I = "i";
        String C = "c";
        String B = "b";
        String O = "o";
        String EMPTY = "";
    }

    /**
     * parameter key.
     * to be use as function parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamNames {
        /**
         * These are argument names, not log keys. KW and UDF1 to UDF3 use the same text as their
         * ParamKeys counterparts.
         */
        String CONTEXT = "context";
        String USER_ID = "userID";
        String KEYWORD = "keyword";
        String ORDER_NUMBER = "orderNumber";
        String PRODUCT_PRICE = "productPrice";
        String KW = "kw";
        String MEMBER_ID = "memeberId";
        String TEL = "tel";
        String PARAMETERS = "parameters";
        String PUSH = "push";
        String JSON_OBJECT = "jsonObject";
        String PAIRS = "pairs";
        String PAGE_NAME = "pageName";
        String PRODUCT_NUMBER = "productNumber";
        String PHONE_NUMBER = "phoneNumber";
        String PRODUCT_NAME = "productName";
        String PRODUCT_IMAGE_URL = "productImageURL";
        String QUERY = "query";
        String GENDER = "gender";
        String AGE = "age";
        String PRODUCT = "product";
        String BUY_MODE = "buyMode";
        String REASON = "reason";
        String UDF1 = "udf1";
        String UDF2 = "udf2";
        String UDF3 = "udf3";
        String CLICK_NAME = "clickName";
        String LINK_NAME = "linkName";
        String TOTAL_PRICE = "totalPrice";
        String PROMOTION_CODE = "promotionCode";
        String PAYMENT_METHOD = "paymentMethod";
        String PRODUCT_ID = "productId";
        String PRODUCT_QUERY = "productQuery";
        String PRODUCT_CATEGORY = "productCategory";
        String MARITAL_STATUS = "maritalStatus";
        String ERR_CODE = "errCode";
    }

    /**
     * api using event code.
     * ce param value.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCodes {
        /**
         * product landing code.
         */
        int PL_WITH_PAGE = 100;
        /**
         * product appear code.
         */
        int APPEAR_PRODUCT = 101;
        /**
         * product buy done code.
         */
        int BUY_DONE = 102;
        /**
         * product buy cancel code.
         */
        int BUY_CANCEL = 103;
        /**
         * add in cart code.
         */
        int LOGIN_CLICK_CODE = 110;
        /**
         * delete in cart code.
         */
        int LOGIN_CANCEL_CODE = 111;
        /**
         * track link code.
         */
        int TRACK_LINK_CODE = 130;
        /**
         * track tel code.
         */
        int TRACK_TEL_CODE = 131;

        /**
         * getEventName has no case for 170 or 171, so it returns null for both.
         */
        int CODE_170 = 170;
        int CODE_171 = 171;
        /**
         * membership leave event code.
         */
        int LEAVE = 150;
        /**
         * membership join event code.
         */
        int JOIN = 151;
        /**
         * login event code.
         */
        int LOGIN = 152;
        /**
         * search event code.
         */
        int SEARCH = 190;
        /**
         * webview on page finished event code.
         */
        int ON_PAGE_FINISHED = 160;
        /**
         * json params send store event code.
         */
        int JSON_PARAMS_SEND = 161;
        /**
         * pv with parameters store event code.
         */
        int PV_WITH_PARAMETERS = 162;
        /**
         * send native log event code.
         */
        int SEND_NATIVE_LOG = 163;
        /**
         * single use pv parameters (plain) store event code.
         */
        int SINGLE_USE_PV_PLAIN = 1989;
        /**
         * single use pv parameters (json) store event code.
         */
        int SINGLE_USE_PV_JSON = 1999;
    }

    /**
     * member cookie keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ac1CookieKeys {
        /**
         * visit time key.
         */
        String VT = "ac1_vt";
        /**
         * will update visit time key.
         */
        String WILL_UPDATE_VT = "ac1_willUpdateVt";
        /**
         * buy count key.
         */
        String BUY_COUNT = "ac1_buyCount";
        /**
         * buy time key.
         */
        String BUY_TIME_TS = "ac1_buyTimeTS";
        /**
         * random6 buy time key.
         */
        String RANDOM6_BUY_TIME_TS = "ac1_random6BuyTimeTS";
        /**
         * visit count key.
         */
        String VISIT_COUNT = "ac1_visitCount";
        /**
         * visit timestamp key.
         */
        String V_TS = "ac1_vTS";
        /**
         * random6 visit timestamp key.
         */
        String RANDOM6_V_TS = "ac1_random6VTS";
        /**
         * pc stamp key.
         */
        String PC_STAMP = "ac1_pcStamp";
        /**
         * random6 pc stamp key.
         */
        String RANDOM6_PC_STAMP = "ac1_random6pcStamp";
        /**
         * value "0".
         */
        String ZERO = "0";
    }

    /**
     * member state keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Ac1StateKeys {
        /**
         * state time key.
         */
        String ST = "ac1_st";
        /**
         * will update state time key.
         */
        String WILL_UPDATE_ST = "ac1_willUpdateSt";
        /**
         * get timestamp key.
         */
        String GET_TS = "ac1_getTS";
        /**
         * random6 get timestamp key.
         */
        String RANDOM6_GET_TS = "ac1_random6GetTS";
        /**
         * insengine timestamp key.
         */
        String INSENGINE_TS = "ac1_insenginetTS";
        /**
         * random6 insengine timestamp key.
         */
        String RANDOM6_INSENGINE_TS = "ac1_random6InsenginetTS";
        /**
         * r timestamp key.
         */
        String R_TS = "ac1_rTS";
        /**
         * random6 r timestamp key.
         */
        String RANDOM6_R_TS = "ac1_random6RTS";
        /**
         * start timestamp key.
         */
        String START_TS = "ac1_startTS";
        /**
         * random6 start timestamp key.
         */
        String RANDOM6_START_TS = "ac1_random6StartTS";
        /**
         * value "0".
         */
        String ZERO = "0";
    }

    /**
     * Numeric Constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NumericConstants {
        int MIN_VALUE = 0;
        int MAX_VALUE = 29;
        int MID_VALUE = 11;
    }

    /**
     * String Constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PolicyConstants {
        /**
         * 플래그 "1".
         */
        String ONE = "1";
        /**
         * 정의되지 않은 회원 값.
         */
        String UNDEFINED_MEMBER = "undefined_member";
        /**
         * 플래그 "1".
         */
        String ONE_FLAG = "1";
        /**
         * 플래그 "0".
         */
        String ZERO = "0";
        /**
         * 플래그 "1".
         */
        String ONE_ALT = "1";
        /**
         * ACA 상수.
         */
        String ACA = "ACA";
        /**
         * 성공 콜백 명칭.
         */
        String CALLBACK_SUCCESS_COMMON = "callbackSuccessCommon";
        /**
         * 실패 콜백 명칭.
         */
        String CALLBACK_FAIL_COMMON = "callbackFailCommon";
    }

    /**
     * Written only by initialize. isConnected returns it.
     */
    public boolean enablePrivacyPolicy; // If false, privacy policy is OFF.

    /**
     * api common method dispatch setting.
     */
    public AceOneSdkConfig() {
        // Each instance gets its own policy receiver, done-callback provider and dispatcher.
        // getConfig, getDoneCallback and getDispatcher return these same objects.
        this.config = new AceOnePolicyReceiver();
        this.doneCallback = new ConfigProvider();
        this.dispatcher = new ApiDispatcher();
    }

    /**
     * Returns the event name of the given event code.
     *
     * @param eventCode Input event code
     * @return The event name, or null if not found
     */
    @Nullable
    public static String getEventName(
            @EventCodes int eventCode
    ) {
        // Any code without a case yields null, and getTaskName then falls back to ErrorCodes.nameOf.
        // All EventCodes values must stay distinct, or this switch will not compile.
        String eventName = null;
        switch (eventCode) {
            case EventCodes.PL_WITH_PAGE:
                eventName = "PlWithPage";
                break;
            case EventCodes.APPEAR_PRODUCT:
                eventName = "AppearProduct";
                break;
            case EventCodes.BUY_DONE:
                eventName = "BuyDone";
                break;
            case EventCodes.BUY_CANCEL:
                eventName = "BuyCancel";
                break;
            // Code 110 is named AddInCart and 111 DeleteInCart, whatever the constant names say.
            // These names are what the dispatcher writes to its debug log.
            case EventCodes.LOGIN_CLICK_CODE:
                eventName = "AddInCart";
                break;
            case EventCodes.LOGIN_CANCEL_CODE:
                eventName = "DeleteInCart";
                break;
            case EventCodes.TRACK_LINK_CODE:
                eventName = "TrackLinkEvent";
                break;
            case EventCodes.TRACK_TEL_CODE:
                eventName = "TrackTelEvent";
                break;
            case EventCodes.SEARCH:
                eventName = "Search";
                break;
            case EventCodes.LEAVE:
                eventName = "Leave";
                break;
            case EventCodes.JOIN:
                eventName = "Join";
                break;
            case EventCodes.LOGIN:
                eventName = "Login";
                break;
            case EventCodes.ON_PAGE_FINISHED:
                eventName = "OnPageFinished";
                break;
            case EventCodes.JSON_PARAMS_SEND:
                eventName = "JSONParamsSend";
                break;
            case EventCodes.PV_WITH_PARAMETERS:
                eventName = "PvWithParameters";
                break;
            case EventCodes.SEND_NATIVE_LOG:
                eventName = "SendNativeLog";
                break;
            // The codes 1989 and 1999 are far above the 100 to 190 range of the others, but they
            // are looked up the same way.
            case EventCodes.SINGLE_USE_PV_PLAIN:
                eventName = "SingleUsePvParametersWithPageNameStylePlain";
                break;
            case EventCodes.SINGLE_USE_PV_JSON:
                eventName = "SingleUsePvParametersWithPageNameStyleJson";
                break;
            default:
                break;
        }
        return eventName;
    }

    /**
     * Each call overwrites the values from any earlier call and initialises the session manager
     * again. Synchronized so that two initialize calls cannot interleave their field writes.
     */
    @Override
    public synchronized void initialize(
            @NonNull AceConfiguration config,
            @NonNull CompletionCallback listener
    ) {
        context            = config.getApplication();
        this.enablePrivacyPolicy          = config.getEnablePrivacyPolicy();
        this.initialized        = config.getDebug();
        this.enabled        = config.getGather();
        this.apiKey           = config.getKey();

        // Set session info
        AceSessionManager manager = AceSessionManager.getInstance();
        // The listener goes to the shared session manager and is not stored in this object.
        manager.initializeWithContext(config.getApplication(), listener);
    }

    @Override
    @Nullable
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isConnected() {
        return enablePrivacyPolicy;
    }

    @Override
    public String getPlatform() {
        return apiKey;
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public boolean isStarted() {
        return enabled;
    }

    @Override
    public CommonApi getDispatcher() {
        return dispatcher;
    }

    @Override
    public SdkState getConfig() {
        return config;
    }

    @Override
    public AceTrackingApi getTaskHandler() {
        // Unlike the other getters, this returns the process-wide session manager, so every
        // AceOneSdkConfig shares it.
        return AceSessionManager.getInstance();
    }

    @Override
    public ComponentProvider getDoneCallback() {
        return doneCallback;
    }
}
