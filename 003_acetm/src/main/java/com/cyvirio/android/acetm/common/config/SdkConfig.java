/*
 * Holds SDK-wide configuration: an abstract base whose subclasses set up the context, app id,
 * excluded activities and helper objects, plus nested constant groups for headers, JSON keys,
 * event codes and limits. The getters for the log dispatcher, database helper, session store and
 * preference store return the protected field once a subclass has assigned it, and throw
 * RuntimeException before that. Callers must therefore not reach them until setup has filled those
 * fields. The static isExcludedContext reads AceSdk's tag set to skip chosen screens, and
 * getEventName turns numeric event codes into readable names.
 */
package com.cyvirio.android.acetm.common.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceConfiguration;
import com.cyvirio.android.acetm.common.internal.AppSessionStore;
import com.cyvirio.android.acetm.common.internal.BasePolicyReceiver;
import com.cyvirio.android.acetm.common.internal.LogDispatcher;
import com.cyvirio.android.acetm.common.internal.RequestSource;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;

public abstract class SdkConfig {
    private static final String TAG = "rlk";
    /**
     * Read once when the class loads; the empty-string default keeps it non-null when the system
     * property is absent, so BaseTask.toJson always has a value to put under the User-Agent key.
     */
    public static final String USER_AGENT = System.getProperty("http.agent", "");

    /**
     * The protected fields below are assigned only by subclasses; nothing in this class sets them.
     */
    @Nullable
    protected Context context;

    protected boolean enabled;

    @Nullable
    protected String appId;

    @Nullable
    protected HashSet<String> excludedActivities;

    @Nullable
    protected BasePolicyReceiver dbHelper;

    @Nullable
    protected RequestSource prefStore;

    @Nullable
    protected AppSessionStore sessionStore;

    @Nullable
    protected LogDispatcher logDispatcher;

    /**
     * The field is copied to a local so the value tested for null is the one returned, even if the
     * field changes in between; an unset field throws instead of returning null.
     */
    public LogDispatcher getLogDispatcher() {
        LogDispatcher dispatcher = logDispatcher;

        if (dispatcher != null) {
            return dispatcher;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * Same pattern as getLogDispatcher: throws RuntimeException while the field is unset.
     */
    public BasePolicyReceiver getDbHelper() {
        BasePolicyReceiver receiver = dbHelper;

        if (receiver != null) {
            return receiver;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * Same pattern: throws RuntimeException while the session store is unset.
     */
    public AppSessionStore getSessionStore() {
        AppSessionStore store = sessionStore;

        if (store != null) {
            return store;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * Same pattern: throws RuntimeException while the preference store is unset.
     */
    public RequestSource getPrefStore() {
        RequestSource source = prefStore;

        if (source != null) {
            return source;
        }

        throw new RuntimeException("Stub!");
    }

    /**
     * Abstract setup entry; the getters above throw until a subclass assigns the fields they read.
     */
    public abstract void initialize(@NonNull AceConfiguration conf, @NonNull TaskCallback completionCallback);

    public abstract Context getContext();

    public abstract boolean isLogEnabled();

    public abstract boolean isGatherEnabled();

    public abstract String getAppId();

    public abstract String getSessionId();

    public abstract HashSet<String> getExcludedActivities();

    /**
     * Returns true only for a non-null context whose simple class name is in AceSdk's tag set
     * while the SDK is enabled. Matching uses the simple name, so the entry "MainActivity"
     * excludes com.a.MainActivity and com.b.MainActivity alike. A null context, a disabled SDK or
     * a missing tag set all give false.
     */
    public static boolean isExcludedContext(@Nullable Context context) {
        if (context == null) {
            return false;
        }

        if (!AceSdk.isEnabled()) {
            return false;
        }

        HashSet<String> tagSet = AceSdk.getTagSet();

        if (tagSet != null) {
            String ctx = context.getClass().getSimpleName();
            return tagSet.contains(ctx);
        }

        return false;
    }

    /**
     * Maps an EventCodes value to its name: 3001 gives "DeepLinkAtRunningApp" and 0 gives
     * "Unknown". Any unlisted code, such as 1234, gives null, so callers must handle null.
     */
    @Nullable
    public static String getEventName(int event) {
        String name;
        switch (event) {
            case EventCodes.CODE_POLICY:
                name = "POLICY";
                break;
            case EventCodes.CODE_SEND_HYBRID:
                name = "SendByHybridAPI";
                break;
            case EventCodes.CODE_PV_WITH_PARAMS:
                name = "PvWithParameters";
                break;
            case EventCodes.CODE_PLUGIN_PV_PARAMS:
                name = "PluginGetPVParameters";
                break;
            case EventCodes.CODE_PAGE_FINISHED:
                name = "onPageFinished";
                break;
            case EventCodes.CODE_SCRIPT_REQUEST:
                name = "ScriptRequestTask";
                break;
            case EventCodes.CODE_DEEP_LINK_START:
                name = "DeepLinkAtStartApp";
                break;
            case EventCodes.CODE_DEEP_LINK_RUNNING:
                name = "DeepLinkAtRunningApp";
                break;
            case EventCodes.CODE_PUSH_START:
                name = "PushAtStartApp";
                break;
            case EventCodes.CODE_PUSH_RUNNING:
                name = "PushAtRunningApp";
                break;
            case EventCodes.CODE_FAILED_LOG_SEND:
                name = "FailedLogSend";
                break;
            case EventCodes.CODE_INSTALL_REFERRER:
                name = "InstallReferrer";
                break;
            case EventCodes.CODE_UNKNOWN:
                name = "Unknown";
                break;

            default:
                name = null;
                break;
        }
        return name;
    }

    /**
     * Base Http headers
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpHeaders {
        /**
         * These annotation types serve only as constant holders. Their fields are implicitly
         * public static final, and SOURCE retention drops the annotations from compiled code.
         */
        String SET_COOKIE_HEADER = "Set-Cookie";
        String COOKIE_HEADER = "cookie";

        /**
         * BaseTask.onCompleted matches this name case-insensitively inside Set-Cookie and stores
         * the text after the first "=" under "gsck" in AppSessionStore.
         */
        String GSCK_COOKIE_NAME = "GsCK_UAC";
        String GSCK_COOKIE_KEY = "GsCK_UAC";

        String API_KEY_HEADER = "X-AceAPI-Key";
        String USER_AGENT_HEADER = "User-Agent";
        String CONTENT_TYPE_HEADER = "Content-Type";

        String JSON_MIME_TYPE = "application/json";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PolicyHeaders {
        // Host
        String POLICY_URL = "https://policy.tracker.example/policy";
        // Header Keys
        String CP_APPLICATION_ID_HEADER = "CP-Application-Id";
        String CP_REQUEST_CID_HEADER = "CP-Request-Cid";
        String CP_REQUEST_PLATFORM_HEADER = "CP-Request-Platform";
        String CP_REQUEST_ID_HEADER = "CP-Request-Id";
        String CP_REQUEST_TIME_HEADER = "CP-Request-Time";
        String CP_REQUEST_VERSION_HEADER = "CP-Request-Version";
        String CP_APP_HEADER = "Cp-App";
        String CP_CID_HEADER = "Cp-Cid";
        String CP_DEBUG_HEADER = "Cp-Debug";
        String CP_CRASH_DOMAIN_HEADER = "Cp-Crash-Domain";
        String CP_DOMAIN_HEADER = "Cp-Domain";
        String CP_FORCE_DELETE_FAILED_LOGS_HEADER = "Cp-Force-Delete-FailedLogs";
        /**
         * BaseTask.onCompleted looks for this header in each non-null response and calls
         * BasePolicyReceiver.forceStop only when its value equals FLAG_ONE_C; an empty or
         * different value is ignored.
         */
        String CP_FORCE_STOP_HEADER = "Cp-Force-Stop";
        String CP_REPEAT_INTERVAL_HEADER = "Cp-Repeat-Interval";
        String CP_PRIVATE_HEADER = "Cp-Private";
        String CP_ALLOW_HEADER = "Cp-Allow";
        String CP_SOURCE_IP_HEADER = "Cp-Source-Ip";
        String CP_TIME_INTERVAL_HEADER = "Cp-Time-Interval";
        String CP_LNC_ID_HEADER = "Cp-LNC-Id";
        // Specific
        String FLAG_ONE_A = "1";
        String FLAG_ONE_B = "1";
        String WILDCARD = "*";
        /**
         * FLAG_ONE_A, FLAG_ONE_B and FLAG_ONE_C are separate names with one value, so changing one
         * leaves the others as they are.
         */
        String FLAG_ONE_C = "1";
    }

    /**
     * Base Protocol Version
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProtocolVersions {
        String PROTOCOL_VERSION = "20";
    }

    /**
     * System keys for Platform
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SdkKeys {
        String CPY_CODE = "CPY";
        String UNIQUE_KEY_SDK = "UniqueKeyForSDK";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultSettings {
        String DEFAULT_DOMAIN = "www.tracker.example";
        /**
         * Host and path with no scheme; LogSendTask builds an https URL from it only when no
         * server URL is configured.
         */
        String LNC_URL = "api-logncrash.cloud.toast.com/v2/log";
        /**
         * BaseTask.getLogName returns this when no session tracker is available.
         */
        String EMPTY_STRING = "";
        String BACKUP_PATH = "/nhn/ace/temp/backup/";
        String FAILED_LOG_FILE = "aceFailedLog.json";
        String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";
        String REFERRER_KEY = "referrer";

        /**
         * LogBodyProvider sends LOG_VERSION as logVersion and PLATFORM_ANDROID as txtPlatform in
         * each log body.
         */
        String LOG_VERSION = "v2";
        String PROJECT_VERSION = "rev01";

        String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";
        String LOG_PREFIX = "[ACE]";

        String DIRECT_SOURCE = "Direct";
        String BOOKMARK_SOURCE = "bookmark";
        String PUSH_SOURCE = "acp_push";

        String PLATFORM_ANDROID = "android";
        String EMPTY_UUID = "00000000-0000-0000-0000-000000000000";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PreferenceKeys {
        String LAST_SEND_PREF_KEY = "_AceTM.Last.Send";
        String RECEIVED_REFERRER_PREF_KEY = "_ACE.Received.InstallReferrer";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface LogTypes {
        // log type
        String POLICY_TYPE = "policy";
        /**
         * BaseTask.toJson writes LOG_TYPE under the logType key of every record it builds.
         */
        String LOG_TYPE = "log";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface EventCodes {
        /**
         * getEventName resolves these codes by switch, so a new code needs a matching case there
         * or it maps to null.
         */
        int CODE_POLICY = 1000;
        int CODE_SEND_HYBRID = 4000;
        int CODE_PV_WITH_PARAMS = 1030;
        int CODE_PLUGIN_PV_PARAMS = 7000;
        int CODE_UNKNOWN = 0;
        int CODE_PAGE_FINISHED = 1400;
        int CODE_SCRIPT_REQUEST = 1600;
        int CODE_DEEP_LINK_START = 3000;
        int CODE_DEEP_LINK_RUNNING = 3001;
        int CODE_PUSH_START = 3200;
        int CODE_PUSH_RUNNING = 3210;
        int CODE_FAILED_LOG_SEND = 1500;
        int CODE_INSTALL_REFERRER = 3300;
    }

    /**
     * Keys of the JSON body LogBodyProvider builds for each log entry; renaming a value changes
     * what the log server receives.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogFields {
        // txt App Name
        String APP_NAME_FIELD = "txtAppName";
        // txt App Version
        String APP_VERSION_FIELD = "txtAppVersion";
        // body
        String BODY_FIELD = "body";
        // txt StackTrace
        String STACKTRACE_FIELD = "txtStacktrace";
        // txt Domain
        String DOMAIN_FIELD = "txtDomain";
        // host
        String HOST_FIELD = "host";
        // logSource
        String LOG_SOURCE_FIELD = "logSource";
        // logType
        String LOG_TYPE_FIELD = "logType";
        // logVersion
        String LOG_VERSION_FIELD = "logVersion";
        // txt Platform
        String PLATFORM_FIELD = "txtPlatform";
        // projectName
        String PROJECT_NAME_FIELD = "projectName";
        // projectVersion
        String PROJECT_VERSION_FIELD = "projectVersion";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AdFields {
        /**
         * ad identifier
         */
        String AD_ID_FIELD = "adid";
        /**
         * ad on fail message
         */
        String FAIL_MESSAGE_FIELD = "failMessage";
        /**
         * ad tracking is enabled
         */
        String AD_TRACKING_ENABLED_FIELD = "isAdTrackingEnabled";
    }

    /**
     * Logger.getPriorityName maps Android Log priorities onto these names; Logger.error logs at
     * Log.ASSERT, so its entries carry LEVEL_ASSERT.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LogLevels {
        String LEVEL_VERBOSE = "VERBOSE";
        String LEVEL_DEBUG = "DEBUG";
        String LEVEL_INFO = "INFO";
        String LEVEL_WARN = "WARN";
        String LEVEL_ERROR = "ERROR";
        String LEVEL_ASSERT = "ASSERT";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestKeys {
        /**
         * Keys of the record BaseTask.toJson builds: logType, createTime and params at the top
         * level, and the API key, user agent and cookie inside the nested request object.
         */
        String LOG_TYPE_KEY = "logType";
        String REQUEST_KEY = "request";
        String PARAMS_KEY = "params";
        String CREATE_TIME_KEY = "createTime";
        String COOKIE_KEY = "cookie";
        String GSCK_UAC_KEY = "GsCK_UAC";
        String API_KEY_KEY = "X-AceAPI-Key";
        String USER_AGENT_KEY = "User-Agent";
        String METHOD_KEY = "method";
        String URL_KEY = "url";

        String TASK_HASH_KEY = "taskHash";
        String THROWABLE_KEY = "throwable";
        String STACK_TRACE_KEY = "stackTrace";
        String FAILED_COUNT_KEY = "failedCount";
        String CAUSE_KEY = "cause";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CookieKeys {
        String GSCK_UAC_NAME = "GsCK_UAC";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface UrlSchemes {
        String HTTP_SCHEME = "http";
        String HTTPS_SCHEME = "https";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpMethods {
        String GET_METHOD = "GET";
        String POST_METHOD = "POST";
    }

    /**
     * Application Limit Values
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Limits {
        /**
         * Thirty minutes: 30 * 60 * 1000 = 1,800,000 ms.
         */
        int SESSION_TIMEOUT_MS = (int) 30 * 60 * 1000;
        int THREAD_COUNT = 4;
        int MAX_BUFFER_SIZE = 512;
        int FLAG_ENABLED = 1;
        int MAX_LOG_LENGTH = 128;
        /**
         * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int (max 2,147,483,647);
         * multiplying it by 30 days would overflow.
         */
        int DAY_IN_MS = 24 * 60 * 60 * 1000;
        int MAX_PERCENT = 99;
        int PERCENT_100 = 100;
        int MAX_INTERVAL_SEC = 120;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FlagValues {
        int FLAG_OFF = 0;
        int FLAG_ON = 1;
    }

    /**
     * Without public, this annotation and its keys are visible only inside the config package.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface EnvKeys {
        String SID_ENV_KEY = "CYVIRIO_SID";
        String ENCRYPT_KEY_ENV_KEY = "CYVIRIO_ENCRYPT_KEY";
    }
}
