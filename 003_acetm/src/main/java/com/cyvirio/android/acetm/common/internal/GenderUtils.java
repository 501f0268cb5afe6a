/*
 * Maps gender strings written in either the older ACEGender naming or the AceTM.Gender naming onto
 * one scheme, comparing case-insensitively. normalizeGender returns a normalized AceTM.Gender
 * string and parseGender returns an ACEGender constant. Anything that matches neither naming
 * becomes the respective unknown value.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig;

/**
 * Gender Utils 유틸 클래스
 */
public final class GenderUtils {

    /**
     * Returns the normalized gender (inconsistency with old values). (ACEPublicStaticConfig.ACEGender.Man -> AceTM.Gender.MAN)
     */
    @NonNull
    public static String normalizeGender(@NonNull final String gender) {
        // The older names are checked before the newer ones, so a match on an older name is
        // replaced by the constant's form.
        if (gender.equalsIgnoreCase(ACEPublicStaticConfig.ACEGender.Man.getName())) {
            return AceTM.Gender.MAN.toString();
        }

        if (gender.equalsIgnoreCase(AceTM.Gender.MAN.toString())) {
            // Returns the caller's string unchanged, so its casing is kept rather than swapped for
            // the constant's form.
            return gender;
        }

        if (gender.equalsIgnoreCase(ACEPublicStaticConfig.ACEGender.Woman.getName())) {
            return AceTM.Gender.WOMAN.toString();
        }

        if (gender.equalsIgnoreCase(AceTM.Gender.WOMAN.toString())) {
            return gender;
        }

        // Any other input falls through to here, including an empty string.
        return AceTM.Gender.UNKNOWN.toString();
    }

    /**
     * Returns the ACEGender from the parsed string.
     */
    @NonNull
    public static ACEPublicStaticConfig.ACEGender parseGender(@Nullable String genderStr) {
        // Null or empty input becomes Unknown. normalizeGender has no such check and requires a
        // non-null argument.
        if (TextUtils.isEmpty(genderStr)) {
            return ACEPublicStaticConfig.ACEGender.Unknown;
        }

        if (genderStr.equalsIgnoreCase(ACEPublicStaticConfig.ACEGender.Man.getName()) ||
                genderStr.equalsIgnoreCase(AceTM.Gender.MAN.toString())) {
            return ACEPublicStaticConfig.ACEGender.Man;
        }

        if (genderStr.equalsIgnoreCase(ACEPublicStaticConfig.ACEGender.Woman.getName()) ||
                genderStr.equalsIgnoreCase(AceTM.Gender.WOMAN.toString())) {
            return ACEPublicStaticConfig.ACEGender.Woman;
        }

        return ACEPublicStaticConfig.ACEGender.Unknown;
    }
}
