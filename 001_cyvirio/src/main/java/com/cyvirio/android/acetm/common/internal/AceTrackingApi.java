/*
 * Declares the session contract AceSessionManager fulfils: visit state (setActive, setInactive,
 * isActive, getStatus, saveUpdates, flushSession), access to tracking parameters, and building
 * diagnostic JSON from responses and status.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface AceTrackingApi {
    boolean isPushMessage(@NonNull String eventName);
    void onEvent(@NonNull String key, @Nullable String value);
    @Nullable String getCustomValue(@NonNull String baseUrl);
    void sendEvent(@NonNull Map<String,String> bundle);
    @Nullable String getStoredValue();
    void setRegistrationId(@Nullable String value);
    void resetSession();
    void flushSession();
    void onStop();
    void setStatus(int status);
    String getIdentifier();
    JSONObject processResponse(int responseType, @NonNull JSONObject responseData) throws JSONException;
    JSONObject getParams() throws JSONException;
    void fillStatusReport(@NonNull JSONObject report) throws JSONException;
    /**
     * Boxed; AceSessionManager's implementation never returns null.
     */
    Boolean isActive();

    // Core state modification methods
    void saveUpdates(@Nullable Map<String,Object> bundle); 
    void setActive();
    int getStatus();
    void setInactive();
}
