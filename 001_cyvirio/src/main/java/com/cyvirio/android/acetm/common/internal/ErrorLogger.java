/*
 * Decides whether a log entry may be sent to the remote log service and queues it if so. log()
 * first reads the app key from RuntimeSettings and drops the entry when the key is empty. It then
 * takes a slot from a process-wide counter capped at maxSendCount. Next it needs an app context
 * and a connected network; when offline it can only echo the entry to logcat. The entry is then
 * wrapped in an AceOneLogSendTask and submitted to the singleton's fixed thread pool. Send results
 * come back through logResponse and logError, which print only when DEBUG is loggable.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public final class ErrorLogger {
    public static final String tag = "fhe";
    /**
     * Static and shared by every caller in the process. It is incremented once per call that
     * passes the app key check, until it reaches maxSendCount.
     */
    public static int sendCount = 0;
    public static final int maxSendCount = 10;
    /**
     * 로그 전송용 비동기 쓰레드 풀
     */
    @NonNull
    public final ExecutorService executor;

    public ErrorLogger() {
        // The pool size equals the processor count seen when the singleton is created. Because
        // LoggerHolder creates the instance once, there is one pool per process.
        this.executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    }

    public static void v(String tag, String msg, Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        log(Log.ASSERT, tag, msg, tr);
    }

    public static void wtf(String tag, String msg) {
        // Unlike the three-argument wtf, this overload replaces the caller's tag with the platform
        // name unless verbose logging is on.
        tag = AceLogger.isVerboseEnabled() ? tag : AppContextHolder.getPlatformName();
        log(Log.ASSERT, tag, msg, null);
    }

    public static void log(int level, @NonNull String tag, @Nullable String message) {
        log(level, tag, message, null);
    }

    public static void log(int level,
                            @NonNull String tag,
                            @Nullable String message,
                            @Nullable Throwable throwable) {

        final String appKey;
        // lncId is read while holding the RuntimeSettings instance's monitor.
        final RuntimeSettings runtimeSettings = RuntimeSettings.InstanceHolder.getInstance();
        synchronized (runtimeSettings) {
            appKey = runtimeSettings.lncId;
        }
        // A null or empty key returns before the counter below, so rejected entries do not use up
        // a slot.
        if (TextUtils.isEmpty(appKey)) {
            if (!AceLogger.isLoggable(Log.DEBUG)) {
                return;
            }
            Log.d(ErrorLogger.tag, "[SDK] appkey is empty");
            return;
        }

        // The check fails once the count reaches maxSendCount. The count goes 0 to 10 over 10
        // calls, and the 11th call is refused.
        synchronized (ErrorLogger.class) {
            if (sendCount >= maxSendCount) {
                if (!AceLogger.isLoggable(Log.DEBUG)) {
                    return;
                }
                Log.d(ErrorLogger.tag, "[SDK] LNC 전송 최대값을 초과 했습니다.");
                return;
            }
            // The increment happens before the context and network checks. An entry later dropped
            // for a null context or no network still uses one of the 10 slots.
            ErrorLogger.sendCount++;
        }

        final String levelName = levelName(level);
        final Context context = AppContextHolder.getContext();
        if (context == null) {
            return;
        }


        // Offline entries are never queued. If AceLogger's level is INFO (4) or higher, nothing is
        // printed. At DEBUG (3), for example, an offline marker and then the message are printed
        // at the entry's own level and tag.
        if (!NetworkUtils.isNetworkConnected(context)) {
            if (AceLogger.getLevel() >= Log.INFO) {
                return;
            }
            Log.println(level, tag, "{ \"network\": \"offline\" }");

            if (!TextUtils.isEmpty(message)) {
                Log.println(level, tag, message);
            }
            return;
        }

        final Runnable logSendTask = new AceOneLogSendTask(
            message,
            tag,
            levelName,
            throwable,
            level
        );

        try {
            // getInstance and getSharedInstance both return the same LoggerHolder instance. If the
            // pool is shut down, the entry is discarded, and logError reports why only at DEBUG.
            if (ErrorLogger.getInstance().executor.isShutdown() ||
                ErrorLogger.getInstance().executor.isTerminated()) {
                if (ErrorLogger.getInstance().executor.isShutdown()) {
                    ErrorLogger.getInstance().logError(new Exception("executorService is shutdowned."));
                } else if (ErrorLogger.getInstance().executor.isTerminated()) {
                    ErrorLogger.getInstance().logError(new Exception("executorService is terminated."));
                }
            } else {
                ErrorLogger.getInstance().executor.submit(logSendTask);
            }

        } catch (RejectedExecutionException e) {
            ErrorLogger.getInstance().logError(e);
        } catch (NullPointerException e) {
            ErrorLogger.getInstance().logError(e);
        }
    }

    @NonNull
    public static String levelName(int level) {
        // The cases cover Android's Log constants VERBOSE through ASSERT (2 to 7). Any other
        // value, such as 0 or 8, falls through to "VERBOSE".
        switch (level) {
            case Log.VERBOSE:
                return "VERBOSE";
            case Log.DEBUG:
                return "DEBUG";
            case Log.INFO:
                return "INFO";
            case Log.WARN:
                return "WARN";
            case Log.ERROR:
                return "ERROR";
            case Log.ASSERT:
                return "ASSERT";
        }
        return "VERBOSE";
    }

    public static ErrorLogger getInstance() {
        return ErrorLogger.LoggerHolder.get();
    }

    public static class LoggerHolder {
        /**
         * The instance, and with it the thread pool, is created when LoggerHolder is first
         * initialized by the JVM.
         */
        public static final ErrorLogger INSTANCE = new ErrorLogger();

        public static ErrorLogger get() {
            return ErrorLogger.LoggerHolder.INSTANCE;
        }
    }

    public void logResponse(@Nullable HttpResponse response) {
        if (!AceLogger.isLoggable(Log.DEBUG) || response == null) {
            return;
        }
        Log.d(tag, "[SDK] " + response.toString());
    }

    public void logError(@Nullable Throwable throwable) {
        if (!AceLogger.isLoggable(Log.DEBUG) || throwable == null) {
            return;
        }
        Log.d(tag, "[SDK] LNC send failed", throwable);
    }

    public static ErrorLogger getSharedInstance() {
        return LoggerHolder.get();
    }
}
