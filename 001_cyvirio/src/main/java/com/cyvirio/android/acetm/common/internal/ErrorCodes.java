/*
 * Holds the SDK's shared constants, its numbered error codes and the base state of an SDK core.
 * The constants sit in source-retained annotation types, so callers can use them as compile-time
 * constants, including in switch cases, and nameOf turns a task type number into a label. The
 * abstract part keeps the context, handler, callback, dispatcher, key and config in public
 * nullable fields. Each getter returns its field only after something has assigned it. Subclasses
 * supply the start, connect, ready, platform, context and initialize behaviour.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.AceConfiguration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The class is abstract, yet the nested constant holders and the static helpers need no instance.
 * Concrete subclasses must implement the abstract methods below.
 */
public abstract class ErrorCodes {
    /**
     * SOURCE retention drops these annotation types from the class files. Their fields are
     * implicitly public static final compile-time constants, so javac copies each value into every
     * caller, and a changed value reaches only code that is recompiled.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlScheme {
        String HTTP_SCHEME = "http";
        String HTTPS_SCHEME = "https";
    }
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpMethod {
        String GET_METHOD = "GET";
        String POST_METHOD = "POST";
    }

    /**
     * This holder mixes header names with values that go in them, such as the MIME type sent under
     * Content-Type and the cookie name sent under the cookie header.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HeaderKey {
        String CONTENT_TYPE_HEADER = "Content-Type";
        String JSON_MIME_TYPE = "application/json";
        String COOKIE_HEADER = "cookie";
        String COOKIE_UAC_NAME = "GsCK_UAC";
        String API_KEY_HEADER = "X-AceAPI-Key";
        String USER_AGENT_HEADER = "User-Agent";
        String SET_COOKIE_HEADER = "Set-Cookie";
        String SET_COOKIE_UAC_NAME = "GsCK_UAC";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CookieKey {
        String UAC_COOKIE_NAME = "GsCK_UAC";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Constants {
        String PRODUCT_NAME = "ACOne";
        /**
         * This host and path carry no scheme, so java.net.URL would throw MalformedURLException
         * unless a scheme is put in front first.
         */
        String LOG_API_URL = "api-logncrash.cloud.toast.com/v2/log";
        String API_VERSION_V2 = "v2";

        String PLATFORM_NAME = "android";

        String LOG_PREFIX = "[ACE]";
        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        String REVISION = "rev01";
        String SDK_VERSION = "02.06.02";
        String PUSH_SOURCE = "acp_push";
        String DEFAULT_DOMAIN = "www.vendor.example";
        String EMPTY_UUID = "00000000-0000-0000-0000-000000000000";
        String DIRECT_REFERRER = "Direct";
        String BOOKMARK_SOURCE = "bookmark";

        String PATCH_KEY = "patch";
        String VERSION_KEY = "version";

        /**
         * The path starts and ends with a slash, so a file name can be appended directly without
         * adding a separator.
         */
        String BACKUP_DIR_PATH = "/nhn/ace/temp/backup/";
        String FAILED_LOG_FILE_NAME = "aceFailedLog.json";

        /**
         * This is the intent action of the legacy install-referrer broadcast, and REFERRER_KEY
         * names the extra that carries the referrer string.
         */
        String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
        String REFERRER_KEY = "referrer";

        String EMPTY = "";
        String UNKNOWN_VALUE = "unknown";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PrefKey {
        String LAST_SEND_PREF_KEY = "_AceTM.Last.Send";
        String RECEIVED_INSTALL_REFERRER_KEY = "_ACE.Received.InstallReferrer";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultValues {
        int MAX_BUFFER_SIZE = 512;
        int MAX_RETRY_COUNT = 4;
        /**
         * The product 1000 * 60 * 30 is folded at compile time into 1,800,000 ms.
         */
        int HALF_HOUR_MILLIS = 1000 * 60 * 30;
        int MIN_COUNT = 1;
        int MAX_NAME_LENGTH = 128;
        /**
         * The product 1000 * 60 * 60 * 24 gives 86,400,000 ms, well inside the int limit of
         * 2,147,483,647. A span built the same way overflows int beyond about 24.8 days, so a
         * longer span would need long arithmetic.
         */
        int ONE_DAY_MILLIS = 1000 * 60 * 60 * 24;
        int MAX_PERCENT = 99;
        int FULL_PERCENT = 100;
        int MAX_LOG_COUNT = 120;
    }

    /**
     * nameOf has a case for each of these numbers. A new entry needs a matching case there, or
     * nameOf returns null for it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TaskType {
        int TYPE_UNKNOWN = 0;
        int TYPE_POLICY = 1000;
        int TYPE_PV_WITH_PARAMETERS = 1030;
        int TYPE_PAGE_FINISHED = 1400;
        int TYPE_FAILED_LOG_SEND = 1500;
        int TYPE_SCRIPT_REQUEST = 1600;

        int TYPE_DEEP_LINK_START_APP = 3000;
        int TYPE_DEEP_LINK_RUNNING_APP = 3001;

        int TYPE_PUSH_START_APP = 3200;
        int TYPE_PUSH_RUNNING_APP = 3210;

        int TYPE_INSTALL_REFERRER = 3300;
        int TYPE_SEND_BY_HYBRID_API = 4000;
        int TYPE_PLUGIN_GET_PV_PARAMETERS = 7000;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EnvKey {
        String SID_ENV_KEY = "CYVIRIO_SID";
        String ENCRYPT_KEY_ENV = "CYVIRIO_ENCRYPT_KEY";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiDefaults {
        String DEFAULT_LIMIT = "20";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SdkKey {
        String CPY_SDK_PREFIX = "CPY";
        String UNIQUE_KEY_FOR_SDK = "UniqueKeyForSDK";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PolicyHeaderKey {
        /**
         * Unlike LOG_API_URL, this value already includes the https scheme, so it can be handed to
         * URL as is.
         */
        String POLICY_URL = "https://policy.vendor.example/policy";

        String CP_APPLICATION_ID_HEADER = "CP-Application-Id";
        String CP_REQUEST_CID_HEADER = "CP-Request-Cid";
        String CP_REQUEST_PLATFORM_HEADER = "CP-Request-Platform";
        String CP_REQUEST_ID_HEADER = "CP-Request-Id";
        String CP_REQUEST_TIME_HEADER = "CP-Request-Time";
        String CP_REQUEST_VERSION_HEADER = "CP-Request-Version";

        String LNC_APP_KEY = "AppKeyForLNC";
        String RECEIVED_STATUS = "received";
        String NOT_RECEIVED_STATUS = "don't received";
        String NOT_EXISTED_STATUS = "don't existed";

        String CP_APP_HEADER = "Cp-App";
        String CP_CID_HEADER = "Cp-Cid";
        String CP_DEBUG_HEADER = "Cp-Debug";
        String CP_CRASH_DOMAIN_HEADER = "Cp-Crash-Domain";
        String CP_DOMAIN_HEADER = "Cp-Domain";
        String CP_FORCE_DELETE_FAILED_LOGS_HEADER = "Cp-Force-Delete-FailedLogs";
        String CP_FORCE_STOP_HEADER = "Cp-Force-Stop";
        String CP_REPEAT_INTERVAL_HEADER = "Cp-Repeat-Interval";
        String CP_PRIVATE_HEADER = "Cp-Private";
        String CP_ALLOW_HEADER = "Cp-Allow";
        String CP_SOURCE_IP_HEADER = "Cp-Source-Ip";
        String CP_TIME_INTERVAL_HEADER = "Cp-Time-Interval";
        String CP_LNC_ID_HEADER = "Cp-LNC-Id";

        String ONE_VALUE = "1";
        String ONE_VALUE_2 = "1";
        String ANY_VALUE = "*";
        String ONE_VALUE_3 = "1";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestParamKey {
        String TASK_HASH_KEY = "taskHash";

        String METHOD_KEY = "method";
        String URL_KEY = "url";
        String COOKIE_KEY = "cookie";
        String COOKIE_UAC_KEY = "GsCK_UAC";
        String API_KEY_HEADER_KEY = "X-AceAPI-Key";
        String USER_AGENT_KEY = "User-Agent";
        String PARAMS_KEY = "params";

        String CREATE_TIME_KEY = "createTime";
        String FAILED_COUNT_KEY = "failedCount";

        String LOG_TYPE_KEY = "logType";

        String THROWABLE_KEY = "throwable";
        String CAUSE_KEY = "cause";
        String STACK_TRACE_KEY = "stackTrace";
        
        String REQUEST_KEY = "request";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogParamKey {
        String HOST_FIELD = "host";
        String LOG_VERSION_FIELD = "logVersion";
        String PROJECT_NAME_FIELD = "projectName";
        String PROJECT_VERSION_FIELD = "projectVersion";
        String LOG_SOURCE_FIELD = "logSource";
        String LOG_TYPE_FIELD = "logType";
        String BODY_FIELD = "body";

        String DOMAIN_FIELD = "txtDomain";
        String APP_NAME_FIELD = "txtAppName";
        String APP_VERSION_FIELD = "txtAppVersion";
        String STACKTRACE_FIELD = "txtStacktrace";
        String PLATFORM_FIELD = "txtPlatform";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevel {
        String LEVEL_VERBOSE = "VERBOSE";
        String LEVEL_DEBUG = "DEBUG";
        String LEVEL_INFO = "INFO";
        String LEVEL_WARN = "WARN";
        String LEVEL_ERROR = "ERROR";
        String LEVEL_ASSERT = "ASSERT";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogType {
        String POLICY_TYPE = "policy";
        String LOG_TYPE = "log";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlagValue {
        int OFF = 0;
        int ON = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PreferenceKey {
        String INTERNAL_KEY = "internal";
        String CONFIGURATION_KEY = "configuration";
        String IS_DEBUG_KEY = "isDebug";
        String IS_PRIVACY_POLICY_KEY = "isEnablePrivacyPolicy";
        String IS_GATHER_KEY = "isGather";
        String KEY = "key";
        String CONTROL_TOWER_KEY = "controlTower";
        String IS_COMPLETE_POLICY_KEY = "isCompletePolicy";
        String IS_FORCE_STOP_KEY = "isForceStop";
        String IS_INSTALL_REFERRER_WAIT_DONE_KEY = "isInstallReferrerWaitDone";
        String IS_SDK_ENABLED_KEY = "isSDKEnabled";
        String IS_CONNECT_KEY = "isConnect";
        String PLATFORM_KEY = "platform";
        String STATUSES_KEY = "statuses";
        String VERSIONS_KEY = "versions";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdInfoKey {
        String FAIL_MESSAGE_KEY = "failMessage";
        String IS_AD_TRACKING_ENABLED_KEY = "isAdTrackingEnabled";
        String AD_ID_KEY = "adid";
    }

    /**
     * The value is read once, when the class is initialised, from the http.agent system property,
     * with the given default if the property is unset. Later changes to the property are not
     * picked up.
     */
    public static final String USER_AGENT = System.getProperty("http.agent", "");

    public static final String TAG = "dsa";

    /**
     * Each constant carries the number passed to its constructor. Success uses 200, and the
     * failure codes run without gaps from 1000 to 1023 in declaration order.
     */
    public enum ErrorCode {
        Success(200),

        AlreadyInitialized(1000),
        ExecutorNotInitAtPolicy(1001),
        ExecutorWasShutdownedAtPolicy(1002),
        ExecutorWasTerminatedAtPolicy(1003),
        OccurredExceptionAtPolicy(1004),
        FailAfterRequest(1005),

        DoNotImplement_to_IACEParameterUtil(1006),
        DoNotFindMethod(1007),
        DoNotGetSDKVersion(1008),
        NeedToCheckService(1009),
        NeedToCheckAceConfiguration(1010),
        DoNotImplement_to_IACECommonAPI(1011),
        DisableSDKOrDoNotImplementAPI(1012),
        GetQueueManagerFactoryIsNull(1013),
        DoNotFindKeyword(1014),
        ParamsIsNull(1015),
        ProductParamIsNull(1016),
        FailLogObjectIsNull(1017),
        NotContainParamsKey(1018),
        NotConnectToTheInternet(1019),
        URLParamIsNull(1020),
        ResponseParamIsNull(1021),
        FailResponseHeaderToMapType(1022),
        NeitherDeeplinkAndPush(1023);

        public int code;
        ErrorCode(int code) {
            this.code = code;
        }

        /**
         * Returns the number from the constant's declaration; for example, FailAfterRequest gives
         * 1005.
         */
        public int getCode() {
            return this.code;
        }
    }

    /**
     * This is instance state that a subclass fills in. The reference fields start as null and the
     * two booleans start as false until something assigns them.
     */
    @Nullable
    public Context context;
    @Nullable
    public AceTrackingApi taskHandler;
    @Nullable
    public ComponentProvider doneCallback;
    public boolean enabled;
    public boolean initialized;
    @Nullable
    public CommonApi dispatcher;
    @Nullable
    public String apiKey;
    @Nullable
    public SdkState config;

    /**
     * Maps a TaskType number to a fixed label; for example, 1030 gives PvWithParameters.
     * TYPE_UNKNOWN (0) still yields the label Unknown, whereas a number with no case, such as
     * 1001, yields null, so callers must handle a null result.
     */
    @Nullable
    public static String nameOf(int taskCode) {
        switch (taskCode) {
            case TaskType.TYPE_POLICY:
                return "POLICY";
            case TaskType.TYPE_PV_WITH_PARAMETERS:
                return "PvWithParameters";
            case TaskType.TYPE_PAGE_FINISHED:
                return "onPageFinished";
            case TaskType.TYPE_FAILED_LOG_SEND:
                return "FailedLogSend";
            case TaskType.TYPE_SCRIPT_REQUEST:
                return "ScriptRequestTask";
            case TaskType.TYPE_DEEP_LINK_START_APP:
                return "DeepLinkAtStartApp";
            case TaskType.TYPE_DEEP_LINK_RUNNING_APP:
                return "DeepLinkAtRunningApp";
            case TaskType.TYPE_PUSH_START_APP:
                return "PushAtStartApp";
            case TaskType.TYPE_PUSH_RUNNING_APP:
                return "PushAtRunningApp";
            case TaskType.TYPE_INSTALL_REFERRER:
                return "InstallReferrer";
            case TaskType.TYPE_SEND_BY_HYBRID_API:
                return "SendByHybridAPI";
            case TaskType.TYPE_PLUGIN_GET_PV_PARAMETERS:
                return "PluginGetPVParameters";
            case TaskType.TYPE_UNKNOWN:
                return "Unknown";
            default:
                return null;
        }
    }

    /**
     * The subclass defines what these state checks mean and whether they depend on the enabled and
     * initialized fields.
     */
    public abstract boolean isStarted();

    public abstract boolean isConnected();

    public abstract boolean isReady();

    public abstract String getPlatform();

    public abstract Context getContext();

    /**
     * Returns the dispatcher once it has been assigned. Until then the method throws an unchecked
     * RuntimeException instead of returning null, which is why the return can be marked NonNull.
     */
    @NonNull
    public CommonApi getDispatcher() {
        if (dispatcher != null) {
            return dispatcher;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * This follows the same rule as getDispatcher: it throws RuntimeException while config is
     * still null.
     */
    @NonNull
    public SdkState getConfig() {
        if(config != null) {
            return config;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * This throws RuntimeException while taskHandler has not been assigned.
     */
    @NonNull
    public AceTrackingApi getTaskHandler() {
        if(taskHandler != null) {
            return taskHandler;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * This throws RuntimeException while doneCallback has not been assigned.
     */
    @NonNull
    public ComponentProvider getDoneCallback() {
        if(doneCallback != null) {
            return doneCallback;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * Both arguments are marked NonNull, and the subclass decides when and how the callback is
     * notified.
     */
    public abstract void initialize(@NonNull AceConfiguration configuration, @NonNull CompletionCallback callback);
}
