package com.cyvirio.android.acetm.common.internal;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.ICallbackOfACE;
import com.cyvirio.android.acetm.common.config.AceSdk;
import com.cyvirio.android.acetm.common.config.SdkConfig;
import com.cyvirio.android.acetm.common.config.SdkConfig.DefaultSettings;
import com.cyvirio.android.acetm.common.config.SdkConfig.HttpHeaders;
import com.cyvirio.android.acetm.common.config.SdkConfig.LogTypes;
import com.cyvirio.android.acetm.common.config.SdkConfig.PolicyHeaders;
import com.cyvirio.android.acetm.common.config.SdkConfig.RequestKeys;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Task for Ace.
 */
public class BaseTask {
    /**
     * One task per send. startNanos identifies the task in debug output, and startDate supplies
     * the createTime field.
     */
    private final String TAG = BaseTask.class.getSimpleName();
    protected final int logSource;
    protected final long startNanos;
    @Nullable
    protected ICallbackOfACE callback;
    protected Date startDate;
    protected boolean finished;

    protected BaseTask(int logSource) {
        this.logSource = logSource;
        this.startNanos = System.nanoTime();
        this.startDate = new Date();
        this.callback = null;
    }

    protected BaseTask(int logSource, @Nullable ICallbackOfACE callback) {
        this(logSource);
        this.callback = callback;
    }

    /**
     * Returns whether the task is completed.
     *
     * @return true means no longer running, false means running
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * Call prior to transmitting the data.
     */
    @CallSuper
    public void onStart(@Nullable TaskCallback callback) {
        // Before sending, the task's source code is recorded in the store and persisted. This is
        // skipped when no store exists.
        AppSessionStore store = AceSdk.getStorage();

        if (store != null) {
            store.setLimit(logSource);
            store.save();
        }
    }

    public void onReady() {
    }

    /**
     * Call after send successfully.
     *
     * @param response after send result body
     */
    @CallSuper
    public void onCompleted(@Nullable HttpResponse response) {
        LocalLogger.debug(TAG, "in completed()");

        // A null response skips both the force-stop and cookie handling.
        if (response == null) {
            return;
        }

        Map<String, String> headers = response.getHeaders();

        // The force-stop check runs before cookie parsing. It triggers only on a value exactly
        // equal to FLAG_ONE_C.
        if (headers.containsKey(PolicyHeaders.CP_FORCE_STOP_HEADER)) {
            String forceStop = headers.get(PolicyHeaders.CP_FORCE_STOP_HEADER);
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%d, 강제 종료 플래그 확인: %s", getStartNanos(), forceStop));

            if (!TextUtils.isEmpty(forceStop) && forceStop.equals(PolicyHeaders.FLAG_ONE_C)) {
                BasePolicyReceiver.forceStop();
            }
        }

        if (headers.containsKey(HttpHeaders.SET_COOKIE_HEADER)) {
            String cookieSource = headers.get(HttpHeaders.SET_COOKIE_HEADER);

            if (TextUtils.isEmpty(cookieSource)) {
                return;
            }

            // Splitting on ";" and then on the first "=" keeps the whole text after the first "=".
            // For example, "GsCK_UAC=ab=c; Path=/" stores "ab=c". Chunks without "=" are ignored.
            String[] cookieItems = cookieSource.split(";");
            String[] splitChunks;

            for (String chunk : cookieItems) {
                splitChunks = chunk.split("=", 2);

                if (splitChunks.length > 1) {
                    if (HttpHeaders.GSCK_COOKIE_NAME.equalsIgnoreCase(splitChunks[0])) {
                        LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%d, gsck will update: %s", getStartNanos(), splitChunks[1]));
                        AppSessionStore store = AceSdk.getStorage();

                        if (store != null) {
                            store.put("gsck", splitChunks[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Call when network connection to the server failed.
     *
     * @param throwable cause of the failure
     */
    public void onFailed(@Nullable Throwable throwable) {
        LocalLogger.debug(TAG, "in failed()");

        if (throwable != null) {
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%d, throwable.getMessage(): %s", getStartNanos(), throwable.getMessage()));
            LocalLogger.debug(TAG, String.format(Locale.getDefault(), "%d, throwable.getCause(): %s", getStartNanos(), throwable.getCause()));
        }
    }

    /**
     * Call When finishing task.
     */
    @CallSuper
    public void markFinished() {
        finished = true;
    }

    /**
     * Returns a name of task.
     *
     * @return log event type
     */
    public String getLogName() {
        // An empty string is returned when no session tracker is available.
        LogDispatcher sessionTracker = AceSdk.getSessionTracker();

        if (sessionTracker != null) {
            return sessionTracker.getLogTypeName(logSource);
        }

        return DefaultSettings.EMPTY_STRING;
    }

    /**
     * Returns nano seconds when start task.
     *
     * @return long
     */
    public long getStartNanos() {
        return startNanos;
    }

    /**
     * Returns date when start task.
     *
     * @return {@code Date}
     */
    protected Date getStartDate() {
        return startDate;
    }

    /**
     * Returns date of format to string when start task.
     *
     * @return String
     */
    public String getStartDateString() {
        return DateUtils.formatDefault(getStartDate());
    }

    /**
     * Creates a JSONObject for sending data.
     *
     * @return JSONObject
     * @throws JSONException {@code JSONException}
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();

        // createTime is epoch milliseconds from the task's start, not the send time.
        result.put(RequestKeys.LOG_TYPE_KEY, LogTypes.LOG_TYPE);
        result.put(RequestKeys.CREATE_TIME_KEY, getStartDate().getTime());

        JSONObject request = new JSONObject();
        request.put(RequestKeys.API_KEY_KEY, AceSdk.getConfiguredName());

        String agent = SdkConfig.USER_AGENT;

        if (agent != null) {
            request.put(RequestKeys.USER_AGENT_KEY, agent);
        }

        AppSessionStore store = AceSdk.getStorage();

        // The cookie and the params object are added only when a store exists. Without one, the
        // body has no params key at all.
        if (store != null) {
            String gsck = store.getHash();

            if (!TextUtils.isEmpty(gsck)) {
                request.put(RequestKeys.COOKIE_KEY, gsck);
            }

            result.put(RequestKeys.PARAMS_KEY, store.toJson());
        }

        result.put(RequestKeys.REQUEST_KEY, request);

        return result;
    }

    public void onRelease() {
    }
}
