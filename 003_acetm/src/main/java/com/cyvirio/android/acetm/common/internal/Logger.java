/*
 * Forwards SDK log lines to a remote log endpoint in the background, with local guards. It needs a
 * non-empty LNC id from ClientParams, and a lock-protected static counter allows at most ten send
 * attempts per process. A Context and a network connection are also required. Each accepted entry
 * becomes a LogSendTask submitted to the fixed thread pool owned by the lazily created singleton.
 * Offline entries are only echoed to logcat at low local log levels. verbose and error are the
 * public entry points.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig.LogLevels;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * SDK internal logger
 *
 */
public final class Logger {
    private static final String TAG = "bbb";
    /**
     * sendCount is shared by all callers and guarded by the Logger.class lock; nothing in this
     * class lowers or resets it.
     */
    private static final int MAX_SEND_COUNT = 10;
    private static int sendCount = 0;
    @NonNull
    private final ExecutorService executorService;

    private Logger() {
        super();

        // One thread per available processor, for example eight on an eight-core device; this
        // class never shuts the pool down.
        int coreCount = Runtime.getRuntime().availableProcessors();
        executorService = Executors.newFixedThreadPool(coreCount);
    }

    /**
     * The holder class initialises on first use, so the Logger and its pool are created once, with
     * thread safety from JVM class initialisation.
     */
    static Logger getInstance() {
        return InstanceHolder.instance;
    }

    static void logWithPriority(int priority, @NonNull String tag, @Nullable String message) {
        logWithThrowable(priority, tag, message, null);
    }

    static void logWithThrowable(int priority, @NonNull String tag, @Nullable String message, @Nullable Throwable throwable) {
        // This check runs before the counter, so calls without an LNC id do not use up the
        // ten-send budget.
        if (TextUtils.isEmpty(ClientParams.getInstance().getLncId())) {
            if (LocalLogger.isLoggable(Log.DEBUG)) {
                Log.d(TAG, "[SDK] appkey is empty");
            }
            return;
        }

        // The check runs before the increment, so counts 0 through 9 pass. That allows ten
        // attempts per process, and later calls are dropped.
        synchronized (Logger.class) {
            if (sendCount >= MAX_SEND_COUNT) {
                if (LocalLogger.isLoggable(Log.DEBUG)) {
                    Log.d(TAG, "[SDK] LNC 전송 최대값을 초과 했습니다.");
                }
                return;
            }

            sendCount += 1;
        }
        // The counter is already incremented here, so a null Context or an offline device still
        // consumes one of the ten sends.
        String levelName = getPriorityName(priority);
        Context context = AceSdk.getContext();

        if (context != null) {
            // 문제가 발생하였거나 오프라인 상태에서는 Log 요청을 하지 않는다.
            if (NetworkUtils.isNetworkConnected(context)) {
                LogSendTask task = new LogSendTask(message, tag, levelName, throwable, priority);

                // If the pool no longer accepts work, a failure is debug-logged and the entry is
                // dropped, not queued.
                if (getInstance().executorService.isShutdown() || getInstance().executorService.isTerminated()) {
                    if (getInstance().executorService.isShutdown()) {
                        getInstance().logFailure(new Exception("executorService is shutdowned."));
                    } else if (getInstance().executorService.isTerminated()) {
                        getInstance().logFailure(new Exception("executorService is terminated."));
                    }
                } else {
                    try {
                        getInstance().executorService.submit(task);
                    } catch (RejectedExecutionException e) {
                        getInstance().logFailure(e);
                    } catch (NullPointerException e) {
                        getInstance().logFailure(e);
                    }
                }
            } else {
                // String.valueOf prints "null" for a null message rather than throwing.
                if (LocalLogger.getLevel() < Log.INFO) {
                    Log.println(priority, tag, "{ \"network\": \"offline\" }");
                    Log.println(priority, tag, String.valueOf(message));
                }
            }
        }
    }

    public static void verbose(String tag, String text) {
        verbose(tag, text, null);
    }

    public static void verbose(String tag, String text, Throwable throwable) {
        logWithThrowable(Log.VERBOSE, tag, text, throwable);
    }

    public static void error(String tag, String text) {
        error(tag, text, null);
    }

    public static void error(String tag, String text, Throwable throwable) {
        // error logs at Log.ASSERT, so its entries are named "ASSERT", not "ERROR", in the log
        // body.
        logWithThrowable(Log.ASSERT, tag, text, throwable);
    }

    @NonNull
    private static String getPriorityName(int priority) {
        String levelName;

        // Log.VERBOSE and any unrecognised priority fall to the default and become "VERBOSE"; for
        // example, 6 (Log.ERROR) gives "ERROR".
        switch (priority) {
            case Log.DEBUG:
                levelName = LogLevels.LEVEL_DEBUG;
                break;

            case Log.INFO:
                levelName = LogLevels.LEVEL_INFO;
                break;

            case Log.WARN:
                levelName = LogLevels.LEVEL_WARN;
                break;

            case Log.ERROR:
                levelName = LogLevels.LEVEL_ERROR;
                break;

            case Log.ASSERT:
                levelName = LogLevels.LEVEL_ASSERT;
                break;

            default:
                levelName = LogLevels.LEVEL_VERBOSE;
                break;
        }
        return levelName;
    }

    /**
     * Reports only to logcat and only when DEBUG is loggable locally; a null response is ignored.
     */
    void logResponse(@Nullable HttpResponse response) {
        if (LocalLogger.isLoggable(Log.DEBUG) && response != null) {
            Log.d(TAG, "[SDK] " + response.toString());
        }
    }

    void logFailure(@Nullable Throwable throwable) {
        if (LocalLogger.isLoggable(Log.DEBUG) && throwable != null) {
            Log.d(TAG, "[SDK] LNC send failed", throwable);
        }
    }

    private static class InstanceHolder {
        private static final Logger instance = new Logger();
    }
}
