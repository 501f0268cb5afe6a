/*
 * Thrown by EncryptUtil when the key's UTF-8 encoding is not exactly 16 bytes.
 */
package com.cyvirio.android.acetm.manager;

/**
 * 암호 Key지정시 16byte가 아닌경우 발생
 */
public class EncryptKeyException extends IllegalStateException {
    public EncryptKeyException(String key) {
        super("암호화에 필요한 키의 Size 는 16byte 입니다. 설정한 암호화 키는 " +
                "16byte 보다 크거나 작습니다. 또는 숫자로만 이루어져 있습니다.");
    }
}
