package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

/**
 * 암호화에 필요한 KEY 길이 조건이 충족되지 못합니다.
 */

final class KeyLengthException extends IllegalStateException {

    KeyLengthException(@Nullable String key) {
        // Fixed message stating the 16-byte key requirement.
        super("암호화에 필요한 키의 Size 는 16byte 입니다. " +
            "설정한 암호화 키는 16byte 보다 크거나 작습니다. " +
            "또는 숫자로만 이루어져 있습니다.");
    }
}
