/*
 * Signals that an asynchronous step, such as SdkConfig.initialize, has finished; no result is
 * passed.
 */
package com.cyvirio.android.acetm.common.internal;

public interface TaskCallback {
    void onComplete();
}
