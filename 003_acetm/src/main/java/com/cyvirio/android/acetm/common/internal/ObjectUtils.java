/*
 * Small conversion helpers: formatting to two decimals, detecting an array or collection and
 * turning it into a List, and decoding a string's bytes as UTF-8.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public final class ObjectUtils {

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public static String formatDecimal(double d) {
        // Rounds to two places in the default locale, so 3.14159 becomes "3.14", and some locales
        // use a comma as the separator.
        return String.format(Locale.getDefault(), "%.2f", d);
    }

    @SuppressWarnings("WeakerAccess")
    public static boolean isCollectionOrArray(Object object) {
        return (object.getClass().isArray() || object instanceof Collection);
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public static List<?> toList(Object collectionOrArray) {
        // An array becomes a fixed-size view backed by that same array, a collection is copied,
        // and any other object gives an empty list.
        List<?> resultList = new ArrayList<>();

        if (collectionOrArray.getClass().isArray()) {
            resultList = Arrays.asList((Object[])collectionOrArray);
        } else if (collectionOrArray instanceof Collection) {
            resultList =  new ArrayList<Object>((Collection) collectionOrArray);
        }
        return resultList;
    }

    @SuppressWarnings("deprecation")
    @NonNull
    public static String toUtf8(@NonNull String str) throws UnsupportedEncodingException {
        return new String(str.getBytes(), "UTF-8");
    }
}
