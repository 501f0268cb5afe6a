/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one 16-byte key
 * string given at construction both as the key bytes and as the IV. encrypt and decrypt each build
 * a new Cipher per call and pass text through Base64 with Android's DEFAULT flags, so encrypt's
 * output is the form decrypt expects. createEncryptCipher and createDecryptCipher return ciphers
 * initialised the same way, for use outside this class.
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
 * AES 암복호화를 담당하는 클래스
 */
final class AesCipher {
  /**
   * Holds the key string itself; its bytes become the IV, and CBC needs 16 of them, which the
   * constructor's length check guarantees for the UTF-8 form.
   */
  private String iv;
  private Key key;

  /**
   * @param key_ 키. 16바이트 길이.
   */
  AesCipher(@NonNull final String key_) throws KeyLengthException, UnsupportedEncodingException{

    final byte[] keyBytes = key_.getBytes("UTF-8");
    final int len = keyBytes.length;

    // Length is counted in UTF-8 bytes, not characters, so a 16-character string containing
    // non-ASCII characters is rejected here; 16 bytes selects AES-128.
    if(len != 16){
      throw new KeyLengthException(key_);
    }

    this.iv = key_;
    this.key = new SecretKeySpec(keyBytes, "AES");
  }

  String encrypt(final String str) throws UnsupportedEncodingException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException, InvalidKeyException{
    // A new Cipher on every call means no Cipher state is shared between calls; Base64 DEFAULT
    // inserts line breaks into longer output, which Base64.decode in decrypt accepts.
    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes()));
    // 인코딩에 유의
    return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.DEFAULT);
  }

  /**
   * 복호화.
   *
   * @param str_ 암호문.
   * @return 평문.
   * @throws UnsupportedEncodingException
   * @throws BadPaddingException
   * @throws IllegalBlockSizeException
   * @throws NoSuchPaddingException
   * @throws NoSuchAlgorithmException
   * @throws InvalidAlgorithmParameterException
   * @throws InvalidKeyException
   */
  String decrypt(final String str_) throws UnsupportedEncodingException, BadPaddingException,
      IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException,
      InvalidAlgorithmParameterException, InvalidKeyException{
    final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes("UTF-8")));
    // Base64.decode throws IllegalArgumentException on malformed input, and doFinal throws
    // BadPaddingException when the key or the ciphertext does not match.
    final byte[] results = cipher.doFinal(Base64.decode(str_, Base64.DEFAULT));

    // Turns a null result into BadPaddingException, so callers handle a single checked exception
    // type for a bad result.
    if(results == null){
      throw new BadPaddingException("암호화 결과가 null 입니다.");
    }

    return new String(results, "UTF-8");
  }

  /**
   * Each call returns a new, fully initialised instance, so two callers never share one Cipher.
   */
  Cipher createEncryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException,
      NoSuchPaddingException, NoSuchAlgorithmException{
    Cipher encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    encryptCipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes()));
    return encryptCipher;
  }
  Cipher createDecryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException,
      UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException{
    Cipher decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    decryptCipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(this.iv.getBytes("UTF-8")));
    return decryptCipher;
  }
}
