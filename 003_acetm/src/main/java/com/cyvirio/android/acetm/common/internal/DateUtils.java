/*
 * Formats dates as text with the Korean locale; formatDefault passes a fixed pattern with
 * millisecond precision to format, and each call builds its own formatter.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

    @NonNull
    public static String formatDefault(@NonNull Date date) {
        return format("yyyy-MM-dd HH:mm:ss.SSS", date);
    }

    @NonNull
    public static String format(@NonNull String format, @NonNull Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.KOREA);
        return formatter.format(date);
    }
}
