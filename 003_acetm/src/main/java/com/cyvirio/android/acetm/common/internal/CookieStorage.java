/*
 * Persists a small JSON object under "_AceTM.Cookie" in a preferences store and keeps a few
 * in-memory settings beside it. init must run first, because it builds the preferences object once
 * and turns on encryption when the SDK reports a non-empty name. Each write reloads the whole
 * stored object, changes one key and writes it back. getUac re-reads storage on every call instead
 * of trusting its field. The storage methods and accessors are synchronized on the instance, so
 * these read-modify-write cycles do not interleave. Subclasses supply toJsonObject, which toString
 * prints.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CookieStorage {

    private final String tag = CookieStorage.class.getSimpleName();

    /**
     * Stays null until init runs; getPrefs turns that state into a NullPointerException, which the
     * loader and writer catch.
     */
    private SharedPreferences prefs;

    protected Context context;
    /**
     * enabled, count and revision live only in memory here; of these fields only uac is also
     * written to the stored cookie, through setUac.
     */
    protected Boolean enabled;
    protected Integer count;
    protected String revision;
    protected String uac;

    @NonNull
    protected synchronized SharedPreferences getPrefs() throws NullPointerException {
        if (prefs != null) {
            return prefs;
        } else {
            // throw NullPointerException
            throw new NullPointerException("SharedPreferences object is null.");
        }
    }

    /**
     * Later calls replace context but keep the first preferences object, so the SDK name at the
     * first call alone decides encryption.
     */
    public synchronized void init(@NonNull final Context context) {
        this.context = context;

        // _AceTM.Cookie 에 데이터 저장 및 읽기를 담당하는 SharedPref 객체를 초기화한다.
        if (null == prefs) {
            EncryptedSharedPreferences instance = EncryptedSharedPreferences.getInstance(context);
            String sdkName = com.cyvirio.android.acetm.common.config.AceSdk.getSdkName();
            // Encryption is enabled only for a non-empty SDK name; otherwise the instance is used
            // as created.
            if (!TextUtils.isEmpty(sdkName)) {
                instance.enableEncryption(sdkName);
            }
            prefs = instance;
        }
    }

    /**
     * _AceTM.Cookie 에 데이터 읽어들여서 JSONObject 객체로 반환
     * @return 저장된 값이 없을 경우 빈 JSONObject 객체
     */
    @NonNull
    protected synchronized JSONObject loadCookie() {

        JSONObject cookie;
        String savedValue;

        // Before init, getPrefs throws, savedValue becomes null and the method ends with an empty
        // object.
        try {
            savedValue = getPrefs().getString("_AceTM.Cookie", "");

        // prefs 가 초기화되지 않아 null 예외가 발생하는 경우는 빈 객체를 반환한다.
        } catch (NullPointerException e) {
            // 문제 없음.
            savedValue = null;
        }

        if (null != savedValue) {
            try {
                // A stored empty string, which is also the default when the key is absent, yields
                // an object with no entries.
                if (!TextUtils.isEmpty(savedValue)) {
                    cookie = new JSONObject(savedValue);
                } else {
                    cookie = new JSONObject();
                }

            } catch (JSONException e) {
                // Unparseable data is logged and replaced by an empty object, so the next
                // putCookieValue overwrites the unreadable value with a fresh one. The Logger call
                // is wrapped so that a failure while reporting cannot escape the loader.
                try {
                    Logger.error(tag, new ErrorReport(e, String.format(Locale.getDefault(),
                            "저장된 %s 값을 불러오는 과정에 예외 발생",
                            "_AceTM.Cookie")).toString());
                } catch (NullPointerException ex) {
                    // 문제 없음!! 무시한다.
                }
                cookie = new JSONObject();

            } catch (ClassCastException e) {
                try {
                    Logger.error(tag, new ErrorReport(e, String.format(Locale.getDefault(),
                            "저장된 %s 값을 불러오는 과정에 예외 발생",
                            "_AceTM.Cookie")).toString());
                } catch (NullPointerException ex) {
                    // 문제 없음!! 무시한다.
                }
                cookie = new JSONObject();

            } catch (RuntimeException e) {
                // Any other runtime failure while parsing ends the same way: it is logged and then
                // an empty object is used.
                try {
                    Logger.error(tag, new ErrorReport(e, String.format(Locale.getDefault(),
                            "저장된 %s 값을 불러오는 과정에 예외 발생",
                            "_AceTM.Cookie")).toString());
                } catch (NullPointerException ex) {
                    // 문제 없음!! 무시한다.
                }
                cookie = new JSONObject();
            }

        } else {
            cookie = new JSONObject();
        }

        return cookie;
    }

    /**
     * Example: with {"a":"1"} stored, putCookieValue("GsCK_UAC", "x") writes
     * {"a":"1","GsCK_UAC":"x"}. A null or empty key is ignored, and a null value is stored as "".
     */
    protected synchronized void putCookieValue(@Nullable final String key, @Nullable String value)
            throws ClassCastException {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (TextUtils.isEmpty(value)) {
            value = "";
        }

        try {
            JSONObject cookie = loadCookie();
            cookie.put(key, value);
            // If init has not run, loadCookie still returns an empty object but getPrefs throws
            // here, and the handler below only logs it, so the value is dropped.
            getPrefs().edit().putString("_AceTM.Cookie", cookie.toString()).apply();

        } catch (JSONException e) {
            Logger.error(tag, String.format(Locale.getDefault(), "%s 에 값을 저장하는 과정에 예외 발생", "_AceTM.Cookie"));
        } catch (NullPointerException e) {
            Logger.error(tag, new ErrorReport(e, "cookie 저장하는 과정에 nullPointerException 예외 발생").toString());
        }
    }

    @NonNull
    public synchronized String getUac() throws ClassCastException {
        try {
            JSONObject cookie = loadCookie();
            if (cookie.has("GsCK_UAC")) {
                uac = cookie.getString("GsCK_UAC");
            } else {
                uac = "";
            }
        } catch (JSONException e) {
            Logger.error(tag, new ErrorReport(e, String.format(Locale.getDefault(), "저장된 %s 값을 불러오는 과정에 예외 발생", "GsCK_UAC")).toString());
            uac = "";
        }
        return uac;
    }

    /**
     * null and "" both become "", so after a successful write the key exists even when empty.
     */
    public synchronized void setUac(@Nullable String uac) throws ClassCastException {
        if (TextUtils.isEmpty(uac)) {
            this.uac = "";
        } else {
            this.uac = uac;
        }

        putCookieValue("GsCK_UAC", this.uac);
    }

    public synchronized Boolean getEnabled() {
        return enabled;
    }

    public synchronized void setEnabled(Boolean aceCookieEnabled) {
        enabled = aceCookieEnabled;
    }

    /**
     * count starts null, so setCount must run before this; unboxing null throws
     * NullPointerException.
     */
    public synchronized int getCount() { return count; }

    /**
     * count 값을 설정한다. 음수는 0 으로 저장한다.
     * @param count 설정할 값
     */
    public synchronized void setCount(int count) {
        // Example: setCount(-3) stores 0, and setCount(7) stores 7.
        if (count < 0) {
            this.count = 0;
        } else {
            this.count = count;
        }
    }

    /**
     * Get current revision value.
     * @return current revision value, "rev01" if none is set.
     */
    @NonNull
    public synchronized String getRevision() {
        // The default is written into the field, so this getter can also change state.
        if (TextUtils.isEmpty(revision)) {
            revision = "rev01";
        }
        return revision;
    }

    /**
     * Set current revision value.
     * @param revision Current revision value, "rev01" is used if empty.
     */
    public synchronized void setRevision(String revision) {
        if (TextUtils.isEmpty(revision)) {
            this.revision = "rev01";
        } else {
            this.revision = revision;
        }
    }

    protected abstract JSONObject toJsonObject() throws JSONException;

    @Override
    public String toString() {
        String stringValue;
        try {
            // Prints with an indent of two spaces; on a JSONException it prints the stack trace
            // and falls back to Object's default form.
            stringValue = toJsonObject().toString(2);
        } catch (JSONException e) {
            e.printStackTrace();
            stringValue = super.toString();
        }
        return stringValue;
    }
}
