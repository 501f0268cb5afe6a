/*
 * Runs ApiTasks one at a time on a single background thread and resends stored failed logs.
 * onResult checks the executor, logs the task and submits a TaskRunnable. Its run calls
 * task.onStart with a PrepareCallback that leads to onPrepare, and any failure to queue goes to
 * task.onFailed instead. onStart reads the failed logs from FailedLogStore, clears the store, and
 * hands each entry under a day old to CommonApi.executeTask. InstanceHolder creates the shared
 * instance once, on class initialisation.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkHolder implements TaskDispatcher {

    public final String tag = SdkHolder.class.getSimpleName();

    @NonNull
    public final ExecutorService executor;

    public SdkHolder() {
        // A single-thread executor runs submitted tasks sequentially in submission order, never on
        // the caller's thread.
        executor = Executors.newSingleThreadExecutor();
    }

    public static SdkHolder getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void onResult(@Nullable ApiTask task) {
        if (task == null) {
            return;
        }

        TaskRunnable runnable = new TaskRunnable(task);

        try {
            // A shut-down executor would reject the task, so it is failed here with a message
            // instead of being queued.
            if (executor.isShutdown() || executor.isTerminated()) {
                if (executor.isShutdown()) {
                    task.onFailed(new Exception("executorService is shutdowned."));
                } else if (executor.isTerminated()) {
                    task.onFailed(new Exception("executorService is terminated."));
                }

                return;
            }

            AceLogger.debug(tag, String.format(Locale.getDefault(), "%d, 전송큐에 Task 를 추가합니다.", task.getStartNanos()));
            AceLogger.debug(tag, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s",
                    task.getStartNanos(), task.getDescription(), task.getCreateTimeString()));

            // The returned Future is discarded, so an exception thrown inside the task's onStart
            // is held in that Future and not reported here.
            executor.submit(runnable);
        } catch (RejectedExecutionException | NullPointerException ex) {
            task.onFailed(ex);
        }
    }

    @Override
    public void onCancel() {
        AceLogger.debug(tag, "in dequeue");
    }

    @Override
    public void onStart() {
        AceLogger.debug(tag, "In process failed log.");

        Context context;
        if ((context = AppContextHolder.getContext()) == null) {
            return;
        }

        JSONArray logs;
        if ((logs = FailedLogStore.loadFailedLogs(context)) == null
                || logs.length() == 0) {
            AceLogger.debug(tag, "not found failed log.");
            return;
        }

        long now = System.currentTimeMillis();
        Date currentDate = new Date(now);

        CommonApi api;
        if ((api = AppContextHolder.getSdkSettings()) == null) {
            AceLogger.warn(tag, "failed not implementation common API.");
            return;
        }

        AceLogger.info(tag, "Start process failed log.");

        JSONArray clearLog = new JSONArray();
        // The first load only decides whether to continue. The logs are then reloaded and the
        // store emptied under one lock on FailedLogStore.class, so a writer taking the same lock
        // cannot add an entry between the read and the clear. Entries skipped or dropped below are
        // not written back.
        synchronized (FailedLogStore.class) {
            logs = FailedLogStore.loadFailedLogs(context);
            FailedLogStore.writeLogs(context, clearLog);
        }
        if (logs == null) {
            return;
        }

        for (int i = 0; i < logs.length(); i++) {
            JSONObject api_log;

            if ((api_log = logs.optJSONObject(i)) == null) {
                continue;
            }

            try {
                AceLogger.debug(tag, String.format(Locale.getDefault(), "%d::%s", i, api_log.toString(2)));

                if (api_log.has("createTime")) {
                    Date date = new Date(api_log.getLong("createTime"));
                    // Integer division by 86,400,000 ms keeps only entries younger than a full
                    // day. An entry created 23 hours ago gives 82,800,000 / 86,400,000 = 0 and is
                    // resent; one from 25 hours ago gives 1 and is dropped. A createTime in the
                    // future gives a negative quotient and is resent.
                    if (((currentDate.getTime() - date.getTime()) / (24 * 60 * 60 * 1000)) < 1) {
                        api.executeTask(ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND, context, api_log);
                    }
                } else {
                    // Entries without createTime are resent whatever their age.
                    api.executeTask(ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND, context, api_log);
                }
            } catch (JSONException ex) {
                ErrorLogger.wtf(tag, new ErrorInfo(ex, "was occur exception on processing failed log.").toString());
            }
        }
    }

    public static class InstanceHolder {

        public static final SdkHolder INSTANCE;

        static {
            INSTANCE = new SdkHolder();
        }

        public static SdkHolder getInstance() {
            return INSTANCE;
        }
    }

    private class TaskRunnable implements Runnable {

        @NonNull
        private final ApiTask task;

        TaskRunnable(@NonNull ApiTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.onStart(new PrepareCallback(this));
        }

        private class PrepareCallback implements CompletionCallback {
            @NonNull
            private final TaskRunnable runnable;

            PrepareCallback(@NonNull TaskRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onComplete() {
                AceLogger.verbose(tag, String.format(Locale.getDefault(), "%d, in Task runnable callback.", runnable.task.getStartNanos()));
                runnable.task.onPrepare();
            }
        }
    }
}
