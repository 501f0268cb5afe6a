/*
 * String helpers for default values and for trimming leading characters until the text begins with
 * a word character.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

/**
 * String Utilities
 */
public final class StringUtils {

    /**
     * matches() must cover the whole string, and "." does not match line terminators, so text with
     * a line break never matches; \w covers letters, digits and the underscore.
     */
    private static final Pattern WORD_START_PATTERN = Pattern.compile("^[\\w].*");

    public static boolean matchesWordStart(@NonNull String value) {
        return WORD_START_PATTERN.matcher(value).matches();
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isNull(@Nullable String value) {
        return value == null;
    }

    @NonNull
    public static String defaultIfEmpty(@Nullable String value, @NonNull String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    @NonNull
    public static String defaultIfNull(@Nullable String value, @NonNull String defaultValue) {
        return isNull(value) ? defaultValue : value;
    }

    @NonNull
    public static String trimToWordStart(@NonNull String value) {
        if (!TextUtils.isEmpty(value)) {
            // Drops one leading character per pass until the text starts with a word character or
            // becomes empty, so "--ab" gives "ab" and "!?" gives "".
            while (!matchesWordStart(value) && !TextUtils.isEmpty(value = value.substring(1))) {
                // Do nothing
            }
        }
        return value;
    }
}
