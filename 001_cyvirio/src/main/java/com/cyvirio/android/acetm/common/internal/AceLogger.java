/*
 * Static Android logging facade. Every helper funnels into the four-argument println, which drops
 * messages below the shared static threshold, prefixes the text with "[SDK] " and appends any
 * stack trace. For INFO and above it also replaces the caller's tag with "[ACE]". The threshold is
 * one public static field for the whole process, which AppContextHolder.initialize sets from the
 * configuration's debug flag.
 */
package com.cyvirio.android.acetm.common.internal;

import android.util.Log;

public final class AceLogger {

  /**
   * These values equal the android.util.Log priority constants, so they go straight into
   * Log.println.
   */
  public static final int VERBOSE = 2;
  public static final int DEBUG = 3;
  public static final int INFO = 4;
  public static final int WARN = 5;
  public static final int ERROR = 6;
  public static final int ASSERT = 7;

  /**
   * Minimum priority that is written; public and static, so any assignment changes filtering for
   * every later call in the process.
   */
  public static int level = INFO;

  public static int getLevel() {
    return level;
  }

  public static void setLevel(int level) {
    AceLogger.level = level;
  }

  public static boolean isVerboseEnabled() {
    // Tests equality, not a threshold: a level below 2 lets isLoggable pass verbose messages while
    // this still returns false.
    return (level == AceLogger.VERBOSE);
  }

  public static boolean isLoggable(int targetLevel) {
    // Example: with level INFO (4), DEBUG (3) is rejected and WARN (5) passes.
    return targetLevel >= level;
  }


  /**
   * INFO 이상의 로그는 "[ACE]" 태그로 출력한다.
   */
  public static void println(int priority, String tag, String msg, Throwable tr) {
    if (!isLoggable(priority)) {
      return;
    }

    String consoleMessage = "[SDK] ";
    String tagName = tag;

    if (msg != null) {
      consoleMessage += msg;
    }

    if (tr != null) {
      consoleMessage += "\n" + Log.getStackTraceString(tr);
    }

    // Caller tags survive only for VERBOSE and DEBUG; info("x", ...) is written under "[ACE]".
    if (priority >= INFO) {
      tagName = "[ACE]";
    }

    Log.println(priority, tagName, consoleMessage);
  }

  public static void println(int priority, String tag, String message) {
    AceLogger.println(priority, tag, message, null);
  }

  public static void verbose(String tag, String message, Throwable tr) {
    println(VERBOSE, tag, message, tr);
  }

  public static void verbose(String tag, String message) {
    println(VERBOSE, tag, message, null);
  }

  public static void debug(String tag, String message, Throwable tr) {
    println(DEBUG, tag, message, tr);
  }

  public static void debug(String tag, String message) {
    println(DEBUG, tag, message, null);
  }

  public static void info(String tag, String message, Throwable tr) {
    println(INFO, tag, message, tr);
  }

  public static void info(String tag, String message) {
    println(INFO, tag, message, null);
  }

  public static void warn(String tag, String message, Throwable tr) {
    println(WARN, tag, message, tr);
  }

  public static void warn(String tag, String message) {
    println(WARN, tag, message, null);
  }

  /**
   * With no message, println writes "[SDK] " followed by a newline and the stack trace.
   */
  public static void warn(String tag, Throwable tr) {
    println(WARN, tag, null, tr);
  }

  public static void error(String tag, String message, Throwable tr) {
    println(ERROR, tag, message, tr);
  }

  public static void error(String tag, String message) {
    println(ERROR, tag, message, null);
  }

  public static void wtf(String tag, String message, Throwable tr) {
    println(ASSERT, tag, message, tr);
  }

  public static void wtf(String tag, String message) {
    println(ASSERT, tag, message, null);
  }

  public static void wtf(String tag, Throwable tr) {
    println(ASSERT, tag, null, tr);
  }

}
