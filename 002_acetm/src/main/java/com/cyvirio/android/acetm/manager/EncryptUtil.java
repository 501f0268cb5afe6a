package com.cyvirio.android.acetm.manager;

import android.support.annotation.NonNull;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암호화 및 복호화 과정만을 전담하기 위해 생성된 클래스
 */
public class EncryptUtil {
    private String iv;
    private Key keySpec;

    public EncryptUtil(@NonNull String key) throws UnsupportedEncodingException {
        byte[] keyBytes = key.getBytes("UTF-8");

        // This checks byte length, not character count. A multi-byte character uses up more than
        // one of the 16 bytes.
        if (keyBytes.length != 16) {
            throw new EncryptKeyException(key);
        }

        // The IV string is the whole key, so its UTF-8 bytes are the 16 key bytes.
        iv = key;
        keySpec = new SecretKeySpec(keyBytes, "AES");
    }


    /**
     * 문자열을 받아서 AES 알고리즘을 이용하여 암호화 한 후 그 결과를 Base64 인코딩 하여 문자열의 형태로 반환
     *
     * @param str     암호화를 진행할 원본 문자열
     * @return String 암호화 결과
     */
    public String aesEncode(String str) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // getBytes() uses the platform charset, which is UTF-8 on Android. This matches the
        // explicit UTF-8 used on decryption.
        c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
        byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
        // Flag 0 is Base64.DEFAULT, which wraps lines and ends with a newline.
        return Base64.encodeToString(encrypted, 0);
    }

    /**
     * 암호화 된 문자열을 받아서 복호화를 진행하고 그 결과를 문자열의 형태로 반환
     *
     * @param str     문자열의 형태로 입력받은 암호화 된 string
     * @return String 복호화 결과
     */
    public String aesDecode(String str) throws BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException, IllegalArgumentException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        // Invalid Base64 throws IllegalArgumentException, which getString treats as a sign of
        // plaintext.
        byte[] byteStr = Base64.decode(str, 0);
        byte[] decryptedBytes = c.doFinal(byteStr);
        if (decryptedBytes == null)
            throw new BadPaddingException("암호화 결과가 null입니다.");
        return new String(decryptedBytes, "UTF-8");
    }

    /**
     * A fresh cipher is built on each call, so a save and a load never share CBC stream state.
     */
    public Cipher getEncryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
        return cipher;
    }

    public Cipher getDecryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
