/*
 * Holds the SDK's runtime settings and the compile-time constants used to tag events, parameters,
 * actions, scopes and stored session values. The constructor creates three helper objects, an
 * install-referrer handler, a task-queue provider and a log router, and the getters hand those
 * same objects back. initialize copies the context, keys and gather flag from an AceConfiguration
 * and rebuilds the excluded-activity set. It then starts waiting for the install referrer and
 * starts the shared TrackingManager, which getSessionStore also returns. Getters report whatever
 * the most recent initialize stored.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceConfiguration;
import com.cyvirio.android.acetm.common.config.SdkConfig;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

/**
 * <p>
 * {@code AceSdkConfig} 类은 Ace SDK 구성 설정을 관리합니다.
 */
public final class AceSdkConfig extends SdkConfig {
    /**
     * SOURCE retention means these annotation types are discarded after compilation and only their
     * constants matter. Being compile-time constants, they are inlined at each use and can serve
     * as switch case labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusCode {
        int CODE_0 = 0;
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
    }

    /**
     * Several keys have the same text as ParamName entries (gsck, age, acp_push, tk, ms, as), so
     * those pairs compare equal as strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamKey {
        String KEY_ACI = "aci";
        String KEY_ACM = "acm";
        String KEY_ACP_PUSH = "acp_push";
        String KEY_AEM = "aem";
        String KEY_AET = "aet";
        String KEY_AGE = "age";
        String KEY_AS = "as";
        String KEY_AVC = "avc";
        String KEY_AVN = "avn";
        String KEY_AVT = "avt";
        String KEY_BV = "bv";
        String KEY_BZ = "bz";
        String KEY_CID = "cid";
        String KEY_CK = "ck";
        String KEY_CPY = "cpy";
        String KEY_CT = "ct";
        String KEY_DAV = "dav";
        String KEY_DID = "did";
        String KEY_DIM = "dim";
        String KEY_DMN = "dmn";
        String KEY_DSC = "dsc";
        String KEY_DTC = "dtc";
        String KEY_EREF = "eref";
        String KEY_ERN = "ern";
        String KEY_GD = "gd";
        String KEY_GSCK = "gsck";
        String KEY_INKW = "inkw";
        String KEY_LOG_SOURCE = "logsource";
        String KEY_MID = "mid";
        String KEY_MS = "ms";
        String KEY_MT = "mt";
        String KEY_MV = "mv";
        String KEY_OPA = "opa";
        String KEY_ORN = "orn";
        String KEY_ORP = "orp";
        String KEY_OVT = "ovt";
        String KEY_OS = "os";
        String KEY_PATCH = "patch";
        String KEY_PCM = "pcm";
        String KEY_PD = "pd";
        String KEY_PIU = "piu";
        String KEY_PNO = "pno";
        String KEY_PR = "pr";
        String KEY_PRMT = "prmt";
        String KEY_PRN = "prn";
        String KEY_PRT = "prt";
        String KEY_PVG = "pvg";
        String KEY_PVN = "pvn";
        String KEY_PYN = "pyn";
        String KEY_RDM = "rdm";
        String KEY_REL = "rel";
        String KEY_RND = "rnd";
        String KEY_SM = "sm";
        String KEY_SV = "sv";
        String KEY_TK = "tk";
        String KEY_UD1 = "ud1";
        String KEY_UD2 = "ud2";
        String KEY_UD3 = "ud3";
        String KEY_UD4 = "ud4";
        String KEY_UD5 = "ud5";
        String KEY_UID = "uid";
        String KEY_UL = "ul";
        String KEY_URL = "url";
    }

    /**
     * eventNameOf uses these values as case labels, so every value must stay distinct or that
     * switch stops compiling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCode {
        int EVENT_1989 = 1989;
        int EVENT_SEND_NATIVE_LOG = 163;
        int EVENT_1999 = 1999;
        int EVENT_PV_WITH_PAGE = 100;
        int EVENT_PV = 101;
        int EVENT_BUY_LISTS = 102;
        int EVENT_ADD_CART = 110;
        int EVENT_WISH_LIST = 133;
        int EVENT_CLICK_NAME = 109;
        int EVENT_BUY_LIST = 10299;
        int EVENT_PAY = 130;
        int EVENT_PAYMENT_INFO = 13099;
        int EVENT_TEL = 131;
        int EVENT_BUY_NOW = 132;
        int EVENT_SNS = 180;
        int EVENT_REVIEW = 114;
        int EVENT_PAGE_ERR = 106;
        int EVENT_CODE_ERR = 113;
        int EVENT_INNER_SEARCH = 19099;
        int EVENT_INNER_SEARCH_WITH_PAGE = 190;
        int EVENT_JSON_PARAMS_SEND = 161;
        int EVENT_DETAIL_VIEW = 137;
        int EVENT_DETAIL_VIEW_WITH_PAGE = 138;
        int EVENT_BANNER_VIEW = 112;
        int EVENT_BANNER_CLICK = 111;
        int EVENT_DEACTIVATE = 150;
        int EVENT_JOIN = 151;
        int EVENT_LOGIN = 152;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LevelCode {
        int LEVEL_0 = 0;
        int LEVEL_1 = 1;
        int LEVEL_2 = 2;
        int LEVEL_3 = 3;
        int LEVEL_4 = 4;
    }

    /**
     * SCOPE_NONE and ActionType.ACTION_NONE hold the same text "NONE", so comparing the string
     * alone cannot tell which group a value came from.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScopeType {
        String SCOPE_NONE = "NONE";
        String SCOPE_SITE = "SITE";
        String SCOPE_EVENT = "EVENT";
        String SCOPE_PRODUCT = "PRODUCT";
        String SCOPE_APP = "APP";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
        String ACTION_NONE = "NONE";
        String ACTION_PV = "PV";
        String ACTION_PU = "PU";
        String ACTION_HREF = "HREF";
        String ACTION_SNS = "SNS";
        String ACTION_CLICK = "CLICK";
        String ACTION_BANNER_CLICK = "BC";
        String ACTION_BANNER_VIEW = "BV";
        String ACTION_PAGE_ERROR = "PGERR";
        String ACTION_JS_ERROR = "JSERR";
        String ACTION_TEL = "TEL";
        String ACTION_ACQUIRE = "ACQ";
        String ACTION_BUY_NOW = "NOW";
        String ACTION_WISH = "WISH";
        String ACTION_CART = "CART";
        String ACTION_BUY = "BUY";
        String ACTION_PAY = "PAY";
        String ACTION_REVIEW = "REVIEW";
        String ACTION_SDK_ERROR = "SDKERR";
        String ACTION_LIST = "LIST";
    }

    /**
     * PARAM_PROMOTION_CODE_PRMT and PARAM_PROMOTION_CODE are two names for the promotion code, and
     * the first has the same text as ParamKey.KEY_PRMT.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ParamName {
        String PARAM_CLICK_NAME = "clickName";
        String PARAM_PAGE_NAME = "pageName";
        String PARAM_PARAMETERS = "parameters";
        String PARAM_USER_ID = "userID";
        String PARAM_REASON = "reason";
        String PARAM_ERR_CODE = "errCode";
        String PARAM_BANNER_CODE = "bannerCode";
        String PARAM_KEYWORD = "keyword";
        String PARAM_JSON_OBJECT = "jsonObject";
        String PARAM_PRODUCT_CATEGORY = "productCategory";
        String PARAM_PRODUCT_NUMBER = "productNumber";
        String PARAM_PROMOTION_CODE_PRMT = "prmt";
        String PARAM_PROMOTION_CODE = "promotionCode";
        String PARAM_PRODUCT_NAME = "productName";
        String PARAM_PRODUCT_PRICE = "productPrice";
        String PARAM_PRODUCT_QUERY = "productQuery";
        String PARAM_PRODUCT_IMAGE_URL = "productImageURL";
        String PARAM_SNS_NAME = "snsName";
        String PARAM_PRODUCT = "product";
        String PARAM_PAYMENT_METHOD = "paymentMethod";
        String PARAM_TOTAL_PRICE = "totalPrice";
        String PARAM_ORDER_NUMBER = "orderNumber";
        String PARAM_PHONE_NUMBER = "phoneNumber";
        String PARAM_GSCK = "gsck";
        String PARAM_SCORE = "score";
        String PARAM_REVIEW_CONTENTS = "reviewContents";
        String PARAM_GROUP_1 = "group_1";
        String PARAM_GROUP_2 = "group_2";
        String PARAM_GROUP_3 = "group_3";
        String PARAM_GROUP_4 = "group_4";
        String PARAM_GROUP_5 = "group_5";
        String PARAM_CONTEXT = "context";
        String PARAM_USER_VALUE = "userValue";
        String PARAM_AGE = "age";
        String PARAM_GENDER = "gender";
        String PARAM_ACP_PUSH = "acp_push";
        String PARAM_TK = "tk";
        String PARAM_MS = "ms";
        String PARAM_AS = "as";
    }

    /**
     * Every session key begins with the "_AceTM." prefix, and letter case differs between entries
     * (DID and DSC against Uid and Cid), so a lookup must match a key exactly.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionKey {
        String SESSION_FIRST_EXEC = "_AceTM.FirstExec";
        String SESSION_ADID = "_AceTM.ADID";
        String SESSION_MT = "_AceTM.Mt";
        String SESSION_CID = "_AceTM.Cid";
        String SESSION_DID = "_AceTM.DID";
        String SESSION_UID = "_AceTM.Uid";
        String SESSION_UD1 = "_AceTM.Ud1";
        String SESSION_UD2 = "_AceTM.Ud2";
        String SESSION_UD3 = "_AceTM.Ud3";
        String SESSION_UD4 = "_AceTM.Ud4";
        String SESSION_UD5 = "_AceTM.Ud5";
        String SESSION_AVC = "_AceTM.Avc";
        String SESSION_OVT = "_AceTM.Ovt";
        String SESSION_AGE = "_AceTM.Age";
        String SESSION_DSC = "_AceTM.DSC";
        String SESSION_AET = "_AceTM.Aet";
        String SESSION_GD = "_AceTM.Gd";
        String SESSION_COOKIE = "_AceTM.Cookie";
    }

    private static final String TAG3 = "fhe";
    /**
     * Evaluates to 60000 at compile time, while HttpSender's own default timeouts are 1000 ms.
     */
    public static final int DEFAULT_TIMEOUT_MS = 1 * 60 * 1000; // 1분

    /**
     * Filled from AceConfiguration.getEncryptKey() in initialize and returned by getAppId, so it
     * is null until initialize runs.
     */
    @Nullable private String encryptKey;

    /**
     * Each construction creates new helper instances, and no context or keys are set until
     * initialize is called.
     */
    public AceSdkConfig() {
        super();
        dbHelper = new InstallReferrerHandler();
        prefStore = new TaskQueueProvider();
        logDispatcher = new LogRouter();
    }

    /**
     * Finds the display name by an exact match on the code. Any code without a case, such as
     * EVENT_1989, EVENT_1999 or an arbitrary int like 0, yields null, so callers must handle a
     * null name. EVENT_PAYMENT_INFO maps to "Paies", which is separate from "Pay" for EVENT_PAY.
     */
    @Nullable
    public static String eventNameOf(int eventCode) {
        switch (eventCode) {
            case EventCode.EVENT_PV_WITH_PAGE:
                return "PvWithPage";
            case EventCode.EVENT_PV:
                return "PV";
            case EventCode.EVENT_BUY_LISTS:
                return "BuyLists";
            case EventCode.EVENT_ADD_CART:
                return "AddCart";
            case EventCode.EVENT_WISH_LIST:
                return "WishList";
            case EventCode.EVENT_CLICK_NAME:
                return "ClickName";
            case EventCode.EVENT_BUY_LIST:
                return "BuyList";
            case EventCode.EVENT_PAY:
                return "Pay";
            case EventCode.EVENT_PAYMENT_INFO:
                return "Paies";
            case EventCode.EVENT_TEL:
                return "Tel";
            case EventCode.EVENT_BUY_NOW:
                return "BuyNow";
            case EventCode.EVENT_SNS:
                return "SNS";
            case EventCode.EVENT_REVIEW:
                return "Review";
            case EventCode.EVENT_PAGE_ERR:
                return "PageErr";
            case EventCode.EVENT_CODE_ERR:
                return "CodeErr";
            case EventCode.EVENT_INNER_SEARCH:
                return "InnerSearch";
            case EventCode.EVENT_INNER_SEARCH_WITH_PAGE:
                return "InnerSearchWithPage";
            case EventCode.EVENT_JSON_PARAMS_SEND:
                return "JSONParamsSend";
            case EventCode.EVENT_DETAIL_VIEW:
                return "DetailView";
            case EventCode.EVENT_DETAIL_VIEW_WITH_PAGE:
                return "DetailViewWithPage";
            case EventCode.EVENT_BANNER_VIEW:
                return "BannerView";
            case EventCode.EVENT_BANNER_CLICK:
                return "BannerClick";
            case EventCode.EVENT_DEACTIVATE:
                return "Deactivate";
            case EventCode.EVENT_JOIN:
                return "Join";
            case EventCode.EVENT_LOGIN:
                return "Login";
            case EventCode.EVENT_SEND_NATIVE_LOG:
                return "SendNativeLog";
            default:
                return null;
        }
    }

    /**
     * Returns the Application that the most recent initialize stored.
     */
    @Override
    @Nullable
    public Context getContext() {
        return context;
    }

    /**
     * Always reports false, whatever the configuration's gather flag says; that flag is exposed
     * through isLogEnabled instead.
     */
    @Override
    public boolean isGatherEnabled() {
        return false;
    }

    /**
     * Returns the configuration's encrypt key, not configuration.getKey(); that key is returned by
     * getSessionId.
     */
    @Override
    @Nullable
    public String getAppId() {
        return encryptKey;
    }

    @Override
    public String getSessionId() {
        return appId;
    }

    @Override
    public boolean isLogEnabled() {
        return enabled;
    }

    /**
     * Returns the live set rather than a copy. A caller that changes it alters the exclusions, and
     * a later initialize clears it in place.
     */
    @Override
    @Nullable
    public HashSet<String> getExcludedActivities() {
        return excludedActivities;
    }

    @Override
    public LogDispatcher getLogDispatcher() {
        return logDispatcher;
    }

    @Override
    public BasePolicyReceiver getDbHelper() {
        return dbHelper;
    }

    /**
     * Returns the process-wide TrackingManager singleton, the same instance initialize starts,
     * rather than a field of this config.
     */
    @Override
    public AppSessionStore getSessionStore() {
        return TrackingManager.getInstance();
    }

    @Override
    public RequestSource getPrefStore() {
        return prefStore;
    }

    /**
     * Declared synchronized so that concurrent calls cannot interleave their field writes or the
     * clear-then-fill of excludedActivities. A repeat call replaces every stored value and the
     * whole exclusion set instead of merging with them. getIgnoreCase() must return a non-null
     * collection, because HashSet.addAll throws NullPointerException on null.
     */
    @Override
    public synchronized void initialize(@NonNull AceConfiguration configuration, @NonNull TaskCallback callback) {
        context = configuration.getApplication();
        encryptKey = configuration.getEncryptKey();
        appId = configuration.getKey();
        enabled = configuration.getGather();

        // Reusing the existing set keeps any reference from getExcludedActivities valid. Clearing
        // it first drops earlier entries: a set holding {A} followed by a configuration with {B}
        // leaves {B}.
        if (this.excludedActivities == null) {
            this.excludedActivities = new HashSet<>();
        } else {
            this.excludedActivities.clear();
        }

        this.excludedActivities.addAll(configuration.getIgnoreCase());

        // The referrer wait is started before TrackingManager.start, so it is already under way
        // when tracking begins.
        InstallReferrerHelper.startWaitingForReferrer();

        // The callback is passed on to TrackingManager.start; this method never invokes it
        // directly.
        TrackingManager.getInstance().start(configuration.getApplication(), callback);
    }
}
