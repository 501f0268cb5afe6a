/*
 * Holds the tracking parameters in a single process-wide instance that extends CookieStorage. Most
 * fields are strings: their getters lazily replace a null or empty value with a default and write
 * it back, and their setters apply the same normalisation. The integer fields default to 0, or 1
 * for visitKey, and their setters clamp out-of-range values. The install referrer, statistics and
 * visit-tracking data go to the preferences from getPrefs(); the latter two are stored as JSON
 * under their own keys and reloaded into TimestampStore and VisitBuyParameters objects.
 * toJsonObject serialises the raw fields, so a field that is still null is left out.
 */
package com.cyvirio.android.acetm.acone.parameter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;
import com.cyvirio.android.acetm.common.internal.CookieStorage;
import com.cyvirio.android.acetm.common.internal.ErrorReport;
import com.cyvirio.android.acetm.common.internal.JsonUtils;
import com.cyvirio.android.acetm.common.internal.Logger;
import com.cyvirio.android.acetm.common.internal.LocalLogger;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 파라미터 저장 및 관리
 */
public final class ParameterStore extends CookieStorage {

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily.
     * JVM class-initialisation rules ensure it is created exactly once, even when several threads
     * make the first call at the same time.
     */
    @NonNull
    public static ParameterStore getInstance() {
        return InstanceHolder.instance;
    }


    private static class InstanceHolder {
        private static final ParameterStore instance = new ParameterStore();
    }


    private final String tag5 = ParameterStore.class.getSimpleName();


    /**
     * Private, so getInstance is the only way to obtain the store.
     */
    private ParameterStore() {
        // no operation
    }


    private String adEnabled;

    @NonNull
    synchronized String getAdEnabled() {
        // An unset or empty flag reads as "0", and that default is stored, so later reads and
        // toJsonObject see it too.
        if(TextUtils.isEmpty(adEnabled)) {
            adEnabled = "0";
        }

        return adEnabled;
    }

    synchronized void setAdEnabled(boolean _enabled) {
        // The flag is kept as text, "1" for true and "0" for false, rather than as a boolean.
        this.adEnabled = (_enabled) ? "1" : "0";
    }


    private String adId;

    @Nullable
    synchronized String getAdId() {
        // Both this getter and the setter fall back to the same fixed default for null or empty
        // input, so the id is never returned empty.
        if(TextUtils.isEmpty(adId)) {
            adId = "00000000-0000-0000-0000-000000000000";
        }
        return adId;
    }

    synchronized void setAdId(@Nullable final String _adId) {
        if(TextUtils.isEmpty(_adId)) {
            adId = "00000000-0000-0000-0000-000000000000";
        } else {
            adId = _adId;
        }
    }


    /**
     * 회원 나이를 설정한다.
     * 설정 가능 범위는 0 이상이다.
     */
    private Integer age;

    /**
     * The first read of an unset age stores 0, after which "ag" appears in toJsonObject.
     */
    synchronized int getAge() {
        if(age == null){
            age = 0;
        }

        return  age;
    }

    synchronized void setAge(int _age) {
        // Negative ages clamp to 0, so setAge(-5) stores 0; there is no upper bound.
        if(_age < 0) _age = 0;

        this.age = _age;
    }


    private String amount;

    /**
     * Not synchronized, unlike the numeric accessors. The first read writes "" into the field, so
     * "amt" afterwards shows up in toJsonObject as an empty string instead of being omitted.
     */
    @NonNull
    public String getAmount() {
        if(TextUtils.isEmpty(amount)) {
            amount = "";
        }

        return amount;
    }

    void setAmount(@Nullable final String _amt) {
        if(TextUtils.isEmpty(_amt)) {
            amount = "";
        } else {
            amount = _amt;
        }
    }


    private String customEvent;

    /**
     * @return ce Value
     */
    @NonNull
    public String getCustomEvent() {
        // Defaults to "1" rather than "" when unset or empty; setCustomEvent falls back to the
        // same value.
        if(TextUtils.isEmpty(customEvent)) {
            customEvent = "1";
        }

        return customEvent;
    }

    void setCustomEvent(@Nullable final String _celog) {
        if(TextUtils.isEmpty(_celog)) {
            customEvent = "1";
        } else {
            customEvent = _celog;
        }
    }

    private String contentType;

    /**
     * @return ct Value
     */
    @NonNull
    public String getContentType() {
        if(TextUtils.isEmpty(contentType)) {
            contentType = "";
        }

        return contentType;
    }

    void setContentType(@Nullable final String _contentType) {
        if(TextUtils.isEmpty(_contentType)) {
            this.contentType = "";
        } else {
            this.contentType = _contentType;
        }
    }

    private String deviceModel;

    /**
     * @return dm 값을 리턴한다(회원의 deviceModel). 필수 아님, 모델명을 알고 싶을때 사용하는 태그입니다.
     */
    @NonNull
    public String getDeviceModel() {
        if(TextUtils.isEmpty(deviceModel)) {
            deviceModel = "";
        }

        return deviceModel;
    }

    void setDeviceModel(@Nullable final String _deviceModel) {
        if(TextUtils.isEmpty(_deviceModel)) {
            this.deviceModel = "";
        } else {
            this.deviceModel = _deviceModel;
        }
    }

    // 성별
    private String gender;

    /**
     * @return gd 값을 리턴한다(회원의 성별). 필수아님
     */
    @NonNull
    public String getGender() {
        if(TextUtils.isEmpty(gender)) {
            gender = "";
        }

        return gender;
    }
    void setGender(@Nullable final String _gender) {
        if(TextUtils.isEmpty(_gender)) {
            this.gender = "";
        } else {
            this.gender = _gender;
        }
    }

    private String userId;

    /**
     * @return id 값을 리턴한다(회원의 id). 필수 아님, userId를 알고 싶을때 사용하는 태그입니다.
     */
    @NonNull
    public String getUserId() {
        if(TextUtils.isEmpty(userId)) {
            userId = "";
        }

        return userId;
    }

    void setUserId(@Nullable final String _id) {
        if(TextUtils.isEmpty(_id)) {
            this.userId = "";
        } else {
            this.userId = _id;
        }
    }

    /**
     * 저장된 InstallReferrer 값
     */
    @Nullable
    synchronized String getInstallReferrer() throws ClassCastException {
        try {
            // Returns null when nothing was saved and also when a NullPointerException occurs.
            // getString throws ClassCastException if the value stored under this key is not a
            // string.
            return getPrefs().getString("_ACE.Received.InstallReferrer", null);
        } catch(NullPointerException e) {
            return null;
        }
    }

    synchronized void setInstallReferrer(@Nullable String _referrer) {
        // Null or empty input is stored as "", so after any call the key exists and reads back as
        // "" rather than null. apply() updates memory at once and writes to disk in the
        // background.
        if(TextUtils.isEmpty(_referrer)) {
            _referrer = "";
        }

        getPrefs().edit().putString("_ACE.Received.InstallReferrer", _referrer).apply();
    }

    // 회원여정
    private String journey;

    @NonNull
    public String getJourney() {
        if(TextUtils.isEmpty(journey)) {
            journey = "";
        }
        return journey;
    }

    void setJourney(@Nullable final String _journey) {
        if(TextUtils.isEmpty(_journey)) {
            this.journey = "";
        } else {
            this.journey = _journey;
        }
    }

    private String keyword;

    // Keyword 검색어를 알고 싶을때 사용하는 태그입니다.
    @NonNull
    public String getKeyword() {
        // Like the other string getters, the first read turns a null field into "" and keeps it.
        if(TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        return this.keyword;
    }

    void setKeyword(@Nullable final String _keyWord) {
        if(TextUtils.isEmpty(_keyWord)) {
            this.keyword = "";
        } else {
            this.keyword = _keyWord;
        }
    }

    private String language;

    @NonNull
    public String getLanguage() {
        if(TextUtils.isEmpty(language)) {
            language = "";
        }
        return language;
    }

    void setLanguage(@Nullable final String _language) {
        if(TextUtils.isEmpty(_language)) {
            this.language = "";
        } else {
            this.language = _language;
        }
    }

    private String location;

    @NonNull
    public String getLocation() {
        if(TextUtils.isEmpty(location)) {
            location = "";
        }

        return location;
    }

    void setLocation(@Nullable final String _location) {
        if(TextUtils.isEmpty(_location)) {
            this.location = "";
        } else {
            this.location = _location;
        }
    }


    private String model;

    /**
     * @return md 값을 리턴한다(회원의 model). 필수 아님, 디바이스 model을 알고 싶을때 사용하는 태그입니다.
     */
    @NonNull
    public String getModel() {
        if(TextUtils.isEmpty(model)) {
            model = "";
        }

        return model;
    }

    void setModel(String model) {
        // Stores the argument as is, null included. Only getModel applies the "" default, so until
        // getModel runs, a null model is left out of toJsonObject.
        this.model = model;
    }

    private String memberId;

    /**
     * @return mid 값을 리턴한다(회원의 memberId). 필수 아님
     */
    @NonNull
    public String getMemberId() {
        if(TextUtils.isEmpty(memberId)) {
            memberId = "";
        }
        return memberId;
    }

    void setMemberId(@Nullable final String _memberId) {
        if(TextUtils.isEmpty(_memberId)) {
            this.memberId = "";
        } else {
            this.memberId = _memberId;
        }
    }

    private String maritalStatus;

    /**
     * @return mr 값을 리턴한다(회원의 maritalStatus). 회원의 결혼정보
     */
    @NonNull
    public String getMaritalStatus() {
        if(TextUtils.isEmpty(maritalStatus)) {
            // Falls back to the name of ACEMaritalStatus.Unknown instead of an empty string, and
            // setMaritalStatus does the same for null or empty input.
            maritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName();
        }

        return maritalStatus;
    }

    void setMaritalStatus(@Nullable final String _status) {
        if(TextUtils.isEmpty(_status)) {
            this.maritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName();
        } else {
            this.maritalStatus = _status;
        }
    }


    private String orderNumber;

    /**
     * order
     *
     * @return onum 값을 리턴한다(회원의 orderNumber). 필수 아님, orderNumber를 알고 싶을때 사용하는 태그입니다.
     */
    @NonNull
    public String getOrderNumber() {
        if(TextUtils.isEmpty(orderNumber)) {
            orderNumber = "";
        }

        return orderNumber;
    }

    void setOrderNumber(@Nullable final String _orderNumber) {
        if(TextUtils.isEmpty(_orderNumber)) {
            this.orderNumber = "";
        } else {
            this.orderNumber = _orderNumber;
        }
    }

    // 결제수단
    private String paymentMethod;

    @NonNull
    public String getPaymentMethod() {
        if(TextUtils.isEmpty(paymentMethod)) {
            paymentMethod = "";
        }

        return paymentMethod;
    }

    void setPaymentMethod(@Nullable final String _paymentMethod) {
        if(TextUtils.isEmpty(_paymentMethod)) {
            this.paymentMethod = "";
        } else {
            this.paymentMethod = _paymentMethod;
        }
    }


    private String productName;

    @NonNull
    public String getProductName() {
        if(TextUtils.isEmpty(productName)) {
            productName = "";
        }

        return productName;
    }

    void setProductName(@Nullable final String _productName) {
        if(TextUtils.isEmpty(_productName)) {
            this.productName = "";
        } else {
            this.productName = _productName;
        }
    }


    private String acpPush;

    @NonNull
    public String getPushToken() {
        if(TextUtils.isEmpty(acpPush)) {
            acpPush = "";
        }

        return acpPush;
    }


    void setPushToken(@Nullable final String _pushToken) {
        if(TextUtils.isEmpty(_pushToken)) {
            this.acpPush = "";
        } else {
            this.acpPush = _pushToken;
        }
    }

    private Integer returnCount;

    /**
     * @return re 값을 리턴한다(회원의 returnCount). 필수아님
     */
    synchronized int getReturnCount() {
        // Starts at 0 on first read; the setter clamps negatives to 0, so setReturnCount(-1)
        // stores 0.
        if(returnCount == null) {
            returnCount = 0;
        }

        return  returnCount;
    }

    synchronized void setReturnCount(int _returnCount) {
        if(_returnCount < 0) _returnCount = 0;

        this.returnCount = _returnCount;
    }

    private String referral;

    /**
     * @return ref Value
     */
    @NonNull
    public String getReferral() {
        if(TextUtils.isEmpty(referral)) {
            // An unset or empty referral reads as "bookmark", the same default used for url.
            referral = "bookmark";
        }

        return referral;
    }

    void setReferral(@Nullable final String _referral) {
        if(TextUtils.isEmpty(_referral)) {
            this.referral = "bookmark";
        } else {
            this.referral = _referral;
        }
    }


    private String registerIndex;

    @NonNull
    public String getRegisterIndex() {
        if(TextUtils.isEmpty(registerIndex)) {
            // Defaults to "1" when unset or empty, both here and in setRegisterIndex.
            registerIndex = "1";
        }
        return registerIndex;
    }

    void setRegisterIndex(@Nullable final String _registerIndex) {
        if(TextUtils.isEmpty(_registerIndex)) {
            this.registerIndex = "1";
        } else {
            this.registerIndex = _registerIndex;
        }

    }

    private String sessionKey;


    @NonNull
    public String getSessionKey() {
        if(TextUtils.isEmpty(sessionKey)) {
            sessionKey = "";
        }

        return sessionKey;
    }

    void setSessionKey(@Nullable final String _sessionKey) {
        if(TextUtils.isEmpty(_sessionKey)) {
            this.sessionKey = "";
        } else {
            this.sessionKey = _sessionKey;
        }
    }


    private String source;


    @NonNull
    public String getSource() {
        if(TextUtils.isEmpty(source)) {
            source = "";
        }
        return source;
    }

    void setSource(@Nullable final String _source) {
        if(TextUtils.isEmpty(_source)) {
            this.source = "";
        } else {
            this.source = _source;
        }
    }


    private TimestampStore statistics;

    /**
     * @return statistics Value.
     */
    @NonNull
    public TimestampStore getStatistics() {
        // Created empty on first access, so callers always get an object and later setStatistics
        // calls merge into it.
        if(statistics == null) {
            statistics = new TimestampStore();
        }

        return statistics;
    }

    /**
     *
     * @param _statistics Value.
     */
    void setStatistics(@Nullable final TimestampStore _statistics) {
        // With no store yet, a new one is built from the argument. Otherwise the argument is
        // copied into the existing object, so references obtained earlier from getStatistics stay
        // the same instance and see the new values.
        if(statistics == null) {
            statistics = new TimestampStore(_statistics);
        } else {
            statistics.copyFrom(_statistics);
        }

    }

    /**
     * @return 저장된 값 로드
     */
    public TimestampStore loadStatistics() {
        try {
            JSONObject jsonObject;
            // Reads the JSON saved under "ac1_st". An empty object leaves the in-memory statistics
            // untouched, and a non-empty one is converted to a map and merged through
            // setStatistics.
            jsonObject = JsonUtils.getJsonPreference(getPrefs(), "ac1_st", "");

            if(jsonObject.length() != 0) {
                final Map<String, Object> tmpTokens = JsonUtils.toMap(jsonObject);
                if(tmpTokens != null) {
                    setStatistics(new TimestampStore(tmpTokens));
                }
            }
        } catch(JSONException e) {
            Logger.error(tag5, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        } catch(NullPointerException e) {
            Logger.error(tag5, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        }

        // Parse or null-preference failures are only logged. The method still returns
        // getStatistics(), which is an empty store if nothing was ever loaded or set.
        return getStatistics();
    }

    public void saveStatistics(@NonNull JSONObject _jsonObject) {
        try {
            // The indent-2 pretty print only feeds the debug log; a JSONException there is printed
            // and does not stop the write below.
            LocalLogger.debug(tag5, "saveWithST::json: " + _jsonObject.toString(2));
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {
            // Stores the compact JSON string under "ac1_st", the key loadStatistics reads back.
            getPrefs().edit().putString("ac1_st", _jsonObject.toString()).apply();
        } catch(NullPointerException e) {
            Logger.error(tag5, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        }
    }

    private String status;

    @NonNull
    synchronized String getStatus() {
        if(TextUtils.isEmpty(status)) {
            // An unset or empty status reads as "0", and setStatus uses the same default.
            status = "0";
        }
        return this.status;
    }


    synchronized void setStatus(@Nullable final String _status) {
        if(TextUtils.isEmpty(_status)) {
            this.status = "0";
        } else {
            this.status = _status;
        }
    }

    private String serverVersion;

    @NonNull
    public String getServerVersion() {
        if(TextUtils.isEmpty(serverVersion)) {
            serverVersion = "";
        }

        return serverVersion;
    }

    void setServerVersion(@Nullable final String _version) {
        if(TextUtils.isEmpty(_version)) {
            this.serverVersion = "";
        } else {
            this.serverVersion = _version;
        }
    }



    private String type;

    @NonNull
    public String getType() {

        if(TextUtils.isEmpty(type)) {
            type = "";
        }
        return type;
    }

    void setType(@Nullable final String _type) {
        if(TextUtils.isEmpty(_type)) {
            this.type = "";
        } else {
            this.type = _type;
        }
    }

    // 29에서 UTC 오프셋(시간)을 뺀 값, 24를 넘으면 24를 뺀다
    @NonNull
    public String getTimeZoneOffset() {
        // getOffset includes daylight saving at the current instant, and integer division drops
        // the minutes. UTC+9 gives 9, so 29-9=20. UTC-5 gives 29+5=34, which is over 24, so 10.
        // UTC+5:30 truncates to 5, giving 24, which is kept because only values above 24 wrap.
        int offSetInMillis = TimeZone.getDefault().getOffset((new Date()).getTime());
        int offSetInHours = offSetInMillis / (1000 * 60 * 60);
        int offSetInServiceHours = 29 - offSetInHours;
        if(offSetInServiceHours > 24) {
            offSetInServiceHours -= 24;
        }
        return String.valueOf(offSetInServiceHours);
    }


    private Integer udf1;

    synchronized int getUdf1() {
        // Each of the three udf values reads as 0 until set, and its setter clamps negatives to 0;
        // setUdf1(-3) stores 0.
        if(udf1 == null) {
            udf1 = 0;
        }

        return udf1;
    }

    synchronized void setUdf1(int _udf1) {
        if(_udf1 < 0) _udf1 = 0;

        this.udf1 = _udf1;
    }

    private Integer udf2;

    synchronized int getUdf2() {
        if(udf2 == null) {
            udf2 = 0;
        }

        return udf2;
    }

    synchronized void setUdf2(int _udf2) {
        if(_udf2 < 0) _udf2 = 0;

        this.udf2 = _udf2;
    }

    private Integer udf3;


    synchronized int getUdf3() {
        if(udf3 == null) {
            udf3 = 0;
        }

        return udf3;
    }

    synchronized void setUdf3(int _udf3) {
        if(_udf3 < 0) _udf3 = 0;

        this.udf3 = _udf3;
    }



    private String url;

    /**
     * @return url 값을 리턴한다.
     */
    @NonNull
    public String getUrl() {
        if(TextUtils.isEmpty(url)) {
            // An unset or empty url reads as "bookmark"; setUrl stores the same default for null
            // or empty input.
            url = "bookmark";
        }

        return url;
    }


    void setUrl(@Nullable final String _url) {
        if(TextUtils.isEmpty(_url)) {
            this.url = "bookmark";
        } else {
            this.url = _url;
        }
    }


    private String jobId;

    @NonNull
    public String getJobId() {
        if(TextUtils.isEmpty(jobId)) {
            jobId = "";
        }
        return jobId;
    }
    void setJobId(@Nullable final String amountUnitMoney) {
        // Null or empty input is stored as "", as in the other string setters.
        if(TextUtils.isEmpty(amountUnitMoney)) {
            jobId = "";
        } else {
            jobId = amountUnitMoney;
        }
    }

    /**
     * vk 값. 0 또는 1로 제한된다.
     */
    private Integer visitKey;

    synchronized int getVisitKey() {
        // Unlike the other integers, an unset visitKey reads as 1.
        if(visitKey == null) { visitKey = 1; }
        return this.visitKey;
    }

    synchronized void setVisitKey(int _visitKey) {
        // The value is clamped into 0..1: setVisitKey(5) stores 1 and setVisitKey(-2) stores 0.
        if(_visitKey > 1) _visitKey = 1;
        if(_visitKey < 0) _visitKey = 0;

        this.visitKey = _visitKey;
    }


    private String memberKey;

    /**
     * Returns "" when never set. It is not sent with the hits.
     */
    @NonNull
    String getMemberKey() {
        // Unlike the other getters, it does not write the "" default back, so the field itself
        // stays null.
        return TextUtils.isEmpty(memberKey) ? "" : memberKey;
    }

    void setMemberKey(@Nullable final String _memberKey) {
        this.memberKey = _memberKey;
    }

    private VisitBuyParameters visitTracking;


    @NonNull
    public VisitBuyParameters getVisitTracking() {
        // Created empty on first access, so loadVisitTracking and callers always receive an
        // object.
        if(visitTracking == null) {
            visitTracking = new VisitBuyParameters();
        }

        return visitTracking;
    }

    /**
     *
     * @param _vk Value.
     */
    void setVisitTracking(@Nullable final VisitBuyParameters _vk) {
        // With no object yet, one is built from the argument. If an object exists, a null argument
        // changes nothing and a non-null one is copied in, so earlier references keep seeing
        // current values.
        if(visitTracking == null) {
            visitTracking = new VisitBuyParameters(_vk);
        } else {
            if(_vk != null) {
                visitTracking.copyFrom(_vk);
            }
        }
    }

    public void resetVisitTracking() {
        // Does nothing until a visit-tracking object exists; otherwise it delegates to that
        // object's ensurePcStamp.
        if(visitTracking != null) {
            visitTracking.ensurePcStamp();
        }
    }

    public VisitBuyParameters loadVisitTracking() {
        try {
            // Unlike loadStatistics, the emptiness check is made on the converted map. A null or
            // empty map leaves the current object untouched and skips ensurePcStamp.
            final Map<String, Object> tmpTokens = JsonUtils.toMap(JsonUtils.getJsonPreference(getPrefs(), "ac1_vt",""));
            if(tmpTokens != null && tmpTokens.size() > 0) {
                setVisitTracking(new VisitBuyParameters(tmpTokens));
                // ensurePcStamp runs right after each merge of saved data, so a freshly loaded
                // object has been passed through it.
                resetVisitTracking();
            }
        } catch(JSONException e) {
            Logger.error(tag5, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        } catch(NullPointerException e) {
            Logger.error(tag5, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        }

        // Failures above are only logged, and the lazily created object is returned either way.
        return getVisitTracking();
    }

    public void saveVisitTracking(@NonNull JSONObject _jsonObject) {
        try {
            LocalLogger.debug(tag5, "saveWithVT::json: " + _jsonObject.toString(2));
        } catch(JSONException e) {
            e.printStackTrace();
        }

        try {
            // Stores the compact JSON string under "ac1_vt", the key loadVisitTracking reads back.
            getPrefs().edit().putString("ac1_vt", _jsonObject.toString()).apply();
        } catch(NullPointerException e) {
            Logger.error(tag5, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        }
    }

    @Override
    protected JSONObject toJsonObject() throws JSONException {
        // Fields are read directly rather than through the getters, so no lazy defaults are
        // applied here. Because org.json's put removes a key whose value is null, fields that were
        // never set or read are absent from the result.
        JSONObject result = new JSONObject();

        result.put("adeld", adEnabled);
        result.put("adid", adId);
        result.put("ag", age);

        result.put("amt", amount);
        result.put("ce", customEvent);
        result.put("ct", contentType);

        result.put("dm", deviceModel);
        result.put("gd", gender);
        result.put("id", userId);

        result.put("jn", journey);
        result.put("kw", keyword);
        result.put("lg", language);

        result.put("ll", location);
        result.put("logsource", count);

        result.put("md", model);
        result.put("mid", memberId);
        result.put("mr", maritalStatus);

        result.put("onum", orderNumber);
        result.put("patch", revision);

        result.put("pay", paymentMethod);
        result.put("pd", productName);
        result.put("acp_push", acpPush);
        result.put("re", returnCount);
        result.put("ref", referral);
        result.put("ri", registerIndex);

        result.put("skey", sessionKey);
        result.put("src", source);
        // st and vt are flattened to strings by their own objects, and are omitted while those
        // objects have not been created.
        result.put("st", statistics == null ? null : statistics.toDelimitedString());
        result.put("sts", status);
        result.put("sv", serverVersion);
        result.put("tp", type);
        // tz is computed on every call, so it is always present and follows the current default
        // time zone.
        result.put("tz", getTimeZoneOffset());
        result.put("udf1", udf1);
        result.put("udf2", udf2);
        result.put("udf3", udf3);
        result.put("url", url);
        result.put("jid", jobId);
        result.put("vk", visitKey);
        result.put("vt", visitTracking == null ? null : visitTracking.describe());

        return result;
    }

}
