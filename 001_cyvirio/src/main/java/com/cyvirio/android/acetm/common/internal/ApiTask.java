/*
 * Base type for SDK work items that SdkHolder queues on its background thread. Each instance
 * records its task id, a nanoTime stamp and a wall-clock creation Date, and carries an optional
 * callback and a completion flag. Subclasses override the lifecycle hooks. onStart, onCompleted
 * and markCompleted are marked @CallSuper, so their base steps still run. toJson builds a log
 * record from the creation time plus request headers and params taken from AppContextHolder.
 */
package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiTask {
    /**
     * Built from ApiTask.class rather than getClass(), so subclasses log under the same tag.
     */
    public final String tag = ApiTask.class.getSimpleName();
    public final int taskId;
    /**
     * Monotonic System.nanoTime value fixed at construction. It has no wall-clock meaning and only
     * prefixes log lines, so lines from one task can be matched.
     */
    public final long startNanos;
    /**
     * Set only by markCompleted and read through isCompleted; nothing in this class resets it.
     */
    public boolean completed;

    @Nullable
    public ICallbackOfACE callback;
    /**
     * Wall-clock creation time. toJson sends its milliseconds as createTime, and
     * getCreateTimeString formats it.
     */
    public Date createDate;

    public ApiTask(int taskId) {
        this.taskId = taskId;
        this.startNanos = System.nanoTime();
        createDate = new Date();
        callback = null;
    }

    public ApiTask(int taskId, @Nullable ICallbackOfACE callback) {
        // Chaining to the one-argument constructor sets both timestamps before the callback
        // replaces its null.
        this(taskId);
        this.callback = callback;
    }

    /**
     * @return Completed or not.
     */
    public final boolean isCompleted() {
        return this.completed;
    }

    /**
     * Function invoked task begin running.
     *
     * @param listener doneListener
     */
    @CallSuper
    public void onStart(@Nullable final CompletionCallback listener) {
        // With no response builder registered the method returns without effect; otherwise the
        // task id goes to setStatus before onStop runs. The listener is not referenced here, so
        // PrepareCallback.onComplete, and with it onPrepare, runs only if an override calls it.
        AceTrackingApi store;
        if ((store = AppContextHolder.getResponseBuilder()) == null) {
            return;
        }

        store.setStatus(taskId);
        store.onStop();
    }

    /**
     * Prepare for task.
     */
    public void onPrepare() {
        // do nothing
    }

    /**
     * Function invoked task completed.
     *
     * @param queue HttpResponse
     */
    @CallSuper
    public void onCompleted(@Nullable HttpResponse queue) {
        AceLogger.debug(tag, "in completed()");
    }

    /**
     * Function invoked task failed.
     *
     * @param throwable Exception
     * @see Throwable
     */
    public void onFailed(@Nullable Throwable throwable) {
        AceLogger.debug(tag, "in failed()");
        if (throwable != null) {
            AceLogger.debug(tag, String.format(Locale.getDefault(), "%d, throwable.getMessage(): %s", getStartNanos(), throwable.getMessage()));
            AceLogger.debug(tag, String.format(Locale.getDefault(), "%d, throwable.getCause(): %s", getStartNanos(), throwable.getCause()));
        }
    }

    /**
     * Function invoked when task is over.
     */
    public void onFinish() {
        // do nothing
    }

    /**
     * 작업을 완료 상태로 표시합니다.
     */
    @CallSuper
    public void markCompleted() {
        completed = true;
    }

    /**
     * Task 설명글을 표현합니다 => 필요시 재정의 할수 있다.
     */
    public String getDescription() {
        CommonApi api;
        if ((api = AppContextHolder.getSdkSettings()) != null) {
            return api.getTaskName(taskId);
        }

        // Empty string, not null, when no settings object is registered.
        return "";
    }

    /**
     * Unique key 값
     */
    public long getStartNanos() {
        return startNanos;
    }

    /**
     * 작업의 생성 시간
     */
    public Date getCreateDate() {
        return createDate;
    }

    public String getCreateTimeString() {
        return DateUtils.format2("yyyy-MM-dd HH:mm:ss.SSS", getCreateDate());
    }

    /**
     * JSON 으로 Serialize
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        result.put("logType", "log");
        result.put("createTime", getCreateDate().getTime());

        JSONObject requestObject = new JSONObject();

        requestObject.put("X-AceAPI-Key", AppContextHolder.getInstanceName());

        String userAgent;
        // The header is added only when ErrorCodes.USER_AGENT is non-null.
        if ((userAgent = ErrorCodes.USER_AGENT) != null) {
            requestObject.put("User-Agent", userAgent);
        }

        AceTrackingApi store;
        if ((store = AppContextHolder.getResponseBuilder()) != null) {
            String cookieFile;
            // TextUtils.isEmpty skips both null and empty identifiers, so no empty cookie header
            // is written.
            if (!TextUtils.isEmpty(cookieFile = store.getIdentifier())) {
                requestObject.put("cookie", cookieFile);
            }

            // params appears only when a response builder is registered; without one the record
            // holds just logType, createTime and request.
            result.put("params", store.getParams());
        }

        result.put("request", requestObject);

        return result;
    }
}
