/*
 * Maps free text to an ACEMaritalStatus by comparing it, ignoring case, with each constant's
 * getName(). Null, empty or unmatched text gives Unknown.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEMaritalStatus;

public final class MaritalStatusParser {

    @NonNull
    public static ACEMaritalStatus parseMaritalStatus(@Nullable final String value) {

        if (TextUtils.isEmpty(value)) {
            return ACEMaritalStatus.Unknown;
        } else {

            if (value.equalsIgnoreCase(ACEMaritalStatus.Married.getName())) {
                return ACEMaritalStatus.Married;
            }

            if (value.equalsIgnoreCase(ACEMaritalStatus.Single.getName())) {
                return ACEMaritalStatus.Single;
            }

            // Surrounding whitespace is not trimmed, so " married" falls through to Unknown.
            return ACEMaritalStatus.Unknown;
        }
    }
}
