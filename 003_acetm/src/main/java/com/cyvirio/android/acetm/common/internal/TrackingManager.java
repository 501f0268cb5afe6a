/*
 * A process-wide singleton that fills and maintains tracking parameters kept in the AceSettings
 * singleton, and turns them into page-view payloads, request URLs and a cookie string. start must
 * run first: it stores the Context, initialises AceSettings, refreshes the customer id, bumps a
 * stored counter, writes device and app details, resets session state and resolves a device id on
 * a background thread before calling back. Later calls read and write those same AceSettings
 * fields. getCount and isEnabled read the value that flush sets to 1 and reset sets to 0, and that
 * value changes which token buildPageParams and save use.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.cyvirio.android.acetm.common.config.AceSdk;

/**
 * Holds no tracking data of its own beyond the Context. Every value lives in AceSettings, so the
 * methods here read and write that shared store.
 */
public final class TrackingManager implements AppSessionStore {
    private static final String TAG = "hmr";
    /**
     * Written only by start. setReferrerToPackage, startPageView, fetchDid and the fingerprint
     * paths read it, so these need start to have run first; setReferrerToPackage and startPageView
     * dereference it directly.
     */
    private Context context;

    private TrackingManager() {

    }

    @NonNull
    public static TrackingManager getInstance() {
        // InstanceHolder is initialised on the first call, and JVM class initialisation makes that
        // one-time creation thread-safe without locking here.
        return InstanceHolder.INSTANCE;
    }

    /**
     * clear runs first so the customer id is filled before anything else is written. The sequence
     * ends with refreshSessionTimestamp and then fetchDid, so the callback fires only after the
     * background ad-id lookup finishes.
     */
    private synchronized void initialize(@NonNull final TaskCallback taskCallback) {
        clear();
        AceSettings acp = AceSettings.getInstance();
        acp.setClientId(AceSdk.getConfiguredName());
        // Adds one to the stored app version code on every start; the read and write run under
        // initialize's lock.
        incrementVisitCount();

        acp.setBrowserVersion(null);
        acp.setBizCode(DeviceInfo.getAppLabel(context));

        acp.setCookieKey(0);
        acp.setCompanyName(ClientParams.getInstance().getPrivateMode());
        acp.setDeviceAppVersion(DeviceInfo.getAppVersionName(context));
        acp.setDeviceModel(DeviceInfo.getScreenSize(context));
        acp.setDomainName(DeviceInfo.getDeviceName());
        acp.getDataSendCycle();
        acp.setDataTimestamp(DeviceInfo.getSimOperator(context));
        acp.setEnabled(false);
        acp.setRevision("rev01");
        acp.setOperatingSystem(DeviceInfo.getAndroidVersionLabel());
        acp.getOverTime();
        acp.setPermissionCheckMode(2);
        acp.setReleaseVersion(0);
        acp.setSdkVersion(DeviceInfo.getSdkVersion());
        acp.getUserId();
        acp.setUserLanguage(DeviceInfo.getLanguage2());
        // This calls flush, which stores 1, so isEnabled returns true after start until reset or
        // putAll changes the counter.
        refreshSessionTimestamp();
        fetchDid(taskCallback);
    }

    /**
     * Converts the stored millisecond timestamp to seconds before saving it, e.g. 1700000000500
     * becomes 1700000000 by integer division. Values of zero or below are stored unchanged.
     */
    private synchronized void refreshSessionTimestamp() {
        flush();
        long over_time = AceSettings.getInstance().getActiveElapsedTime();
        if(over_time > 0) {
            over_time /= 1000;
        }
        AceSettings.getInstance().setAppVersionTime(over_time);
        AceSettings.getInstance().setRandomKey("Direct");
    }

    /**
     * Matches only "as", "gsck" and "acp_push". contains reports this fixed set, and buildUrl uses
     * it to keep these keys out of the GET query.
     */
    private static boolean isSupportedKey(@NonNull final String key) {
        switch (key) {
            case "as":
            case "gsck":
            case "acp_push":
                return true;
            default:
                return false;
        }
    }

    private void incrementVisitCount() throws ClassCastException {
        AceSettings acp = AceSettings.getInstance();
        acp.setAppVersionCode(acp.getAppVersionCode() + 1);
    }

    /**
     * Appends the given query to the stored promotion text.
     * @param value query string, with or without a leading '?'
     */
    private void updatePromotionParams(@Nullable final String value) {
        // A null or empty query leaves the stored promotion text untouched.
        if(TextUtils.isEmpty(value)) {
            return;
        }
        // Only one leading '?' is stripped, so "?a=1" and "a=1" give the same result.
        final String query = value.replaceFirst("^\\?", "");
        AceSettings acp = AceSettings.getInstance();
        String toQuery = acp.getPromotionText().replaceFirst("^\\?", "");
        // Example: stored "?a=1" plus "b=2" gives "?a=1&b=2". An empty stored text plus "?b=2"
        // gives "?b=2".
        if(TextUtils.isEmpty(toQuery)) {
            acp.setPromotionText(String.format(Locale.getDefault(), "?%s", query));
        } else {
            acp.setPromotionText(String.format(Locale.getDefault(), "?%s&%s", toQuery, query));
        }
    }

    private void setReferrerToPackage() {
        // Dereferences context, so this fails if start has not stored it.
        AceSettings.getInstance().setRandomKey(context.getPackageName());
    }

    /**
     * @param context Context
     * @return String Fingerprint
     */
    @NonNull
    private static String buildFingerprint(@NonNull Context context) {
        final String device = DeviceInfo.getDeviceName();
        final String realIp = DeviceInfo.getIpAddress();
        final String time = DeviceInfo.getLanguage2().toUpperCase(Locale.getDefault());
        final String model = DeviceInfo.getOsVersion();
        final long installDate = DeviceInfo.getInstallTimestamp(context);


        return String.format(Locale.getDefault(),
            "FP:%s.%s.%s.%d.%s",
            device,
            model,
            realIp.replaceAll("\\.", "_"),
            installDate,
            time);
    }

    @NonNull
    public static String buildGetRequest(@Nullable JSONObject jsonObject) {
        return UrlBuilder.buildUrl("GET", jsonObject);
    }

    @NonNull
    private JSONObject buildPageParams(@NonNull final String value) throws JSONException {
        AceSettings acp = AceSettings.getInstance();
        // Starts from the full AceSettings JSON, and the puts below override or add keys on top of
        // it.
        JSONObject json = acp.toJsonObject();
        long over_time = acp.getActiveElapsedTime();
        if(over_time > 0) {
            over_time /= 1000;
        }
        json.put("avt", over_time);
        json.put("acm", "SITE");

        json.put("aem", "PV");
        // Current time plus the ClientParams timestamp offset. Storing it as the active elapsed
        // time makes it the avt of the next call.
        long currentTextMillis = System.currentTimeMillis() + ClientParams.getInstance().getTimestamp();
        json.put("aet", currentTextMillis);

        acp.setActiveElapsedTime(currentTextMillis);

        json.put("age", acp.getUserAge());

        // While queued items are pending, avn is sent as 0
        RequestSource eventLogger = AceSdk.getEventLogger();
        // Without an event logger no avn is put here, so avn keeps whatever toJsonObject supplied.
        if(eventLogger != null) {
            ITaskQueue tc2 = eventLogger.create();
            if (tc2 instanceof WaitingTaskQueue) {
                WaitingTaskQueue q2 = (WaitingTaskQueue) tc2;
                if (q2.getSize() > 0) {
                    json.put("avn", 0);
                } else {
                    json.put("avn", getCount());
                }
            } else {
                json.put("avn", getCount());
            }
        }

        json.put("eref", acp.getServerUrl());
        json.put("gd", acp.getGender());
        json.put("mt", acp.getMediaType());
        json.put("prmt", acp.getPromotionText());
        // A pseudo-random integer from 0 to 99999999 inclusive.
        json.put("rnd", (int)(Math.random() * 100000000));
        // On a page view with avn 1, tk is always set, falling back to a device fingerprint when
        // no token is stored. Otherwise tk is overridden only when a token exists.
        if (json.getInt("avn") == 1) {
            if (TextUtils.isEmpty(acp.getToken())) {
                json.put("tk", buildFingerprint(context));
            } else {
                json.put("tk", acp.getToken());
            }
        } else if (!TextUtils.isEmpty(acp.getToken())) {
            json.put("tk", acp.getToken());
        }
        json.put("ud1", acp.getUserDefined1());
        json.put("ud2", acp.getUserDefined2());
        json.put("ud3", acp.getUserDefined3());
        json.put("ud4", acp.getUserDefined4());
        json.put("ud5", acp.getUserDefined5());
        json.put("ul", acp.getUserLanguage());
        final Context app = AceSdk.getContext();
        // The url value is "package/path", e.g. package "pkg" and page "home" give "pkg/home". It
        // is added only when AceSdk has a context.
        final String path = StringUtils.trimToValidStart(value);
        if(app != null) {
            json.put("url", String.format(Locale.getDefault(),
                    "%s/%s",
                    app.getPackageName(),
                    path));
        }

        return json;
    }

    /**
     * @param context Context
     * @param taskCallback TaskCallback
     */
    public synchronized void start(@NonNull final Context context, @NonNull final TaskCallback taskCallback) {
        // The context is stored before AceSettings.init and initialize because both rely on it.
        this.context = context;
        AceSettings.getInstance().init(this.context);
        initialize(taskCallback);
    }

    @Override
    public boolean contains(@NonNull String key) {
        // Reports membership in the fixed key set, not whether a value is stored.
        return isSupportedKey(key);
    }

    /**
     * @throws ClassCastException 예외
     */
    public long getSessionStart() throws ClassCastException {
        // Returns the same value that buildPageParams and refreshSession overwrite with the
        // offset-adjusted current time in milliseconds.
        return AceSettings.getInstance().getActiveElapsedTime();
    }

    /**
     * @throws ClassCastException 예외
     */
    public void setSessionStart(long value) throws ClassCastException {
        AceSettings.getInstance().setActiveElapsedTime(value);
    }

    /**
     * Same seconds conversion as refreshSessionTimestamp but without flush, and it also stamps a
     * new start time with the ClientParams offset.
     */
    public void refreshSession() throws ClassCastException {
        long over_time = AceSettings.getInstance().getActiveElapsedTime();
        if(over_time > 0) {
            over_time /= 1000;
        }
        AceSettings acp = AceSettings.getInstance();
        acp.setAppVersionTime(over_time);
        long currentTextMillis = System.currentTimeMillis() + ClientParams.getInstance().getTimestamp().longValue();
        acp.setActiveElapsedTime(currentTextMillis);
    }

    /**
     * 나이
     * @return Age
     */
    int getAge() {
        return AceSettings.getInstance().getUserAge();
    }

    /**
     * @param value Age
     */
    void setAge(int value) {
        AceSettings.getInstance().saveUserAge(value);
    }

    /**
     * @param value Age
     */
    void setAgeWithOffset(int value) {
        // Saves the value plus 4, e.g. 20 is saved as 24.
        AceSettings.getInstance().saveUserAge(value + 0x04);
    }

    /**
     * @param value Age
     */
    void setAgeCount(int value) {
        AceSettings.getInstance().setUserAge(value);
    }

    /**
     * cid 업데이트 메서드
     */
    public void updateCid() {
        // cid 업데이트
        String customerId = AceSettings.getInstance().getCustomerId();
        // A stored customer id is never replaced. The policy value is copied only when nothing is
        // stored, and the empty-string fallback only feeds the log line and is not saved.
        if(TextUtils.isEmpty(customerId)) {
            String cidToPolicy = ClientParams.getInstance().getCid();
            if (!TextUtils.isEmpty(cidToPolicy)) {
                LocalLogger.debug(TAG, "정책 서버에서 수신한 cid 로 업데이트 합니다.");
                AceSettings.getInstance().setCustomerId(cidToPolicy);
                customerId = cidToPolicy;
            } else {
                customerId = "";
            }
        }
        LocalLogger.info(TAG, "cid: " + customerId);
    }

    /**
     * @param taskCallback TaskCallback
     */
    void fetchDid(@Nullable final TaskCallback taskCallback) {
        AceSettings acp = AceSettings.getInstance();
        // A device id is set synchronously first, so a value exists even before the background
        // lookup ends or if it fails.
        acp.setDeviceId(acp.resolveDeviceId());
        // AsyncTask.execute runs the lookup on the serial background executor, off the caller's
        // thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdIdProvider.AdIdInfo googleAdIdInfo = AdIdProvider.getAdIdInfo(context);
                    // The ad id replaces the stored id only when isLimited() on the returned info
                    // is false.
                    if(!googleAdIdInfo.isLimited()) {
                        acp.setDeviceId(googleAdIdInfo.getAdId());
                    }
                } catch (Exception e) {
                    Logger.error(TAG, new ErrorReport(e, "did 를 불러오는 과정에 예외 발생").toString());
                } finally {
                    // In finally, so the callback runs on the background thread whether or not the
                    // lookup succeeded.
                    if(taskCallback != null) {
                        taskCallback.onComplete();
                    }
                }
            }
        });
    }

    public int getEventCount() {
        // Returns the value stored as media type, the same one buildPageParams sends as mt.
        return AceSettings.getInstance().getMediaType();
    }

    public void setEventState(final int value) {
        AceSettings.getInstance().saveMediaType(value);
    }

    /**
     * OverTime 업데이트 메서드
     * @throws ClassCastException 예외
     */
    public void updateTimestamp() throws ClassCastException {
        // Seconds since the epoch, without the ClientParams offset used by the other timestamp
        // methods.
        long env_time = System.currentTimeMillis()/1000;
        AceSettings.getInstance().saveOverTime(env_time);
    }

    @Override
    public void put(@NonNull final String key, @Nullable String value) {
        // Null or blank values become "", so the setters receive a non-null string. Only "cpy" and
        // "gsck" are stored, and other keys are ignored.
        if(StringUtils.isBlank(value)) {
            value = "";
        }
        final AceSettings acp = AceSettings.getInstance();
        switch(key) {
            case "cpy":
                acp.setCompanyName(value);
                break;
            case "gsck":
                acp.setUac(value);
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public String get(@NonNull final String key) {
        // Only "gsck" can be read back. Every other key, including "cpy", returns null.
        switch(key) {
            case "gsck":
                return AceSettings.getInstance().getUac();
            default:
                return null;
        }
    }

    @Override
    public void setHeaders(@NonNull final Map<String, String> map) {
        final AceSettings acp = AceSettings.getInstance();
        // Each of the four keys is copied only when present, so an absent key leaves its stored
        // value as it was. Present values, including the token, are written to the debug log.
        if(map.containsKey("as")) {
            acp.setAppSource(map.get("as"));
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s: %s", "as", map.get("as")));
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "not contained %s key.", "as"));
        }
        if(map.containsKey("ms")) {
            acp.setMediaSource(map.get("ms"));
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s: %s", "ms", map.get("ms")));
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "not contained %s key.", "ms"));
        }

        if(map.containsKey("tk")) {
            acp.setToken(map.get("tk"));
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s: %s",
                "tk", map.get("tk")));
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "not contained %s key.",
                "tk"));
        }

        if(map.containsKey("gsck")) {
            acp.setUac(map.get("gsck"));
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%s: %s", "gsck", map.get("gsck")));
        } else {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "not contained %s key.", "gsck"));
        }
    }

    @Nullable
    @Override
    public String getToken() {
        // Returns the stored install referrer, not the tk token that setHeaders writes. Any
        // exception from the read yields null.
        try {
            return AceSettings.getInstance().getInstallReferrer();
        } catch (ClassCastException e) {
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void setToken(@Nullable String value) {
        AceSettings.getInstance().saveInstallReferrer(value);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return AceSettings.getInstance().toJsonObject();
    }

    @Override
    public String toString() {
        try {
            // Uses two-space indentation. If serialisation fails, it falls back to Object's
            // default string.
            return toJson().toString(2);
        } catch (JSONException e) {
            Logger.error(TAG, new ErrorReport(e, "getParamsToJSONobject().toString() 과정에 예외 발생").toString());
        }
        return super.toString();
    }

    @Override
    public void clear() {
        // Clearing only refreshes the customer id; no other stored field is wiped.
        updateCid();
    }

    @Override
    public void save() {
        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "this.isFirstLog(): %b", isEnabled()));
        // Runs only while the counter is exactly 1. It makes sure a token exists, using the
        // fingerprint when empty, and sets both referrer fields to "bookmark".
        if(isEnabled()) {
            final AceSettings p = AceSettings.getInstance();
            if(TextUtils.isEmpty(p.getToken())) {
                p.setToken(buildFingerprint(context));
                LocalLogger.debug(TAG, String.format(Locale.getDefault(), "tk: %s", p.getToken()));
            } else {
                LocalLogger.debug(TAG, String.format(Locale.getDefault(), "else tk: %s", p.getToken()));
            }
            p.setExternalReferrer("bookmark");
            p.setServerUrl("bookmark");
        }
    }

    @Override
    public void setLimit(final int value) {
        AceSettings.getInstance().setCount(value);
    }

    @Override
    public String getHash() {
        return buildCookieString();
    }

    @Override
    public Boolean isEnabled() {
        // True only for a count of exactly 1; 0, 2 or any other value gives false.
        return getCount() == 1? true : false;
    }

    @Override
    public void load() {
        // putAll ignores its argument, so passing null is harmless.
        putAll(null);
    }

    @Override
    public void putAll(@Nullable final Map<String, Object> params) {
        // Drops the counter from 1 to 0, then clears the token, promotion text and both source
        // fields, and sets the random key to the package name. That step needs the Context from
        // start.
        if(isEnabled()) {
            reset();
        }
        AceSettings acp = AceSettings.getInstance();
        acp.setToken(null);
        getInstance().setReferrerToPackage();
        acp.setPromotionText(null);
        acp.setMediaSource(null);
        acp.setAppSource(null);
    }

    @Override
    public void flush() {
        AceSettings acp = AceSettings.getInstance();
        // Setting 1 is what makes isEnabled true and turns on the fingerprint fallback in save and
        // buildPageParams.
        acp.setAppVersionNum(1);
    }

    public void startNewSessionIfNeeded() {
        final AceSettings acp = AceSettings.getInstance();
        // Acts only while the stored enabled flag is set; initialize clears it. Clearing it at the
        // end makes repeat calls do nothing until the flag is set again.
        if(acp.getEnabled()) {
            LocalLogger.debug(TAG, "Update new session.");
            acp.setRandomKey("Direct");
            acp.setExternalReferrer("bookmark");
            flush();
            acp.setEnabled(false);
        }
    }

    /**
     * getCount and reset lock on the singleton, the same monitor as start and initialize. flush
     * writes the counter without that lock.
     */
    @Override
    public synchronized int getCount() {
        return AceSettings.getInstance().getAppVersionNum();
    }

    @Override
    public synchronized void reset() {
        AceSettings.getInstance().setAppVersionNum(0);
    }

    public String getPageId() throws ClassCastException {
        return AceSettings.getInstance().getUserId();
    }

    /**
     * @throws ClassCastException 예외
     */
    public void setReferer(@NonNull final String value) throws ClassCastException {
        AceSettings.getInstance().saveUserId(value);
    }

    /**
     * @return String
     */
    public String buildUrl(@NonNull final String method) {
        // The base comes from the ClientParams domain; any method other than "GET" returns it with
        // no parameters.
        final Uri.Builder uriBuilder = Uri.parse(ClientParams.getInstance().getDomain()).buildUpon();
        if(method.equals("GET")) {
            try {
                final JSONObject jsonObject = toJson();

                final Iterator<String> iterator = jsonObject.keys();
                while(iterator.hasNext()) {
                    final String next = iterator.next();
                    // The three fixed keys are left out. getString turns non-string values into
                    // text, and appendQueryParameter encodes each pair.
                    if(!isSupportedKey(next)) {
                        uriBuilder.appendQueryParameter(next, jsonObject.getString(next));
                    }
                }
            } catch (JSONException e) {
                // On failure, parameters appended before the error stay in the returned URL.
                Logger.error(TAG, new ErrorReport(e, "JSONObject to GET URL 과정에 예외 발생").toString());
            }
        }
        return uriBuilder.toString();
    }

    /**
     * @param value Page
     * @throws ClassCastException 예외
     */
    public void setPageName(@NonNull final String value) throws ClassCastException {
        AceSettings.getInstance().setServerUrl(value);
    }

    public void startPageView(@NonNull final String value) throws ClassCastException {
        // The current page moves into the external referrer before being overwritten, so each page
        // view records the previous page, e.g. "pkg/home" then value "list" gives referrer
        // "pkg/home" and page "pkg/list".
        AceSettings.getInstance().setExternalReferrer(AceSettings.getInstance().getServerUrl());
        AceSettings.getInstance().setServerUrl(String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), value));
    }

    /**
     * Reads the stored values; the results are not used.
     * @throws ClassCastException 예외
     */
    public void resetCounters() throws ClassCastException {
        AceSettings acp = AceSettings.getInstance();
        acp.getMediaType();
        acp.getUserAge();
        acp.getGender();
        acp.getUserDefined1();
        acp.getUserDefined2();
        acp.getUserDefined3();
        acp.getUserDefined4();
        acp.getUserDefined5();
    }

    /**
     * @return String
     */
    @NonNull
    public String buildCookieString() {
        // Produces "GsCK_UAC=<uac>;" from the stored value; getHash returns this same string.
        return String.format(Locale.getDefault(), "%s=%s;",
            "GsCK_UAC",
            AceSettings.getInstance().getUac());
    }

    public void applyPendingParams() {
        final AceSettings acp = AceSettings.getInstance();
        String pushId = acp.getPushId();
        // The push id is applied once: it is appended to the promotion text, then it and the token
        // are cleared so a later call does nothing.
        if(!TextUtils.isEmpty(pushId)) {
            startNewSessionIfNeeded();
            updatePromotionParams(pushId);
            acp.setPushId(null);
            acp.setToken(null);
        }
    }

    @Nullable
    public String buildHashedPageParams(int mode, @NonNull String value) throws JSONException {
        // Builds the full page-view JSON with logsource and passes it to
        // DeviceInfo.buildQueryString.
        return DeviceInfo.buildQueryString(buildPageParams(mode, value));
    }

    @NonNull
    public JSONObject buildPageParams(final int mode, @NonNull String value) throws JSONException {
        JSONObject json = buildPageParams(value);
        // logsource is added after all other keys, so it overrides any logsource from the stored
        // JSON.
        json.put("logsource", mode);
        return json;
    }

    /**
     * Lazy-holder idiom: the instance is created on first access to getInstance, not when
     * TrackingManager loads.
     */
    private static class InstanceHolder {
        private static final TrackingManager INSTANCE = new TrackingManager();
    }
}
