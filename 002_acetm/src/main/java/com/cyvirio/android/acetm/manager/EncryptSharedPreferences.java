/*
 * Wraps an Android SharedPreferences store so that, after init receives a 16-byte key, strings and
 * numbers are saved as Base64 AES text and decrypted on read. Without a key, values pass through
 * in their native types. Reads repair data left by the other mode: plain text found in encrypted
 * mode is re-encrypted in place, and values that look encrypted in plain mode are dropped. The
 * inner Editor does the matching encoding on writes. The queue save and load methods serialize a
 * string queue to a file through the same key, and one shared instance holds the mode.
 */
package com.cyvirio.android.acetm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.cyvirio.android.acetm.logger.AceLocalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * SharedPreferece를 암호화 하기 위한 메소드
 * SharedPreferece를 통해 Shared파일을 접근하는 모든 메소드는 이 class를 호출하여 사용되어야함
 */
@SuppressWarnings("unchecked")
public class EncryptSharedPreferences implements SharedPreferences {
    /**
     * File name under the app's files directory. The queue save and load methods both use it, so
     * each save overwrites the previous one.
     */
    private static final String SEND_QUEUE_FILE = "_AceTM.SendQueue";

    private SharedPreferences sharedPreferences;
    private EncryptUtil encryptUtil;

    /**
     * Defaults to false, so until init is given a key every read and write uses plain native
     * types.
     */
    private boolean isEncrypt;
    private static EncryptSharedPreferences instance;

    private EncryptSharedPreferences() {
    }

    /**
     * Each call replaces the wrapped store on the single shared instance, so the last caller
     * decides which file is used. The mode and key set by init are kept.
     */
    public static synchronized EncryptSharedPreferences getInstance(@NonNull SharedPreferences sharedPreferences) {
        if (instance == null) {
            instance = new EncryptSharedPreferences();
        }
        instance.sharedPreferences = sharedPreferences;
        return instance;
    }

    public static synchronized EncryptSharedPreferences getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new EncryptSharedPreferences();
        }
        // Opens the private preferences file named after the logger tag.
        instance.sharedPreferences = context.getSharedPreferences(AceLocalLogger.TAG, Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * A null key turns encryption off. Any other key must encode to exactly 16 UTF-8 bytes, or
     * EncryptUtil throws EncryptKeyException, which is not caught here.
     */
    public void init(final Context context, String key) {
        try {
            if (key == null) {
                isEncrypt = false;
            } else {
                isEncrypt = true;
                encryptUtil = new EncryptUtil(key);
                AceLocalLogger.warningPrint("###AceTM Start Encrypt Mode(일반 모드보다 성능이 제한될 수 있습니다.)###");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("암호화 생성중 UTF-8 인코딩 불가");
        }

    }

    /**
     * (N/A)
     * 암호화를 적용하지 않지만 interface 구현을 위해 override 필요함
     */
    @Override
    @Deprecated
    public Map<String, ?> getAll() {
        return sharedPreferences.getAll();
    }

    /**
     * 문자열 value를 가져오기 위한 메소드
     * 해당 메소드가 호출될때 데이터가 암호화된 데이터인지 아닌지 판단을 하여,
     * 암호화 설정이 켜져 있으면 복호화를 해서 가져오고, 복호화가 안 되는 일반 문자열이면 암호화해서 다시 저장한다.
     * 암호화 설정이 꺼져 있는데 암호화된 데이터로 보이면 제거하고 기본값을 반환한다.
     */
    @Nullable
    @Override
    public String getString(String key, String defValue) throws ClassCastException {
        // Reads the raw stored text. If the stored value is not a String, this throws
        // ClassCastException past the catch below, and the numeric getters rely on that.
        String encryptValue = sharedPreferences.getString(key, defValue);
        try {
            if (encryptValue == null) return null;

            // A stored value equal to defValue is returned as is, because the numeric getters pass
            // their default as text, e.g. getInt(key, 0) asks for "0".
            if (isEncrypt) {
                // 기본값인 경우 그대로 반환, 아니면 복호화하여 반환
                if (encryptValue.equals(defValue)) return defValue;
                else return encryptUtil.aesDecode(encryptValue);
            } else {
                // 현재 Encrypt 모드가 아닌데 파일에 저장된 Value가 암호화 되어있는 표시가 보이는 경우
                // Value를 제거하고 기본값을 반환.
                if (encryptValue.trim().endsWith("=")) {
                    // Base64 padding ends in '=', and trim drops the trailing newline that Base64
                    // flag 0 adds. A value with that ending is treated as ciphertext that can't be
                    // read without a key, so it is removed.
                    this.edit().remove(key).apply();
                    return defValue;
                } else {
                    return encryptValue;
                }
            }
        } catch (UnsupportedEncodingException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            // Decryption failed, so the stored text is taken to be plain text saved before
            // encryption was turned on. It is encrypted and written back, and the plain value is
            // returned for this read.
            try {
                AceLocalLogger.infoPrint("비 암호화 모드에서 암호화 모드로 변경되어 변수가 자동 보정되었습니다.");
                sharedPreferences.edit().putString(key, encryptUtil.aesEncode(encryptValue)).apply();
                return encryptValue;
            } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e1) {
                AceLocalLogger.errorPrint("암호화 과정문 문제 발생 해당 변수를 강제 보정하였습니다.", e1);
                // Removing the key on this second failure means the next read returns the default
                // instead of failing again.
                this.edit().remove(key).apply();
                return defValue;
            }
        }
    }

    /**
     * (N/A)
     * 암호화를 적용하지 않지만 interface 구현을 위해 override 필요함
     */
    @Override
    @Deprecated
    @RequiresApi(api = 11)
    @Nullable
    public Set<String> getStringSet(String key, Set<String> defValues) {
        return sharedPreferences.getStringSet(key, defValues);
    }

    /**
     * 정수형 value를 가져오기 위한 메소드
     * {@link EncryptSharedPreferences#getString(String, String)}와 동일한 방식으로 처리됨
     */
    @Override
    public int getInt(String key, int defValue) {
        try {
            // Encrypted numbers are stored as encrypted decimal text. Decoding goes through
            // getString, and text that doesn't parse falls back to defValue.
            if (isEncrypt) return Integer.parseInt(getString(key, Integer.toString(defValue)));
            else {
                try {
                    return sharedPreferences.getInt(key, defValue);
                } catch (ClassCastException e) {
                    this.edit().remove(key).apply();
                    return defValue;
                }
            }
        } catch (NumberFormatException e) {
            return defValue;
        } catch (ClassCastException e) {
            // Reached in encrypted mode when the key still holds a native int from plain mode.
            // Re-saving it through this Editor stores it as encrypted text, so later reads take
            // the normal path.
            int data = sharedPreferences.getInt(key, defValue);
            this.edit().putInt(key, data).apply();
            return data;
        }
    }

    /**
     * 정수형 value를 가져오기 위한 메소드
     * {@link EncryptSharedPreferences#getString(String, String)}와 동일한 방식으로 처리됨
     */
    @Override
    public long getLong(String key, long defValue) {
        try {
            if (isEncrypt) return Long.parseLong(getString(key, Long.toString(defValue)));
            else {
                try {
                    return sharedPreferences.getLong(key, defValue);
                } catch (ClassCastException e) {
                    this.edit().remove(key).apply();
                    return defValue;
                }
            }
        } catch (NumberFormatException e) {
            return defValue;
        } catch (ClassCastException e) {
            long data = sharedPreferences.getLong(key, defValue);
            this.edit().putLong(key, data).apply();
            return data;
        }
    }

    /**
     * Same flow as getInt: decimal text in encrypted mode, native float otherwise, with the same
     * repair on type mismatch.
     */
    @Override
    public float getFloat(String key, float defValue) {
        try {
            if (isEncrypt) return Float.parseFloat(getString(key, Float.toString(defValue)));
            else {
                try {
                    return sharedPreferences.getFloat(key, defValue);
                } catch (ClassCastException e) {
                    edit().remove(key).apply();
                    return defValue;
                }
            }
        } catch (NumberFormatException e) {
            return defValue;
        } catch (ClassCastException e) {
            float data = sharedPreferences.getFloat(key, defValue);
            this.edit().putFloat(key, data).apply();
            return data;
        }
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        try {
            // parseBoolean never throws NumberFormatException; any text other than "true" (in any
            // letter case) reads as false.
            if (isEncrypt) return Boolean.parseBoolean(getString(key, Boolean.toString(defValue)));
            else {
                try {
                    return sharedPreferences.getBoolean(key, defValue);
                } catch (ClassCastException e) {
                    this.edit().remove(key).apply();
                    return defValue;
                }
            }
        } catch (NumberFormatException e) {
            return defValue;
        } catch (ClassCastException e) {
            boolean data = sharedPreferences.getBoolean(key, defValue);
            this.edit().putBoolean(key, data).apply();
            return data;
        }
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public Editor edit() {
        // Each call wraps a fresh underlying editor, so changes persist only after apply or commit
        // on the returned object.
        return new Editor(sharedPreferences.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * SharedPreferece에 Data를 추가하기 위한 Editor Class
     * 해당 클래스를 통해 항목 추가를 할 경우 암호화 설정이 켜져 있으면 데이터를 암호화를 해서 저장하게 되고
     * 암호화 설정이 꺼져 있으면 원본 데이터 그대로 저장된다.
     */
    public class Editor implements SharedPreferences.Editor {
        private SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public EncryptSharedPreferences.Editor putString(String key, String value) {
            try {
                // With encryption on, a null value is handed through unchanged; in Android
                // SharedPreferences putting null removes the key.
                if (isEncrypt && value != null) {
                    String encryptValue = encryptUtil.aesEncode(value);
                    editor.putString(key, encryptValue);
                } else {
                    editor.putString(key, value);
                }
            } catch (UnsupportedEncodingException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
                e.printStackTrace();
                // If encryption fails, the key is removed instead of storing the value
                // unencrypted.
                editor.remove(key);
            }
            return this;
        }

        /**
         * (N/A)
         * 암호화를 적용하지 않지만 interface 구현을 위해 override 필요함
         */
        @Override
        @Deprecated
        @RequiresApi(api = 11)
        public EncryptSharedPreferences.Editor putStringSet(String key, Set<String> values) {
            editor.putStringSet(key, values);
            return this;
        }

        @Override
        public EncryptSharedPreferences.Editor putInt(String key, int value) {
            // In encrypted mode every number and boolean becomes its decimal text, encrypted
            // through putString. For example, putInt(key, 7) stores the ciphertext of "7".
            if (!isEncrypt) {
                editor.putInt(key, value);
                return this;
            } else return putString(key, Integer.toString(value));
        }

        @Override
        public EncryptSharedPreferences.Editor putLong(String key, long value) {
            if (!isEncrypt) {
                editor.putLong(key, value);
                return this;
            } else return putString(key, Long.toString(value));
        }

        @Override
        public EncryptSharedPreferences.Editor putFloat(String key, float value) {
            if (!isEncrypt) {
                editor.putFloat(key, value);
                return this;
            } else return putString(key, Float.toString(value));
        }

        @Override
        public EncryptSharedPreferences.Editor putBoolean(String key, boolean value) {
            if (!isEncrypt) {
                editor.putBoolean(key, value);
                return this;
            } else return putString(key, Boolean.toString(value));
        }

        @Override
        public EncryptSharedPreferences.Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public EncryptSharedPreferences.Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }


    /**
     * 전송 데이터를 저장하기 위한 메소드
     * 전송 대기 Queue 객체를 serialize로 변형하여 앱의 files 폴더에 저장한다.
     */
    public synchronized void saveQueueObject(Context context, Queue<String> queue) {
        // A null queue leaves any saved file untouched.
        if (queue == null) return;
        ObjectOutputStream output = null;
        OutputStream originOutput = null;
        File saveFile = new File(context.getFilesDir(), SEND_QUEUE_FILE);
        try {
            originOutput = new FileOutputStream(saveFile);
            // The cipher stream wraps the file stream, so the whole serialized object, header
            // included, is encrypted with the key.
            if (isEncrypt)
                originOutput = new CipherOutputStream(originOutput, encryptUtil.getEncryptCipher());
            output = new ObjectOutputStream(originOutput);
            output.writeObject(queue);
        } catch (IOException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            AceLocalLogger.errorPrint(context, "###Not Write File###", e);
            // A failed write deletes the file so a partial stream is not loaded later.
            saveFile.delete();
        } finally {
            try {
                // Closing the outermost stream closes the whole chain. For the cipher stream this
                // flushes the final padded block; without it the file would be cut short.
                if (output != null) output.close();
                else if (originOutput != null) originOutput.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 전송 데이터를 읽어오는 메소드
     * sendQueue parameter를 가져오기 위해 저장된 파일을 읽어서 Queue 형태로 다시 가져온다.
     */
    public synchronized Queue<String> loadQueueObject(Context context) {
        ObjectInputStream input = null;
        InputStream originInputStream = null;
        File loadFile = new File(context.getFilesDir(), SEND_QUEUE_FILE);
        // Starts as an empty queue, which is what callers get when there is no file or when
        // reading fails.
        Queue<String> resultQueue = new LinkedList<>();

        if (!loadFile.exists()) return resultQueue;

        try {
            originInputStream = new FileInputStream(loadFile);
            // The file must be read in the mode it was written in. A file from the other mode
            // fails the object-stream header check with an IOException and is deleted.
            if (isEncrypt)
                originInputStream = new CipherInputStream(originInputStream, encryptUtil.getDecryptCipher());
            input = new ObjectInputStream(originInputStream);
            // The cast is unchecked; whatever object the file holds is returned as a string queue.
            resultQueue = (Queue<String>) input.readObject();
        } catch (IOException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException e) {
            AceLocalLogger.errorPrint(context, "###Not Load File###", e);
            // A file that can't be read is deleted, so the next load starts from an empty queue
            // instead of failing again.
            loadFile.delete();
        } catch (ClassNotFoundException e) {
            AceLocalLogger.errorPrint(context, "###Queue File Broken###", e);
            loadFile.delete();
        } finally {
            try {
                if (input != null)
                    input.close();
                else if (originInputStream != null)
                    originInputStream.close();
            } catch (IOException ignored) {
            }
        }

        return resultQueue;
    }
}
