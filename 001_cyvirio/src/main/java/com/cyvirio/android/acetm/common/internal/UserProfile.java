/*
 * Holds one user's attributes as public fields. Each getter fills an empty or null field with its
 * default in place, and each setter maps empty input to that default or clamps an integer. The
 * status store and the visit track can also be loaded from and saved to the inherited preferences
 * under ac1_st and ac1_vt, and the install referrer is kept only there. toJson serializes the raw
 * fields under short keys, so a default shows up only after a getter or setter has stored it. A
 * shared instance comes from getInstance, and attach must run before any method that uses
 * preferences.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 사용자 데이터 모델
 */
public final class UserProfile extends BaseProfile {

    /**
     * Log tag with this subclass's name, used by the load and save paths for status and visit
     * track. The inherited logTag carries the base class name.
     */
    public final String logTag2 = UserProfile.class.getSimpleName();

    /**
     * Every field starts null and stays null until its getter or setter runs. toJson reads the
     * fields directly, and JSONObject.put removes a key whose value is null, so an untouched field
     * is left out of the JSON rather than sent with its default.
     */
    public String adEnabled;
    public String adId;
    public Integer ageGroup;
    public String amount;
    public String contentEnabled;
    public String contentType;
    public String deviceModel;
    public String gender;
    public String identifier;
    public String journeyName;
    public String keyword;
    public String language;
    public String location;
    public String model;
    public String memberKey;
    public String memberId;
    public String maritalStatus;
    public String orderNumber;
    public String payment;
    @Nullable public String acpPush;
    public String productDetail;
    public String productId;
    public Integer resultEvent;
    public String referrer;
    public String responseId;
    public String sessionKey;
    public String source;
    public TimestampStore status;
    public String statusCode;
    public String sdkVersion;
    public String trackingPlatform;
    public Integer userDefined1;
    public Integer userDefined2;
    public Integer userDefined3;
    public String url;
    public String journeyId;
    public Integer visitKind;
    public TrackingCookieData visitTrack;

    public UserProfile() {

    }

    /**
     * Defaults to "0". setAdEnabled stores only "1" or "0".
     */
    @NonNull
    public synchronized String getAdEnabled() {
        if (TextUtils.isEmpty(adEnabled)) {
            adEnabled = "0";
        }

        return adEnabled;
    }

    public synchronized void setAdEnabled(boolean enabled) {
        adEnabled = enabled ? "1" : "0";
    }

    /**
     * Both this getter and setAdId replace an empty or null id with a fixed default string, so
     * despite the Nullable mark this returns a non-empty value.
     */
    @Nullable
    public synchronized String getAdId() {
        if (TextUtils.isEmpty(adId)) {
            adId = "00000000-0000-0000-0000-000000000000";
        }

        return adId;
    }

    public synchronized void setAdId(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            adId = "00000000-0000-0000-0000-000000000000";
        } else {
            adId = v;
        }
    }

    /**
     * A null ageGroup is set to 0 before unboxing, so the int return cannot throw. setAgeGroup
     * clamps negatives, so -3 is stored as 0.
     */
    public synchronized int getAgeGroup() {
        if (ageGroup == null) {
            ageGroup = 0;
        }

        return ageGroup;
    }

    public synchronized void setAgeGroup(int age) {
        if (age < 0) {
            age = 0;
        }

        this.ageGroup = age;
    }

    /**
     * Like most String getters here, this rewrites an empty or null field to its default (here "")
     * and returns it, so callers never get null.
     */
    @NonNull
    public String getAmount() {
        if (TextUtils.isEmpty(amount)) {
            amount = "";
        }

        return amount;
    }

    public void setAmount(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            amount = "";
        } else {
            amount = v;
        }
    }

    /**
     * Defaults to "1" rather than "", so an unset value reads as "1".
     */
    @NonNull
    public String getContentEnabled() {
        if (TextUtils.isEmpty(contentEnabled)) {
            contentEnabled = "1";
        }

        return contentEnabled;
    }

    public void setContentEnabled(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            contentEnabled = "1";
        } else {
            contentEnabled = v;
        }
    }

    @NonNull
    public String getContentType() {
        if (TextUtils.isEmpty(contentType)) {
            contentType = "";
        }

        return contentType;
    }

    public void setContentType(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            contentType = "";
        } else {
            contentType = v;
        }
    }

    @NonNull
    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = "";
        }

        return deviceModel;
    }

    public void setDeviceModel(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            deviceModel = "";
        } else {
            deviceModel = v;
        }
    }

    @NonNull
    public String getGender() {
        if (TextUtils.isEmpty(gender)) {
            gender = "";
        }

        return gender;
    }

    public void setGender(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            gender = "";
        } else {
            gender = v;
        }
    }

    @NonNull
    public String getIdentifier() {
        if (TextUtils.isEmpty(identifier)) {
            identifier = "";
        }

        return identifier;
    }

    public void setIdentifier(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            identifier = "";
        } else {
            identifier = v;
        }
    }

    /**
     * Reads from preferences rather than a field, so this value never appears in toJson. If the
     * profile is not attached, getPreferences throws NullPointerException and this returns null. A
     * non-string value under the key makes SharedPreferences throw ClassCastException, which is
     * not caught.
     */
    @Nullable
    public synchronized String getInstallReferrer() throws ClassCastException {
        try {
            return getPreferences().getString("_ACE.Received.InstallReferrer", null);
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Empty or null is stored as "" and the key is kept. Unlike the getter, this does not catch
     * the NullPointerException from getPreferences, so calling it before attach throws. apply()
     * updates the in-memory preferences at once and writes to disk asynchronously.
     */
    public synchronized void setInstallReferrer(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            v = "";
        }

        getPreferences().edit().putString("_ACE.Received.InstallReferrer", v).apply();
    }

    @NonNull
    public String getJourneyName() {
        if (TextUtils.isEmpty(journeyName)) {
            journeyName = "";
        }

        return journeyName;
    }

    public void setJourneyName(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            journeyName = "";
        } else {
            journeyName = v;
        }
    }

    @NonNull
    public String getKeyword() {
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }

        return keyword;
    }

    public void setKeyword(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            keyword = "";
        } else {
            keyword = v;
        }
    }

    @NonNull
    public String getLanguage() {
        if (TextUtils.isEmpty(language)) {
            language = "";
        }

        return language;
    }

    public void setLanguage(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            language = "";
        } else {
            language = v;
        }
    }

    @NonNull
    public String getLocation() {
        if (TextUtils.isEmpty(location)) {
            location = "";
        }

        return location;
    }

    public void setLocation(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            location = "";
        } else {
            location = v;
        }
    }

    @NonNull
    public String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = "";
        }

        return model;
    }

    /**
     * Unlike the other String setters, this stores its argument unchanged, including null.
     * getModel still turns null or empty into "" on the next read.
     */
    public void setModel(String modelName) {
        this.model = modelName;
    }

    @NonNull
    public String getMemberId() {
        if (TextUtils.isEmpty(memberId)) {
            memberId = "";
        }

        return memberId;
    }

    public void setMemberId(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            memberId = "";
        } else {
            memberId = v;
        }
    }

    /**
     * Empty or null becomes "bookmark", the same default getReferrer applies.
     */
    public void setReferrer(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            referrer = "bookmark";
        } else
            referrer = v;
    }
    /**
     * Defaults to the name of the Unknown marital-status constant from ACEPublicStaticConfig.
     */
    @NonNull
    public String getMaritalStatus() {
        if (TextUtils.isEmpty(maritalStatus)) {
            maritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName();
        }

        return maritalStatus;
    }

    public void setMaritalStatus(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            maritalStatus = ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName();
        } else {
            maritalStatus = v;
        }
    }

    @NonNull
    public String getMemberKey() {
        if (TextUtils.isEmpty(memberKey)) {
            memberKey = "";
        }

        return memberKey;
    }

    public void setMemberKey(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            memberKey = "";
        } else {
            memberKey = v;
        }
    }

    @NonNull
    public String getOrderNumber() {
        if (TextUtils.isEmpty(orderNumber)) {
            orderNumber = "";
        }

        return orderNumber;
    }

    public void setOrderNumber(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            orderNumber = "";
        } else {
            orderNumber = v;
        }
    }

    @NonNull
    public String getPayment() {
        if (TextUtils.isEmpty(payment)) {
            payment = "";
        }

        return payment;
    }

    public void setPayment(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            payment = "";
        } else {
            payment = v;
        }
    }

    @NonNull
    public String getProductDetail() {
        if (TextUtils.isEmpty(productDetail)) {
            productDetail = "";
        }

        return productDetail;
    }

    public void setProductDetail(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            productDetail = "";
        } else {
            productDetail = v;
        }
    }

    @NonNull
    public String getProductId() {
        if (TextUtils.isEmpty(productId)) {
            productId = "";
        }

        return productId;
    }

    public void setProductId(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            productId = "";
        } else {
            productId = v;
        }
    }

    /**
     * acpPush is the only field marked Nullable, yet this getter still replaces null with "" and
     * returns it.
     */
    @NonNull
    public String getAcpPush() {
        if (TextUtils.isEmpty(acpPush)) {
            acpPush = "";
        }

        return acpPush;
    }

    public void setAcpPush(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            acpPush = "";
        } else {
            acpPush = v;
        }
    }

    /**
     * A null resultEvent becomes 0 before unboxing. setResultEvent clamps negative input to 0.
     */
    public synchronized int getResultEvent() {
        if (resultEvent == null) {
            resultEvent = 0;
        }

        return resultEvent;
    }

    public synchronized void setResultEvent(int resultEvent) {
        if (resultEvent < 0) {
            resultEvent = 0;
        }

        this.resultEvent = resultEvent;
    }

    /**
     * Stores "" rather than the default, so toJson emits ref as "" until getReferrer runs and
     * rewrites it to "bookmark".
     */
    public void clearReferrer() {
        referrer = "";
    }

    public @NonNull String getReferrer() {
        if ( TextUtils.isEmpty(referrer) ) {
            referrer = "bookmark";
        } return referrer;
    }

    /**
     * Empty or null reads as "1", here and in setResponseId.
     */
    @NonNull
    public String getResponseId() {
        if (TextUtils.isEmpty(responseId)) {
            responseId = "1";
        }

        return responseId;
    }

    public void setResponseId(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            responseId = "1";
        } else {
            responseId = v;
        }
    }

    @NonNull
    public String getSessionKey() {
        if (TextUtils.isEmpty(sessionKey)) {
            sessionKey = "";
        }

        return sessionKey;
    }

    public void setSessionKey(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            sessionKey = "";
        } else {
            sessionKey = v;
        }
    }

    @NonNull
    public String getSource() {
        if (TextUtils.isEmpty(source)) {
            source = "";
        }

        return source;
    }

    public void setSource(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            source = "";
        } else {
            source = v;
        }
    }

    /**
     * Creates an empty TimestampStore on first read, so callers always get an object and later
     * toJson calls include st.
     */
    @NonNull
    public TimestampStore getStatus() {
        if (status == null) {
            status = new TimestampStore();
        }

        return status;
    }

    /**
     * If a store already exists, it is updated in place through copyFrom, so a reference returned
     * earlier by getStatus sees the new values. While status is null, a new TimestampStore is
     * built from v instead.
     */
    public void setStatus(@Nullable TimestampStore v) {
        if (status == null) {
            status = new TimestampStore(v);
        } else {
            status.copyFrom(v);
        }
    }

    /**
     * Reads the JSON that saveStatus stored under ac1_st. Only a non-empty object that converts to
     * a non-null map replaces the status, through setStatus. A JSONException, or the
     * NullPointerException from getPreferences before attach, is logged and the current status is
     * kept. The result comes from getStatus, so it is never null, even when nothing was stored.
     */
    public TimestampStore loadStatus() {
        Map<String, Object> store;
        try {
            JSONObject json = ErrorBuilder.getJsonFromPrefs(getPreferences(), "ac1_st", "");
            if (json.length() != 0 && (store = (Map<String, Object>) ErrorBuilder.toJavaObject(json)) != null) {
                setStatus(new TimestampStore(store));
            }
        } catch (JSONException e) {
            ErrorLogger.wtf(logTag2, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        } catch (NullPointerException e) {
            ErrorLogger.wtf(logTag2, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        }

        return getStatus();
    }

    /**
     * Stores the caller's JSON as it is under ac1_st, not the in-memory status, so the JSON passed
     * in must be in a form loadStatus can read back. A JSONException from the pretty-printed debug
     * log is only printed and does not stop the save.
     */
    public void saveStatus(@NonNull JSONObject json) {
        try {
            AceLogger.debug(logTag2, "saveWithST::json: " + json.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Before attach, getPreferences throws NullPointerException. It is logged and nothing
            // is written.
            getPreferences().edit().putString("ac1_st", json.toString()).apply();
        } catch (NullPointerException e) {
            ErrorLogger.wtf(logTag2, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_st")).toString());
        }
    }

    /**
     * Empty or null reads as "0", here and in setStatusCode.
     */
    @NonNull
    public synchronized String getStatusCode() {
        if (TextUtils.isEmpty(statusCode)) {
            statusCode = "0";
        }

        return statusCode;
    }

    public synchronized void setStatusCode(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            statusCode = "0";
        } else {
            statusCode = v;
        }
    }

    @NonNull
    public String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = "";
        }

        return sdkVersion;
    }

    public void setSdkVersion(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            sdkVersion = "";
        } else {
            sdkVersion = v;
        }
    }

    @NonNull
    public String getTrackingPlatform() {
        if (TextUtils.isEmpty(trackingPlatform)) {
            trackingPlatform = "";
        }

        return trackingPlatform;
    }

    public void setTrackingPlatform(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            trackingPlatform = "";
        } else {
            trackingPlatform = v;
        }
    }

    /**
     * Computed from the default time zone at the current instant on every call, so a
     * daylight-saving or zone change takes effect at once. The result is never stored in a field,
     * and toJson calls this method directly.
     */
    @NonNull
    public String getTimeZoneOffset() {
        // 현재 시간대의 UTC 오프셋(시간 단위)으로 tz 값을 계산한다.
        int tzOffset = 29 - TimeZone.getDefault().getOffset(new Date().getTime()) / (60 * 60 * 1000);
        // The result goes above 24 only for offsets below +5 hours. UTC gives 29 and then 5, and
        // UTC-5 gives 34 and then 10. UTC+9 gives 20 with no change. A +5:30 zone truncates to 5
        // in the integer division and gives 24.
        if (tzOffset > 24) {
            tzOffset -= 24;
        }

        return String.valueOf(tzOffset);
    }

    /**
     * Each userDefined getter turns null into 0 before unboxing, and each setter clamps negative
     * input to 0, so these values are never negative when read through the getters.
     */
    public synchronized int getUserDefined1() {
        if (userDefined1 == null) {
            userDefined1 = 0;
        }

        return userDefined1;
    }

    public synchronized void setUserDefined1(int v) {
        if (v < 0) {
            v = 0;
        }

        userDefined1 = v;
    }

    public synchronized int getUserDefined2() {
        if (userDefined2 == null) {
            userDefined2 = 0;
        }

        return userDefined2;
    }

    public synchronized void setUserDefined2(int v) {
        if (v < 0) {
            v = 0;
        }

        userDefined2 = v;
    }

    public synchronized int getUserDefined3() {
        if (userDefined3 == null) {
            userDefined3 = 0;
        }

        return userDefined3;
    }

    public synchronized void setUserDefined3(int v) {
        if (v < 0) {
            v = 0;
        }

        userDefined3 = v;
    }

    /**
     * url uses the same "bookmark" default as referrer.
     */
    public @NonNull String getUrl() {
        if ( TextUtils.isEmpty(url) ) {
            url = "bookmark";
        }
        return url;
    }

    public void setUrl(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            url = "bookmark";
        }
        else {
            url = v;
        }
    }

    @NonNull
    public String getJourneyId() {
        if (TextUtils.isEmpty(journeyId)) {
            journeyId = "";
        }

        return journeyId;
    }

    public void setJourneyId(@Nullable String v) {
        if (TextUtils.isEmpty(v)) {
            journeyId = "";
        } else {
            journeyId = v;
        }
    }

    /**
     * Defaults to 1. setVisitKind clamps input to the range 0 to 1, so 5 is stored as 1 and -2 as
     * 0.
     */
    public synchronized int getVisitKind() {
        if (visitKind == null) {
            visitKind = 1;
        }

        return visitKind;
    }

    public synchronized void setVisitKind(int v) {
        if (v > 1 ) { v = 1; }
        if (v < 0) {
            v = 0;
        }

        visitKind = v;
    }

    /**
     * Created empty on first read, which also makes toJson include vt from then on.
     */
    @NonNull
    public TrackingCookieData getVisitTrack() {
        if (visitTrack == null) {
            visitTrack = new TrackingCookieData();
        }

        return visitTrack;
    }

    /**
     * A null argument leaves an existing track unchanged. While no track exists, a new one is
     * built from v, even if v is null.
     */
    public void setVisitTrack(@Nullable TrackingCookieData v) {
        if (visitTrack == null) {
            visitTrack = new TrackingCookieData(v);
        } else if (v != null) {
            visitTrack.copyFrom(v);
        }
    }

    /**
     * Acts only on an existing track, calling initPcStampIfMissing on it. loadVisitTrack runs this
     * right after merging stored data into the track.
     */
    public void resetVisitTrack() {
        if (visitTrack != null) {
            visitTrack.initPcStampIfMissing();
        }
    }

    /**
     * Reads ac1_vt and, if it converts to a non-empty map, merges it into the current track
     * through setVisitTrack and then resetVisitTrack. Emptiness is judged on the converted map
     * rather than on the JSON length. Failures are logged and the current track is kept. The
     * result comes from getVisitTrack, so it is non-null.
     */
    public TrackingCookieData loadVisitTrack() {
        try {
            JSONObject json = ErrorBuilder.getJsonFromPrefs(getPreferences(), "ac1_vt", "");
            Map<String, Object> store = (Map<String, Object>) ErrorBuilder.toJavaObject(json);
            if (store != null && store.size() > 0) {
                setVisitTrack(new TrackingCookieData(store));
                resetVisitTrack();
            }
        } catch (JSONException e) {
            ErrorLogger.wtf(logTag2, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        } catch (NullPointerException e) {
            ErrorLogger.wtf(logTag2, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        }

        return getVisitTrack();
    }

    /**
     * Same pattern as saveStatus, but under ac1_vt. The given JSON is stored as it is and must be
     * in a form loadVisitTrack can convert back to a map.
     */
    public void saveVisitTrack(@NonNull JSONObject json) {
        try {
            AceLogger.debug(logTag2, "saveWithVT::json: " + json.toString(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            getPreferences().edit().putString("ac1_vt", json.toString()).apply();
        } catch (NullPointerException e) {
            ErrorLogger.wtf(logTag2, new ErrorInfo(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "ac1_vt")).toString());
        }
    }

    /**
     * Reads raw fields, not getters, so unset values are dropped rather than filled with defaults.
     * priority and patchRevision come from BaseProfile as logsource and patch, and tz is
     * recomputed on every call.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        {
            json.put("adeld", adEnabled);
            json.put("adid", adId);
            json.put("ag", ageGroup);
            json.put("amt", amount);
            json.put("ce", contentEnabled);
            json.put("ct", contentType);
            json.put("dm", deviceModel);
            json.put("gd", gender);
            json.put("id", identifier);
            json.put("jn", journeyName);
            json.put("kw", keyword);
            json.put("lg", language);
            json.put("ll", location);
            json.put("logsource", priority);
            json.put("md", model);
            json.put("member_key", memberKey);
            json.put("mid", memberId);
            json.put("mr", maritalStatus);
            json.put("onum", orderNumber);
            json.put("patch", patchRevision);
            json.put("pay", payment);
            json.put("pd", productDetail);
            json.put("pdid", productId);
            json.put("acp_push", acpPush);
            json.put("re", resultEvent);
            json.put("ref", referrer);
            json.put("ri", responseId);
            json.put("skey", sessionKey);
            json.put("src", source);
            // status and visitTrack are left out the same way while null, until
            // getStatus/getVisitTrack or loadStatus/loadVisitTrack has run.
            json.put("st", status == null ? null : status.describe());
            json.put("sts", statusCode);
            json.put("sv", sdkVersion);
            json.put("tp", trackingPlatform);
            json.put("tz", getTimeZoneOffset());
            json.put("udf1", userDefined1);
            json.put("udf2", userDefined2);
            json.put("udf3", userDefined3);
            json.put("url", url);
            json.put("jid", journeyId);
            json.put("vk", visitKind);
            // The visit track goes out as its cookie string, not as a nested JSON object.
            json.put("vt", visitTrack == null ? null : visitTrack.toCookieString());
        }

        return json;
    }

    /**
     * Returns the instance created when InstanceHolder is first initialized. The JVM runs class
     * initialization once, so concurrent first calls get the same object. That object has no
     * Context until attach is called on it.
     */
    @NonNull
    public static UserProfile getInstance() {
        return InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final UserProfile instance = new UserProfile();

        public static UserProfile getInstance() {
            return instance;
        }
    }

}
