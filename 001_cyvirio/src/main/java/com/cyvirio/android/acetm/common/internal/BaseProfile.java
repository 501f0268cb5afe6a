/*
 * Base class for profile models. It holds the Context and a preferences handle set up by attach,
 * plus label, enabled, priority and patch revision, with synchronized accessors. Subclasses supply
 * toJson, which toString pretty-prints, and getPreferences throws until attach has run.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProfile {

    public final String logTag = BaseProfile.class.getSimpleName();
    public Context context;
    public SharedPreferences preferences;
    public String label;
    public Boolean enabled;
    public Integer priority;
    public String patchRevision;

    @NonNull
    public synchronized SharedPreferences getPreferences() throws NullPointerException {
        if (preferences != null) {
            return  preferences;
        }

        throw new NullPointerException("SharedPreferences object is null.");
    }

    /**
     * Each call replaces the context, but the preferences object is created only on the first call
     * and kept after that.
     */
    public synchronized void attach(@NonNull Context context) {
        this.context = context;

        if (preferences == null) {
            preferences = EncryptedSharedPreferences.getInstance(context);
        }
    }

    public synchronized Boolean getEnabled() {
        return enabled;
    }
    public synchronized void setEnabled(Boolean status) { enabled = status; }

    /**
     * Unboxes priority, so priority must have been set first. setPriority clamps negative values,
     * so -1 is stored as 0.
     */
    public synchronized int getPriority() {
        return priority;
    }
    public synchronized void setPriority(int index) {
        if (index < 0) {
            priority = 0;
        }
        else {
            priority = index;
        }
    }

    /**
     * An empty or null revision reads as "rev01" and is stored back, the same default
     * setPatchRevision uses.
     */
    public synchronized @NonNull String getPatchRevision() {
        if ( TextUtils.isEmpty(patchRevision) ) {
            patchRevision = "rev01";
        }
        return patchRevision;
    }
    public synchronized void setPatchRevision(String patchVer) {
        if ( TextUtils.isEmpty(patchVer) ) {
            patchRevision = "rev01";
        }
        else {
            patchRevision = patchVer;
        }
    }

    abstract public JSONObject toJson() throws JSONException;

    /**
     * Uses a two-space indent. If toJson throws a JSONException, this falls back to
     * Object.toString.
     */
    @Override
    public String toString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.toString();
    }

}
