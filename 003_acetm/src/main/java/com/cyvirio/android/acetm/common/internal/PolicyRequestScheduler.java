/*
 * Runs one recurring background task on a single-thread executor, with the delay between runs held
 * in seconds in the static repeatInterval, which PolicyManager updates from the policy reply.
 * schedulePolicyRequest starts the task, restartPolicyRequest cancels the current one and
 * schedules again after a full interval, and shutdown stops the executor for good. After shutdown,
 * both scheduling methods only log an error and return. Each run calls stop on the session tracker
 * from AceSdk when one exists.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.android.acetm.common.config.AceSdk;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class PolicyRequestScheduler {
    private final static String TAG = "c";
    private final static long DEFAULT_INTERVAL = 21600;// 6시간(360분 X 60초)
    private static ScheduledFuture<?> scheduledTask;

    /**
     * Package-private so PolicyManager can change it; the value is read only when a task is
     * scheduled, so a change takes effect at the next schedule or restart.
     */
    static long repeatInterval = DEFAULT_INTERVAL;

    @Nullable
    private ScheduledThreadPoolExecutor executor;

    @NonNull
    private static PolicyRequestScheduler getInstance() {
        return PolicyRequestScheduler.InstanceHolder.INSTANCE;
    }

    private PolicyRequestScheduler() {
        executor = new ScheduledThreadPoolExecutor(1);
   }

    private static class InstanceHolder {
        private static final PolicyRequestScheduler INSTANCE = new PolicyRequestScheduler();
    }

    // region Public method

    /**
     * 스케쥴러를 구동한다.
     * ScheduledThreadPoolExecutor.scheduleWithFixedDelay에 종속적이다.
     *
     * @param context 어플리케이션 컨텍스트
     */
    public synchronized static void schedulePolicyRequest(final Context context, long initialDelay) {
        if(getInstance().executor == null){
            Logger.error(TAG, "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }

        if(scheduledTask != null){
            LocalLogger.info(TAG, "enabled repeat policy function.");
        }

        // Fixed delay means each gap is measured from the end of one run to the start of the next.
        // A previous task is not cancelled here, so replacing an existing task must go through
        // restartPolicyRequest, which cancels it first.
        scheduledTask = getInstance().executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                try {
                    LocalLogger.info(TAG,  "Start request policy.");
                    LogDispatcher walker = AceSdk.getSessionTracker();
                    if (walker != null) {
                        walker.stop(context);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, new ErrorReport(e, "was occur exception on request policy.").toString());
                    // An exception in a run shuts the whole executor down, so no later run or
                    // reschedule happens.
                    shutdown();
                }
                }
            }, initialDelay, repeatInterval, TimeUnit.SECONDS);
    }

    /**
     * 이미 돌고 있는 함수가 있다면 멈추고 다시 시작한다.
     *
     * @param context context
     */
    synchronized static void restartPolicyRequest(final Context context) {
        if(getInstance().executor == null){
            Logger.error(TAG, "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }

        if(scheduledTask != null){
            // cancel(false) lets a run already in progress finish rather than interrupting it.
            boolean cancelled = scheduledTask.cancel(false);
            LocalLogger.debug(TAG, "Previous task canceled: " + cancelled);
        }

        // The new first run is delayed by the full interval rather than running immediately.
        schedulePolicyRequest(context, repeatInterval);
    }

    /**
     * ScheduledThreadPoolExecutor 종료 함수.
     */
    static void shutdown() {
        if(getInstance().executor == null){
            Logger.error(TAG, "ScheduledThreadPoolExecutor is released. Can not shutdown.");
            return;
        }

        if(getInstance().executor.isTerminating()){
            LocalLogger.debug(TAG, "releasing repeat policy function.");
        }else if(getInstance().executor.isShutdown() && getInstance().executor.isTerminated()){
            if(getInstance().executor.isShutdown()){
                LocalLogger.debug(TAG, "shutdown repeat policy function.");
            }else if(getInstance().executor.isTerminated()){
                LocalLogger.debug(TAG, "terminated repeat policy function.");
            }else{
                Logger.error(TAG, "failed shutdown repeat policy function.");
            }
        }else{
            LocalLogger.info(TAG, "shutdown repeat policy function.");

            // The executor is dropped after shutdown, so any later call finds null and only logs;
            // no new executor is created, because the constructor runs only once.
            getInstance().executor.shutdown();
            getInstance().executor = null;
            scheduledTask = null;
        }
    }

    // endregion
}
