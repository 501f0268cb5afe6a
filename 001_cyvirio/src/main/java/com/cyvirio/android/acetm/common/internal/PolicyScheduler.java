/*
 * Runs the policy request on a repeating schedule through one shared single-thread executor.
 * startPolicy checks that the singleton's executor exists and is still open. It then schedules a
 * task that fetches CommonApi from AppContextHolder.getSdkSettings() and calls initialize.
 * restartPolicy cancels the current ScheduledFuture and schedules again. shutdownPolicy shuts the
 * executor down, after which startPolicy only reports failure. The executor belongs to the
 * instance, while policyFuture and periodSeconds are static and shared by all callers.
 */
package com.cyvirio.android.acetm.common.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvirio.ace.ICallbackOfACE;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * singleton
 */
public final class PolicyScheduler {

    @NonNull
    public static PolicyScheduler getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The constructor is public, so another instance with its own executor can be built. Every
     * static method here still uses only InstanceHolder's instance.
     */
    public PolicyScheduler() {
        this.createExecutor();

    }//new_PolicyScheduler

    /**
     * The first run waits delaySeconds. After that, periodSeconds separates the end of one run
     * from the start of the next, so a slow initialize pushes later runs back. periodSeconds is
     * read when this method runs, so changing it later affects only the next startPolicy or
     * restartPolicy.
     */
    public static synchronized void startPolicy(Context context,
                                                long delaySeconds,
                                                @Nullable ICallbackOfACE crossPlatformCallback) {

        if (InstanceHolder.getInstance().executor == null) {

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.ExecutorNotInitAtPolicy, "not init executor."));
            }// callback

            ErrorLogger.wtf(TAG, "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }

        if (InstanceHolder.getInstance().executor.isShutdown()) {
            AceLogger.debug(TAG, "already shutdown executor.");

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.ExecutorWasShutdownedAtPolicy, "already shutdown executor."));
            }// callback.

            return;
        }

        if (InstanceHolder.getInstance().executor.isTerminated()) {
            AceLogger.debug(TAG, "already terminated executor.");

            if (crossPlatformCallback != null) {
                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                        ErrorCodes.ErrorCode.ExecutorWasTerminatedAtPolicy, "already terminated executor."));
            }// callback.

            return;
        }


        // The old future is only logged here, not cancelled. Cancelling before rescheduling is
        // what restartPolicy adds.
        if (policyFuture != null) {
            AceLogger.info(TAG, "enabled repeat policy function.");
        }// if.

        policyFuture = InstanceHolder.getInstance().executor.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {

                        // Exceptions are caught inside run because an exception escaping a
                        // periodic task would silently stop its later runs. Here the catch shuts
                        // down the executor, so an exception still ends all further policy runs,
                        // but it is logged and reported first.
                        try {
                            AceLogger.info(getTag(), "Start request policy.");

                            CommonApi aceSdk = AppContextHolder.getSdkSettings();
                            if (aceSdk != null) {

                                aceSdk.initialize(context, crossPlatformCallback);

                            } else {

                                if (crossPlatformCallback != null) {
                                    crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                                            ErrorCodes.ErrorCode.DoNotImplement_to_IACECommonAPI,
                                            "SDK is maybe that don't initialize."));
                                }// callback.

                            }// on condition.

                        } catch (Exception exception) {
                            ErrorLogger.wtf(getTag(), new ErrorInfo(exception,
                                    "was occurred exception at request policy.").toString());

                            // This is called on the executor's own thread. shutdown does not wait
                            // for tasks, so it returns and the failure callback below still runs.
                            shutdownPolicy();

                            if (crossPlatformCallback != null) {
                                crossPlatformCallback.failed(ErrorBuilder.createFailResponse(
                                        ErrorCodes.ErrorCode.OccurredExceptionAtPolicy,
                                        "was occurred exception at request policy."));
                            }// callback.

                        }// catch.

                    }//run
                }, delaySeconds, periodSeconds, TimeUnit.SECONDS
        );

    }// startPolicy


    /**
     * 이전 작업을 취소하고 다시 Fixed Delay 설정
     */
    public static synchronized void restartPolicy(Context context) {

        if (InstanceHolder.getInstance().executor == null) {
            ErrorLogger.wtf(TAG, "ScheduledThreadPoolExecutor is released. Can not request policy.");
            return;
        }

        // policyFuture is null until startPolicy has run, or after shutdownPolicy. cancel(false)
        // lets a run already in progress finish.
        if (policyFuture != null) {
            boolean isCancelled = policyFuture.cancel(false);
            AceLogger.debug(TAG, "Previous task canceled: " + isCancelled);
        }

        // periodSeconds is also used as the initial delay, so a restart waits a full period before
        // the next request (21600 seconds by default). The null callback means any failure here is
        // only logged.
        startPolicy(context, periodSeconds, null);
    }


    /**
     * Only the branch that finds the executor still open calls shutdown and clears policyFuture;
     * the others just log. Shutdown is permanent for this executor, so later startPolicy calls
     * fail with ExecutorWasShutdownedAtPolicy unless createExecutor installs a new one.
     */
    public static void shutdownPolicy() {

        if (InstanceHolder.getInstance().executor == null) {
            ErrorLogger.wtf(TAG, "ScheduledThreadPoolExecutor is released. Can not shutdown.");
            return;
        }

        // isTerminating is true between shutdown and full termination, so a shutdown already under
        // way is left alone.
        if (InstanceHolder.getInstance().executor.isTerminating()) {
            AceLogger.debug(TAG, "releasing repeat policy function.");

        } else if (!InstanceHolder.getInstance().executor.isShutdown()) {

            AceLogger.info(TAG, "shutdown repeat policy function.");
            InstanceHolder.getInstance().executor.shutdown();
            policyFuture = null;

        } else if (InstanceHolder.getInstance().executor.isShutdown()) {
            AceLogger.debug(TAG, "shutdown repeat policy function.");

        } else if (InstanceHolder.getInstance().executor.isTerminated()) {
            AceLogger.debug(TAG, "terminated repeat policy function.");

        } else {
            ErrorLogger.wtf(TAG, "failed shutdown repeat policy function.");
        }// end if.

    }// shutdownPolicy


    public static String getTag() {
        return TAG;
    }


    /**
     * Replaces the executor with a fresh single-thread one. It does not touch the previous
     * executor or policyFuture.
     */
    public final void createExecutor() {
        this.executor = new ScheduledThreadPoolExecutor(1);
    }


    /**
     * INSTANCE is created when InstanceHolder is first used, and class initialization makes that
     * creation happen once, even across threads.
     */
    public static class InstanceHolder {

        public static PolicyScheduler getInstance() {
            return INSTANCE;
        }

        public static final PolicyScheduler INSTANCE = new PolicyScheduler();
    }//singleton holder


    @Nullable
    public ScheduledThreadPoolExecutor executor;

    /**
     * Tracks the schedule of the shared instance. It is null before the first startPolicy and
     * after shutdownPolicy has shut the executor down.
     */
    public static ScheduledFuture<?> policyFuture;

    public static final String TAG = "jgm";

    /**
     * 60 * 60 * 6 = 21600 seconds, which is six hours.
     */
    public static final long DEFAULT_PERIOD_SECONDS = 60 * 60 * 6L;

    /**
     * A mutable default that each startPolicy or restartPolicy call reads.
     */
    public static long periodSeconds = DEFAULT_PERIOD_SECONDS;



}// last line.
