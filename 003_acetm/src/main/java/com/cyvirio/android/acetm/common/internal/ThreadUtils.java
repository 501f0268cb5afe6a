/*
 * Checks, asserts and switches the current thread against the Android main thread by comparing
 * loopers.
 */
package com.cyvirio.android.acetm.common.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Thread Utilities
 */
public final class ThreadUtils {

    public static boolean isMainThread() {
        // myLooper is null on a thread without a looper, and the comparison is then false.
        return Looper.getMainLooper().equals(Looper.myLooper());
    }

    // Throws when called off the main thread.
    public static void assertMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Expected to run on UI thread!");
        }
    }

    // Throws when called on the main thread.
    public static void assertNotMainThread() {
        if (isMainThread()) {
            throw new IllegalStateException("Expected not to run on UI thread!");
        }
    }

    public static void runOnUiThread(@NonNull Runnable runnable) {
        // Off the main thread the runnable is posted and this method returns before it runs; on
        // the main thread it runs at once.
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
