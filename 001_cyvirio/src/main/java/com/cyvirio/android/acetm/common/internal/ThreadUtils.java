package com.cyvirio.android.acetm.common.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public final class ThreadUtils {

    public static boolean isMainThread() {
        // myLooper() is null on a thread without a looper, so this returns false there.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    /**
     * 메인 스레드 에서 수행 하고 있지 않으면 예외를 던진다.
     */
    public static void assertMainThread() {
        if (isMainThread()) {
            return;
        }

        throw new IllegalStateException("Expected to run on UI thread!");
    }

    /**
     * 메인 스레드 에서 수행 하고 있으면 예외를 던진다.
     */
    @SuppressWarnings("unused")
    public static void assertNotMainThread() {
        if (!isMainThread()) {
            return;
        }

        throw new IllegalStateException("Expected not to run on UI thread!");
    }

    /**
     * 메인 스레드에서 실행
     *
     * @param run Task
     */
    public static void runOnUiThread(@NonNull Runnable run) {
        if (!isMainThread()) {
            // From another thread the runnable is posted and runs later; on the main thread it
            // runs inline before this method returns.
            new Handler(Looper.getMainLooper()).post(run);
        } else {
            run.run();
        }
    }
}
