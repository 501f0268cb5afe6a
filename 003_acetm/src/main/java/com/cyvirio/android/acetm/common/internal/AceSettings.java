/*
 * Keeps one process-wide set of tracking values and serializes them into a JSONObject. Most
 * getters turn null into "" or 0 before returning. Most setters turn null or empty strings into ""
 * and negative numbers into 0. Some values also live in the preferences store from the inherited
 * getPrefs(): their getters reload from the store on every call and overwrite the field, and their
 * save methods write the normalized value back with apply(). toJsonObject reads the raw fields,
 * plus the inherited uac, count and revision, and most accessors are synchronized on the one
 * instance returned by getInstance().
 */
package com.cyvirio.android.acetm.common.internal;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceTM;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CookieStorage, which supplies getPrefs() and the uac, count and revision values this
 * class writes into its toJsonObject override.
 */
public final class AceSettings extends CookieStorage {
    /**
     * Log tag passed to every Logger.error call below; getSimpleName() gives "AceSettings".
     */
    private final String tag11 = AceSettings.class.getSimpleName();

    private String clientId;
    private String clientMode;
    private String pushId;
    private String accountEmail;
    /**
     * Numeric fields use wrapper types, so a field that was never set stays null. JSONObject.put
     * with a null value removes the key, so such a field is left out of toJsonObject rather than
     * sent as 0.
     */
    private Long activeElapsedTime;
    private Integer userAge;
    private String appSource;
    private Long appVersionTime;
    private String customerId;
    private Integer appVersionCode;
    private Integer appVersionNum;
    private Integer cookieKey;
    private String connectionType;
    private String deviceId;
    private String externalReferrer;
    private String gender;
    private String inputKeyword;
    private String memberId;
    private Integer mediaType;
    private Integer mediaVersion;
    private String mediaSource;
    private String openParam;
    private String originName;
    private String originPath;
    private Long overTime;
    private String productDetail;
    private String packageInstallUrl;
    private String phoneNumber;
    private String priority;
    private String promotionText;
    private String productName;
    private Integer productType;
    private String operatingSystem;
    private String pageViewGroup;
    private String pageViewName;
    private String paymentNumber;
    private String randomKey;
    private Integer sessionMode;
    private Integer randomNumber;
    private String token;
    private Integer userDefined1;
    private Integer userDefined2;
    private Integer userDefined3;
    private Integer userDefined4;
    private Integer userDefined5;
    private String userId;
    private String userLanguage;
    private Integer errorCode;
    private String sdkVersion;
    private Integer releaseVersion;
    private String deviceModel;
    private String domainName;
    private String serverUrl;
    private String companyName;
    private String bizCode;
    /**
     * Read as 2 by getPermissionCheckMode until a setter runs. Unlike the other ints, any value,
     * including a negative one, is kept as given.
     */
    private Integer permissionCheckMode;
    private String dataTimestamp;
    /**
     * In-memory copy of the "_AceTM.DSC" entry. It is filled only by getDataSendCycle or
     * saveDataSendCycle, so until one of them runs the "dsc" key is absent from the JSON.
     */
    private String dataSendCycle;
    private String deviceAppVersion;
    private String browserVersion;

    //----------------------------------------------------------------------------------------------
    // 싱글톤 패턴
    //----------------------------------------------------------------------------------------------
    private AceSettings() {
    }

    /**
     * Returns the same object on every call; state set through it is shared by every caller in the
     * process.
     */
    @NonNull
    public static AceSettings getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the JVM initializes InstanceHolder on the first getInstance call, so the
     * instance is created lazily and exactly once without an explicit lock.
     */
    private static class InstanceHolder {
        private static final AceSettings instance = new AceSettings();
    }

    /**
     * Builds a fresh JSONObject from the fields as they stand, without going through the
     * normalizing getters. A field that was never touched is null and its key is dropped, while
     * one cleared by a setter or read through a getter holds "" and is sent. For example, after
     * setMemberId(null) the output has "mid":"", but if memberId was never set, "mid" is missing.
     * Persisted values appear only if a getter or save ran earlier in the process.
     */
    @Override
    protected JSONObject toJsonObject() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("aci", clientId);
        data.put("acm", clientMode);
        data.put("acp_push", pushId);
        data.put("aem", accountEmail);
        data.put("aet", activeElapsedTime);
        data.put("age", userAge);
        data.put("as", appSource);
        data.put("avc", appVersionCode);
        data.put("avn", appVersionNum);
        data.put("avt", appVersionTime);
        data.put("bv", browserVersion);
        data.put("bz", bizCode);
        data.put("cid", customerId);
        data.put("ck", cookieKey);
        data.put("cpy", companyName);
        data.put("ct", connectionType);
        data.put("dav", deviceAppVersion);
        data.put("dsc", dataSendCycle);
        data.put("did", deviceId);
        data.put("dim", deviceModel);
        data.put("dmn", domainName);
        data.put("dtc", dataTimestamp);
        data.put("eref", externalReferrer);
        data.put("ern", errorCode);
        data.put("gd", gender);
        // uac, count and revision are inherited fields; they go out under "gsck", "logsource" and
        // "patch" respectively.
        data.put("gsck", uac);
        data.put("inkw", inputKeyword);
        data.put("mid", memberId);
        data.put("ms", mediaSource);
        data.put("mt", mediaType);
        data.put("mv", mediaVersion);
        data.put("logsource", count);
        data.put("opa", openParam);
        data.put("orn", originName);
        data.put("orp", originPath);
        data.put("ovt", overTime);
        data.put("os", operatingSystem);
        data.put("patch", revision);
        data.put("pcm", permissionCheckMode);
        data.put("pd", productDetail);
        data.put("piu", packageInstallUrl);
        data.put("pno", phoneNumber);
        data.put("pr", priority);
        data.put("prmt", promotionText);
        data.put("prn", productName);
        data.put("prt", productType);
        data.put("pvg", pageViewGroup);
        data.put("pvn", pageViewName);
        data.put("pyn", paymentNumber);
        data.put("rdm", randomKey);
        data.put("rel", releaseVersion);
        data.put("rnd", randomNumber);
        data.put("sm", sessionMode);
        data.put("sv", sdkVersion);
        data.put("tk", token);
        data.put("ud1", userDefined1);
        data.put("ud2", userDefined2);
        data.put("ud3", userDefined3);
        data.put("ud4", userDefined4);
        data.put("ud5", userDefined5);
        data.put("uid", userId);
        data.put("ul", userLanguage);
        data.put("url", serverUrl);
        return data;
    }

    /**
     * Returns the lower-case hex SHA-1 of the text, which is 40 characters for any non-empty
     * input. Null or empty input returns "" without hashing. If the SHA-1 algorithm is
     * unavailable, it logs and also returns "".
     */
    private String toSha1(String sendingId) {
        try {
            if (TextUtils.isEmpty(sendingId)) {
                return "";
            } else {
                StringBuilder hex = new StringBuilder();
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                // Hashes the bytes of the string in the platform default charset.
                digest.update(sendingId.getBytes());

                byte[] result;

                // Iterates over the 20-byte digest; result is assigned inline and not read
                // afterwards.
                for (byte b : result = digest.digest()) {
                    // Adding 0x100 forces a three-digit hex number so substring(1) leaves two
                    // zero-padded digits. Byte 0x0A gives 10+256=266, which is "10a" and becomes
                    // "0a". Byte -1 gives 255+256=511, which is "1ff" and becomes "ff".
                    hex.append(Integer.toString((b & 0xFF) + 0x100, 16).substring(1));
                }
                return hex.toString();
            }
        } catch (NoSuchAlgorithmException digestException) {
            Logger.error(tag11, new ErrorReport(digestException, "getSha1 실패 했습니다.").toString());
            return "";
        }
    }

    /**
     * The getter writes "" back into the field, so merely reading a null clientId makes "aci":""
     * appear in later toJsonObject output. The other string getters of this form behave the same
     * way.
     */
    @NonNull
    String getClientId() {
        if (TextUtils.isEmpty(clientId)) {
            clientId = "";
        }
        return clientId;
    }

    /**
     * Null and empty input both become "", so the field is never null after any setter call.
     */
    void setClientId(@Nullable String clientId) {
        if (TextUtils.isEmpty(clientId)) {
            this.clientId = "";
        } else {
            this.clientId = clientId;
        }
    }

    @NonNull
    public String getClientMode() {
        if (TextUtils.isEmpty(clientMode)) {
            clientMode = "";
        }
        return clientMode;
    }

    public void setClientMode(@Nullable String clientMode) {
        if (TextUtils.isEmpty(clientMode)) {
            this.clientMode = "";
        } else {
            this.clientMode = clientMode;
        }
    }

    @NonNull
    public String getPushId() {
        if (TextUtils.isEmpty(pushId)) {
            pushId = "";
        }
        return pushId;
    }

    void setPushId(@Nullable String pushId) {
        if (TextUtils.isEmpty(pushId)) {
            this.pushId = "";
        } else {
            this.pushId = pushId;
        }
    }

    @NonNull
    public String getAccountEmail() {
        if (TextUtils.isEmpty(accountEmail)) {
            accountEmail = "";
        }
        return accountEmail;
    }

    public void setAccountEmail(@Nullable String accountEmail) {
        if (TextUtils.isEmpty(accountEmail)) {
            this.accountEmail = "";
        } else {
            this.accountEmail = accountEmail;
        }
    }

    /**
     * Reloads from "_AceTM.Aet" on each call and overwrites the field, so a value set only in
     * memory is replaced by the stored one. A NullPointerException from the store yields 0, while
     * a ClassCastException for a key stored under another type propagates to the caller.
     */
    synchronized long getActiveElapsedTime() throws ClassCastException {
        try {
            activeElapsedTime = getPrefs().getLong("_AceTM.Aet", 0L);
        } catch (NullPointerException nullEx) {
            activeElapsedTime = 0L;
        }
        return activeElapsedTime;
    }

    /**
     * Clamps before storing: setActiveElapsedTime(-5) caches and stores 0. The field is updated
     * first, and apply() then writes the store in the background.
     */
    public synchronized void setActiveElapsedTime(long activeElapsedTime) throws ClassCastException {
        if (activeElapsedTime < 0) {
            this.activeElapsedTime = 0L;
        } else {
            this.activeElapsedTime = activeElapsedTime;
        }

        try {
            getPrefs().edit().putLong("_AceTM.Aet", this.activeElapsedTime).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "aet 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    /**
     * Same reload-and-overwrite pattern as getActiveElapsedTime, reading "_AceTM.Age" with default
     * 0.
     */
    public synchronized int getUserAge() throws ClassCastException {
        try {
            userAge = getPrefs().getInt("_AceTM.Age", 0);
        } catch (NullPointerException nullEx) {
            userAge = 0;
        }
        return userAge;
    }

    /**
     * Delegates clamping to setUserAge and then persists this.userAge, so saveUserAge(-3) stores
     * 0, not -3.
     */
    public synchronized void saveUserAge(int userAge) throws ClassCastException {
        setUserAge(userAge);

        try {
            getPrefs().edit().putInt("_AceTM.Age", this.userAge).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "age 저장하는 과정에 nullPointerException 예외 발생").toString());
        }

    }

    /**
     * Memory only. The next getUserAge replaces this value with whatever is stored, so use
     * saveUserAge for a value that should survive a reload.
     */
    public synchronized void setUserAge(int userAge) {
        if (userAge < 0) {
            this.userAge = 0;
        } else {
            this.userAge = userAge;
        }
    }

    @NonNull
    public synchronized String getAppSource() {
        if (TextUtils.isEmpty(appSource)) {
            appSource = "";
        }
        return appSource;
    }

    /**
     * A non-empty value is also persisted as the data send cycle through saveDataSendCycle, so
     * after setAppSource("x"), getDataSendCycle returns "x". An empty value clears appSource but
     * leaves the stored cycle as it was.
     */
    synchronized void setAppSource(@Nullable String msv) throws ClassCastException {
        if (TextUtils.isEmpty(msv)) {
            appSource = "";
        } else {
            appSource = msv;
            saveDataSendCycle(msv);
        }
    }

    /**
     * Reloads "_AceTM.Avc" on each call, overwriting the field; 0 when the key is absent or the
     * store is null.
     */
    synchronized int getAppVersionCode() throws ClassCastException {
        try {
            appVersionCode = getPrefs().getInt("_AceTM.Avc", 0);
        } catch (NullPointerException nullEx) {
            appVersionCode = 0;
        }
        return appVersionCode;
    }

    /**
     * Clamps negatives to 0 and writes both the field and "_AceTM.Avc". There is no memory-only
     * setter for this value.
     */
    synchronized void setAppVersionCode(int appVersionCode) throws ClassCastException {
        if (appVersionCode < 0) {
            this.appVersionCode = 0;
        } else {
            this.appVersionCode = appVersionCode;
        }

        try {
            getPrefs().edit().putInt("_AceTM.Avc", this.appVersionCode).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "avc 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    /**
     * Memory only; null becomes 0 and is written back, so "avn" appears in the JSON after this
     * call.
     */
    synchronized int getAppVersionNum() {
        if (appVersionNum == null) {
            appVersionNum = 0;
        }
        return appVersionNum;
    }

    /**
     * Clamps the parameter itself before the single assignment, so the field never holds a
     * negative number.
     */
    synchronized void setAppVersionNum(int appVersionNum) {
        if (appVersionNum < 0) {
            appVersionNum = 0;
        }

        this.appVersionNum = appVersionNum;
    }

    synchronized long getAppVersionTime() {
        if (appVersionTime == null) {
            appVersionTime = 0L;
        }
        return appVersionTime;
    }

    /**
     * Memory only; negative times become 0L.
     */
    synchronized void setAppVersionTime(long appVersionTime) {
        if (appVersionTime < 0) {
            this.appVersionTime = 0L;
        } else {
            this.appVersionTime = appVersionTime;
        }
    }

    //****** b ******//
    synchronized String getBrowserVersion() {
        if (TextUtils.isEmpty(browserVersion)) {
            browserVersion = "";
        }
        return browserVersion;
    }

    /**
     * Only this setter and the getter above touch browserVersion; it is sent as "bv".
     */
    synchronized void setBrowserVersion(@Nullable String browserVersion) {
        if (TextUtils.isEmpty(browserVersion)) {
            this.browserVersion = "";
        } else {
            this.browserVersion = browserVersion;
        }
    }

    /**
     * Sent as "bz"; reading it turns null into "" in the field.
     */
    public synchronized String getBizCode() {
        if (TextUtils.isEmpty(bizCode)) {
            bizCode = "";
        }
        return bizCode;
    }

    synchronized void setBizCode(@Nullable String bizCode) {
        if (TextUtils.isEmpty(bizCode)) {
            this.bizCode = "";
        } else {
            this.bizCode = bizCode;
        }
    }

    //****** c ******//

    @NonNull
    public synchronized String getCustomerId() throws ClassCastException {
        // Reads "_AceTM.Cid" fresh each call, so it reflects the last setCustomerId even from
        // before a restart.
        try {
            customerId = getPrefs().getString("_AceTM.Cid", "");
        } catch (NullPointerException nullEx) {
            customerId = "";
        }
        return customerId;
    }

    /**
     * Normalizes and then persists. setCustomerId(null) stores "", so the next getCustomerId
     * returns "" rather than an older value.
     */
    synchronized void setCustomerId(@Nullable String customerId) throws ClassCastException {
        if (TextUtils.isEmpty(customerId)) {
            this.customerId = "";
        } else {
            this.customerId = customerId;
        }

        try {
            getPrefs().edit().putString("_AceTM.Cid", this.customerId).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "cid 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    /**
     * No getter exists; the value is read only by toJsonObject under "ck". Negative input becomes
     * 0.
     */
    synchronized void setCookieKey(int cookieKey) {
        if (cookieKey < 0) {
            this.cookieKey = 0;
        } else {
            this.cookieKey = cookieKey;
        }

    }

    @NonNull
    synchronized String getCompanyName() {
        if (TextUtils.isEmpty(companyName)) {
            companyName = "";
        }
        return companyName;
    }

    /**
     * Sent as "cpy"; memory only.
     */
    public synchronized void setCompanyName(@Nullable String companyName) {
        if (TextUtils.isEmpty(companyName)) {
            this.companyName = "";
        } else {
            this.companyName = companyName;
        }
    }

    @NonNull
    public synchronized String getConnectionType() {
        if (TextUtils.isEmpty(connectionType)) {
            connectionType = "";
        }
        return connectionType;
    }

    /**
     * Sent as "ct"; memory only.
     */
    public synchronized void setConnectionType(@Nullable String connectionType) {
        if (TextUtils.isEmpty(connectionType)) {
            this.connectionType = "";
        } else {
            this.connectionType = connectionType;
        }
    }

    //****** d ******//
    synchronized void setDeviceAppVersion(@Nullable String deviceAppVersion) {
        // Only written here and only read by toJsonObject under "dav".
        if (TextUtils.isEmpty(deviceAppVersion)) {
            this.deviceAppVersion = "";
        } else {
            this.deviceAppVersion = deviceAppVersion;
        }
    }

    /**
     * Picks an id in this order: a stored "_AceTM.ADID", then a stored "_AceTM.DID", and only if
     * neither exists a newly generated one. It is not synchronized and does not write the deviceId
     * field; getDeviceId returns only what setDeviceId stored. Any exception, including a
     * NullPointerException from the store, is logged and returns "".
     */
    @NonNull
    @SuppressLint("HardwareIds")
    String resolveDeviceId() {
        try {

            String adid, receivingId = null;

            // Both keys are read before the choice, so a stored ADID wins even when a DID is also
            // present.
            adid = getPrefs().getString("_AceTM.ADID", null);
            receivingId = getPrefs().getString("_AceTM.DID", null);

            if (adid != null) {
                return adid;
            } else if (receivingId != null) {
                return receivingId;
            } else {

                // The generated id is the SHA-1 hex of a random UUID string, 40 characters long.
                // It is stored under "_AceTM.DID", so later calls return it through the second
                // branch until an ADID is stored.
                UUID randomId = UUID.randomUUID();
                String generatedId = toSha1(randomId.toString());
                getPrefs().edit().putString("_AceTM.DID", generatedId).apply();
                return generatedId;
            }

        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "getDeviceId 과정에 nullPointerException 예외 발생").toString());
            return "";
        } catch (Exception executeException) {
            Logger.error(tag11, new ErrorReport(executeException, "getDeviceId 실패 했습니다.").toString());
            return "";
        }
    }

    @NonNull
    synchronized String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Memory only; sent as "did".
     */
    synchronized void setDeviceId(@Nullable String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            this.deviceId = "";
        } else {
            this.deviceId = deviceId;
        }
    }

    @NonNull
    synchronized String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = "";
        }
        return deviceModel;
    }

    /**
     * Memory only; sent as "dim".
     */
    synchronized void setDeviceModel(@Nullable String deviceModel) {
        if (TextUtils.isEmpty(deviceModel)) {
            this.deviceModel = "";
        } else {
            this.deviceModel = deviceModel;
        }
    }

    @NonNull
    synchronized String getDomainName() {
        if (TextUtils.isEmpty(domainName)) {
            domainName = "";
        }
        return domainName;
    }

    /**
     * Memory only; sent as "dmn".
     */
    synchronized void setDomainName(@Nullable String domainName) {
        if (TextUtils.isEmpty(domainName)) {
            this.domainName = "";
        } else {
            this.domainName = domainName;
        }
    }

    /**
     * Returns the stored cycle, with "20" as the fallback. A missing key gives "20", a stored ""
     * also gives "20", and a stored "15" gives "15". The early return and the fall-through leave
     * the field with the same value the method returns. A NullPointerException from the store, or
     * from a null stored string, also yields "20".
     */
    @NonNull
    synchronized String getDataSendCycle() throws ClassCastException {
        try {
            String dsc;
            if ((dsc = getPrefs().getString("_AceTM.DSC", "20")).isEmpty()) {
                dsc = "20";
                this.dataSendCycle = dsc;
                return dsc;
            } else {
                this.dataSendCycle = dsc;
            }
        } catch (NullPointerException nullEx) {
            this.dataSendCycle = "20";
        }

        return this.dataSendCycle;
    }

    /**
     * A null or empty argument stores "20" explicitly rather than removing the key, so
     * getDataSendCycle reads back the same default either way. setAppSource and setMediaSource
     * call this with their own value.
     */
    synchronized void saveDataSendCycle(@Nullable String msv) throws ClassCastException {
        if (TextUtils.isEmpty(msv)) {
            this.dataSendCycle = "20";
        } else {
            this.dataSendCycle = msv;
        }

        try {
            getPrefs().edit().putString("_AceTM.DSC", this.dataSendCycle).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "dsc 저장하는 과정에 nullPointerException 예외 발생").toString());
        }

    }

    @NonNull
    synchronized String getDataTimestamp() {
        if (TextUtils.isEmpty(dataTimestamp)) {
            dataTimestamp = "";
        }
        return dataTimestamp;
    }

    /**
     * Memory only; sent as "dtc".
     */
    synchronized void setDataTimestamp(@Nullable String dataTimestamp) {
        if (TextUtils.isEmpty(dataTimestamp)) {
            this.dataTimestamp = "";
        } else {
            this.dataTimestamp = dataTimestamp;
        }
    }

    @NonNull
    public synchronized String getExternalReferrer() {
        if (TextUtils.isEmpty(externalReferrer)) {
            externalReferrer = "";
        }
        return externalReferrer;
    }

    /**
     * Memory only; sent as "eref".
     */
    public synchronized void setExternalReferrer(@Nullable String externalReferrer) {
        if (TextUtils.isEmpty(externalReferrer)) {
            this.externalReferrer = "";
        } else {
            this.externalReferrer = externalReferrer;
        }
    }

    //****** e ******//
    public synchronized int getErrorCode() {
        // Null becomes 0 and is written back, so "ern" is present in the JSON after this call.
        if (errorCode == null) {
            errorCode = 0;
        }
        return errorCode;
    }

    public synchronized void setErrorCode(int errorCode) {
        // Clamps the parameter: setErrorCode(-1) stores 0.
        if (errorCode < 0) {
            errorCode = 0;
        }
        this.errorCode = errorCode;
    }

    //****** g ******//
    @NonNull
    synchronized String getGender() {
        // Unlike the other persisted getters, this one recovers from a wrong-typed entry. It logs,
        // removes "_AceTM.Gd" so the next read gets the default, and falls back to the UNKNOWN
        // text. A NullPointerException from the store also falls back to UNKNOWN.
        try {
            gender = getPrefs().getString("_AceTM.Gd", AceTM.Gender.UNKNOWN.toString());
        } catch (ClassCastException castEx) {
            try {
                Logger.error(tag11, new ErrorReport(castEx, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "_AceTM.Gd")).toString());
                // If getPrefs() fails here as well, the inner catch still leaves gender set to
                // UNKNOWN.
                getPrefs().edit().remove("_AceTM.Gd").apply();
                gender = AceTM.Gender.UNKNOWN.toString();
            } catch (NullPointerException nullEx) {
                gender = AceTM.Gender.UNKNOWN.toString();
            }
        } catch (NullPointerException nullEx) {
            gender = AceTM.Gender.UNKNOWN.toString();
        }
        // Every path, including the UNKNOWN fallback, passes through GenderUtils.normalizeGender,
        // and its result is what gets cached and returned.
        gender = GenderUtils.normalizeGender(gender);
        return gender;
    }

    /**
     * A null argument becomes AceTM.Gender.UNKNOWN, so saveGender always receives a non-empty enum
     * text.
     */
    public synchronized void setGender(@Nullable AceTM.Gender gender) {
        if (gender == null) {
            gender = AceTM.Gender.UNKNOWN;
        }
        saveGender(gender.toString());
    }

    /**
     * Empty input becomes the UNKNOWN text. setGenderValue first stores the raw text, then the
     * field is immediately replaced by the normalized form, so both the cache and the store hold
     * the normalized value.
     */
    synchronized void saveGender(@Nullable String gender) {
        if (TextUtils.isEmpty(gender)) {
            gender = AceTM.Gender.UNKNOWN.toString();
        }

        setGenderValue(gender);
        this.gender = GenderUtils.normalizeGender(gender);

        try {
            // 타입 충돌 시 키를 지우고 다시 저장
            try {
                // If the put throws ClassCastException, the key is removed and the put repeated; a
                // second failure is not caught inside this method.
                getPrefs().edit().putString("_AceTM.Gd", this.gender).apply();
            } catch (ClassCastException castEx) {
                getPrefs().edit().remove("_AceTM.Gd").apply();
                getPrefs().edit().putString("_AceTM.Gd", this.gender).apply();
            }
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "gd 저장하는 과정에 nullPointerException 예외 발생").toString());
        }

    }

    /**
     * 저장 없이 성별 값만 변경합니다.
     */

    public synchronized void setGenderValue(@Nullable String gender) {
        // Unlike saveGender, this does not normalize. The next getGender replaces the field with
        // the normalized stored value.
        if (TextUtils.isEmpty(gender)) {
            this.gender = AceTM.Gender.UNKNOWN.toString();
        } else {
            this.gender = gender;
        }
    }

    //****** i ******//
    @NonNull
    public synchronized String getInputKeyword() {
        if (TextUtils.isEmpty(inputKeyword)) {
            inputKeyword = "";
        }
        return inputKeyword;
    }

    /**
     * Memory only; sent as "inkw".
     */
    public synchronized void setInputKeyword(@Nullable String inputKeyword) {
        if (TextUtils.isEmpty(inputKeyword)) {
            this.inputKeyword = "";
        } else {
            this.inputKeyword = inputKeyword;
        }
    }

    /**
     * Unlike the other getters, this can return null: when the key is absent or the store is null.
     * The value lives only in the store, not in a field, and is not part of toJsonObject.
     */
    @Nullable
    synchronized String getInstallReferrer() throws ClassCastException {
        try {
            return getPrefs().getString("_ACE.Received.InstallReferrer", null);
        } catch (NullPointerException nullEx) {
            return null;
        }
    }

    /**
     * Null or empty becomes "". There is no NullPointerException handler here, so a failing store
     * reaches the caller.
     */
    synchronized void saveInstallReferrer(@Nullable String installReferrer) throws ClassCastException {
        if (TextUtils.isEmpty(installReferrer)) {
            installReferrer = "";
        }
        getPrefs().edit().putString("_ACE.Received.InstallReferrer", installReferrer).apply();
    }

    //****** m ******//

    @NonNull
    public synchronized String getMemberId() {
        if (TextUtils.isEmpty(memberId)) {
            memberId = "";
        }
        return memberId;
    }

    /**
     * Memory only; sent as "mid".
     */
    public synchronized void setMemberId(@Nullable String memberId) {
        if (TextUtils.isEmpty(memberId)) {
            this.memberId = "";
        } else {
            this.memberId = memberId;
        }
    }

    @NonNull
    public synchronized String getMediaSource() {
        if (TextUtils.isEmpty(mediaSource)) {
            mediaSource = "";
        }
        return mediaSource;
    }

    /**
     * Like setAppSource, a non-empty value is also saved as the data send cycle. An empty one
     * clears mediaSource only.
     */
    synchronized void setMediaSource(@Nullable String mediaSource) throws ClassCastException {
        if (TextUtils.isEmpty(mediaSource)) {
            this.mediaSource = "";
        } else {
            this.mediaSource = mediaSource;
            saveDataSendCycle(mediaSource);
        }
    }

    /**
     * Reloads "_AceTM.Mt" on each call, replacing any value set with setMediaType alone.
     */
    synchronized int getMediaType() {
        try {
            mediaType = getPrefs().getInt("_AceTM.Mt", 0);
        } catch (NullPointerException nullEx) {
            mediaType = 0;
        }
        return mediaType;
    }

    /**
     * 미디어 타입 값을 변경 합니다<br>
     * 해당 API 를 사용하면, 지정된 값은 앱 데이터에 저장되어<br>
     * 어플리케이션 재부팅 이후에도 유지 됩니다<br>
     * <p>
     * <STRONG>
     * 지정 값은 clearMediaType() 실행 전까지 기본값으로 자동 설정됩니다<br>
     * </STRONG><br>
     *
     * @see #clearMediaType()
     */
    public synchronized void saveMediaType(int type) throws ClassCastException {
        // setMediaType clamps negatives first, so the stored value is never below 0.
        setMediaType(type);

        try {
            getPrefs().edit().putInt("_AceTM.Mt", mediaType).apply();
        } catch (NullPointerException nullEx) {
            // On a failing store, the cached value is reset to 0 without logging, so the field no
            // longer holds the requested type.
            mediaType = 0;
        }
    }

    /**
     * <STRONG> 미디어 타입값을 강제로 초기화 합니다</STRONG><br>
     * <p>
     * 미디어 타입 저장 값을 기본 값 0 으로 변경합니다<br>
     * </p>
     *
     * @see #saveMediaType(int)
     */
    public synchronized void clearMediaType() {
        // Clears memory and removes the key, so getMediaType afterwards returns its default 0.
        mediaType = 0;
        try {
            getPrefs().edit().remove("_AceTM.Mt").apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "mt 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    /**
     * Memory only; the next getMediaType overwrites it with the stored value.
     */
    public synchronized void setMediaType(int mediaType) {
        if (mediaType < 0) {
            mediaType = 0;
        }
        this.mediaType = mediaType;
    }

    /**
     * Null becomes 0 and is written back; the setter below clamps negatives.
     */
    public synchronized int getMediaVersion() {
        if (mediaVersion == null) {
            mediaVersion = 0;
        }
        return mediaVersion;
    }

    public synchronized void setMediaVersion(int mediaVersion) {
        if (mediaVersion < 0) {
            mediaVersion = 0;
        }
        this.mediaVersion = mediaVersion;
    }

    //****** o ******//

    @NonNull
    synchronized String getOperatingSystem() {
        // Memory only; sent as "os".
        if (TextUtils.isEmpty(operatingSystem)) {
            operatingSystem = "";
        }
        return operatingSystem;
    }

    synchronized void setOperatingSystem(@Nullable String operatingSystem) {
        if (TextUtils.isEmpty(operatingSystem)) {
            this.operatingSystem = "";
        } else {
            this.operatingSystem = operatingSystem;
        }
    }

    @NonNull
    public synchronized String getOpenParam() {
        if (TextUtils.isEmpty(openParam)) {
            openParam = "";
        }
        return openParam;
    }

    /**
     * Memory only; sent as "opa".
     */
    public synchronized void setOpenParam(@Nullable String openParam) {
        if (TextUtils.isEmpty(openParam)) {
            this.openParam = "";
        } else {
            this.openParam = openParam;
        }
    }

    @NonNull
    public synchronized String getOriginName() {
        if (TextUtils.isEmpty(originName)) {
            originName = "";
        }
        return originName;
    }

    /**
     * Memory only; sent as "orn".
     */
    public synchronized void setOriginName(@Nullable String originName) {
        if (TextUtils.isEmpty(originName)) {
            this.originName = "";
        } else {
            this.originName = originName;
        }
    }

    @NonNull
    public synchronized String getOriginPath() {
        if (TextUtils.isEmpty(originPath)) {
            originPath = "";
        }
        return originPath;
    }

    /**
     * Memory only; sent as "orp".
     */
    public synchronized void setOriginPath(@Nullable String originPath) {
        if (TextUtils.isEmpty(originPath)) {
            this.originPath = "";
        } else {
            this.originPath = originPath;
        }
    }

    /**
     * ovt 값으로 설정할 시간 값을 읽습니다.
     */
    public synchronized long getOverTime() throws ClassCastException {
        // Reloads "_AceTM.Ovt" and overwrites the field, so a value given only to cacheOverTime is
        // lost on the next read.
        try {
            overTime = getPrefs().getLong("_AceTM.Ovt", 0L);
        } catch (NullPointerException nullEx) {
            overTime = 0L;
        }

        return overTime;
    }

    /**
     * ovt 값으로 설정할 시간 값을 설정 합니다.
     */
    public synchronized void setOverTime(long overTime) throws ClassCastException {
        // Calls both halves, and each clamps on its own: setOverTime(-10) caches 0 and stores 0.
        cacheOverTime(overTime);
        saveOverTime(overTime);
    }

    /**
     * Memory only; keeps the field non-negative.
     */
    synchronized void cacheOverTime(long overTime) {
        if (overTime < 0L) {
            this.overTime = 0L;
        } else {
            this.overTime = overTime;
        }
    }

    /**
     * Store only: clamps its local parameter and leaves this.overTime unchanged, so calling it
     * alone does not affect toJsonObject.
     */
    synchronized void saveOverTime(long overTime) throws ClassCastException {
        if (overTime < 0L) {
            overTime = 0;
        }

        try {
            getPrefs().edit().putLong("_AceTM.Ovt", overTime).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "ovt 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    //****** p ******//

    synchronized int getPermissionCheckMode() {
        // Returns 2 until setPermissionCheckMode runs, and writes that 2 into the field.
        if (permissionCheckMode == null) {
            permissionCheckMode = 2;
        }
        return permissionCheckMode;
    }

    synchronized void setPermissionCheckMode(int permissionCheckMode) {
        this.permissionCheckMode = permissionCheckMode;
    }

    @NonNull
    public synchronized String getProductDetail() {
        if (TextUtils.isEmpty(productDetail)) {
            productDetail = "";
        }
        return productDetail;
    }

    /**
     * Memory only; sent as "pd".
     */
    public synchronized void setProductDetail(@Nullable String productDetail) {
        if (TextUtils.isEmpty(productDetail)) {
            this.productDetail = "";
        } else {
            this.productDetail = productDetail;
        }
    }

    @NonNull
    public synchronized String getPackageInstallUrl() {
        if (TextUtils.isEmpty(packageInstallUrl)) {
            packageInstallUrl = "";
        }
        return packageInstallUrl;
    }

    /**
     * Memory only; sent as "piu".
     */
    public synchronized void setPackageInstallUrl(@Nullable String packageInstallUrl) {
        if (TextUtils.isEmpty(packageInstallUrl)) {
            this.packageInstallUrl = "";
        } else {
            this.packageInstallUrl = packageInstallUrl;
        }
    }

    @NonNull
    public synchronized String getPhoneNumber() {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * Memory only; sent as "pno".
     */
    public synchronized void setPhoneNumber(@Nullable String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            this.phoneNumber = "";
        } else {
            this.phoneNumber = phoneNumber;
        }
    }

    @NonNull
    public synchronized String getPriority() {
        if (TextUtils.isEmpty(priority)) {
            priority = "";
        }
        return priority;
    }

    /**
     * Memory only; sent as "pr".
     */
    public synchronized void setPriority(@Nullable String priority) {
        if (TextUtils.isEmpty(priority)) {
            this.priority = "";
        } else {
            this.priority = priority;
        }
    }

    @NonNull
    public synchronized String getPromotionText() {
        if (TextUtils.isEmpty(promotionText)) {
            promotionText = "";
        }
        return promotionText;
    }

    /**
     * Memory only; sent as "prmt".
     */
    synchronized void setPromotionText(@Nullable String promotionText) {
        if (TextUtils.isEmpty(promotionText)) {
            this.promotionText = "";
        } else {
            this.promotionText = promotionText;
        }
    }

    @NonNull
    public synchronized String getProductName() {
        if (TextUtils.isEmpty(productName)) {
            productName = "";
        }
        return productName;
    }

    /**
     * Memory only; sent as "prn".
     */
    public synchronized void setProductName(@Nullable String productName) {
        if (TextUtils.isEmpty(productName)) {
            this.productName = "";
        } else {
            this.productName = productName;
        }
    }

    /**
     * Null becomes 0 and is written back.
     */
    public synchronized int getProductType() {
        if (productType == null) {
            productType = 0;
        }
        return productType;
    }

    /**
     * Clamps the parameter before assigning.
     */
    public synchronized void setProductType(int productType) {
        if (productType < 0) {
            productType = 0;
        }
        this.productType = productType;
    }

    @NonNull
    synchronized String getPageViewGroup() {
        if (TextUtils.isEmpty(pageViewGroup)) {
            pageViewGroup = "";
        }
        return pageViewGroup;
    }

    /**
     * Memory only; sent as "pvg".
     */
    synchronized void setPageViewGroup(@Nullable String pageViewGroup) {
        if (TextUtils.isEmpty(pageViewGroup)) {
            this.pageViewGroup = "";
        } else {
            this.pageViewGroup = pageViewGroup;
        }
    }

    @NonNull
    synchronized String getPageViewName() {
        if (TextUtils.isEmpty(pageViewName)) {
            pageViewName = "";
        }
        return pageViewName;
    }

    /**
     * Memory only; sent as "pvn".
     */
    synchronized void setPageViewName(@Nullable String pageViewName) {
        if (TextUtils.isEmpty(pageViewName)) {
            this.pageViewName = "";
        } else {
            this.pageViewName = pageViewName;
        }
    }

    @NonNull
    public synchronized String getPaymentNumber() {
        if (TextUtils.isEmpty(paymentNumber)) {
            paymentNumber = "";
        }
        return paymentNumber;
    }

    /**
     * Memory only; sent as "pyn".
     */
    public synchronized void setPaymentNumber(@Nullable String paymentNumber) {
        if (TextUtils.isEmpty(paymentNumber)) {
            this.paymentNumber = "";
        } else {
            this.paymentNumber = paymentNumber;
        }
    }

    //****** r ******//

    @NonNull
    public synchronized String getRandomKey() {
        if (TextUtils.isEmpty(randomKey)) {
            randomKey = "";
        }
        return randomKey;
    }

    /**
     * Memory only; sent as "rdm".
     */
    synchronized void setRandomKey(@Nullable String randomKey) {
        if (TextUtils.isEmpty(randomKey)) {
            this.randomKey = "";
        } else {
            this.randomKey = randomKey;
        }
    }

    /**
     * No getter exists; read only by toJsonObject under "rel".
     */
    synchronized void setReleaseVersion(int releaseVersion) {
        if (releaseVersion < 0) {
            this.releaseVersion = 0;
        } else {
            this.releaseVersion = releaseVersion;
        }
    }

    public synchronized int getRandomNumber() {
        if (randomNumber == null) {
            randomNumber = 0;
        }
        return randomNumber;
    }

    /**
     * Negative input becomes 0; sent as "rnd".
     */
    public synchronized void setRandomNumber(int randomNumber) {
        if (randomNumber < 0) {
            this.randomNumber = 0;
        } else {
            this.randomNumber = randomNumber;
        }
    }

    //****** s ******//

    public synchronized int getSessionMode() {
        if (sessionMode == null) {
            sessionMode = 0;
        }
        return sessionMode;
    }

    /**
     * Clamps the parameter; sent as "sm".
     */
    public synchronized void setSessionMode(int sessionMode) {
        if (sessionMode < 0) {
            sessionMode = 0;
        }
        this.sessionMode = sessionMode;
    }

    /**
     * No getter exists; read only by toJsonObject under "sv".
     */
    synchronized void setSdkVersion(@Nullable String sdkVersion) {
        if (TextUtils.isEmpty(sdkVersion)) {
            this.sdkVersion = "";
        } else {
            this.sdkVersion = sdkVersion;
        }
    }

    //****** t ******//

    @NonNull
    public synchronized String getToken() {
        if (TextUtils.isEmpty(token)) {
            token = "";
        }
        return token;
    }

    /**
     * Memory only; sent as "tk".
     */
    synchronized void setToken(@Nullable String token) {
        if (TextUtils.isEmpty(token)) {
            this.token = "";
        } else {
            this.token = token;
        }
    }

    //****** u ******//
    synchronized int getUserDefined1() throws ClassCastException {
        // The five userDefined values share one pattern. The getter reloads its "_AceTM.UdN" key
        // and overwrites the field, save clamps and persists, and set changes memory only.
        try {
            userDefined1 = getPrefs().getInt("_AceTM.Ud1", 0);
        } catch (NullPointerException nullEx) {
            userDefined1 = 0;
        }
        return userDefined1;
    }

    /**
     * setUserDefined1 clamps first, so saveUserDefined1(-4) stores 0.
     */
    public synchronized void saveUserDefined1(int ud1) throws ClassCastException {
        setUserDefined1(ud1);

        try {
            getPrefs().edit().putInt("_AceTM.Ud1", userDefined1).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "ud1 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    /**
     * Memory only; the next getUserDefined1 replaces it with the stored value.
     */
    public synchronized void setUserDefined1(int ud1) {
        if (ud1 < 0) {
            this.userDefined1 = 0;
        } else {
            this.userDefined1 = ud1;
        }
    }

    synchronized int getUserDefined2() throws ClassCastException {
        try {
            userDefined2 = getPrefs().getInt("_AceTM.Ud2", 0);
        } catch (NullPointerException nullEx) {
            userDefined2 = 0;
        }
        return userDefined2;
    }

    /**
     * Same pattern as saveUserDefined1, using "_AceTM.Ud2".
     */
    public synchronized void saveUserDefined2(int ud2) throws ClassCastException {
        setUserDefined2(ud2);

        try {
            getPrefs().edit().putInt("_AceTM.Ud2", userDefined2).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "ud2 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    public synchronized void setUserDefined2(int ud2) {
        if (ud2 < 0) {
            this.userDefined2 = 0;
        } else {
            this.userDefined2 = ud2;
        }
    }

    synchronized int getUserDefined3() throws ClassCastException {
        try {
            userDefined3 = getPrefs().getInt("_AceTM.Ud3", 0);
        } catch (NullPointerException nullEx) {
            userDefined3 = 0;
        }
        return userDefined3;
    }

    /**
     * Same pattern, using "_AceTM.Ud3".
     */
    public synchronized void saveUserDefined3(int ud3) throws ClassCastException {
        setUserDefined3(ud3);

        try {
            getPrefs().edit().putInt("_AceTM.Ud3", userDefined3).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "ud3 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    public synchronized void setUserDefined3(int ud3) {
        if (ud3 < 0) {
            this.userDefined3 = 0;
        } else {
            this.userDefined3 = ud3;
        }
    }

    synchronized int getUserDefined4() throws ClassCastException {
        try {
            userDefined4 = getPrefs().getInt("_AceTM.Ud4", 0);
        } catch (NullPointerException nullEx) {
            userDefined4 = 0;
        }

        return userDefined4;
    }

    /**
     * Same pattern, using "_AceTM.Ud4".
     */
    public synchronized void saveUserDefined4(int ud4) throws ClassCastException {
        setUserDefined4(ud4);

        try {
            getPrefs().edit().putInt("_AceTM.Ud4", userDefined4).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "ud4 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    public synchronized void setUserDefined4(int ud4) {
        if (ud4 < 0) {
            this.userDefined4 = 0;
        } else {
            userDefined4 = ud4;
        }
    }

    synchronized int getUserDefined5() throws ClassCastException {
        try {
            userDefined5 = getPrefs().getInt("_AceTM.Ud5", 0);
        } catch (NullPointerException nullEx) {
            userDefined5 = 0;
        }

        return userDefined5;
    }

    /**
     * Same pattern, using "_AceTM.Ud5".
     */
    public synchronized void saveUserDefined5(int ud5) throws ClassCastException {
        setUserDefined5(ud5);

        try {
            getPrefs().edit().putInt("_AceTM.Ud5", userDefined5).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "ud5 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    public synchronized void setUserDefined5(int ud5) {
        if (ud5 < 0) {
            this.userDefined5 = 0;
        } else {
            this.userDefined5 = ud5;
        }
    }

    @NonNull
    public synchronized String getUserId() throws ClassCastException {
        try {
            // Returns the stored SHA-1 hex, never the raw id that was passed to saveUserId.
            userId = getPrefs().getString("_AceTM.Uid", "");
        } catch (NullPointerException nullEx) {
            userId = "";
        }
        return userId;
    }

    /**
     * Stores only the hash. saveUserId("abc") keeps the 40-character SHA-1 hex of "abc", while
     * null or "" stores "". Passing back a value from getUserId hashes it again and yields a
     * different string.
     */
    public synchronized void saveUserId(@Nullable String userId) throws ClassCastException {
        if (TextUtils.isEmpty(userId)) {
            this.userId = "";
        } else {
            this.userId = userId;
        }

        // Normalization happens before hashing, so an empty id stays "" instead of becoming the
        // digest of empty text.
        this.userId = toSha1(this.userId);

        try {
            getPrefs().edit().putString("_AceTM.Uid", this.userId).apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "uid 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    /**
     * Clears memory and removes the key, so getUserId afterwards returns its default "".
     */
    public synchronized void clearUserId() {
        userId = "";

        try {
            getPrefs().edit().remove("_AceTM.Uid").apply();
        } catch (NullPointerException nullEx) {
            Logger.error(tag11, new ErrorReport(nullEx, "uid 제거하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    //****** url ******//

    @NonNull
    synchronized String getServerUrl() {
        if (TextUtils.isEmpty(serverUrl)) {
            serverUrl = "";
        }
        return serverUrl;
    }

    /**
     * Memory only; sent as "url".
     */
    synchronized void setServerUrl(@Nullable String serverUrl) {
        if (TextUtils.isEmpty(serverUrl)) {
            this.serverUrl = "";
        } else {
            this.serverUrl = serverUrl;
        }
    }

    //****** userLanguage ******//

    @NonNull
    String getUserLanguage() {
        if (TextUtils.isEmpty(userLanguage)) {
            userLanguage = "";
        }
        return userLanguage;
    }

    /**
     * Memory only; sent as "ul".
     */
    void setUserLanguage(@Nullable String userLanguage) {
        if (TextUtils.isEmpty(userLanguage)) {
            this.userLanguage = "";
        } else {
            this.userLanguage = userLanguage;
        }
    }
}
