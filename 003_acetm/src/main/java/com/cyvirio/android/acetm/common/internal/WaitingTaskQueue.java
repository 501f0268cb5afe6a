/*
 * A singleton FIFO queue of waiting BaseTask instances, capped at 100 entries. setCallback
 * enqueues tasks. processWaitQueue hands them in order to TaskQueue, while start instead runs each
 * task's onStart and stores its toJson record in FailedLogStore. stop loads the stored failed
 * logs, clears the store and replays, through the session tracker, those less than a day old or
 * without createTime. start and stop both return early, changing nothing, when AceSdk.getContext()
 * is null.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;

import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wait queue of tasks.
 */
public final class WaitingTaskQueue implements ITaskQueue {
    private final String tag = WaitingTaskQueue.class.getSimpleName();

    //////////////////////////////////////////////////
    //
    // Constructor
    //
    //////////////////////////////////////////////////
    private WaitingTaskQueue() {
        tasks = new LinkedList<>();
    }


    /**
     * Returns WaitingTaskQueue's singleton instance.
     */
    public static WaitingTaskQueue getInstance() {
        // The holder class is initialized on the first call, so the single instance is created
        // then by class initialization.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final WaitingTaskQueue INSTANCE = new WaitingTaskQueue();
    }

    //////////////////////////////////////////////////
    //
    // Properties
    //
    //////////////////////////////////////////////////
    private Queue<BaseTask> tasks;

    ////////////////////////
    // 대기큐 관련
    ////////////////////////

    /**
     * queue 안에 작업이 얼마나 있는지 확인
     *
     * @return queue 에 작업이 얼마나 있는지 개수 반환
     */
    public int getSize(){
        return tasks.size();
    }

    @Override
    public void setCallback(@Nullable BaseTask task) {
        if(task == null){
            return;
        }

        // 큐의 크기가 100 이상이면 작업을 추가하지 않음.
        final int size = this.getSize();
        // A full queue drops the task with only a debug log. For example, with 100 tasks queued,
        // the 101st is neither stored nor reported to any callback.
        if(size >= 100){
            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, 대기큐가 가득찼습니다.", task.getStartNanos()));
            return;
        }

        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, 대기큐에 Task 를 추가합니다.", task.getStartNanos()));
        LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s", task.getStartNanos(), task.getLogName(), task.getStartDateString()));

        tasks.add(task);
    }

    /**
     * 대기큐의 작업들을 실패 로그로 저장한다.
     */
    @Override
    public void start() {

        LocalLogger.debug(tag, "in dequeue");

        // Without a context the queue is left as it is for a later call.
        final Context context = AceSdk.getContext();
        if (context == null) {
            return;
        }

        // 대기큐에 작업들이 존재하는지 확인하고 없다면 종료
        if (tasks.isEmpty()) {
            return;
        }

        LocalLogger.debug(tag, "save task in wait queue.");

        final JSONArray jsonArray = new JSONArray();
        // A one-element array lets the anonymous callback read the flag. It is read and written
        // only under the jsonArray lock.
        final boolean[] written = {false};
        // Every task leaves the queue. Tasks whose onStart calls onComplete before returning
        // reach jsonArray before it is written below; later completions are appended on their own.
        while (!tasks.isEmpty()) {
            final BaseTask task = tasks.remove();
            // onStart lets each task load its fields from params before toJson is called in the
            // callback.
            task.onStart(new TaskCallback() {
                @Override
                public void onComplete() {
                    LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s", task.getStartNanos(), task.getLogName(), task.getStartDateString()));

                    try {
                        final JSONObject jsonObject = task.toJson();
                        // Uses the record's own count plus one, or 1 when it has none.
                        int failedCount = 1;
                        if (jsonObject.has("failedCount")) {
                            failedCount = jsonObject.getInt("failedCount");
                            failedCount = failedCount + 1;
                        }
                        jsonObject.put("failedCount", failedCount);

                        synchronized (jsonArray) {
                            // Once the batch has been written, each later record is appended on
                            // its own, so nothing is added to an array that has already been
                            // saved.
                            if (written[0]) {
                                final JSONArray late = new JSONArray();
                                late.put(jsonObject);
                                FailedLogStore.appendFailedLogs(context, late);
                            } else {
                                jsonArray.put(jsonObject);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Each task's onRelease runs after its record has been handled, whether or not
                    // the record could be built.
                    task.onRelease();
                }
            });
        }

        synchronized (jsonArray) {
            // The flag is set under the same lock as the batch write, so each callback's record
            // lands either in the batch or in its own write, never both.
            written[0] = true;
            if (jsonArray.length() > 0) {
                LocalLogger.debug(tag, String.format(Locale.getDefault(), "_jsonArray.length(): %d", jsonArray.length()));
                // Tasks collected so far are appended in one write after the queue is empty.
                FailedLogStore.appendFailedLogs(context, jsonArray);
            }
        }
    }

    /**
     * usage ACE TM Task
     *
     * 대기큐를 작동시킨다.
     */
    public void processWaitQueue() {

        LocalLogger.debug(tag, "Start process wait queue task.");

        // Empties the queue in arrival order; tasks enqueued during the loop are also moved.
        while (true) {
            if (tasks.isEmpty()) {
                break;
            }

            // 작업큐에 가장 먼저 들어온 작업을 로그로 출력하고 작업을 수행시킴.
            final BaseTask task = tasks.remove();

            LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s", task.getStartNanos(), task.getLogName(), task.getStartDateString()));
            // TaskQueue's setCallback receives each task for execution; this queue keeps no
            // reference to it.
            TaskQueue.getInstance().setCallback(task);

        }
    }

    /**
     *
     * 실패 로그를 처리한다.
     * */
    @Override
    public void stop() {

        LocalLogger.debug(tag, "In process failed log.");

        /** SDK Context */
        final Context context = AceSdk.getContext();
        if (context == null) {
            return;
        }

        /** process FailedLogA */
        final JSONArray failedLogs = FailedLogStore.loadFailedLogs(context);
        // With nothing stored, the store is not touched.
        if (failedLogs == null || failedLogs.length() == 0) {
            LocalLogger.debug(tag, "not found failed log.");
            return;
        }

        /** 현재 시간 */
        final long current = System.currentTimeMillis();
        final Date currentDate = new Date(current);

        // With no session tracker, the stored logs are left untouched for a later call.
        final LogDispatcher logDispatcher = AceSdk.getSessionTracker();

        if (logDispatcher != null) {
            LocalLogger.info(tag, "Start process failed log.");

            /** 실패로그를 초기화 한다. */
            final JSONArray clearedFailedLogs = new JSONArray();
            // The store is emptied before replay, so after this point the loaded records exist
            // only in failedLogs, and anything appended during replay goes into the emptied store.
            FailedLogStore.saveFailedLogs(context, clearedFailedLogs);

            /** 가져온 실패 로그를 처리한다. */
            for (int i = 0; i < failedLogs.length(); i++) {
                final JSONObject failedLog = failedLogs.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if (failedLog == null) {
                    continue;
                }

                try {
                    LocalLogger.debug(tag, String.format(Locale.getDefault(), "%d::%s", i, failedLog.toString(2)));

                    if(failedLog.has("createTime")==true){
                        final Date fcd = new Date(failedLog.getLong("createTime"));

                        LocalLogger.debug(tag,String.format(Locale.getDefault(), "failed log create time: '%s'", DateUtils.formatDefault(fcd)));

                        final long gap = currentDate.getTime() - fcd.getTime();
                        // Integer division counts whole days. A 23-hour gap gives 0 and is
                        // replayed; a 30-hour gap gives 1 and is dropped. A createTime in the
                        // future gives a negative gap and is replayed.
                        long diffDays = gap / (24 * 60 * 60 * 1000);
                        LocalLogger.debug(tag, String.format(Locale.getDefault(), "diffDays: %d", diffDays));

                        if(diffDays < 1){
                            LocalLogger.debug(tag, "proceed failed log");
                            logDispatcher.logWithContext(1500, context, failedLog);
                        } else {
                            LocalLogger.debug(tag, "abandon failed log");
                        }
                    } else {
                        LocalLogger.debug(tag, String.format(Locale.getDefault(), "FailLog not have '%s' key, But proceed failed log", "createTime"));
                        // Records without createTime are replayed regardless of age.
                        logDispatcher.logWithContext(1500, context, failedLog);
                    }
                } catch (JSONException jsonEx) {
                    // The catches are inside the loop, so one bad record does not stop the rest
                    // from being processed.
                    Logger.error(tag, new ErrorReport(jsonEx, "was occur exception on processing failed log.").toString());
                } catch (Exception ex) {
                    Logger.error(tag, new ErrorReport(ex, "was occur exception on processing failed log.").toString());
                }
            }

        } else {

            LocalLogger.warn(tag, "failed not implementation common API.");
        }
    }
}
