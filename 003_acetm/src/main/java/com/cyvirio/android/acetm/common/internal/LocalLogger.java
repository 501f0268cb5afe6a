/*
 * Wraps android.util.Log with a process-wide minimum level: each call goes through log(), which
 * drops messages below the level, prefixes "[SDK] ", appends any stack trace and replaces the tag
 * with "[ACE]" from INFO upward.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Log;

/**
 * 로그 남기기
 * <br>
 *  Log에서 제공하는 메소드를 그대로 래핑한다.
 *  내부 로그를 관리할 수 있다.
 */
public final class LocalLogger {

    /**
     * These values match the android.util.Log priority constants, so they pass straight to
     * Log.println().
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;

    /**
     * Starts at INFO, so verbose and debug output stays hidden until setLevel() lowers it.
     */
    private static int level = INFO;

    static int getLevel()  { return level; }
    public static void setLevel(int level) {
          LocalLogger.level = level;
    }

    static boolean isLoggable(int level) {
        // Compares against the threshold, e.g. with level INFO (4) a DEBUG (3) call is dropped and
        // a WARN (5) call is printed.
        return level >= LocalLogger.level;
    }

    /**
     * A null msg still yields the "[SDK] " prefix, so the warn and error overloads that take only
     * a Throwable print the prefix followed by a newline and the trace.
     */
    public static void log(int level, String tag, String msg, Throwable tr) {
        if (!isLoggable(level)) return;
        String message = "[SDK] ";
        if (null != msg) {
            message += msg;
        }
        if (null != tr) {
            message += "\n" + Log.getStackTraceString(tr);
        }

        // INFO 이상 레벨 로그의 태그는 "[ACE]"로 통일한다.
        if (level >= INFO) {     // INFO, WARN, ERROR, ASSERT
            // The caller's tag survives only for VERBOSE and DEBUG.
            tag = "[ACE]";
        }
        Log.println(level, tag, message);
    }

    public static void log(int level, String tag, String msg) {
        log(level, tag, msg, null);
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        log(VERBOSE, tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        verbose(tag, msg, null);
    }

    public static void debug(String tag, String msg, Throwable tr) {
        log(DEBUG, tag, msg, tr);
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable tr) {
        log(INFO, tag, msg, tr);
    }

    public static void info(String tag, String msg) {
        info(tag, msg, null);
    }

    public static void warn(String tag, String msg, Throwable tr) {
        log(WARN, tag, msg, tr);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        log(ERROR, tag, msg, tr);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void warn(String tag, Throwable tr) {
        warn(tag, null, tr);
    }

    public static void error(String tag, Throwable tr) {
        error(tag, null, tr);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        log(ASSERT, tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        wtf(tag, msg, null);
    }
}
