package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
 * <p>SharedPreferences 사용시  암호화 기능을 도와주는 클래스 </p>
 * <p> <b> {@link #getInstance(Context)}로 객체를 생성해야 합니다. </b> </p>
 */
public final class EncryptedSharedPreferences implements SharedPreferences {
    /**
     * Name of the backing preferences file, opened with MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "AceTM";
    /**
     * Null until setKey succeeds with a non-empty key. It is read only while encryptionEnabled is
     * true.
     */
    public AesCipher cipher;
    public boolean encryptionEnabled;
    public SharedPreferences prefs;
    public static final String tag = "g";

    /**
     * @param context Application, Activity, Service의 context
     * @return EncryptedSharedPreferences 객체를 반환한다.
     * 인스턴스를 가져옵니다.
     */
    @NonNull
    public static EncryptedSharedPreferences getInstance(@Nullable Context context) {
        // Every call returns the same instance. A non-null context rebinds prefs, while a null
        // context keeps the previous binding. Until one non-null context is passed, prefs is null
        // and every read or write throws NullPointerException.
        return InstanceHolder.get().init(context);
    }

    public static class InstanceHolder {
        public static final EncryptedSharedPreferences INSTANCE = new EncryptedSharedPreferences();

        public static EncryptedSharedPreferences get() {
            return InstanceHolder.INSTANCE;
        }
    }

    public EncryptedSharedPreferences() {
        AceLogger.verbose(tag,"EncryptSharedPreferences 초기화 합니다.");
    }

    @NonNull
    public final EncryptedSharedPreferences init(@Nullable Context context) {
        if (context != null) {
            this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return this;
    }

    /**
     * <p>내부에서 암호화에 쓰이는 key값을 설정합니다.</p>
     * @param key 비어 있거나 길이가 맞지 않으면 암호화 사용하지 않습니다.
     */
    public void setKey(String key) {
        // This state is shared by all users of the instance. After a failure the flag is false,
        // but the previous cipher object is kept.
        try {
            if (TextUtils.isEmpty(key)) {
                this.encryptionEnabled = false;
            } else {
                // The flag is set before the cipher is built, and both catches below set it back
                // to false.
                this.encryptionEnabled = true;
                this.cipher = new AesCipher(key);
                AceLogger.info(tag, "암호화 기능 사용");
            }
        } catch (UnsupportedEncodingException e) {
            ErrorLogger.wtf(tag, new ErrorInfo(e, "UTF-8 인코딩을 지원하지 않아 암호화 하지 않습니다.").toString());
            this.encryptionEnabled = false;
        } catch (KeySizeException e) {
            ErrorLogger.wtf(tag, new ErrorInfo(e, "key 길이로 인해 암호화 하지 않습니다.").toString());
            this.encryptionEnabled = false;
        }
    }

    /**
     * @return String value
     * @throws ClassCastException thrown if the stored value is not a string.
     * 만약 암호화 기능이 사용되었다면 , 복호화 처리를 합니다.
     * 암호화된 값을 가져오는데 예외가 발생하면, 해당 키값을 삭제합니다.
     */
    @Override
    @Nullable
    public String getString(String key, String defValue) throws ClassCastException {
        // Throws ClassCastException if the stored value is not a String. The numeric getters rely
        // on this to detect plain values.
        final String value = this.prefs.getString(key, defValue);
        if (value == null) {
            return null;
        }

        String decryptedValue = value;
        try {
            if (encryptionEnabled) {
                // A stored value equal to defValue is returned without decrypting. This also
                // covers a missing key when defValue is not null.
                if (value.equals(defValue)) {
                    return defValue;
                }
                decryptedValue = this.cipher.decrypt(value);
            } else {
                // 암호화를 사용하지 않는데 "=" 으로 끝나는 값은 삭제하고 기본값을 반환함.
                if (value.trim().endsWith("=")) {
                    this.edit2().removeKey(key).apply();
                    return defValue;
                }
            }
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException e) {
            ErrorLogger.wtf(tag, new ErrorInfo(e, String.format(Locale.getDefault(), "getString 과정에 예외 발생 key: %s 삭제", key)).toString());
            this.edit2().removeKey(key).apply();
            return defValue;
        }
        return decryptedValue;
    }

    /**
     * @param key
     * @param defValues
     * @return Set<String> value
     * @deprecated 기능 필요성이 존재하지 않기때문에 결과값을 보장하지 않습니다 , 이용에 유의해주시기 바랍니다.
     */
    @Override
    @Deprecated
    @Nullable
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return this.prefs.getStringSet(key, defValues);
    }

    /**
     * @param key   The name of the preference to check.
     * @param value The default value to return if this preference does not
     *              exist.
     * @return Returns the preference value if it exists, or defValue.
     * 만약 암호화 기능이 사용되었다면 , 복호화 처리를 합니다.
     * 암호화된 값을 가져오는데 예외가 발생하면, 해당 키값을 삭제합니다.
     */
    @Override
    public int getInt(String key, int value) {
        try {
            if (encryptionEnabled) {
                // Missing keys come back as the default's decimal string, which parses back to the
                // default.
                final String decryptedValue = getString(key, Integer.toString(value));
                if (TextUtils.isEmpty(decryptedValue)) {
                    return value;
                }
                return Integer.parseInt(decryptedValue);
            } else {
                try {
                    // A value stored encrypted, as a String, throws here. It is removed and the
                    // default is returned below.
                    return this.prefs.getInt(key, value);
                } catch (ClassCastException e) {
                    this.edit2().removeKey(key).apply();
                }
            }
        } catch (NumberFormatException ignored) {
            // 변환할 수 없으면 기본값을 반환함.
        } catch (ClassCastException e) {
            // 이전에 암호화 하지 않았었다면, 마이그레이션을 시도함.
            final int intvalue = this.prefs.getInt(key, value);
            this.edit2().putEncryptedInt(key, intvalue).apply();
            return intvalue;
        }
        return value;
    }

    /**
     * @param key
     * @param value
     * @return Returns the preference value if it exists, or defValue.
     * @see #getInt(String, int)
     * 만약 암호화 기능이 사용되었다면 , 복호화 처리를 합니다.
     * 암호화된 값을 가져오는데 예외가 발생하면, 해당 키값을 삭제합니다.
     */
    @Override
    public long getLong(String key, long value) {
        try {
            if (encryptionEnabled) {
                // Same scheme as getInt: encrypted decimal string when on, native long when off,
                // and migration of plain values.
                final String decryptedValue = getString(key, Long.toString(value));
                if (TextUtils.isEmpty(decryptedValue)) {
                    return value;
                }
                return Long.parseLong(decryptedValue);
            } else {
                try {
                    return this.prefs.getLong(key, value);
                } catch (ClassCastException e) {
                    this.edit2().removeKey(key).apply();
                }
            }
        } catch (NumberFormatException ignored) {
            // 변환할 수 없으면 기본값을 반환함.
        } catch (ClassCastException e) {
            // 이전에 암호화 하지 않았었다면, 마이그레이션을 시도함.
            final long longValue = this.prefs.getLong(key, value);
            this.edit2().putEncryptedLong(key, longValue).apply();
            return longValue;
        }
        return value;
    }

    /**
     * @param key
     * @param value
     * @return Returns the preference value if it exists, or defValue.
     * @see #getInt(String, int)
     * 만약 암호화 기능이 사용되었다면 , 복호화 처리를 합니다.
     * 암호화된 값을 가져오는데 예외가 발생하면, 해당 키값을 삭제합니다.
     */
    @Override
    public float getFloat(String key, float value) {
        try {
            if (encryptionEnabled) {
                // Float.toString(1.5f) is "1.5", which Float.parseFloat reads back exactly.
                final String decryptedValue = getString(key, Float.toString(value));
                if (TextUtils.isEmpty(decryptedValue)) {
                    return value;
                }
                return Float.parseFloat(decryptedValue);
            } else {
                try {
                    return this.prefs.getFloat(key, value);
                } catch (ClassCastException e) {
                    this.edit2().removeKey(key).apply();
                }
            }
        } catch (NumberFormatException ignored) {
            // 변환할 수 없으면 기본값을 반환함.
        } catch (ClassCastException e) {
            // 이전에 암호화 하지 않았었다면, 마이그레이션을 시도함.
            final float floatValue = this.prefs.getFloat(key, value);
            this.edit2().putEncryptedFloat(key, floatValue).apply();
            return floatValue;
        }
        return value;
    }

    /**
     * @param key
     * @param value
     * @return Returns the preference value if it exists, or defValue.
     * @see #getInt(String, int)
     * 만약 암호화 기능이 사용되었다면 , 복호화 처리를 합니다.
     * 암호화된 값을 가져오는데 예외가 발생하면, 해당 키값을 삭제합니다.
     */
    @Override
    public boolean getBoolean(String key, boolean value) {
        try {
            if (encryptionEnabled) {
                final String decryptedValue = getString(key, Boolean.toString(value));
                // parseBoolean gives true only for "true" in any case. Any other text, or null,
                // gives false.
                return Boolean.parseBoolean(decryptedValue);
            } else {
                try {
                    return this.prefs.getBoolean(key, value);
                } catch (ClassCastException e) {
                    this.edit2().removeKey(key).apply();
                }
            }
        } catch (NumberFormatException ignored) {
            // 변환할 수 없으면 기본값을 반환함.
        } catch (ClassCastException e) {
            // 이전에 암호화 하지 않았었다면, 마이그레이션을 시도함.
            final boolean booleanValue = this.prefs.getBoolean(key, value);
            this.edit2().putEncryptedBoolean(key, booleanValue).apply();
            return booleanValue;
        }
        return value;
    }

    /**
     * @param s 확인할 Preferences 의 키값
     */
    @Override
    public boolean contains(String s) {
        // Checks raw key presence only and does not decrypt.
        return this.prefs.contains(s);
    }

    /**
     * 암호화를 적용하는 쓰기모드 Editor를 반환합니다.
     */
    public EncryptedEditor edit2() {
        // Each call wraps a new underlying editor. Changes take effect only after apply or commit
        // on that editor.
        return new EncryptedEditor(this.prefs.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        this.prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return Map<String, ?> 를 반환합니다.
     * 복호화 처리 하지 않습니다.
     */
    @Override
    @Deprecated
    public Map<String, ?> getAll() {
        // Values come back as stored, with encrypted ones still as ciphertext strings.
        return this.prefs.getAll();
    }

    /*
     * @return 내부에 가지고 있는 Editor를 반환합니다 ,이때 특정함수가 오버라이드 되어있음을 유의 바랍니다.
     * 특정함수들은 edit2() 함수를 직접호출 하므로 유의 바랍니다.
     */
    @Override
    public Editor edit() {
        return edit2();
    }

    /**
     * Reads the outer encryptionEnabled and cipher at each put. The stored type of a key therefore
     * depends on the flag at write time, which is why the getters migrate or remove mismatched
     * values.
     */
    public class EncryptedEditor implements Editor {
        public Editor delegate;

        public EncryptedEditor(Editor editor) {
            this.delegate = editor;
        }

        public EncryptedSharedPreferences.EncryptedEditor putEncryptedString(String key, String value) {
            try {
                // A null value is passed through unencrypted. Android treats putString with null
                // as remove.
                if (encryptionEnabled && value != null) {
                    final String encryptedValue = cipher.encrypt(value);
                    this.delegate.putString(key, encryptedValue);
                } else {
                    this.delegate.putString(key, value);
                }
            } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
                // On encryption failure the key is removed rather than left with an old value.
                e.printStackTrace();
                delegate.remove(key);
            }
            return this;
        }

        /**
         * @deprecated 기능 필요성이 존재하지 않기때문에 결과값을 보장하지 않습니다 , 이용에 유의해주시기 바랍니다.
         * @param key
         * @param values
         * @return EncryptedEditor 객체를 반환합니다. 메소드 체인을 사용하면, 더 간결한 코드를 만들 수 있습니다.
         */
        @Deprecated
        public EncryptedSharedPreferences.EncryptedEditor putStringSet2(String key, Set<String> values) {
            this.delegate.putStringSet(key, values);
            return this;
        }

        public EncryptedSharedPreferences.EncryptedEditor putEncryptedInt(String key, int value) {
            // When encryption is off, the value is stored natively. When on, it is stored as an
            // encrypted decimal string.
            if ( !encryptionEnabled) {
                this.delegate.putInt(key, value);
                return this;
            }
            return this.putEncryptedString(key, Integer.toString(value));
        }

        public EncryptedSharedPreferences.EncryptedEditor putEncryptedLong(String key, long value) {
            if ( !encryptionEnabled) {
                this.delegate.putLong(key, value);
                return this;
            }
            return this.putEncryptedString(key, Long.toString(value));
        }

        public EncryptedSharedPreferences.EncryptedEditor putEncryptedFloat(String key, float value) {
            if ( !encryptionEnabled) {
                this.delegate.putFloat(key, value);
                return this;
            }
            return this.putEncryptedString(key, Float.toString(value));
        }

        public EncryptedSharedPreferences.EncryptedEditor putEncryptedBoolean(String key, boolean value) {
            if ( !encryptionEnabled) {
                this.delegate.putBoolean(key, value);
                return this;
            }
            return this.putEncryptedString(key, Boolean.toString(value));
        }

        /**
         * @param key
         * @return EncryptedEditor 객체를 반환합니다. 메소드 체인을 사용하면, 더 간결한 코드를 만들 수 있습니다.
         */
        public EncryptedSharedPreferences.EncryptedEditor removeKey(String key) {
            this.delegate.remove(key);
            return this;
        }

        /**
         * @return EncryptedEditor 객체를 반환합니다. 메소드 체인을 사용하면, 더 간결한 코드를 만들 수 있습니다.
         */
        public EncryptedSharedPreferences.EncryptedEditor clearAll() {
            this.delegate.clear();
            return this;
        }

        /**
         * @return 저장 성공 여부를 반환합니다.
         */
        @Override
        public boolean commit() {
            return this.delegate.commit();
        }

        @Override
        public void apply() {
            this.delegate.apply();
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor clear() {
            return this.clearAll();
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor remove(String key) {
            // The standard Editor methods route through the encrypting puts, so callers using the
            // plain interface still get encryption.
            return this.removeKey(key);
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor putBoolean(String key, boolean value) {
            return this.putEncryptedBoolean(key, value);
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor putFloat(String key, float value) {
            return this.putEncryptedFloat(key, value);
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor putLong(String key, long value) {
            return this.putEncryptedLong(key, value);
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor putInt(String key, int value) {
            return this.putEncryptedInt(key, value);
        }

        /**
         * @return Editor 객체를 반환합니다.
         * 원래 함수를 사용하지 못하도록 @Deprecated
         */
        @Override
        @Deprecated
        public Editor putStringSet(String key, Set values) {
            // String sets are stored unencrypted.
            return this.putStringSet2(key, values);
        }

        /**
         * @return Editor 객체를 반환합니다.
         */
        @Override
        public Editor putString(String key, String value) {
            return this.putEncryptedString(key, value);
        }
    }
}
