/*
 * Holds the SDK's runtime configuration: an instance initializer creates the policy receiver,
 * request source and log dispatcher, initialize copies settings from an AceConfiguration and then
 * starts ParameterManager, and the getters expose those values to the rest of the SDK. eventNameOf
 * maps numeric event IDs to names. The nested annotation types act only as namespaces for string
 * and int constants such as parameter names, request keys and stored-value keys. Getters that read
 * fields assigned in initialize reflect the configuration only after it has run.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceConfiguration;
import com.cyvirio.android.acetm.acone.parameter.LogApiImpl;
import com.cyvirio.android.acetm.acone.parameter.ParameterManager;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

/**
 * ACE SDK 내부에서 사용하기 위해 필요한 구성 정보를 모은다.
 */

public final class ConfigImpl extends SdkConfig {
  private static final String TAG5 = "nkl";

  /**
   * Set from getEnablePrivacyPolicy in initialize and read by isGatherEnabled.
   */
  private boolean privacyPolicyEnabled;

  {
    // Instance initializers run before any constructor body, so these three collaborators exist
    // before initialize is called, and nothing in this class reassigns them afterward.
    this.dbHelper = new PolicyReceiver();
    this.prefStore = new SdkTaskFactory();
    this.logDispatcher = new LogApiImpl();
  }

  /**
   * Returns the name for an EventIds value, or null for any ID without a case, such as 0 or 103;
   * for example 152 gives "Login" and 1999 gives "SingleUsePvParametersWithPageNameStyleJson".
   */
  public static @Nullable String eventNameOf(final int eventId){
    String result = null;

    // The case labels are compile-time constants from EventIds, so two IDs with the same value
    // would fail to compile; every ID must stay distinct.
    switch(eventId){
      // Cart events
      case EventIds.ADD_IN_CART: result = "AddInCart";
        break;
      case EventIds.DELETE_IN_CART: result = "DeleteInCart";
        break;
      // Link events
      case EventIds.TRACK_LINK_EVENT: result = "TrackLinkEvent";
        break;
      case EventIds.TRACK_TEL_EVENT: result = "TrackTelEvent";
        break;
      // Membership events
      case EventIds.LEAVE: result = "Leave";
        break;
      case EventIds.JOIN: result = "Join";
        break;
      case EventIds.LOGIN: result = "Login";
        break;
      case EventIds.SEARCH: result = "Search";
        break;
      // Visit logs
      case EventIds.ON_PAGE_FINISHED: result = "OnPageFinished";
        break;
      case EventIds.JSON_PARAMS_SEND: result = "JSONParamsSend";
        break;
      case EventIds.PV_WITH_PARAMETERS: result = "PvWithParameters";
        break;
      case EventIds.SEND_NATIVE_LOG: result = "SendNativeLog";
        break;
      // Visit events
      case EventIds.SINGLE_USE_PV_JSON: result = "SingleUsePvParametersWithPageNameStyleJson";
        break;
      case EventIds.SINGLE_USE_PV_PLAIN: result = "SingleUsePvParametersWithPageNameStylePlain";
        break;
      // Product events
      case EventIds.PL_WITH_PAGE: result = "PlWithPage";
        break;
      case EventIds.APPEAR_PRODUCT: result = "AppearProduct";
        break;
      case EventIds.BUY: result = "Buy";
        break;
      default:
        break;
    }

    return result;
  }

  /**
   * ConfigImpl 인스턴스가 초기화된다.
   */
  @Override
  public synchronized void initialize(final @NonNull AceConfiguration configuration, final @NonNull TaskCallback callback){
    // The method is synchronized, so two concurrent calls cannot interleave and leave a mix of old
    // and new settings or a half-filled excluded set.
    this.context = configuration.getApplication();

    this.privacyPolicyEnabled = configuration.getEnablePrivacyPolicy();
    // The gather flag is stored in enabled, which isLogEnabled returns, and the key is stored in
    // appId, which getSessionId returns.
    this.enabled = configuration.getGather();
    this.appId = configuration.getKey();

    // 로그를 남기지 않을 대상을 저장한다.
    if(this.excludedActivities == null){
      // The set is created on the first initialize and reused after that.
      this.excludedActivities = new HashSet<>();
    }
    else{
      // Clearing the set instead of replacing it means a later initialize swaps in the new list
      // rather than adding to the old one, and any reference already handed out by
      // getExcludedActivities sees the new contents.
      this.excludedActivities.clear();
    }

    // addAll throws NullPointerException if getIgnoreCase returns null.
    this.excludedActivities.addAll(configuration.getIgnoreCase());

    // Runs only after every field above is set, and passes on the caller's callback, so completion
    // is reported from ParameterManager rather than from this method.
    ParameterManager.getInstance().start(configuration.getApplication(), callback);
  }

  @Override
  public @Nullable
  Context getContext(){
    return this.context;
  }

  /**
   * 개인정보 처리방침 사용 여부를 반환한다.
   */
  @Override
  public boolean isGatherEnabled(){
    return this.privacyPolicyEnabled;
  }

  @Override
  public @Nullable
  String getAppId(){
    return null;
  }

  @Override
  public String getSessionId(){
    return this.appId;
  }

  @Override
  public boolean isLogEnabled(){
    return enabled;
  }

  @Override
  public @Nullable
  HashSet<String> getExcludedActivities(){
    // Returns the field itself, not a copy, so a caller that changes the set changes this
    // configuration too.
    return this.excludedActivities;
  }

  @Override
  public LogDispatcher getLogDispatcher(){
    return this.logDispatcher;
  }

  @Override
  public BasePolicyReceiver getDbHelper(){
    return this.dbHelper;
  }


  @Override
  public AppSessionStore getSessionStore(){
    // The session store is the ParameterManager singleton, the same object started in initialize.
    return ParameterManager.getInstance();
  }

  @Override
  public RequestSource getPrefStore(){
    return this.prefStore;
  }

  /**
   * SOURCE retention drops any use of these types as annotations at compile time; their members
   * are compile-time constants that the compiler inlines wherever they are read.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ShortCodes {
    String EMPTY = "";
    String CODE_I = "i";
    String CODE_B = "b";
    String CODE_O = "o";
  }

  /**
   * 일부 파라미터 이름.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ParamNames {
    String PUSH = "push";
    String TEL = "tel";
    String LINK_NAME = "linkName";
    String ERR_CODE = "errCode";
    String PAGE_NAME = "pageName";
    String QUERY = "query";
    String USER_ID = "userID";
    String KEYWORD = "keyword";
    String PRODUCT_IMAGE_URL = "productImageURL";
    String PRODUCT = "product";
    String PRODUCT_NAME = "productName";
    String PRODUCT_PRICE = "productPrice";
    String PRODUCT_CATEGORY = "productCategory";
    String PRODUCT_NUMBER = "productNumber";
    String PRODUCT_QUERY = "productQuery";
    String TOTAL_PRICE = "totalPrice";
    String PAYMENT_METHOD = "paymentMethod";
    String PROMOTION_CODE = "promotionCode";
    String CONTEXT = "context";
    String CLICK_NAME = "clickName";
    String REASON = "reason";
    String MARITAL_STATUS = "maritalStatus";
    String PHONE_NUMBER = "phoneNumber";
    String BUY_MODE = "buyMode";
    String GENDER = "gender";
    String AGE = "age";
    String JSON_OBJECT = "jsonObject";
    String UDF1 = "udf1";
    String UDF2 = "udf2";
    String UDF3 = "udf3";
    String PARAMETERS = "parameters";
    String ORDER_NUMBER = "orderNumber";
    String KW = "kw";
  }

  /**
   * 요청 매개변수 키.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ParamKeys {
    String JID = "jid";
    String SRC = "src";
    String LG = "lg";
    String ST = "st";
    String ACP_PUSH = "acp_push";
    String NONE = "none";
    String STS = "sts";
    String REF = "ref";
    String TZ = "tz";
    String AMT = "amt";
    String ONUM = "onum";
    String VK = "vk";
    String DM = "dm";
    String MD = "md";
    String RI = "ri";
    String MID = "mid";

    String PD = "pd";
    String SV = "sv";
    String GD = "gd";
    String VT = "vt";
    String PAY = "pay";

    String CREATETIME = "createtime";
    String FAILED_COUNT = "failedCount";
    String IS_NEED_SET_NEW_SESSION = "isNeedSetNewSession";
    String KW = "kw";
    String TASK_HASH = "taskHash";
    String ID = "id";
    String SKEY = "skey";
    String AG = "ag";
    String LL = "ll";
    String USERAGENT = "useragent";
    String COOKIE = "cookie";
    String UDF1 = "udf1";
    String UDF2 = "udf2";
    String UDF3 = "udf3";
    String ADID = "adid";
    String ADELD = "adeld";
    String PATCH = "patch";
    String PARAMS = "params";
    String URL = "url";
    String TP = "tp";
    String CT = "ct";
    String RE = "re";
    String MR = "mr";
    String JN = "jn";
    String CE = "ce";
    String REQUEST = "request";
    String STACK_TRACE = "stackTrace";
    String ERROR_DEBUG_DESCRIPTION = "errorDebugDescription";
    String ERROR = "error";
    String LOGSOURCE = "logsource";
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceTags {
    String INSTALL = "ACE_inst";
    String PUSH = "ACE_push";
    String LINK = "ACE_link";
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface ClickTypes {
    String SITE = "site";
    String LINK = "link";
    String MCLICK = "mclick";
    String TEL = "tel";
    String CART = "cart";
    String UNKNOWN = "unknown";
  }

  /**
   * 멤버십 관련 {@code action} 값.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface MembershipActions {
    String EMPTY = "";
    String JOIN = "join";
    String WITHDRAW = "withdraw";
  }

  /**
   * 시간 정보 저장 키.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TimestampCookieKeys {
    String ZERO = "0";
    String ST = "ac1_st";
    String WILL_UPDATE_ST = "ac1_willUpdateSt";
    String GET_TS = "ac1_getTS";
    String RANDOM6_GET_TS = "ac1_random6GetTS";
    String INSENGINET_TS = "ac1_insenginetTS";
    String RANDOM6_INSENGINET_TS = "ac1_random6InsenginetTS";
    String R_TS = "ac1_rTS";
    String RANDOM6_R_TS = "ac1_random6RTS";
    String START_TS = "ac1_startTS";
    String RANDOM6_START_TS = "ac1_random6StartTS";
  }

  /**
   * 방문 및 구매 정보 저장 키.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface VisitCookieKeys {
    /**
     * Like TimestampCookieKeys, every key except ZERO starts with ac1_, and BUY_TIME_TS, V_TS and
     * PC_STAMP each have a matching RANDOM6_ key.
     */
    String ZERO = "0";
    String VT = "ac1_vt";
    String WILL_UPDATE_VT = "ac1_willUpdateVt";
    String BUY_COUNT = "ac1_buyCount";
    String BUY_TIME_TS = "ac1_buyTimeTS";
    String RANDOM6_BUY_TIME_TS = "ac1_random6BuyTimeTS";
    String VISIT_COUNT = "ac1_visitCount";
    String V_TS = "ac1_vTS";
    String RANDOM6_V_TS = "ac1_random6VTS";
    String PC_STAMP = "ac1_pcStamp";
    String RANDOM6_PC_STAMP = "ac1_random6pcStamp";
  }

  /**
   * 이벤트 로그, App Event 아이디.
   * 양수.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface EventIds {
    int PL_WITH_PAGE = 100; // PlWithPage
    int APPEAR_PRODUCT = 101; // AppearProduct
    int BUY = 102; // Buy

    int ADD_IN_CART = 110; // AddInCart
    int DELETE_IN_CART = 111; // DeleteInCart

    int LEAVE = 150; // Leave
    int JOIN = 151; // Join
    int LOGIN = 152; // Login

    int SEARCH = 190; // Search

    int TRACK_LINK_EVENT = 130; // TrackLinkEvent
    int TRACK_TEL_EVENT = 131; // TrackTelEvent

    int ON_PAGE_FINISHED = 160; // OnPageFinished
    int JSON_PARAMS_SEND = 161; // JSONParamsSend
    int PV_WITH_PARAMETERS = 162; // PvWithParameters
    int SEND_NATIVE_LOG = 163; // SendNativeLog

    int SINGLE_USE_PV_PLAIN = 1989; // SingleUsePv...StylePlain
    int SINGLE_USE_PV_JSON = 1999; // SingleUsePv...StyleJson
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface Limits {
    int MIN_VALUE = 0;
    int MAX_VALUE = 29;
    int LENGTH_LIMIT = 11;
  }

  /**
   * 기타 상수 값.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface MiscConstants {
    /**
     * ONE, ONE_VALUE and ONE_TEXT all hold "1"; they are separate names for the same value.
     */
    String ONE = "1";
    String ZERO = "0";

    String ONE_VALUE = "1";
    String ONE_TEXT = "1";
    String ACA = "ACA";
    String UNDEFINED_MEMBER = "undefined_member";
    String CALLBACK_SUCCESS_COMMON = "callbackSuccessCommon";
    String CALLBACK_FAIL_COMMON = "callbackFailCommon";
  }
}
