package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Pattern;

public final class StringUtils {

    /**
     * With matches(), the whole string must match, and '.' does not match line terminators. So
     * "a\nb" does not count as starting with a word character, while "ab" does.
     */
    public static final Pattern WORD_START_PATTERN = Pattern.compile("^[\\w].*");

    /**
     * 문자열이 일반 문자로 시작하는지 확인 합니다.
     *
     * @param candidate 일반 문자 시작 여부를 검증할 문자열, 필수 값 입니다.
     *
     * @return 일반 문자열 시작 여부 반환.
     */
    public static boolean startsWithWordChar(@NonNull final String candidate) {
        return WORD_START_PATTERN.matcher(candidate).lookingAt();
    }

    public static boolean startsWithAk(@NonNull final String candidate) {

        return Pattern.compile("^AK.*").matcher(candidate).matches();
    }

    public static boolean isEmpty(@Nullable final String candidate) {
        return TextUtils.isEmpty(candidate);
    }

    /**
     * Null, empty, or only whitespace.
     */
    public static boolean isBlank(@Nullable final String candidate) {
        return candidate == null || candidate.trim().isEmpty();
    }

    /**
     * Only null counts. An empty string is not null here.
     */
    public static boolean isNull(@Nullable final String candidate) {
        return candidate == null;
    }


    /**
     * Null 또는 0건 여부를 확인 하여 없다면 기본 값을 반환 합니다.
     * 기본 값 또한 어느 하나가 Null 인 경우 기본 값은 유효한 값이 아닐 수 있습니다.
     *
     * @param candidate 비교할 기준 문자열
     * @param defaultValue 기준 문자열이 Null 이거나 문자열 건수가 0건일때 기본값
     */
    @NonNull
    public static String defaultIfEmpty(@Nullable final String candidate, @NonNull final String defaultValue) {
        return TextUtils.isEmpty(candidate) ? defaultValue : candidate;
    }

    /**
     * Null 인 경우 기본 값을 반환 합니다.
     *
     * @param candidate 기준 문자열
     * @param defaultValue 기준 문자열이 Null인 경우 사용할 기본 값
     *
     * @return 유효하지 않은 기본 값을 전달 받는 경우 results 는 Null 이 될수 있습니다.
     */
    @NonNull
    public static String defaultIfNull(@Nullable final String candidate, @NonNull final String defaultValue) {
        return isNull(candidate) ? defaultValue : candidate;
    }

    /**
     * 문자열이 일반 문자로 시작할 때까지 앞에서부터 문자(char)를 1건씩 걷어냅니다.
     *
     * @param candidate 유효한 문자열을 추출하고자 하는 대상 문자열
     */
    @NonNull
    public static String trimToValidStart(@NonNull String candidate) {

        if (!TextUtils.isEmpty(candidate)) {
            // Drops leading characters until the pattern matches at the start, e.g. "--abc" gives "abc" and
            // "***" gives "". A string that never matches ends empty.
            while (!startsWithWordChar(candidate)) {
                candidate = candidate.substring(1);

                if (TextUtils.isEmpty(candidate)) {
                    break;
                }
            }
        }

        return candidate;
    }
}
