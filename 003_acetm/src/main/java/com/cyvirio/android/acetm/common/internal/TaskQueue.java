/*
 * Runs tasks on one background thread and replays stored failed logs. setCallback wraps each task
 * in a TaskRunnable and submits it to a single-thread executor, so tasks start one at a time in
 * submission order. TaskRunnable calls the task's onStart with a TaskRunnableCallback, and that
 * callback's onComplete then calls onReady. stop reads the failed-log store, empties it, and
 * passes each entry less than one day old straight to the session tracker instead of queueing it.
 * One instance exists, created lazily through SingletonHolder.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskQueue implements ITaskQueue {

    final String tag = TaskQueue.class.getSimpleName();

    @NonNull
    private final ExecutorService executor;

    private TaskQueue() {
        // With a single worker thread, one task's onStart never overlaps another's.
        executor = Executors.newSingleThreadExecutor();
    }

    public static TaskQueue getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 큐에 task 를 추가한다.
     */
    @Override
    public void setCallback(@Nullable BaseTask task) {
        // A null task is ignored, so no failure callback runs for it.
        if (task == null) {
            return;
        }
        
        TaskRunnable taskRunnable = new TaskRunnable(this, task);
        
        try {
            // executor 실행 가능 시
            if (!executor.isShutdown() && !executor.isTerminated()) {
                LocalLogger.debug(tag,
                              String.format(Locale.getDefault(),
                                            "%d, 전송큐에 Task 를 추가합니다.",
                                            task.getStartNanos()));
                LocalLogger.debug(tag,
                              String.format(Locale.getDefault(),
                                            "%d, desc: %s, create time: %s",
                                            task.getStartNanos(),
                                            task.getLogName(),
                                            task.getStartDateString()));
                // taskRunnable 을 처리하기 위해 executor 에 낸다.
                executor.submit(taskRunnable);
            } else if (executor.isShutdown()) {
                // executor shutdown 상태
                task.onFailed(new Exception("executorService is shutdowned."));
            } else if (executor.isTerminated()) {
                // executor terminated 상태
                task.onFailed(new Exception("executorService is terminated."));
            }
        } catch (RejectedExecutionException e) {
            task.onFailed(e);
        } catch (NullPointerException e) {
            task.onFailed(e);
        }
    }

    /**
     * 로그만 남긴다.
     */
    @Override
    public void start() {
        // Only logs; tasks already run as soon as setCallback submits them.
        LocalLogger.debug(tag, "in dequeue");
    }

    /**
     * 저장된 실패 로그를 처리한다.
     */
    @Override
    public void stop() {
        LocalLogger.debug(tag, "In process failed log.");

        // Without an SDK context the store cannot be read, so nothing is replayed and stored logs
        // are kept.
        final Context context = AceSdk.getContext();
        if (context == null) {
            return;
        }

        // 저장된 실패 로그 가져오기
        JSONArray failedLogs = FailedLogStore.loadFailedLogs(context);
        if (failedLogs == null || failedLogs.length() == 0) {
            LocalLogger.debug(tag, "not found failed log.");
            return;
        }
        
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);

        // When no session tracker is available, the store is not emptied, so the logs remain for a
        // later call.
        LogDispatcher sessionTracker = AceSdk.getSessionTracker();
        if (sessionTracker != null) {
            LocalLogger.info(tag, "Start process failed log.");

            // 실패 로그를 모두 가져왔으므로 저장된 실패 로그를 비운다.
            FailedLogStore.saveFailedLogs(context, new JSONArray());

            // foreach
            for (int i = 0; i < failedLogs.length(); i++) {
                // optJSONObject returns null for entries that are not objects, and those entries
                // are skipped.
                JSONObject temp = failedLogs.optJSONObject(i);
                if (temp != null) {
                    try {
                        LocalLogger.debug(tag,
                                      String.format(Locale.getDefault(), "%d::%s", i, temp.toString(2)));
                        // 로그를 만든지 24시간이 지난 row 는 다시 보내지 않는다.
                        // 로그에 createTime 이 있는 경우에만 유효성 체크

                        if (temp.has("createTime")) {
                            // createTime is in epoch milliseconds, as ParamsRequestTask.toJson
                            // writes it.
                            Date tempDate = new Date(temp.getLong("createTime"));

                            long diff = nowDate.getTime() - tempDate.getTime();

                            // diffUnit is one day, 86,400,000 ms. Integer division turns the age
                            // into whole days, so 23 hours gives 0 and the log is resent, while 25
                            // hours gives 1 and it is dropped. A createTime in the future gives a
                            // negative diff and is resent. Because the store was already emptied,
                            // dropped entries are gone.
                            long diffUnit = 1000 * 60 * 60 * 24;

                            // Day
                            diff = (long) (diff / diffUnit);

                            if (diff < 1) {
                                // 큐(task)에 넣지 않고 sessionTracker 를 통해 로그를 시도한다.
                                sessionTracker.logWithContext(1500,
                                                              context,
                                                              temp);
                            }
                        } else {
                            // Entries without createTime are always resent.
                            sessionTracker.logWithContext(1500,
                                                          context,
                                                          temp);
                        }
                    } catch (JSONException e) {
                        // A bad entry is logged and skipped, and the loop goes on with the rest.
                        Logger.error(tag, new ErrorReport(e, "was occur exception on processing failed log.").toString());
                    }
                }
            }
        } else {
            LocalLogger.warn(tag, "failed not implementation common API.");
        }
    }

    /**
     * 큐에서 Task 를 수행하기 위한 Runnable
     */
    static class TaskRunnable implements Runnable {

        /**
         * The queue reference is used here only to reach its tag for logging.
         */
        final BaseTask task;
        final TaskQueue taskQueue;

        TaskRunnable(TaskQueue taskQueue, BaseTask task) {
            this.taskQueue = taskQueue;
            this.task = task;
        }

        @Override
        public void run() {
            // task 를 시작하고, 시작 작업이 끝나면 콜백에서 onReady() 를 호출한다.
            task.onStart(new TaskRunnableCallback(this));
        }

        /**
         * 큐에서 dequeue 한 Task 를 실행 가능 상태로 만든다.
         * 
         * @see BaseTask#onReady()
         */
        static class TaskRunnableCallback implements TaskCallback {

            final TaskRunnable runnable;

            TaskRunnableCallback(TaskRunnable runnable) {
                super();
                this.runnable = runnable;
            }

            @Override
            public void onComplete() {
                LocalLogger.verbose(runnable.taskQueue.tag,
                                String.format(Locale.getDefault(),
                                              "%d, in Task runnable callback.",
                                              runnable.task.getStartNanos()));
                // taskRunnable 이 처리되면 onReady() 를 호출.
                runnable.task.onReady();
            }

        }
    }

    /**
     * INSTANCE 가 지연되어 생성되도록 Singleton 구현
     */
    private static class SingletonHolder {
        /**
         * Holder-class idiom: INSTANCE and its executor are created on the first getInstance call,
         * and class initialization makes that thread-safe.
         */
        private static final TaskQueue INSTANCE = new TaskQueue();
    }

}
