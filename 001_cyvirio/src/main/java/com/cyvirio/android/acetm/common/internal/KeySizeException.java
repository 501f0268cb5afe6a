package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

/**
 * 사용자가 임의로 결정한 key값 길이가 16byte 보다 작거나 클 경우 발생
 */
public final class KeySizeException extends IllegalStateException {
    public KeySizeException(@Nullable String s) {
        // The argument s is ignored. The message is always this fixed text.
        super("암호화에 필요한 키의 Size 는 16byte 입니다."
                + " 설정한 암호화 키는 16byte 보다 크거나 작습니다. 또는 숫자로만 이루어져 있습니다.");
    }
}
