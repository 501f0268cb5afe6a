package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * SharedPreferences 를 암호화 처리 하기 위해 사용합니다.
 */

public final class EncryptedSharedPreferences implements SharedPreferences {

    private static final String logTag = EncryptedSharedPreferences.class.getSimpleName();

    /**
     * SharedPreferences 의 파일 이름으로 사용 될 값
     */
    private static final String PREFS_NAME = "AceTM";

    /**
     * Null until getInstance receives a non-null context. Every read, write and createEditor
     * dereferences it.
     */
    private SharedPreferences prefs;

    private AesCipher cipher;
    /**
     * Read at each get and put, so switching modes changes how existing values are interpreted.
     * The getters delete or re-encrypt values written in the other mode.
     */
    private boolean encryptionEnabled;

    private static class InstanceHolder {
        private static final EncryptedSharedPreferences instance = new EncryptedSharedPreferences();
    }

    /**
     * SharedPreferences 를 초기화 할 때 사용 합니다.
     *
     * @param context Application 인스턴트
     * @return 초기화를 마친 인스턴스를 반환 합니다.
     */
    @NonNull
    public static EncryptedSharedPreferences getInstance(@Nullable Context context) {
        // One shared instance. Each non-null context rebinds prefs to the "AceTM" file, and a null
        // context keeps the previous binding.
        return InstanceHolder.instance.initPrefs(context);
    }

    /**
     * Singleton pattern 을 위해 Default 생성자를 Private 지정합니다.
     */
    private EncryptedSharedPreferences() {
        LocalLogger.verbose(logTag, "EncryptSharedPreferences 초기화 합니다.");
    }

    private EncryptedSharedPreferences initPrefs(@Nullable Context context) {
        if (null != context) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return this;
    }

    /**
     * 콘텐츠 암호화시 암호화 처리를 사용합니다.
     *
     * @param key 콘텐츠 암호화는 16byte 로 처리합니다.
     */
    public void enableEncryption(String key) {
        // An empty or null key, or a key AesCipher rejects, leaves encryption off. Values already
        // stored encrypted stay as they are until a getter reads them.
        try {
            // 콘텐츠 암호화 key 값이 지정되지 않아 암호화 사용을 거절 합니다.
            if (TextUtils.isEmpty(key)) {
                encryptionEnabled = false;
            } else {
                encryptionEnabled = true;
                cipher = new AesCipher(key);
                LocalLogger.info(logTag, "암호화 기능 사용");
            }
        } catch (UnsupportedEncodingException e) {
            ErrorReport error = new ErrorReport(e, "UTF-8 인코딩을 지원하지 않아 암호화 하지 않습니다.");
            Logger.error(logTag, error.toString());
            encryptionEnabled = false;
        } catch (KeyLengthException e) {
            ErrorReport error = new ErrorReport(e, "key 길이로 인해 암호화 하지 않습니다.");
            Logger.error(logTag, error.toString());
            encryptionEnabled = false;
        }
    }

    public EncryptedEditor createEditor() {
        return new EncryptedEditor(prefs.edit());
    }

    @Override
    @Deprecated
    public Map<String, ?> getAll() {
        // Returns raw stored values; ciphertext is not decrypted.
        return prefs.getAll();
    }

    /**
     * 암호화가 사용 된 경우와 그렇지 않은 경우를 구분해서 데이터를 반환 합니다.
     * 저장된 값이 null 이면 null 을, 에러 발생시 defaultValue 를 반환 합니다.
     *
     * @param keyName      데이터를 가져 오기 위한 key 값
     * @param defaultValue 기본 값
     * @throws ClassCastException 호출 타입과 저장 타입이 일치 하지 않습니다.
     */
    @Nullable
    @Override
    public String getString(String keyName, String defaultValue) throws ClassCastException {

        // An absent key gives defaultValue, so a null default returns null before any decryption.
        // A value stored with a non-string type throws ClassCastException out of this method; the
        // numeric and boolean getters rely on that.
        String value = prefs.getString(keyName, defaultValue);

        if (null == value) {
            return null;
        }

        String result = null;
        try {
            if (!encryptionEnabled) { // key 값이 지정되지 않아 암호화 되지 않습니다.

                // 암호화를 사용하지 않는데 '=' 로 끝나는 값은 암호화 된 값으로 보고 제거 합니다.
                if (value.trim().endsWith("=")) {
                    // Any plain value ending in '=' is treated as ciphertext and deleted. A
                    // genuine plain value such as "a=" is therefore lost, and defaultValue is
                    // returned.
                    createEditor().removeKey(keyName).apply();
                    result = defaultValue;
                } else {
                    result = value;
                }

            } else {

                // This is also the path for a missing key. prefs returned defaultValue, which was
                // never encrypted, so it must not go to decrypt.
                if (value.equals(defaultValue)) { // 저장 값이 defaultValue 와 같으면 복호화 하지 않습니다.
                    // 값은 복호화 되면 안되기 때문에 처음 값으로 대체 합니다.
                    result = defaultValue;
                } else {

                    // A decryption failure lands in the catch below, which deletes the key.
                    result = cipher.decrypt(value);

                }
            }
        } catch (UnsupportedEncodingException
            | BadPaddingException
            | IllegalBlockSizeException
            | NoSuchPaddingException
            | NoSuchAlgorithmException
            | InvalidAlgorithmParameterException
            | InvalidKeyException e) {

            ErrorReport error = new ErrorReport(e, String.format(Locale.getDefault(),
                "getString 과정에 예외 발생 key: %s 삭제", keyName));
            Logger.error(logTag, error.toString());

            // 복호화에 실패한 값은 삭제하고 defaultValue 를 반환 합니다.
            createEditor().removeKey(keyName).apply();
            result = defaultValue;
        }

        return result;
    }

    /**
     * SDK 호환성을 지원하지 않는 메소드 입니다.
     *
     * @param key       데이터를 가져 오기 위한 key 값
     * @param defValues 기본 값
     */
    @Deprecated
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Nullable
    @Override
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return prefs.getStringSet(key, defValues);
    }

    /**
     * Unencrypted mode keeps native ints; encrypted mode keeps the encrypted decimal string.
     * Example: with encryption on, a native 5 makes getString throw ClassCastException. The outer
     * catch then reads 5 raw, stores it encrypted as "5" and returns it. With encryption off, a
     * stored string is deleted instead.
     */
    @Override
    public int getInt(String key, int defValue) {

        try {

            if (!encryptionEnabled) {

                try {

                    return prefs.getInt(key, defValue);

                } catch (ClassCastException e) {

                    // 암호화가 사용되지 않는 경우인데, 이전에 암호화를 사용 해서 정수 값을 문자열로 처리하여 넣었던 값이 있다.
                    // 위 경우에만 ClassCastException 이 될 수 있다.
                    // 즉, 이전과 달리 암호화를 사용 할 필요가 없고 그로인해 String 타입으로 처리한 int 타입 값을 제거한다.
                    createEditor().removeKey(key).apply();

                    return defValue;
                }

            } else {

                int result = defValue;

                try {

                    // The default is passed as its string, so a missing key returns it unchanged
                    // from getString. Null or non-numeric text falls back to defValue.
                    result = Integer.parseInt(getString(key, Integer.toString(defValue)));

                } catch (NumberFormatException e) {
                    // 로컬로 저장된 데이터가 integer 타입이 아닐 경우 crash 없이 defaultValue 값을 반환하기 위한 예외처리
                }

                return result;
            }

        } catch (ClassCastException e) {

            // 암호화 사용 중 문자열이 아닌 int 값이 저장되어 있으면, 그 값을 읽어 암호화 하여 다시 저장 한다.
            int result = prefs.getInt(key, defValue);

            // Re-stores the native value in encrypted string form so the next read decrypts
            // normally.
            createEditor().putEncryptedInt(key, result).apply();

            return result;
        }
    }

    /**
     * Same scheme as getInt, for long values.
     */
    @Override
    public long getLong(String key, long defValue) {

        try {

            // 문자열이 아닌 그대로의 long 타입 데이터 처리가 된다.
            if (!encryptionEnabled) {

                try {

                    return prefs.getLong(key, defValue);

                } catch (ClassCastException e) {

                    // 암호화가 사용되지 않는 경우인데, 이전에 암호화를 사용 해서 정수 값을 문자열로 처리하여 넣었던 값이 있다.
                    // 위 경우에만 ClassCastException 이 될 수 있다.
                    // 즉, 이전과 달리 암호화를 사용 할 필요가 없고 그로인해 String 타입으로 처리한 long 타입 값을 제거한다.
                    createEditor().removeKey(key).apply();

                    return defValue;
                }

            } else { // 저장 값 암호화 로직을 사용 하고 있다면 문자열 암호화를 적용 시킨다.

                long result = defValue;

                try {

                    result = Long.parseLong(getString(key, Long.toString(defValue)));

                } catch (NumberFormatException e) {
                    // 로컬로 저장된 데이터가 long 타입이 아닐 경우 crash 없이 defaultValue 값을 반환하기 위한 예외처리
                }

                return result;
            }

        } catch (ClassCastException e) {

            // 암호화 사용 중 문자열이 아닌 long 값이 저장되어 있으면, 그 값을 읽어 암호화 하여 다시 저장 한다.
            long result = prefs.getLong(key, defValue);

            createEditor().putEncryptedLong(key, result).apply();

            return result;
        }
    }

    /**
     * Same scheme as getInt. Float.toString text is read back with parseFloat.
     */
    @Override
    public float getFloat(String key, float defValue) {

        try {

            // 문자열이 아닌 그대로의 float 타입 데이터 처리가 된다.
            if (!encryptionEnabled) {

                try {

                    return prefs.getFloat(key, defValue);

                } catch (ClassCastException e) {

                    // 암호화가 사용되지 않는 경우인데, 이전에 암호화를 사용 해서 값을 문자열로 처리하여 넣었던 값이 있다.
                    // 위 경우에만 ClassCastException 이 될 수 있다.
                    // 즉, 이전과 달리 암호화를 사용 할 필요가 없고 그로인해 String 타입으로 처리한 float 타입 값을 제거한다.
                    createEditor().removeKey(key).apply();

                    return defValue;
                }

            } else { // 저장 값 암호화 로직을 사용 하고 있다면 문자열 암호화를 적용 시킨다.

                float result = defValue;

                try {

                    result = Float.parseFloat(getString(key, Float.toString(defValue)));

                } catch (NumberFormatException e) {
                    // 로컬로 저장된 데이터가 float 타입이 아닐 경우 crash 없이 defaultValue 값을 반환하기 위한 예외처리
                }

                return result;
            }

        } catch (ClassCastException e) {

            float result = prefs.getFloat(key, defValue);

            createEditor().putEncryptedFloat(key, result).apply();

            return result;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {

        try {

            // 문자열이 아닌 그대로의 boolean 타입 데이터 처리가 된다.
            if (!encryptionEnabled) {

                try {

                    return prefs.getBoolean(key, defValue);

                } catch (ClassCastException e) {

                    // 암호화가 사용되지 않는 경우인데, 이전에 암호화를 사용 해서 값을 문자열로 처리하여 넣었던 값이 있다.
                    // 위 경우에만 ClassCastException 이 될 수 있다.
                    // 즉, 이전과 달리 암호화를 사용 할 필요가 없고 그로인해 String 타입으로 처리한 boolean 타입 값을 제거한다.
                    createEditor().removeKey(key).apply();

                    return defValue;
                }

            } else { // 저장 값 암호화 로직을 사용 하고 있다면 문자열 암호화를 적용 시킨다.

                boolean result = defValue;

                try {

                    // Boolean.parseBoolean does not throw. "true" in any letter case gives true;
                    // any other text, or null, gives false, not defValue.
                    result = Boolean.parseBoolean(getString(key, Boolean.toString(defValue)));

                } catch (NumberFormatException e) {
                    // 로컬로 저장된 데이터가 boolean 타입이 아닐 경우 crash 없이 defaultValue 값을 반환하기 위한 예외처리
                }

                return result;
            }

        } catch (ClassCastException e) {

            boolean result = prefs.getBoolean(key, defValue);

            createEditor().putEncryptedBoolean(key, result).apply();

            return result;
        }
    }

    @Override
    public boolean contains(String key) {
        // Checks the raw key, whatever form the stored value has.
        return prefs.contains(key);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public SharedPreferences.Editor edit() {
        // Standard editor calls go through EncryptedEditor, so plain SharedPreferences callers get
        // the same encryption as putEncrypted*.
        return createEditor();
    }

    /**
     * As an inner class, each put reads the outer encryptionEnabled and cipher at call time, not
     * when the editor was made. Nothing is written until commit or apply on the delegate.
     */
    public class EncryptedEditor implements SharedPreferences.Editor {

        private SharedPreferences.Editor delegate;

        private EncryptedEditor(SharedPreferences.Editor delegate) {
            this.delegate = delegate;
        }

        /**
         * 입력 되는 암호화 데이터를 delegate 에 저장 합니다.
         *
         * @param key   key 값에 config 저장 합니다. 입력 한 key 값으로 가져 올 수 있습니다.
         * @param value 데이터는 config 에서 key 에 저장되고 입력되는 데이터를 암호화 합니다.
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor putEncryptedString(String key, String value) {
            try {
                // A null value is stored as null, which SharedPreferences treats as removing the
                // key.
                if (!encryptionEnabled || null == value) { // 암호화를 사용하지 않거나 value 가 null 인 경우 암호화 처리 하지 않습니다.
                    delegate.putString(key, value);
                } else { // 암호화 사용 및 value 값이 null 이 아닌경우

                    String cipherText = cipher.encrypt(value);
                    delegate.putString(key, cipherText);
                }
            } catch (UnsupportedEncodingException
                | IllegalBlockSizeException
                | BadPaddingException
                | NoSuchPaddingException
                | InvalidKeyException
                | InvalidAlgorithmParameterException
                | NoSuchAlgorithmException e) {
                // On an encryption failure the key is removed in this edit, so apply deletes any
                // old value instead of keeping it.
                e.printStackTrace();
                // 저장 과정에서 예외가 발생한 데이터 자원을 삭제 처리 합니다.
                delegate.remove(key);
            }
            return this;
        }

        /**
         * SDK 호환성을 지원하지 않는 메소드 입니다.
         *
         * @param key      config 저장 할 상위 데이터의 key 값입니다.
         * @param stringSet key 값에 매핑되어 저장되는 StringSet
         */
        @Deprecated
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        public EncryptedEditor putEncryptedStringSet(String key, Set<String> stringSet) {
            // String sets are never encrypted, in either mode.
            delegate.putStringSet(key, stringSet);
            return this;
        }

        /**
         * 저장되는 데이터를 암호화 처리 합니다.
         *
         * @param key   config 저장 할 상위 데이터의 key 값입니다.
         * @param value key 값에 매핑되어 저장되는 integer 값입니다.
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor putEncryptedInt(String key, int value) {

            if (!encryptionEnabled) {
                delegate.putInt(key, value);
                return this;
            }

            // Encrypted ints are stored as their decimal string; for example, 42 is stored as the
            // encryption of "42", which getInt parses back.
            return putEncryptedString(key, Integer.toString(value));
        }

        /**
         * long 을 문자열로 치환하여 저장합니다.
         *
         * @param key   config 저장 할 상위 데이터의 key 값입니다.
         * @param value key 값에 매핑되어 저장되는 long 값입니다.
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor putEncryptedLong(String key, long value) {

            if (!encryptionEnabled) {
                delegate.putLong(key, value);
                return this;
            }

            return putEncryptedString(key, Long.toString(value));
        }

        /**
         * float 을 문자열로 치환하여 저장합니다.
         *
         * @param key   config 저장 할 상위 데이터의 key 값입니다.
         * @param value key 값에 매핑되어 저장되는 float 값입니다.
         *
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor putEncryptedFloat(String key, float value) {

            if (!encryptionEnabled) {
                delegate.putFloat(key, value);
                return this;
            }

            return putEncryptedString(key, Float.toString(value));
        }

        /**
         * 저장되는 데이터를 암호화 처리 합니다.
         *
         * @param key   config 저장 할 상위 데이터의 key 값입니다.
         * @param value key 값에 매핑되어 저장되는 boolean 입니다. 불리언 타입이므로 true 또는 false 값 입니다.
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor putEncryptedBoolean(String key, boolean value) {

            if (!encryptionEnabled) {
                delegate.putBoolean(key, value);
                return this;
            }

            // Stored as the encryption of "true" or "false".
            return putEncryptedString(key, Boolean.toString(value));
        }

        /**
         * 저장된 데이터를 삭제 처리 합니다.
         *
         * @param key 삭제 하려는 key 데이터 값입니다.
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor removeKey(String key) {
            delegate.remove(key);
            return this;
        }

        /**
         * config 저장된 모든 데이터를 삭제 처리 합니다.
         *
         * @return 체인 할 수 있도록 객체를 반환 합니다.
         */
        public EncryptedEditor clearAll() {
            delegate.clear();
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String key, String value) {
            return this.putEncryptedString(key, value);
        }

        @Override
        @Deprecated
        @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
        public SharedPreferences.Editor putStringSet(String key, Set<String> set) {
            return this.putEncryptedStringSet(key, set);
        }

        @Override
        public SharedPreferences.Editor putInt(String key, int value) {
            return this.putEncryptedInt(key, value);
        }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) {
            return this.putEncryptedLong(key, value);
        }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) {
            return this.putEncryptedFloat(key, value);
        }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            return this.putEncryptedBoolean(key, value);
        }

        @Override
        public SharedPreferences.Editor remove(String key) {
            return this.removeKey(key);
        }

        @Override
        public SharedPreferences.Editor clear() {
            return this.clearAll();
        }

        @Override
        public boolean commit() {
            return delegate.commit();
        }

        @Override
        public void apply() {
            delegate.apply();
        }

    }
}
