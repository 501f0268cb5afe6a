package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * 값 유틸.
 */
public final class ValueUtils {

    /**
     * .2f double 포맷값 반환.
     *
     * @param amt 금액.
     * @return 변환 문자열.
     */
    @NonNull
    public static String formatDouble(double amt) {
        // Uses the default locale, so 1234.5 gives "1234.50" in most locales but "1234,50" where
        // the decimal separator is a comma.
        return String.format(Locale.getDefault(), "%.2f", amt);
    }

    /**
     * 오브젝트가 배열이거나 콜렉션인지 여부.
     *
     * @param object 오브젝트.
     * @return 컬렉션 여부.
     */
    public static boolean isArrayOrCollection(Object object) {
        // The argument must be non-null, because getClass() throws on null.
        return object.getClass().isArray() || (object instanceof Collection<?>);
    }

    /**
     * 배열/컬렉션 리스트 얻기.
     *
     * @param object 개체.
     * @return 실제 리스트.
     */
    @NonNull
    public static List<?> toList(Object object) {
        // Any object that is neither an array nor a collection yields this empty list.
        List<?> list = new ArrayList<>();

        if (object.getClass().isArray()) {
            // Works for object arrays only: a primitive array such as int[] fails this cast. The
            // result is a fixed-size view backed by the array, while a collection is copied.
            list = Arrays.asList((Object[])object);
        } else if (object instanceof Collection<?>) {
            list = new ArrayList<>((Collection<?>)object);
        }

        return list;
    }

    /**
     * 문자열 UTF-8 디코딩.
     *
     * @param input 입력문자열.
     * @return 변환된 문자열.
     * @throws UnsupportedEncodingException Case decoding.
     */
    @NonNull
    public static String toUtf8(
            @NonNull String input
    ) throws UnsupportedEncodingException {
        // Encodes with the platform default charset and decodes as UTF-8. The text comes back
        // unchanged only when that default is UTF-8, as it is on Android.
        return new String(input.getBytes(), "UTF-8");
    }
}
