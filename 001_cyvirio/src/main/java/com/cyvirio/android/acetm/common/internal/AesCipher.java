/*
 * Encrypts and decrypts text with a 16-byte AES key in CBC mode with PKCS5 padding. encrypt and
 * decrypt convert between UTF-8 text and Base64 ciphertext in one call, while the create methods
 * return initialized Cipher objects for callers that feed data themselves. Every method builds a
 * fresh Cipher, so calls share no cipher state.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Base64;

import androidx.annotation.NonNull;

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
 * AES Cipher
 */
public final class AesCipher {
  public Key key;

  public String iv;

  public AesCipher(@NonNull String keyStr) throws KeySizeException, UnsupportedEncodingException {
    byte[] keyBytes = keyStr.getBytes("UTF-8");
    int len = keyBytes.length;
    // Only a key whose UTF-8 encoding is exactly 16 bytes is accepted, which gives AES-128. A
    // 16-character ASCII string passes, but one with any multibyte character encodes to more than
    // 16 bytes and throws KeySizeException.
    if (len != 16) throw new KeySizeException(keyStr);
    this.iv = keyStr;
    key = new SecretKeySpec(keyBytes, "AES");
  }

  /**
   * 파라메터로 전달받은 평문을 암호화합니다.
   *
   * @param str 암호화할 평문
   * @return 암호화된 문자열
   */
  public String encrypt(String str) throws UnsupportedEncodingException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException, InvalidKeyException {

    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes()));

    byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
    // Flag 0 is Base64.DEFAULT, so long output is wrapped into lines and ends with a newline.
    return Base64.encodeToString(encrypted, 0);
  }

  /**
   * 파라메터로 전달받은 암호문을 복호화합니다.
   *
   * @param str 복호화할 암호문
   * @return 복호화된 평문
   */
  public String decrypt(String str) throws UnsupportedEncodingException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException, InvalidKeyException {

    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv.getBytes("UTF-8")));
    // A mismatched key or corrupted ciphertext typically fails the padding check here with
    // BadPaddingException.
    byte[] byteStr = c.doFinal(Base64.decode(str, 0));
    if (byteStr != null) {
      return new String(byteStr, "UTF-8");
    } else {
      throw new BadPaddingException("암호화 결과가 null 입니다.");
    }
  }

  /**
   * Encrypt Cipher 생성.
   *
   * @return Encrypt를 위한 Cipher(초기화 완료)
   */
  public Cipher createEncryptCipher() throws InvalidAlgorithmParameterException,
      InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException {

    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv.getBytes()));
    // The Cipher is already initialized, so callers can pass data to update and then doFinal
    // without calling init.
    return c;
  }

  /**
   * Decrypt Cipher 생성.
   *
   * @return Decrypt를 위한 Cipher(초기화 완료)
   */
  public Cipher createDecryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException,
      UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException {

    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv.getBytes("UTF-8")));
    return c;
  }
}
