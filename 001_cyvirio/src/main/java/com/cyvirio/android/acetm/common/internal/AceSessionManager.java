/*
 * Provides a shared session manager that implements AceTrackingApi by reading and writing the
 * UserProfile singleton, which keeps tracking parameters, a visit status (TimestampStore) and a
 * visit track (TrackingCookieData). initializeWithContext must run first: it stores the Context,
 * attaches UserProfile and calls initialize. initialize seeds defaults, marks the visit active and
 * starts an advertising-id lookup whose callbacks end by calling the caller's CompletionCallback.
 * updateVisit, saveUpdates and the store, set and apply helpers then advance visit dates, keys and
 * counters. buildRequestUrl, fillStatusReport and processResponse turn profile and policy state
 * into a request URL or diagnostic JSON.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AceSessionManager implements AceTrackingApi {
    /**
     * Set by initializeWithContext and null before it. setUserAgent, setPhoneUri and
     * setCurrentPage call getPackageName on it, so they throw NullPointerException if called
     * earlier. initialize and fillStatusReport pass it on.
     */
    public Context context;
    /**
     * Tag for every debug and error log line written here; getLogTag returns it for the anonymous
     * callbacks.
     */
    public static final String TAG = "jnm";

    /**
     * Public, so instances other than the holder's can exist; they all share the UserProfile
     * singleton but each keeps its own context.
     */
    public AceSessionManager() {}

    // Singleton using nested class
    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first touched; JVM class initialisation makes this
         * creation happen once even under concurrent first calls.
         */
        public static final AceSessionManager instance = new AceSessionManager();
        public static AceSessionManager getInstance() { return instance; }
    }

    @NonNull
    public static AceSessionManager getInstance() { return InstanceHolder.getInstance(); }

    // -- Lifecycle Management --

    public synchronized void initializeWithContext(@NonNull Context context, @NonNull CompletionCallback completionCallback) {
        // The context has to be stored before initialize runs, because initialize reads
        // this.context for the screen size and the advertising-id lookup. The method locks this,
        // and the nested initialize call re-enters the same monitor.
        this.context = context;

        // UserProfile is attached before initialize writes any defaults into it.
        UserProfile.InstanceHolder.getInstance().attach(this.context);
        this.initialize(completionCallback);
    }

    public void fetchAdid(@NonNull Context context, @Nullable String adidFromOutside) {
        UserProfile userProfile = UserProfile.InstanceHolder.getInstance();
        // The caller's id is stored right away and the lookup below never replaces it; only the
        // ad-tracking flag depends on the result.
        userProfile.setAdId(adidFromOutside);

        UrlUtils.fetchAdId(context, new JsonCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject jsonObject) {
                if(jsonObject != null) {
                    try {
                        // {"isAdTrackingEnabled":true} gives true and {} gives false. A
                        // non-boolean value throws and lands in the catch as false. A null payload
                        // leaves the flag as it was.
                        userProfile.setAdEnabled(jsonObject.has("isAdTrackingEnabled") ? jsonObject.getBoolean("isAdTrackingEnabled") : false);
                    }
                    catch(JSONException e) {
                        AceLogger.debug(AceSessionManager.getLogTag(), "Occurred in adid done callback");
                        userProfile.setAdEnabled(false);
                    }
                }
            }

            @Override
            public void failed(@Nullable JSONObject jsonObject) {
                // A failed lookup turns the flag off; the stored id is kept.
                userProfile.setAdEnabled(false);
            }
        });
    }

    @Override
    public boolean isPushMessage(@NonNull String eventName) {
        // Shares the static check so buildRequestUrl can apply the same test to parameter names.
        return isAcpPush(eventName);
    }
    
    public static boolean isAcpPush(@NonNull String eventName) {
        // Only the exact, case-sensitive name acp_push matches. A switch on a null String throws
        // NullPointerException, which is why the argument must be non-null.
        switch(eventName) {
            case "acp_push": {
                return true;
            }
        }
        return false;
    }


    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void onEvent(@NonNull String key, @Nullable String value) {
    }

    @Override
    @Nullable
    public String getCustomValue(@NonNull String baseUrl) {
        // Ignores baseUrl and always answers null.
        return null;
    }

    @Override
    public void sendEvent(@NonNull Map<String, String> parameterMap) {
        AceApi.trackKeywordFromMap(parameterMap, null);
    }

    @Override
    @Nullable
    public String getStoredValue() {
        // Reads back the install referrer that setRegistrationId writes. Any exception while
        // reading is swallowed and reported as null, so callers can't tell a failure from an unset
        // value.
        try {
            UserProfile userProfile = UserProfile.InstanceHolder.getInstance(); return userProfile.getInstallReferrer();
        }
        catch(ClassCastException unused_ex) {
            return null;
        }
        catch(Exception unused_ex) {
            return null;
        }
    }

    @Override
    public void setRegistrationId(@Nullable String value) {
        UserProfile.InstanceHolder.getInstance().setInstallReferrer(value);
    }

    @Override
    public void resetSession() {
        // Drops the visit track through resetVisitTrack; visit kind and visit status are not
        // touched.
        UserProfile.InstanceHolder.getInstance().resetVisitTrack();
    }

    @Override
    public void onStop() {
        // Default empty implementation
    }

    @Override
    public void setStatus(int status) {
        // The status int is stored as UserProfile's priority with no range check.
        UserProfile.InstanceHolder.getInstance().setPriority(status);
    }

    @Override
    public String getIdentifier() {
        return "";
    }

    @Override
    public JSONObject getParams() throws JSONException {
        // Same profile JSON that buildRequestUrl turns into query parameters and toString prints.
        return UserProfile.InstanceHolder.getInstance().toJson();
    }

    @Override
    public JSONObject processResponse(int responseType, @NonNull JSONObject responseData) throws JSONException {
        // The summary replaces the response only when AceLogger.isLoggable(3) is false and the
        // type is 1000; every other case returns responseData itself, unmodified.
        if(!AceLogger.isLoggable(3) && responseType == 1000) {
            // The summary starts with the policy status and copies at most responseCode and an
            // AppKeyForLNC verdict; all other fields of responseData are dropped.
            JSONObject newResponseData = new JSONObject();
            JSONObject controlTowerStatus = PolicySettings.getInstance().getStatusJson();
            newResponseData.put("controlTower", controlTowerStatus);
            if(responseData.has("responseCode")) {
                newResponseData.put("responseCode", responseData.getInt("responseCode"));
            }

            if(responseData.has("responseHeaders")) {
                // getJSONObject throws JSONException when responseHeaders isn't an object, and the
                // method passes it to the caller. Without responseHeaders no AppKeyForLNC key is
                // written.
                JSONObject responseHeaders = responseData.getJSONObject("responseHeaders");
                // Cp-LNC-Id missing gives "don't existed", present but empty gives "don't
                // received", and any other text gives "received".
                if(responseHeaders.has("Cp-LNC-Id")) {
                    if(TextUtils.isEmpty(responseHeaders.getString("Cp-LNC-Id"))) {
                        newResponseData.put("AppKeyForLNC", "don't received");
                    }
                    else {
                        newResponseData.put("AppKeyForLNC", "received");
                    }
                }
                else {
                    newResponseData.put("AppKeyForLNC", "don't existed");
                }
            }
            return newResponseData;
        }
        return responseData;
    }

    @Override
    public void fillStatusReport(@NonNull JSONObject report) throws JSONException {
        // Adds statuses, internal and result to the caller's report in that order. A JSONException
        // stops midway and leaves earlier keys in place, so result is present only when every
        // earlier put succeeded.
        UserProfile userProfileInstance = UserProfile.InstanceHolder.getInstance();
        JSONObject policyManagerStatus = PolicySettings.getInstance().getStatusJson();

        JSONObject configurationDetail = new JSONObject();
        configurationDetail.put("key", AppContextHolder.getInstanceName());
        configurationDetail.put("isDebug", AppContextHolder.isSdkFlagOne());
        configurationDetail.put("isEnablePrivacyPolicy", AppContextHolder.isDebugEnabled());
        configurationDetail.put("isGather", AppContextHolder.isSdkFlagTwo());
        configurationDetail.put("platform", AppContextHolder.platform);

        JSONObject configurationStatus = new JSONObject();
        configurationStatus.put("configuration", configurationDetail);
        configurationStatus.put("controlTower", policyManagerStatus);
        report.put("statuses", configurationStatus);

        JSONObject internalStuff = new JSONObject();
        internalStuff.put("adeld", userProfileInstance.getAdEnabled());
        internalStuff.put("adid", userProfileInstance.getAdId());
        internalStuff.put("vt", userProfileInstance.loadVisitTrack().toJson());
        internalStuff.put("versions", UrlUtils.getVersionJson());
        // Uses the context stored by initializeWithContext.
        internalStuff.put("isConnect", NetworkUtils.isNetworkConnected(this.context));

        report.put("internal", internalStuff);
        report.put("result", "success");
    }

    @Override
    public Boolean isActive() {
        synchronized(this) {
            // Kind 1 is what setActive writes; 0 from setInactive, or any other value, reads as
            // false.
            return UserProfile.InstanceHolder.getInstance().getVisitKind() == 1 ? true : false;
        }
    }

    @Override
    public void saveUpdates(@Nullable Map<String,Object> bundle) {
        TimestampStore timestampStoreMutable;
        TrackingCookieData vtData;

        // The visit is closed first, even for a null bundle, which is all flushSession relies on.
        if(this.isActive()) { this.setInactive(); }

        if(bundle != null) {
            // Each key is optional and saved independently. A value under it must be a
            // TimestampStore or TrackingCookieData respectively, or the cast throws
            // ClassCastException. A null value is skipped.
            if(bundle.containsKey("ac1_willUpdateSt")) {
                timestampStoreMutable = (TimestampStore) bundle.get("ac1_willUpdateSt");
                if(timestampStoreMutable != null) {
                    AceLogger.debug(AceSessionManager.TAG, "save willUpdateSt");
                    UserProfile userProfileSt = UserProfile.InstanceHolder.getInstance();
                    userProfileSt.saveStatus(timestampStoreMutable.toJson());
                }
            }

            if(bundle.containsKey("ac1_willUpdateVt")) {
                vtData = (TrackingCookieData) bundle.get("ac1_willUpdateVt");
                if(vtData != null) {
                    AceLogger.debug(AceSessionManager.TAG, "save willUpdateVt");
                    UserProfile userProfileVt = UserProfile.InstanceHolder.getInstance();
                    // Saved in the storage form, as the store methods below also do.
                    userProfileVt.saveVisitTrack(vtData.toStorageJson());
                }
            }
        }
    }

    @Override
    public void flushSession() {
        // With no bundle, only the switch to inactive happens.
        this.saveUpdates(null);
    }

    @Override
    public void setActive() {
        UserProfile.InstanceHolder.getInstance().setVisitKind(1);
    }

    @Override
    public synchronized int getStatus() {
        // Returns the raw visit kind: 1 after setActive, 0 after setInactive.
        return UserProfile.InstanceHolder.getInstance().getVisitKind();
    }

    @Override
    public synchronized void setInactive() {
        UserProfile.InstanceHolder.getInstance().setVisitKind(0);
    }

    /**
     * Seeds the profile in a fixed order: defaults and visit code, then the active state, then a
     * logged and reset visit track, then the advertising fields. It never calls
     * finalCompletionCallback itself; only the lookup callbacks do. So a caller must wait for
     * onComplete, not for this method to return, before relying on the advertising fields.
     */
    public final synchronized void initialize(@NonNull CompletionCallback finalCompletionCallback) {
        UserProfile userProfile = UserProfile.InstanceHolder.getInstance();
        userProfile.getContentEnabled();
        userProfile.setDeviceModel(UrlUtils.getScreenSize(this.context));

        // The member id comes from AppContextHolder's instance name, the same value
        // fillStatusReport reports under key.
        userProfile.setMemberId(AppContextHolder.getInstanceName());
        userProfile.setEnabled(Boolean.FALSE);
        userProfile.setPatchRevision("rev01");
        userProfile.setResultEvent(0);
        // bookmark is the starting referrer; moveToPage, setUserAgent and setPhoneUri overwrite it
        // later.
        userProfile.setReferrer("bookmark");
        userProfile.setResponseId("1");

        // Stores buildVisitCode's result through setSdkVersion.
        this.resetVisitCode();

        userProfile.getUserDefined1();
        userProfile.getUserDefined2();
        userProfile.getUserDefined3();

        // Marking the visit active here makes updateVisit take its full branch from the first call
        // on.
        this.setActive();

        // Logged before the reset below, so the log shows the visit track as it stood before this
        // initialisation.
        this.logVtState(); 

        UserProfile.InstanceHolder.getInstance().resetVisitTrack();
        // The status code starts at 0 until updateVisit replaces it with getLastVisitTag.
        UserProfile.InstanceHolder.getInstance().setStatusCode("0");

        // Defaults until the advertising id lookup below reports back
        userProfile.setAdEnabled(false);
        // Defaults are written before the lookup starts so the fields hold values even while the
        // callbacks are pending.
        userProfile.setAdId("00000000-0000-0000-0000-000000000000");

        // Fetch AdId asynchronously; the completion callback runs in every case
        UrlUtils.fetchAdId(this.context, new JsonCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject jsonObject) {
                // A null payload keeps the defaults. With {"isAdTrackingEnabled":true,"adid":"x"}
                // the flag becomes true and the id x. A missing adid resets the id to the default,
                // and a JSONException keeps whatever was set before it was thrown.
                try {
                    if(jsonObject != null) {
                        userProfile.setAdEnabled(jsonObject.has("isAdTrackingEnabled") ? jsonObject.getBoolean("isAdTrackingEnabled") : false);
                        // Store fetched adid from jsonObject if exists
                        String newAdId = jsonObject.has("adid") ? jsonObject.getString("adid") : "00000000-0000-0000-0000-000000000000";
                        userProfile.setAdId(newAdId);
                    }
                }
                catch(JSONException e) {
                    ErrorLogger.wtf(AceSessionManager.getLogTag(), new ErrorInfo(e, "Occurred in adid done callback").toString());
                }
                finally {
                    finalCompletionCallback.onComplete();
                }
            }

            @Override
            public void failed(@Nullable JSONObject jsonObject) {
                userProfile.setAdEnabled(false); // Ensure defaults
                userProfile.setAdId("00000000-0000-0000-0000-000000000000"); // Ensure defaults
                finalCompletionCallback.onComplete(); // Continue with preparation anyway
            }
        });
    }

    // --- User profile accessors ---
    public void resetSequence() { UserProfile.InstanceHolder.getInstance().setAgeGroup(0); }
    public int getSequence() { return UserProfile.InstanceHolder.getInstance().getAgeGroup(); }
    /**
     * A null value is stored as 0, the same as resetSequence.
     */
    public void setSequence(@Nullable Integer value) { UserProfile userProfile = UserProfile.InstanceHolder.getInstance(); if(value == null) { value = 0; } userProfile.setAgeGroup(value.intValue()); }
    /**
     * Writes the field directly with an empty string instead of passing null to a setter.
     */
    public void clearCustomField() { UserProfile.InstanceHolder.getInstance().model = ""; }
    @NonNull public String getCustomField() { return UserProfile.InstanceHolder.getInstance().getModel(); }
    /**
     * A name that StringUtils.isNull accepts is stored as an empty string.
     */
    public void setCustomField(@Nullable String name) { UserProfile userProfile = UserProfile.InstanceHolder.getInstance(); if(StringUtils.isNull(name)) { name = ""; } userProfile.model = name;}
    public void clearGender() { UserProfile.InstanceHolder.getInstance().setGender((String)null); }
    @NonNull public String getGender() { return UserProfile.InstanceHolder.getInstance().getGender(); }
    public void setGender(String gender) { UserProfile.InstanceHolder.getInstance().setGender(gender); }
    /**
     * A null enum leaves the gender unchanged; clearGender is the way to clear it.
     */
    public void setGenderValue(@Nullable ACEPublicStaticConfig.ACEGender value) { if(value != null) { String name = value.getName(); UserProfile userProfile = UserProfile.InstanceHolder.getInstance();  userProfile.setGender(name);} }
    public void clearMemberName() { UserProfile.InstanceHolder.getInstance().setIdentifier(null); }
    @NonNull public String getMemberName() { return UserProfile.InstanceHolder.getInstance().getIdentifier(); }
    /**
     * When AppContextHolder.isDebugEnabled() is true, any non-empty name is replaced by
     * "undefined_member"; null and empty pass through unchanged.
     */
    public void setMemberName(@Nullable String value) { UserProfile userProfile = UserProfile.InstanceHolder.getInstance(); if(!TextUtils.isEmpty(value) && AppContextHolder.isDebugEnabled()) { value = "undefined_member"; } userProfile.setIdentifier(value); }
    public void clearMembershipState() { UserProfile.InstanceHolder.getInstance().setJourneyName(""); }
    /**
     * 150 stores withdraw and 151 stores join; any other value stores an empty string, the same as
     * clearMembershipState.
     */
    public void setMembershipEvent(int value) { String value2=""; switch(value) { case 150: { value2 = "withdraw"; break; } case 151: { value2 = "join"; } } UserProfile.InstanceHolder.getInstance().setJourneyName(value2); }
    public void clearSubscription() { UserProfile.InstanceHolder.getInstance().setSessionKey(null); }
    @NonNull public String getSessionKeyValue() { return UserProfile.InstanceHolder.getInstance().getSessionKey(); }
    public void setSubscription(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setSessionKey(fieldName); }
    public void clearSegment() { UserProfile.InstanceHolder.getInstance().setKeyword(null); }
    @NonNull public String getSegment() { return UserProfile.InstanceHolder.getInstance().getKeyword(); }
    public void setSegment(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setKeyword(fieldName); }
    public void clearAgeRange() { UserProfile.InstanceHolder.getInstance().setMemberKey(null); }
    public void setAgeRange(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setMemberKey(fieldName); }
    /**
     * Stores the name of ACEMaritalStatus.Unknown, so getStoredToken then returns that name.
     */
    public void setMaritalStatusUnknown() { UserProfile.InstanceHolder.getInstance().setMaritalStatus(ACEPublicStaticConfig.ACEMaritalStatus.Unknown.getName()); }
    @NonNull public String getStoredToken() { return UserProfile.InstanceHolder.getInstance().getMaritalStatus(); }
    public void setMaritalStatusName(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setMaritalStatus(fieldName); }
    /**
     * A null value leaves the marital status unchanged.
     */
    public void setMaritalStatus(@Nullable ACEPublicStaticConfig.ACEMaritalStatus value) { if(value != null) { String name = value.getName(); UserProfile.InstanceHolder.getInstance().setMaritalStatus(name); } }
    public void clearOccupation() { UserProfile.InstanceHolder.getInstance().setOrderNumber(null); }
    @NonNull public String getOccupation() { return UserProfile.InstanceHolder.getInstance().getOrderNumber(); }
    public void setOccupation(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setOrderNumber(fieldName); }
    public void clearIncome() { UserProfile.InstanceHolder.getInstance().setPayment(null); }
    @NonNull public String getIncome() { return UserProfile.InstanceHolder.getInstance().getPayment(); }
    public void setIncome(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setPayment(fieldName); }
    public void clearEducation() { UserProfile.InstanceHolder.getInstance().setLocation(null); }
    @NonNull public String getEducation() { return UserProfile.InstanceHolder.getInstance().getLocation(); }
    public void setEducation(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setLocation(fieldName); }
    public void clearRegion() { UserProfile.InstanceHolder.getInstance().setContentType(null); }
    @NonNull public String getRegion() { return UserProfile.InstanceHolder.getInstance().getContentType(); }
    public void setRegion(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setContentType(fieldName); }
    public void clearCity() { UserProfile.InstanceHolder.getInstance().setProductId(null); }
    public void setCity(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setProductId(fieldName); }
    public void clearPostalCode() { UserProfile.InstanceHolder.getInstance().setProductDetail(null); }
    @NonNull public String getPostalCode() { return UserProfile.InstanceHolder.getInstance().getProductDetail(); }
    public void setPostalCode(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setProductDetail(fieldName); }
    public void clearCountry() { UserProfile.InstanceHolder.getInstance().setAmount(null); }
    @NonNull public String getCountry() { return UserProfile.InstanceHolder.getInstance().getAmount(); }
    public void setCountry(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setAmount(fieldName); }
    /**
     * Like clearCustomField, writes the field directly instead of going through setLanguage.
     */
    public void clearLanguage() { UserProfile.InstanceHolder.getInstance().language = ""; }
    
    @NonNull public String getLanguage() { return UserProfile.InstanceHolder.getInstance().getLanguage(); }
    public void setLanguage(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().setLanguage(fieldName); }

    public void setUserAgent(@Nullable String user_agent) { 
        // A value StringUtils.isNull accepts becomes empty before trimming, then it is prefixed
        // with the package name: for package p and agent a the referrer becomes p/a.
        if(StringUtils.isNull(user_agent)) { user_agent=""; } 
        String trimmedUserAgent = StringUtils.trimToValidStart(user_agent); 
        String userAgentValue = String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), trimmedUserAgent);
        // Overwrites the same referrer that setPhoneUri, moveToPage and initialize write.
        UserProfile.InstanceHolder.getInstance().setReferrer(userAgentValue); 
    }
    
    public void setPhoneUri(@Nullable String phone_number) { 
        // Same null handling and trimming as setUserAgent; number n is stored in the referrer as
        // tel:n.
        if(StringUtils.isNull(phone_number)) { phone_number=""; } 
        String trimmedPhoneNumber = StringUtils.trimToValidStart(phone_number); 
        String phoneUriValue = String.format(Locale.getDefault(), "tel:%s", trimmedPhoneNumber); 
        UserProfile.InstanceHolder.getInstance().setReferrer(phoneUriValue); 
    }
    
    public void clearAddress() { UserProfile.InstanceHolder.getInstance().setSource(null); }
    @NonNull public String getAddress() { return UserProfile.InstanceHolder.getInstance().getSource(); }
    public void setAddress(@NonNull String address) { UserProfile.InstanceHolder.getInstance().setSource(address); }
    
    @Nullable public Date getFirstVisitDate() { return UserProfile.InstanceHolder.getInstance().getStatus().getGetTsDate(); }
    @Nullable public String getWillUpdateStValue() { return UserProfile.InstanceHolder.getInstance().getStatus().getRandom6GetTs(); }
    /**
     * Sets the getTs date and key on the profile's TimestampStore and calls no save method itself;
     * saveUpdates or storeVisitJson write a status.
     */
    public void setVisitEnd(@Nullable Date visitDate, @Nullable String visitKey) { TimestampStore ts = UserProfile.InstanceHolder.getInstance().getStatus();  ts.setGetTs(visitDate); ts.setRandom6GetTs(visitKey); }
    
    /**
     * Uses the current time and a new six-digit key from UrlUtils.randomSixDigits.
     */
    public void recordCurrentVisit() { setVisitStart(new Date(), UrlUtils.randomSixDigits()); }
    @Nullable public Date getLastRecordDateStatus() { return UserProfile.InstanceHolder.getInstance().getStatus().getInsenginetTsDate(); }
    /**
     * Sets the InsenginetTs date and key on the profile's status, again with no save call;
     * recordCurrentVisit passes the current time here.
     */
    public void setVisitStart(@Nullable Date visitStartDate, @Nullable String visitStartKey) { TimestampStore ts = UserProfile.InstanceHolder.getInstance().getStatus();  ts.setInsenginetTs(visitStartDate);  ts.setRandom6InsenginetTs(visitStartKey); }
    /**
     * Same two fields, but on a TimestampStore the caller holds, for example one later handed to
     * saveUpdates under ac1_willUpdateSt.
     */
    public void applyVisitInfo(@NonNull TimestampStore ts, @Nullable Date visitStartDate, @Nullable String visitStartKey) { ts.setInsenginetTs(visitStartDate);  ts.setRandom6InsenginetTs(visitStartKey); }
    
    @Nullable public String getVisitTag() { return UserProfile.InstanceHolder.getInstance().getStatus().getRTs(); }
    public void setVisitCode(@Nullable String fieldName) { UserProfile.InstanceHolder.getInstance().getStatus().setRTs(fieldName); }
    /**
     * Sets RTs and its key together, while setVisitCode sets RTs alone.
     */
    public void setVisitPair(@Nullable String visitVisitCode, @Nullable String visitVisitKey) { TimestampStore ts = UserProfile.InstanceHolder.getInstance().getStatus();  ts.setRTs(visitVisitCode);   ts.setRandom6RTs(visitVisitKey); }
    
    @Nullable public Date getLastVisitDate() { return UserProfile.InstanceHolder.getInstance().getStatus().getStartTsDate(); }
    public void setLastVisit(@Nullable Date date, @Nullable String key) { TimestampStore ts = UserProfile.InstanceHolder.getInstance().getStatus();  ts.setStartTs(date);  ts.setRandom6StartTs(key); }
    /**
     * updateVisit copies this combined start value into the status code.
     */
    @NonNull public String getLastVisitTag() { return UserProfile.InstanceHolder.getInstance().getStatus().getCombinedStartTs(); }

    /**
     * Only calls loadStatus; nothing is written.
     */
    public void flushVisits() { UserProfile.InstanceHolder.getInstance().loadStatus(); }
    public void storeVisitJson(JSONObject json) { UserProfile.InstanceHolder.getInstance().saveStatus(json); }
    
    @NonNull public String getVisitKey() { return UserProfile.InstanceHolder.getInstance().getStatusCode(); }
    public void setSessionKey(@Nullable String value) { UserProfile.InstanceHolder.getInstance().setStatusCode(value); }
    /**
     * Clears the value resetVisitCode stores through setSdkVersion, not the status code that
     * setSessionKey and getVisitKey use.
     */
    public void clearSessionKey() { UserProfile.InstanceHolder.getInstance().setSdkVersion(null); }
    public void resetVisitCode() { UserProfile.InstanceHolder.getInstance().setSdkVersion(buildVisitCode());}
    /**
     * Concatenates ACA, the library version and 0, so version V gives ACAV0; the default locale
     * has no effect on plain %s strings.
     */
    @NonNull public String buildVisitCode() { return String.format(Locale.getDefault(), "%s%s%s", "ACA", UrlUtils.getLibVersion(), "0"); }
    
    /**
     * One timestamp and one six-digit key are shared by every field set in a call, so they can be
     * matched later. When the visit is not active only the visit end is set. vt is the caller's
     * object and is filled but not saved here.
     */
    public void updateVisit(@NonNull TrackingCookieData vt) { 
        Date now = new Date();
        String randomKey = UrlUtils.randomSixDigits();
        if(this.isActive()) 
        { 
            this.setLastVisit(now, randomKey); 
            String lastVisitTag = getLastVisitTag();
            UserProfile.InstanceHolder.getInstance().setStatusCode(lastVisitTag);
            Date visitDate = getVisitDate();
            // A null date or one at epoch 0 counts as no first visit yet; only then is the visit
            // date stored and persisted.
            if(visitDate == null || visitDate.getTime() == 0) // Check if never visited
            {
                AceLogger.debug(TAG, "update vts");
                this.storeVisitDate(now, randomKey);
            }
            vt.setVtsDate(now);
            vt.setRandomVts(randomKey);
            // The count is read from the profile's track, not from vt: 0 gives 2, and any other n
            // gives n+1, so 3 becomes 4.
            int visitCount = this.getVisitCount();
            if(visitCount == 0) 
            { 
                AceLogger.debug(TAG, "visitCount is 0"); 
                vt.setVisitCount(2);
            }
            else { 
                AceLogger.debug(TAG, String.format(Locale.getDefault(), "visitCount: %d", visitCount)); 
                vt.setVisitCount(visitCount+1);
            }
            // With no record date yet, the record date is persisted on the profile and vt gets the
            // same date, key and a buy count of 1. An existing record date leaves vt's record
            // fields alone.
            if(this.getRecordDate() == null || this.getRecordDate().getTime() == 0) // Check if never performed a record
            { 
                this.updateRecord(now, randomKey);
                vt.setBuyTimeDate(now);
                vt.setRandomBuyTimeTs(randomKey);
                vt.setBuyCount(1);
            }
            
        }
        // Runs whether or not the visit is active, recording the same now and key as the visit
        // end.
        this.setVisitEnd(now, randomKey);
    }

    public void setExtraValue(@Nullable String value) { UserProfile.InstanceHolder.getInstance().setKeyword(value); }

    public String buildRequestUrl(@NonNull String method) {
        RuntimeSettings serverConfig = RuntimeSettings.InstanceHolder.getInstance();
        String baseUrl;
        // The domain field is read under the RuntimeSettings lock, the same object other code can
        // synchronize on.
        synchronized (serverConfig) {
            baseUrl = serverConfig.domain;
        }
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        // Only the exact string GET adds parameters; any other method returns the base URL
        // unchanged.
        if(method.equals("GET")) {
            try {
                // Each profile key becomes one query parameter with its value as text, encoded by
                // Uri.Builder.
                JSONObject params = UserProfile.InstanceHolder.getInstance().toJson();
                Iterator<String> keys = params.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    // The acp_push key is left out of the query
                    if(!isAcpPush(key)) {
                        builder.appendQueryParameter(key, params.getString(key));
                    }
                }
            }
            catch(JSONException e) {
                // A JSONException stops the loop; parameters added before it stay in the returned
                // URL.
                ErrorLogger.wtf(TAG, new ErrorInfo(e, "JSONObject to GET URL 과정에 예외 발생").toString());
            }
        }
        return builder.toString();
    }

    public void setCurrentPage(@Nullable String page) {
        if(StringUtils.isNull(page)) { page=""; }
        String trimmedPage = StringUtils.trimToValidStart(page);
        UserProfile userProfile = UserProfile.InstanceHolder.getInstance();
        // For package p and page a, the url becomes p/a, after the same null handling and trimming
        // as setUserAgent.
        userProfile.setUrl(String.format(Locale.getDefault(), "%s/%s", context.getPackageName(), trimmedPage));
    }

    // The current page becomes the referrer before the new page is set
    public void moveToPage(@Nullable String page) {
        UserProfile userProfile = UserProfile.InstanceHolder.getInstance();
        // After setCurrentPage(a) and then moveToPage(b), the referrer is p/a and the url p/b,
        // with p the package name.
        userProfile.setReferrer(userProfile.getUrl());
        setCurrentPage(page);
    }

    public void clearUserId() { UserProfile.InstanceHolder.getInstance().setJourneyId(null); }
    @NonNull public String getUserId() { return UserProfile.InstanceHolder.getInstance().getJourneyId(); }
    /**
     * When AppContextHolder.isDebugEnabled() is true, any non-empty id is replaced by
     * "undefined_member"; null and empty pass through unchanged.
     */
    public void setUserId(@Nullable String value) { UserProfile userProfile = UserProfile.InstanceHolder.getInstance(); if(!TextUtils.isEmpty(value) && AppContextHolder.isDebugEnabled()) { value = "undefined_member"; } userProfile.setJourneyId(value); }
    
    @Nullable public Date getLastRecordDate() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getPcStampDate(); }
    @Nullable public String getLastRecordTag() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getRandomPcStamp(); }
    /**
     * The store methods set a field on the profile's visit track and then save the whole track in
     * its storage form. The set methods only change the profile's track, and the apply methods
     * change a TrackingCookieData the caller passes in.
     */
    public void storeLastRecord(@Nullable Date date, @Nullable String fileId) { 
        TrackingCookieData vt = UserProfile.InstanceHolder.getInstance().getVisitTrack();
        vt.setPcStampDate(date);
        vt.setRandomPcStamp(fileId);
        JSONObject obj = vt.toStorageJson();
        UserProfile.InstanceHolder.getInstance().saveVisitTrack(obj);
    }

    public void applyLastRecord(@NonNull TrackingCookieData vt, @Nullable Date date, @Nullable String fileId) { 
        vt.setPcStampDate(date);
        vt.setRandomPcStamp(fileId);
    }
    
    /**
     * The counter is the visit track's buy count, the same field updateVisit sets to 1 for a first
     * record.
     */
    public int getCounterValue() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getBuyCount(); }
    public void storeCounter(int counter) { setCounter(counter); JSONObject obj = UserProfile.InstanceHolder.getInstance().getVisitTrack().toStorageJson(); UserProfile.InstanceHolder.getInstance().saveVisitTrack(obj); }
    public void setCounter(int counter) { UserProfile.InstanceHolder.getInstance().getVisitTrack().setBuyCount(counter); }
    public void setCounterInRecord(@NonNull TrackingCookieData vt, int counter) { vt.setBuyCount(counter); }

    @Nullable public Date getRecordDate() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getBuyTimeDate(); }
    @Nullable public String getRecordTag() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getRandomBuyTimeTs(); }
    /**
     * updateVisit calls this when no record date exists yet.
     */
    public void updateRecord(@Nullable Date date, @Nullable String fileId) { 
        setRecordDate(date, fileId);
        JSONObject obj = UserProfile.InstanceHolder.getInstance().getVisitTrack().toStorageJson();
        UserProfile.InstanceHolder.getInstance().saveVisitTrack(obj);
    }
    
    public void setRecordDate(@Nullable Date date, @Nullable String fileId) { 
        TrackingCookieData vt = UserProfile.InstanceHolder.getInstance().getVisitTrack();
        vt.setBuyTimeDate(date);
        vt.setRandomBuyTimeTs(fileId);
    }
    public void applyRecord(@NonNull TrackingCookieData vtData, @Nullable Date date, @Nullable String timeKey) { 
        vtData.setBuyTimeDate(date); 
        vtData.setRandomBuyTimeTs(timeKey); 
    }
    
    /**
     * Read by updateVisit to derive the next visit count.
     */
    public int getVisitCount() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getVisitCount(); }
    public void storeVisitCount(int counterValue) { 
        setRecordVisitCount(counterValue); 
        JSONObject obj = UserProfile.InstanceHolder.getInstance().getVisitTrack().toStorageJson();  
        UserProfile.InstanceHolder.getInstance().saveVisitTrack(obj);
    }

    public void setRecordVisitCount(int counter) { UserProfile.InstanceHolder.getInstance().getVisitTrack().setVisitCount(counter); }
    public void applyVisitCount(@NonNull TrackingCookieData vtData, int counterValue) { vtData.setVisitCount(counterValue); }

    @Nullable public Date getVisitDate() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getVtsDate(); }
    @Nullable public String getVisitKeyValue() { return UserProfile.InstanceHolder.getInstance().getVisitTrack().getRandomVts(); }
    /**
     * updateVisit calls this when the first visit date is still unset.
     */
    public void storeVisitDate(@Nullable Date visitDate, @Nullable String visitKey) { 
        setVisitDate(visitDate, visitKey); 
        JSONObject obj = UserProfile.InstanceHolder.getInstance().getVisitTrack().toStorageJson();
        UserProfile.InstanceHolder.getInstance().saveVisitTrack(obj);
    }
    public void setVisitDate(@Nullable Date visitDate, @Nullable String visitKey) { 
        TrackingCookieData vt = UserProfile.InstanceHolder.getInstance().getVisitTrack();
        vt.setVtsDate(visitDate);
        vt.setRandomVts(visitKey);   
    }
    public void applyVisitDate(@NonNull TrackingCookieData vtData, @Nullable Date date, @Nullable String visitKey) { 
        vtData.setVtsDate(date); 
        vtData.setRandomVts(visitKey); 
    }
    
    public void logVtState() { 
        String prefix = "loadVT::_vt: ";
        // Uses loadVisitTrack, not getVisitTrack, and prints the storage JSON indented by two
        // spaces; a JSONException is only printed as a stack trace.
        TrackingCookieData visitTrack = UserProfile.InstanceHolder.getInstance().loadVisitTrack(); 
        try{ 
            AceLogger.debug(TAG, prefix+visitTrack.toStorageJson().toString(2));
        }
        catch(JSONException e) { e.printStackTrace(); } 
    }
    
    /**
     * Saves the given JSON as the visit track as it is, with no check of its fields.
     */
    public void storeJson(JSONObject json) { UserProfile.InstanceHolder.getInstance().saveVisitTrack(json); }
    
    @Override
    public String toString() { 
        // Prints the profile JSON indented by two; if that fails the error is logged and Object's
        // default string is returned.
        try { return UserProfile.InstanceHolder.getInstance().toJson().toString(2); }
        catch (JSONException jsonException) {
            ErrorLogger.wtf(TAG, new ErrorInfo(jsonException, "getParamsToJSONobject().toString() 과정에 예외 발생").toString());
        }
        return super.toString();
    }
}
