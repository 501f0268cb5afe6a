/*
 * Holds API tasks waiting to be run and manages a persisted store of failed task logs. onResult
 * enqueues a task up to a limit of 100, and processWaitQueue drains the queue into SdkHolder in
 * FIFO order. onCancel turns each waiting task into a failed-log entry and appends those entries
 * to FailedLogStore. onStart reads that store, empties it, and resends entries less than a day old
 * through the common API. The shared state is taskQueue on the InstanceHolder singleton, plus the
 * FailedLogStore contents.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskQueueManager implements TaskDispatcher {
    public final String TAG = TaskQueueManager.class.getSimpleName();
    /**
     * A LinkedList used in FIFO order: add appends at the tail and remove takes from the head.
     * remove throws on an empty queue, which the isEmpty checks in the drain loops prevent.
     */
    public Queue<ApiTask> taskQueue = new LinkedList<>();

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first used, and both getInstance methods return it; the
         * public constructor can still make separate managers with their own queues.
         */
        public static final TaskQueueManager INSTANCE = new TaskQueueManager();

        public static TaskQueueManager getInstance() {
            return INSTANCE;
        }
    }

    public TaskQueueManager() {

    }

    public static TaskQueueManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public int getQueueSize() {
        return taskQueue.size();
    }

    @Override
    public void onResult(@Nullable final ApiTask task) {
        if(task == null) {
            return;
        }

        // At 100 waiting tasks the new task is dropped with only a log line; it is neither queued
        // nor saved as a failed log.
        if(this.taskQueue.size() >= 100) {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, 대기큐가 가득찼습니다.", task.getStartNanos()));
            return;
        }

        AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, 대기큐에 Task 를 추가합니다.", task.getStartNanos()));
        AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s", task.getStartNanos(), task.getDescription(), task.getCreateTimeString()));

        this.taskQueue.add(task);
    }

    // 대기큐의 Task 를 실패로그로 저장.
    @Override
    public void onCancel() {
        AceLogger.debug(TAG, "in dequeue");

        final Context _context = AppContextHolder.getContext();
        // Without an application context nothing is drained, so the queued tasks stay in
        // taskQueue.
        if(_context == null) {
            return;
        }

        if(this.taskQueue.isEmpty()) {
            return;
        }

        AceLogger.debug(TAG, "save task in wait queue.");

        final JSONArray _jsonArray = new JSONArray();

        while(!this.taskQueue.isEmpty()) {
            final ApiTask task = this.taskQueue.remove();

            // Each task is started only to get its completion signal; the entry is recorded and
            // the task finished inside onComplete, so a task that never calls onComplete leaves
            // the queue without being saved.
            task.onStart(new CompletionCallback() {
                @Override
                public void onComplete() {
                    AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s", task.getStartNanos(), task.getDescription(), task.getCreateTimeString()));

                    try {
                        JSONObject _params = task.toJson();
                        // failedCount is 1 for a first failure and otherwise the stored value plus
                        // one; a task whose JSON already has failedCount 2 is saved with 3.
                        int _failedCount = 1;
                        if(_params.has("failedCount")) {
                            _failedCount = _params.getInt("failedCount");
                            _failedCount++;
                        }

                        _params.put("failedCount", _failedCount);

                        _jsonArray.put(_params);
                    } catch(JSONException e) {
                        e.printStackTrace();
                    }

                    task.onFinish();
                }
            });
        }

        // The array is read right after the loop, so it holds entries from each onComplete that
        // has run by then; an empty array writes nothing.
        if(_jsonArray.length() > 0) {
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "_jsonArray.length(): %d", _jsonArray.length()));
            FailedLogStore.appendFailedLogs(_context, _jsonArray);
        }
    }

    // 대기큐 처리.
    public void processWaitQueue() {
        AceLogger.debug(TAG, "Start process wait queue task.");

        while(!this.taskQueue.isEmpty()) {
            // Tasks go to SdkHolder.onResult one at a time, in the order they were queued.
            ApiTask task = this.taskQueue.remove();
            AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d, desc: %s, create time: %s", task.getStartNanos(), task.getDescription(), task.getCreateTimeString()));
            final SdkHolder sdkHolder = SdkHolder.InstanceHolder.getInstance();
            sdkHolder.onResult(task);
        }
    }

    // 실패로그 전송
    @Override
    public void onStart() {
        AceLogger.debug(TAG, "In process failed log.");
        final Context _context = AppContextHolder.getContext();
        if(_context == null) {
            return;
        }

        final JSONArray _arrLogs = FailedLogStore.loadFailedLogs(_context);
        // A null or empty store ends the call without writing to the store.
        if(_arrLogs == null || _arrLogs.length() == 0) {
            AceLogger.debug(TAG, "not found failed log.");
            return;
        }

        final long _ms = System.currentTimeMillis();
        final Date _now = new Date(_ms);

        final CommonApi commonApi = AppContextHolder.getSdkSettings();
        // When no common API is registered, the logs are neither resent nor cleared, so they stay
        // stored for a later call.
        if(commonApi != null) {
            AceLogger.info(TAG, "Start process failed log.");

            final JSONArray _failedLogs = new JSONArray();
            // The store is emptied before resending, so abandoned entries are not kept (a failing one is
            // stored again by LogUploadTask.onFailed).
            // Each stored log is tried at most once per call.
            synchronized(FailedLogStore.class) {
                FailedLogStore.writeLogs(_context, _failedLogs);
            }

            for(int i = 0; i < _arrLogs.length(); i++) {
                final JSONObject _paramLog = _arrLogs.optJSONObject(i);
                // Entries that are not JSON objects are skipped; because the store was already
                // emptied, they are not kept.
                if(_paramLog != null) {
                    try {
                        AceLogger.debug(TAG, String.format(Locale.getDefault(), "%d::%s", i, _paramLog.toString(2)));

                        // failedTimeLimit
                        if(_paramLog.has("createTime")) {
                            final Date _create = new Date(_paramLog.getLong("createTime"));
                            final String _createDate = DateUtils.format2("yyyy-MM-dd HH:mm:ss.SSS", _create);
                            AceLogger.debug(TAG, String.format(Locale.getDefault(), "failed log create time: '%s'", _createDate));

                            long _days;
                            // Whole days by integer division. A log created 23 hours ago gives 0
                            // and is resent, and one created 25 hours ago gives 1 and is dropped.
                            // A createTime in the future gives a negative value and is resent.
                            _days = (_now.getTime() - _create.getTime()) / (24 * 60 * 60 * 1000);
                            AceLogger.debug(TAG, String.format(Locale.getDefault(), "diffDays: %d", _days));

                            if(_days < 1) {
                                // 하루가 지나지 않았다면 재전송
                                AceLogger.debug(TAG, "proceed failed log");
                                commonApi.executeTask(ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND, _context, _paramLog);
                            } else {
                                // 하루가 지났으므로 포기
                                AceLogger.debug(TAG, "abandon failed log");
                            }
                        } else {
                            // 실패로그에 키 값이 없으면 비교대상이 안되므로 재전송
                            AceLogger.debug(TAG, String.format(Locale.getDefault(), "FailLog not have '%s' key, But proceed failed log", "createTime"));
                            commonApi.executeTask(ErrorCodes.TaskType.TYPE_FAILED_LOG_SEND, _context, _paramLog);
                        }
                    } catch(JSONException e) {
                        // An exception for one entry is logged and the loop moves on to the next
                        // entry, so one bad entry does not stop the rest.
                        ErrorLogger.wtf(TAG, new ErrorInfo(e, "was occur exception on processing failed log.").toString());
                    } catch(Exception e) {
                        ErrorLogger.wtf(TAG, new ErrorInfo(e, "was occur exception on processing failed log.").toString());
                    }
                }
            }
        } else {
            AceLogger.warn(TAG, "failed not implementation common API.");
        }
    }
}
