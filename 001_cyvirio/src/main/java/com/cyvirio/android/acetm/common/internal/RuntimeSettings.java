/*
 * Holds the Cp-* request settings as one process-wide instance reached through InstanceHolder.
 * Each setter and getter is synchronized on that instance. Setters turn null or empty strings into
 * "", a negative app into 0 and a null timestamp into 0L. AceOneUrlBuilder reads the domain from
 * here to start each request URL. toJson turns the fields into a Cp-* keyed object, adding values
 * from the profile manager and PolicyScheduler, and toString prints that object.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 동작 파라미터 설정.
 */
public final class RuntimeSettings {

    public String allow; // Cp-Allow
    /**
     * Boxed, but the constructor sets it to 0 and setApp only takes an int, so getApp never
     * unboxes null.
     */
    public Integer app; // Cp-App
    public String cid; // Cp-Cid
    public String debug; // Cp-Debug
    public String domain; // Cp-Domain
    public String privateFlag; // Cp-Private
    public String sourceIp; // Cp-Source-Ip
	public Long timestamp; // 시간 (long)
    public String lncId; // Cp-LNC-Id
	/**
	 * The constructor does not set this, so it stays null until setExtra is called, and toJson
	 * leaves it out.
	 */
	public String extra; // extra

	@NonNull
	public static RuntimeSettings getInstance() {
		return InstanceHolder.getInstance();
	}

	/**
	 * Runs every setter except setExtra with empty input, so the String fields start as "", app as
	 * 0 and timestamp as 0L.
	 */
	public RuntimeSettings() {
		setAllow((String)null); // defaults
		setApp(0);
		setCid(null);
		setDebug(null);
		setDomain(null);
		setPrivateFlag(null);
		setSourceIp(null);
		setTimestamp(0L);
		setLncId(null);
	}

	@NonNull
	public synchronized String getAllow() {
        return allow;
    }

    public synchronized void setAllow(@Nullable String allow) {
        // TextUtils.isEmpty is true for both null and "", so either one is stored as "" and
        // getAllow returns a non-null value.
        if (TextUtils.isEmpty(allow)) {
        	this.allow = "";
        } else {
        	this.allow = allow;
        }
    }

    public synchronized int getApp() {
        return app;
    }

    public synchronized void setApp(int app) {
        // Negative values are stored as 0: setApp(-5) keeps 0, and setApp(3) keeps 3.
        if (app < 0) {
        	this.app = 0;
        } else {
			this.app = app;
        }
    }

    @NonNull
    public synchronized String getCid() {
        return cid;
    }

    public synchronized void setCid(@Nullable String cid) {
        if (TextUtils.isEmpty(cid)) {
        	this.cid = "";
        } else {
        	this.cid = cid;
        }
    }

    @Nullable
    public synchronized String getDebug() {
        return debug;
    }

    public synchronized void setDebug(@Nullable String debug) {
        if (TextUtils.isEmpty(debug)) {
        	this.debug = "";
        } else {
        	this.debug = debug;
        }
    }

    @NonNull
    public synchronized String getDomain() {
        return domain;
    }

    public synchronized void setDomain(@Nullable String domain) {
        if (TextUtils.isEmpty(domain)) {
        	this.domain = "";
        } else {
        	this.domain = domain;
        }
    }

    @NonNull
    public synchronized String getPrivateFlag() {
        return privateFlag;
    }

    public synchronized void setPrivateFlag(@Nullable String privateFlag) {
        if (TextUtils.isEmpty(privateFlag)) {
        	this.privateFlag = "";
        } else {
        	this.privateFlag = privateFlag;
        }
    }

    @Nullable
    public synchronized String getSourceIp() {
        return sourceIp;
    }

    public synchronized void setSourceIp(@Nullable String sourceIp) {
        if (TextUtils.isEmpty(sourceIp)) {
        	this.sourceIp = "";
        } else {
        	this.sourceIp = sourceIp;
        }
    }

    @NonNull
    public synchronized String getExtra() {
        return extra;
    }

    public synchronized void setExtra(@Nullable String extra) {
        if (TextUtils.isEmpty(extra)) {
        	this.extra = "";
        } else {
        	this.extra = extra;
        }
    }

    @NonNull
    public synchronized Long getTimestamp() {
        return timestamp;
    }

    public synchronized void setTimestamp(@Nullable Long timestamp) {
        // null is replaced by 0L, so the Long getter hands back a value that callers can unbox.
        if (timestamp == null) {
        	timestamp = 0L;
        }
        this.timestamp = timestamp;
    }

    @NonNull
    public synchronized String getLncId() {
        return lncId;
    }

    public synchronized void setLncId(@Nullable String lncId) {
        if (TextUtils.isEmpty(lncId)) {
        	this.lncId = "";
        } else {
        	this.lncId = lncId;
        }
    }

    public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("Cp-Allow", this.allow);
		json.put("Cp-App", this.app);
		json.put("Cp-Cid", this.cid);
		json.put("Cp-Debug", this.debug);
		json.put("Cp-Domain", this.domain);
		SdkState controlTower = AppContextHolder.getProfileManager();
		// Cp-Force-Stop is written only when a profile manager exists; otherwise the key is
		// absent.
		if (controlTower != null)
			json.put("Cp-Force-Stop", controlTower.getForceStopped());
		// Reads the singleton, not this object's field, so a separately constructed instance still
		// reports the shared LNC id.
		json.put("Cp-LNC-Id", RuntimeSettings.getInstance().getLncId());
		json.put("Cp-Private", this.privateFlag);
		// Comes from PolicyScheduler's static periodSeconds, not from this object. The timestamp
		// is not written.
		json.put("Cp-Repeat-Interval", PolicyScheduler.periodSeconds);
		json.put("Cp-Source-Ip", this.sourceIp);

		return json;
    }

	@Override
	@NonNull
	public String toString() {

		// If toJson throws, the default Object.toString text is returned; on success toString(2)
		// indents the JSON by two spaces.
		String desc = super.toString(); // default.
		try {
			JSONObject jsonObject = toJson();
			desc = jsonObject.toString(2);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return desc;
	}

	/**
	 * INSTANCE is built when this class is first initialized, which the JVM does once. The public
	 * constructor can still create other, unshared instances.
	 */
	public static class InstanceHolder {

		public static final RuntimeSettings INSTANCE = new RuntimeSettings();

		public static RuntimeSettings getInstance() {
			return INSTANCE;
		}
	}
}
