/*
 * Keeps one shared set of analytics parameters (identity fields, advertising id, state timestamps
 * and visit counters) and exposes it through the AppSessionStore interface and plain accessors. It
 * is a thin facade: every read and write goes to the ParameterStore singleton, often into a store
 * field with a different name from the accessor. start must run first, because it stores the
 * Context, lets the store init with it, seeds defaults and asynchronously fetches the advertising
 * id before signalling the caller's TaskCallback. A visit key in the store acts as an on/off flag
 * (flush sets 1, reset sets 0), and trackVisit only advances the visit counters and state
 * timestamps while it reads 1. buildUrl turns the whole parameter set into a GET query string.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.internal.AppSessionStore;
import com.cyvirio.android.acetm.common.internal.ClientParams;
import com.cyvirio.android.acetm.common.internal.DeviceInfo;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.JsonCallback;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.LocalLogger;
import com.cyvirio.android.acetm.common.internal.StringUtils;
import com.cyvirio.android.acetm.common.internal.TaskCallback;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이 클래스에서 관리하는 데이터들은 싱글턴 형태로 관리합니다.
 */
public final class ParameterManager implements AppSessionStore {

    /**
     * Log tag shared by every Logger and LocalLogger call in this class.
     */
    private static final String TAG = "rlk";

    /**
     * Set only by start; initialize, setAppAgent and setUserAgentString dereference it, so calling
     * those before start fails on a null context.
     */
    private Context context;

    // =====================================================================================
    // 이 클래스(ParameterManager)는 싱글턴 형태로 호출합니다.
    // =====================================================================================

    private ParameterManager() {}

    @NonNull
    public static ParameterManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder-class idiom: INSTANCE is built when InstanceHolder is first loaded, on the first
     * getInstance call, and JVM class initialization makes that happen once without explicit
     * locking.
     */
    private static class InstanceHolder {
        private static final ParameterManager INSTANCE = new ParameterManager();
    }

    // =====================================================================================
    // synchronized 영역
    // =====================================================================================

    /**
     * 파라미터들을 초기화합니다.
     *
     * @param callback 비동기 작업의 콜백 (콜백 무조건 불러야 합니다.)
     */
    private synchronized void initialize(@NonNull final TaskCallback callback) {

        // The anonymous callback below captures this same store singleton, so advertising values
        // it writes later land in the shared store.
        final ParameterStore tempParams = ParameterStore.getInstance();

        tempParams.getCustomEvent();
        tempParams.setDeviceModel(DeviceInfo.getScreenSize(context));
        tempParams.setMemberId(AceSdk.getConfiguredName());
        // Seeds fixed defaults on every start, overwriting whatever the store loaded for these
        // fields.
        tempParams.setEnabled(Boolean.FALSE);
        tempParams.setRevision("rev01");
        tempParams.setReturnCount(0);
        tempParams.setReferral("bookmark");
        tempParams.setRegisterIndex("1");
        // Writes "ACA" + SDK version + "0" into the store's server version field.
        initAppId();
        tempParams.getUdf1();
        tempParams.getUdf2();
        tempParams.getUdf3();

        // Order matters: flush sets the visit key to 1 so isEnabled is true, the persisted visit
        // tracking is loaded and logged, then visit tracking is reset and the status field set to
        // "0".
        flush();
        logVisitState();
        clear();
        setUserKey("0");
        tempParams.setAdEnabled(false);
        // Default advertising values stay in place until the fetch reports back; the same defaults
        // are used when the result lacks the keys or the fetch fails.
        tempParams.setAdId("00000000-0000-0000-0000-000000000000");

        DeviceInfo.fetchAdvertisingId(context, new JsonCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject result) {

                // The finally block guarantees onComplete runs even when result is null or a JSON
                // read throws, keeping the rule that the callback must always be called.
                try {

                    if(result != null) {

                        try {
                            // Tracking counts as enabled only when the key is present and true; a
                            // missing key gives false.
                            tempParams.setAdEnabled(result.has("isAdTrackingEnabled") && result.getBoolean("isAdTrackingEnabled"));
                            tempParams.setAdId(result.has("adid") ? result.getString("adid") : "00000000-0000-0000-0000-000000000000");
                        } catch (JSONException e) {
                            // If getString throws after setAdEnabled succeeded, the ad-enabled
                            // flag is already updated while the ad id keeps its default.
                            Logger.error(TAG, new ErrorReport(e, "Occurred in adid done callback").toString());
                        }
                    }
                } finally {
                    callback.onComplete();
                }
            }

            @Override
            public void failed(@Nullable JSONObject error) {

                // Failure path restores both defaults and still completes the callback.
                tempParams.setAdEnabled(false);
                tempParams.setAdId("00000000-0000-0000-0000-000000000000");
                callback.onComplete();
            }
        });
    }

    /**
     * Only the exact string "acp_push" matches; contains uses this, and buildUrl uses it to leave
     * that key out of the query.
     */
    private static boolean isPushKey (@NonNull String t) {
        switch (t) {
            case "acp_push":
                return true;
        }

        return false;
    }

    /**
     * start and initialize share this instance's monitor, and the reentrant lock lets start call
     * initialize. onComplete comes from fetchAdvertisingId's callbacks, so it may arrive after
     * start has returned.
     */
    public synchronized void start(@NonNull Context context, @NonNull TaskCallback callback) {

        this.context = context;

        ParameterStore store = ParameterStore.getInstance();
        // The store is given the context before initialize reads and writes its fields.
        store.init(this.context);
        this.initialize(callback);
    }

    /**
     * 파라미터에 해당 키값이 있는지 여부 반환
     *
     * @param key [acp_push 만 지원합니다]
     * @return 결과
     */
    @Override
    public boolean contains(@NonNull String key) {
        // Answers from the key name alone; true for "acp_push" whatever the store holds.
        return isPushKey(key);
    }

    /**
     * 파라미터에 해당 키값과 밸류값을 저장합니다.
     *
     * @param key [gsck 만 지원합니다]
     */
    @Override
    public void put(@NonNull String key, @Nullable String t) {

        // Null or empty values become "", so the store's uac field is never given null here.
        if(StringUtils.isEmpty(t)) t = "";

        // Any key other than "gsck" is silently ignored.
        switch (key) {
            case "gsck":
                ParameterStore.getInstance().setUac(t);
                break;
        }
    }

    /**
     * 해당 키값에 맞는 파라미터의 값을 반환합니다.
     *
     * @param key [gsck 만 지원합니다]
     * @return 파라미터 값
     */
    @Override
    @Nullable
    public String get(@NonNull String key) {

        // Any key other than "gsck" returns null.
        switch (key) {
            case "gsck":
                return ParameterStore.getInstance().getUac();
        }

        return null;
    }

    @Override
    public void setHeaders(@NonNull Map<String, String> headers) {
        // Nothing is stored; the headers go straight to EventTracker.sendKeywordEvent with a null
        // second argument.
        EventTracker.sendKeywordEvent(headers, null);
    }

    @Override
    @Nullable
    public String getToken() {

        // Any exception while reading the install referrer yields null instead of propagating.
        try {
            return ParameterStore.getInstance().getInstallReferrer();
        } catch (ClassCastException ignore) {} catch (Exception ignore) {}

        return null;
    }

    @Override
    public void setToken(@Nullable String t) {
        ParameterStore.getInstance().setInstallReferrer(t);
    }

    @Override
    public void clear() {
        // Resets only the store's visit tracking; the visit key that drives isEnabled is
        // untouched.
        ParameterStore.getInstance().resetVisitTracking();
    }

    @Override
    public void save() {}

    @Override
    public void setLimit(int limit) {
        ParameterStore.getInstance().setCount(limit);
    }

    @Override
    public String getHash() {
        return "";
    }

    @Override
    public Boolean isEnabled() {
        // Enabled exactly when the visit key equals 1; flush sets 1, reset sets 0, and any other
        // stored value also reads as disabled.
        return getCount() == 1;
    }

    @Override
    public void load() {
        // With null params, putAll's only effect is switching the visit key from 1 to 0 if it was
        // enabled.
        putAll(null);
    }

    @Override
    public void putAll(@Nullable Map<String, Object> params) {

        // Whatever params hold, the enabled flag is off when putAll returns.
        if(isEnabled()) reset();

        // State & Visit re-setting

        if( params != null ) {

            if( params.containsKey("ac1_willUpdateSt") ) {

                // The value under this key must be a TimestampStore, or the cast throws
                // ClassCastException; a present but null value is skipped.
                TimestampStore stateParams = (TimestampStore) params.get("ac1_willUpdateSt");

                if(stateParams != null) {

                    LocalLogger.debug(TAG, "willUpdateSt 를 저장합니다.");
                    // The full state JSON is saved to the store through loadParams.
                    loadParams(stateParams.toFullJson());
                }
            }

            if( params.containsKey("ac1_willUpdateVt") ) {

                // Same rule for the visit entry: it must be a VisitBuyParameters, and a null value
                // is skipped.
                VisitBuyParameters visitParams = (VisitBuyParameters) params.get("ac1_willUpdateVt");

                if( visitParams != null ) {

                    LocalLogger.debug(TAG, "willUpdateVt 를 저장합니다." );
                    // The visit entry is persisted through setVisitJson.
                    setVisitJson(visitParams.toJson());
                }
            }
        }
    }

    @Override
    public void flush() {
        // Turns the flag on, so isEnabled returns true and trackVisit advances counters.
        ParameterStore.getInstance().setVisitKey(1);
    }

    /**
     * Count를 반환합니다.
     *
     * @return Count
     */
    @Override
    public synchronized int getCount() {
        return ParameterStore.getInstance().getVisitKey();
    }

    @Override
    public synchronized void reset() {
        ParameterStore.getInstance().setVisitKey(0);
    }

    // =====================================================================================
    // 일반 메소드 영역
    // =====================================================================================

    public void resetCount() {
        // These three count methods work on the store's age field, separate from getCount, which
        // reads the visit key. setCount maps null to 0.
        ParameterStore.getInstance().setAge(0);
    }

    public int getCount2() {
        return ParameterStore.getInstance().getAge();
    }

    public void setCount(@Nullable Integer aceCount) {
        ParameterStore.getInstance().setAge(aceCount == null ? 0 : aceCount);
    }

    public void clearUserEmail() {
        // The user email lives in the store's model field. Clear writes "" and set maps null or
        // empty to "", so the field is never set to null through these methods.
        ParameterStore.getInstance().setModel("");
    }

    @NonNull
    public String getUserEmail() {
        return ParameterStore.getInstance().getModel();
    }

    public void setUserEmail(@Nullable String aceUserEmail) {
        ParameterStore.getInstance().setModel(StringUtils.isEmpty(aceUserEmail) ? "" : aceUserEmail);
    }

    public void clearUserName() {
        // The user name lives in the store's gender field. setGender below writes the enum's name
        // into it through setUserName.
        ParameterStore.getInstance().setGender(null);
    }

    @NonNull
    public String getUserName() {
        return ParameterStore.getInstance().getGender();
    }

    public void setUserName(String aceUserName) {
        ParameterStore.getInstance().setGender(aceUserName);
    }

    public void setGender(@Nullable ACEPublicStaticConfig.ACEGender aceGender) {

        // A null gender leaves the stored value unchanged.
        if (aceGender != null) {
            setUserName(aceGender.getName());
        }
    }

    public void clearBirthday() {
        // The birthday lives in the store's userId field.
        ParameterStore.getInstance().setUserId(null);
    }

    @NonNull
    public String getBirthday() {
        return ParameterStore.getInstance().getUserId();
    }

    public void setBirthday(@Nullable String aceBirthday) {
        ParameterStore store = ParameterStore.getInstance();

        // In debug mode any non-empty birthday is stored as "undefined_member"; null or empty
        // input is stored unchanged.
        if (!TextUtils.isEmpty(aceBirthday) && AceSdk.isDebug()) {
            aceBirthday = "undefined_member";
        }

        store.setUserId(aceBirthday);
    }

    public void clearPhone() {
        // Empties the journey field, which setEventType also writes.
        ParameterStore.getInstance().setJourney("");
    }

    public void setEventType(int type) {

        String eventType = "";

        // 151 stores "join", 150 stores "withdraw", and any other code stores "", which clears the
        // journey field.
        switch (type) {
            case 151:
                eventType = "join";
                break;

            case 150:
                eventType = "withdraw";
                break;
        }

        ParameterStore.getInstance().setJourney(eventType);
    }

    public void clearMemberState() {
        // The member state lives in the store's sessionKey field.
        ParameterStore.getInstance().setSessionKey(null);
    }

    @NonNull
    public String getMemberState() {
        return ParameterStore.getInstance().getSessionKey();
    }

    public void setMemberState(@Nullable String state) {
        ParameterStore.getInstance().setSessionKey(state);
    }

    public void clearNickname() {
        // The nickname lives in the store's productName field.
        ParameterStore.getInstance().setProductName(null);
    }

    @NonNull
    public String getNickname() {
        return ParameterStore.getInstance().getProductName();
    }

    public void setNickname(@Nullable String aceUserNickname) {
        ParameterStore.getInstance().setProductName(aceUserNickname);
    }

    public void resetMaritalStatus() {
        // Reset writes the name of ACEMaritalStatus.Unknown, not null.
        ParameterStore.getInstance().setMaritalStatus(ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName());
    }

    @NonNull
    public String getMaritalStatus() {
        return ParameterStore.getInstance().getMaritalStatus();
    }

    public void setMaritalStatusValue(@Nullable String aceMaritalStatus) {
        ParameterStore.getInstance().setMaritalStatus(aceMaritalStatus);
    }

    public void setMaritalStatus(@Nullable ACEPublicStaticConfig.ACEMaritalStatus aceMaritalStatus) {

        // A null status leaves the stored value unchanged.
        if (aceMaritalStatus != null) {
            setMaritalStatusValue(aceMaritalStatus.getName());
        }
    }

    public void clearJob() {
        // The job value lives in the store's orderNumber field, which getOrderNumber reads.
        ParameterStore.getInstance().setOrderNumber(null);
    }

    @NonNull
    public String getOrderNumber() {
        return ParameterStore.getInstance().getOrderNumber();
    }

    public void setJob(@Nullable String aceJob) {
        ParameterStore.getInstance().setOrderNumber(aceJob);
    }

    public void clearSchool() {
        // The school value lives in the store's paymentMethod field.
        ParameterStore.getInstance().setPaymentMethod(null);
    }

    @NonNull
    public String getSchool() {
        return ParameterStore.getInstance().getPaymentMethod();
    }

    public void setSchool(@Nullable String aceSchool) {
        ParameterStore.getInstance().setPaymentMethod(aceSchool);
    }

    public void clearEmail() {
        // The email value lives in the store's amount field, apart from the user email kept in the
        // model field.
        ParameterStore.getInstance().setAmount(null);
    }

    @NonNull
    public String getEmail() {
        return ParameterStore.getInstance().getAmount();
    }

    public void setEmail(@Nullable String aceEmail) {
        ParameterStore.getInstance().setAmount(aceEmail);
    }

    public void clearGender() {
        // The gender string lives in the store's contentType field, apart from the user name kept
        // in the gender field.
        ParameterStore.getInstance().setContentType(null);
    }

    @NonNull
    public String getGender() {
        return ParameterStore.getInstance().getContentType();
    }

    public void setGenderValue(@Nullable String aceGender) {
        ParameterStore.getInstance().setContentType(aceGender);
    }

    public void clearAge() {
        // The age value lives in the store's location field.
        ParameterStore.getInstance().setLocation(null);
    }

    @NonNull
    public String getAge() {
        return ParameterStore.getInstance().getLocation();
    }

    public void setAge(@Nullable String location) {
        ParameterStore.getInstance().setLocation(location);
    }

    public void clearLocale() {
        // The locale lives in the store's source field.
        ParameterStore.getInstance().setSource(null);
    }

    @NonNull
    public String getLocale() {
        return ParameterStore.getInstance().getSource();
    }

    public void setLocale(@Nullable String aceLocale) {
        ParameterStore.getInstance().setSource(aceLocale);
    }

    public void clearAddress() {
        // The address lives in the store's referral field, which is also written by initialize
        // ("bookmark"), setAppAgent, setCallLink and updateUserAgent; the last writer wins.
        ParameterStore.getInstance().setReferral(null);
    }

    @NonNull
    public String getAddress() {
        return ParameterStore.getInstance().getReferral();
    }

    public void setAddress(@Nullable String address) {
        ParameterStore.getInstance().setReferral(address);
    }

    public void setAppAgent(@Nullable String version) {

        if(StringUtils.isEmpty(version)) version = "";

        // For a version that trimToValidStart leaves as it is, package "com.example.app" and "1.2"
        // produce "com.example.app/1.2", stored as the address.
        final String cleanVersion = StringUtils.trimToValidStart(version);
        setAddress(String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), cleanVersion));
    }

    public void setCallLink(@Nullable String number) {

        if(StringUtils.isEmpty(number)) number = "";

        final String cleanNumber = StringUtils.trimToValidStart(number);
        // A number such as "1234" is stored in the address field as "tel:1234".
        setAddress(String.format(Locale.getDefault(), "tel:%s", cleanNumber));
    }

    public void clearDeviceInfo() {
        // The device info value lives in the store's jobId field.
        ParameterStore.getInstance().setJobId(null);
    }

    @NonNull
    public String getDeviceInfo() {
        return ParameterStore.getInstance().getJobId();
    }

    public void setDeviceInfo(@NonNull String paid) {
        ParameterStore.getInstance().setJobId(paid);
    }

    // State

    @Nullable
    public Date getStateDate() {
        // State accessors work on the TimestampStore returned by getStatistics, where each
        // timestamp is paired with its own random code field.
        return ParameterStore.getInstance().getStatistics().getGetTsDate();
    }

    @Nullable
    public String getStateId() {
        return ParameterStore.getInstance().getStatistics().getRandom6GetTs();
    }

    public void setStateRecord(@Nullable Date recordDate, @Nullable String stateId) {
        TimestampStore store = ParameterStore.getInstance().getStatistics();
        store.setGetTs(recordDate);
        store.setRandom6GetTs(stateId);
    }

    public void recordStateNow() {
        // Marks creation with the current time and a fresh random code from DeviceInfo.
        setStateCreatedAt(new Date(), DeviceInfo.generateRandomCode());
    }

    @Nullable
    public Date getStateCreatedDate() {
        return ParameterStore.getInstance().getStatistics().getInsenginetTsDate();
    }

    public void setStateCreatedAt(@Nullable Date createdDate, @Nullable String stateId) {
        TimestampStore store = ParameterStore.getInstance().getStatistics();
        store.setInsenginetTs(createdDate);
        store.setRandom6InsenginetTs(stateId);
    }

    /**
     * 전달받은 State 파라미터에 기준 시각과 Random6 값을 설정합니다.
     *
     * @param statisticsParams State 데이터가 담긴 파라미터
     * @param createdDate      base date, null 이어도 이 메소드는 동작합니다.
     * @param stateId          상동
     */
    public void setStateFields(@NonNull TimestampStore statisticsParams, @Nullable Date createdDate, @Nullable String stateId) {
        // Writes into the object passed in, not the store's statistics, so the caller decides when
        // it is persisted.
        statisticsParams.setInsenginetTs(createdDate);
        statisticsParams.setRandom6InsenginetTs(stateId);
    }

    @Nullable
    public String getStateKey() {
        return ParameterStore.getInstance().getStatistics().getRTs();
    }

    public void setStateKey(@Nullable String stringDate) {
        ParameterStore.getInstance().getStatistics().setRTs(stringDate);
    }

    public void setStateMeta(@Nullable String stringDate, @Nullable String random6) {
        TimestampStore store = ParameterStore.getInstance().getStatistics();
        store.setRTs(stringDate);
        store.setRandom6RTs(random6);
    }

    @Nullable
    public Date getStateUpdatedDate() {
        return ParameterStore.getInstance().getStatistics().getStartTsDate();
    }

    public void setStateUpdatedAt(@Nullable Date updatedDate, @Nullable String stateId) {
        TimestampStore store = ParameterStore.getInstance().getStatistics();
        store.setStartTs(updatedDate);
        store.setRandom6StartTs(stateId);
    }

    @NonNull
    String getStateToken() {
        // Package-private; trackVisit copies this start timestamp string into the status field
        // right after updating it.
        return ParameterStore.getInstance().getStatistics().getStartTsString();
    }

    public void clearState() {
        ParameterStore.getInstance().loadStatistics();
    }

    /**
     * 전체 파라미터를 저장합니다.
     *
     * @param statisticsParams TimestampStore 로 컨버팅되기 전의 JSONObject
     */
    public void loadParams(JSONObject statisticsParams) {
        // Persists the given JSON as the store's statistics; putAll passes the full JSON of a
        // TimestampStore here.
        ParameterStore.getInstance().saveStatistics(statisticsParams);
    }

    @NonNull
    public String getAppVersion() {
        return ParameterStore.getInstance().getStatus();
    }

    public void setUserKey(@Nullable String visit) {
        ParameterStore.getInstance().setStatus(visit);
    }

    public void clearCollection() {
        ParameterStore.getInstance().setServerVersion(null);
    }

    public void initAppId() {
        ParameterStore.getInstance().setServerVersion(buildAppId());
    }

    @NonNull
    public String buildAppId() {
        // Example: an SDK version of "12" gives "ACA120"; with only %s placeholders, the locale
        // has no effect on the result.
        return String.format(Locale.getDefault(), "%s%s%s", "ACA", DeviceInfo.getSdkVersion(), "0");
    }

    /**
     * Visit 관련 값(State 갱신 시각, 방문 시각, 방문 횟수)을 갱신합니다.
     *
     * @param tempVisitParams 갱신될 Visit 데이터
     */
    public void trackVisit(@NonNull VisitBuyParameters tempVisitParams) {

        // One timestamp and one random code are shared by every write in this call, so all updated
        // records carry matching values.
        Date currentTimestamp = new Date();
        String currentRandomString = DeviceInfo.generateRandomCode();

        // While the visit key is not 1, only the state record at the end is written.
        if (isEnabled()) { // 현재 State가 Counting 상태일 경우.

            // update count
            setStateUpdatedAt(currentTimestamp, currentRandomString);

            // Must follow setStateUpdatedAt so the status field gets the new start timestamp
            // rather than the old one.
            setUserKey(getStateToken());

            // stateVisit이 0인 경우
            Date lastVisitDate = getLastVisitDate();
            // A null or epoch-zero last visit counts as none; recordLastVisit then writes the
            // current time to the store and persists it.
            if (lastVisitDate == null || lastVisitDate.getTime() == 0) {
                // prepare new data
                LocalLogger.debug(TAG, "update vts");
                recordLastVisit(currentTimestamp, currentRandomString);
            }

            // State Visit Time
            setLastVisitFields(tempVisitParams, currentTimestamp, currentRandomString);

            // State Visit Count
            int visitCount = getVisitTotal();
            // The store's visit count is read, but only the passed object is changed: a stored 0
            // becomes 2 and a stored 3 becomes 4.
            if (visitCount == 0) {
                LocalLogger.debug(TAG, "visitCount is 0");
                setVisitCountValue(tempVisitParams, 2);
            } else {
                LocalLogger.debug(TAG, String.format(Locale.getDefault(), "visitCount: %d", visitCount));
                setVisitCountValue(tempVisitParams, visitCount + 1);
            }

            // With no first visit on record, the store gets the current time and is persisted, and
            // the passed object gets the same time and a buy count of 1.
            if (getFirstVisitDate() == null || getFirstVisitDate().getTime() == 0) {
                // Visit Previous Date
                recordFirstVisit(currentTimestamp, currentRandomString);
                setVisitFields(tempVisitParams, currentTimestamp, currentRandomString);
                setVisitValue(tempVisitParams, 1);
            }
        }

        // Runs whether or not counting is enabled, so the state record always carries the latest
        // call's time and code.
        setStateRecord(currentTimestamp, currentRandomString);
    }

    public void setRegion(@Nullable String keyword) {
        ParameterStore.getInstance().setKeyword(keyword);
    }

    /**
     * 서버 URL 을 만듭니다. GET 방식이면 파라미터를 쿼리로 붙입니다.
     *
     * @param method
     * @return Server Url
     */
    public String buildUrl(@NonNull String method) {

        // The base URL is the domain configured in ClientParams.
        final Uri.Builder uriBuilder = Uri.parse(ClientParams.getInstance().getDomain()).buildUpon();

        // Exact, case-sensitive match; for any other method the domain is returned without a
        // query.
        if (method.equals("GET")) {

            try {
                final JSONObject jsonObj = toJson();
                final Iterator<String> keys = jsonObj.keys();

                while (keys.hasNext()) {

                    final String key = keys.next();

                    // Every key except "acp_push" is added as a query parameter. A JSONException
                    // stops the loop, and the parameters added before it stay in the URL.
                    if( !isPushKey(key) ) uriBuilder.appendQueryParameter(key, jsonObj.getString(key));
                }

            } catch (JSONException e) {
                Logger.error(TAG, new ErrorReport(e, "JSONObject to GET URL 과정에 예외 발생").toString());
            }
        }

        return uriBuilder.toString();
    }

    public void setUserAgentString(@Nullable String userAgent) {

        if(StringUtils.isEmpty(userAgent)) userAgent = "";

        final String cleanUserAgent = StringUtils.trimToValidStart(userAgent);
        // Stores "<package>/<trimmed agent>" in the store's url field; "" stands in for null or
        // empty input.
        ParameterStore.getInstance().setUrl(String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), cleanUserAgent));
    }

    public void updateUserAgent(@Nullable String userAgent) {
        ParameterStore store = ParameterStore.getInstance();
        // The previous url is copied into referral before setUserAgentString overwrites it;
        // swapping these lines would copy the new value instead.
        store.setReferral(store.getUrl());
        setUserAgentString(userAgent);
    }

    public void clearMemberKey() {
        ParameterStore.getInstance().setMemberKey(null);
    }

    @NonNull
    public String getMemberKey() {
        return ParameterStore.getInstance().getMemberKey();
    }

    public void setMemberKey(@Nullable String memberKey) {
        ParameterStore store = ParameterStore.getInstance();

        // In debug mode any non-empty member key is stored as "undefined_member"; null or empty
        // passes through unchanged.
        if (!TextUtils.isEmpty(memberKey) && AceSdk.isDebug()) {
            memberKey = "undefined_member";
        }

        store.setMemberKey(memberKey);
    }

    // Visit

    public int getVisitCount() {
        // getVisitCount and setVisitCount use the visit tracking's buyCount, while getVisitTotal
        // and setVisitIndex use its visitCount field.
        return ParameterStore.getInstance().getVisitTracking().getBuyCount();
    }

    public void storeVisitCount(int visitCount) {
        // The store/record/update methods change one field of the store's visit tracking and then
        // persist the whole object through setVisitJson. Plain set methods change it only in
        // memory, and the Fields/Value methods write into the object passed in.
        setVisitCount(visitCount);
        setVisitJson(ParameterStore.getInstance().getVisitTracking().toJson());
    }

    public void setVisitCount(int visitCount) {
        ParameterStore.getInstance().getVisitTracking().setBuyCount(visitCount);
    }

    public void setVisitValue(@NonNull VisitBuyParameters tempVisitParams, int visitCount) {
        tempVisitParams.setBuyCount(visitCount);
    }

    @Nullable
    public Date getFirstVisitDate() {
        return ParameterStore.getInstance().getVisitTracking().getBuyTimeDate();
    }

    @Nullable
    public String getVisitToken() {
        return ParameterStore.getInstance().getVisitTracking().getRandom6BuyTimeTs();
    }

    public void recordFirstVisit(@Nullable final Date visitDate, @Nullable final String stateId) {
        setVisitDate(visitDate, stateId);
        setVisitJson(ParameterStore.getInstance().getVisitTracking().toJson());
    }

    public void setVisitDate(@Nullable Date buyTime, @Nullable String stateId) {
        final VisitBuyParameters store = ParameterStore.getInstance().getVisitTracking();
        store.setBuyTimeDate(buyTime);
        store.setRandom6BuyTimeTs(stateId);
    }

    public void setVisitFields(@NonNull VisitBuyParameters willUpdateVt, @Nullable Date buyTime, @Nullable String stateId) {
        willUpdateVt.setBuyTimeDate(buyTime);
        willUpdateVt.setRandom6BuyTimeTs(stateId);
    }

    public int getVisitTotal() {
        return ParameterStore.getInstance().getVisitTracking().getVisitCount();
    }

    /**
     * Visit 관련 파라미터중 Count 를 처리하는 메소드.
     *
     * @param visitCount 방문 횟수
     */
    public void updateVisitCount(int visitCount) {
        setVisitIndex(visitCount);
        setVisitJson(ParameterStore.getInstance().getVisitTracking().toJson()); // save
    }

    public void setVisitIndex(int aceVisitIndex) {
        ParameterStore.getInstance().getVisitTracking().setVisitCount(aceVisitIndex);
    }

    /**
     * Visit 관련 파라미터 중 Count 를 처리하는 메소드.
     *
     * @param willUpdateVt Visit 데이터 전송시 사용되는 JSON
     * @param visitCount   방문 횟수
     */
    public void setVisitCountValue(@NonNull VisitBuyParameters willUpdateVt, int visitCount) {
        willUpdateVt.setVisitCount(visitCount);
    }

    @Nullable
    public Date getLastVisitDate() {
        return ParameterStore.getInstance().getVisitTracking().getVisitDate();
    }

    @Nullable
    public String getLastVisitToken() {
        return ParameterStore.getInstance().getVisitTracking().getRandom6VisitTs();
    }

    public void recordLastVisit(@Nullable Date visitDate, @Nullable String stateId) {
        setLastVisitDate(visitDate, stateId);
        setVisitJson(ParameterStore.getInstance().getVisitTracking().toJson());
    }

    public void setLastVisitDate(@Nullable Date visitDate, @Nullable String stateId) {
        final VisitBuyParameters store = ParameterStore.getInstance().getVisitTracking();
        store.setVisitDate(visitDate);
        store.setRandom6VisitTs(stateId);
    }

    public void setLastVisitFields(@NonNull VisitBuyParameters willUpdateVt, @Nullable Date visitDate, @Nullable String stateId) {
        willUpdateVt.setVisitDate(visitDate);
        willUpdateVt.setRandom6VisitTs(stateId);
    }

    @Nullable
    public Date getLastSeenDate() {
        return ParameterStore.getInstance().getVisitTracking().getPcStampDate();
    }

    @Nullable
    public String getLastSeenToken() {
        return ParameterStore.getInstance().getVisitTracking().getRandom6PcStamp();
    }

    public void updateLastSeen(@Nullable Date date, @Nullable String stringDate) {
        final VisitBuyParameters store = ParameterStore.getInstance().getVisitTracking();
        store.setPcStampDate(date);
        store.setRandom6PcStamp(stringDate);

        setVisitJson(store.toJson());
    }

    public void setUpdateParams(@NonNull VisitBuyParameters willUpdateVt, @Nullable Date createdDate, @Nullable String stateId) {
        willUpdateVt.setPcStampDate(createdDate);
        willUpdateVt.setRandom6PcStamp(stateId);
    }

    public void logVisitState() {

        // Loads the persisted visit tracking from the store and logs it as JSON indented by 2; a
        // JSON failure only prints a stack trace.
        final VisitBuyParameters _vt = ParameterStore.getInstance().loadVisitTracking();

        try {
            LocalLogger.debug(TAG, "loadVT::_vt: " + _vt.toJson().toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setVisitJson(JSONObject paramsJson) {
        // Persists visit tracking JSON through the store; the record, store, update and putAll
        // paths all end here.
        ParameterStore.getInstance().saveVisitTracking(paramsJson);
    }

    /**
     * 전체 파라미터를 JSONObject 로 반환합니다.
     *
     * @return 컨버팅된 JSONObject
     */
    @Override
    public JSONObject toJson() throws JSONException {
        // The JSON comes entirely from ParameterStore; buildUrl and toString both read it.
        return ParameterStore.getInstance().toJsonObject();
    }

    @Override
    public String toString() {

        try {
            // Pretty-printed with an indent of 2; if serialization throws, the error is logged and
            // Object.toString is returned instead.
            return toJson().toString(2);
        } catch (final JSONException e) {
            Logger.error(TAG, new ErrorReport(e, "getParamsToJSONobject().toString() 과정에 예외 발생").toString());
        }

        return super.toString();
    }
}
