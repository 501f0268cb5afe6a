/*
 * Formats Dates as strings with SimpleDateFormat under Locale.KOREA. A new formatter is built on
 * each call, so none is shared between threads, and the time zone is the device default.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    /**
     * 기본 포멧으로 변환 형태 yyyy-MM-dd HH:mm:ss.SSS
     *
     * @return date-string
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    public static String formatDefault(@NonNull Date date) {
        return format2("yyyy-MM-dd HH:mm:ss.SSS", date);
    }

    /**
     * @return date-string
     */
    @NonNull
    public static String format2(@NonNull String pattern, @NonNull Date date) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(date);
    }
}
