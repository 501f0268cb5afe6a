package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

/**
 * Factory class that picks the task queue for the current SDK policy state.
 *
 */
public final class SdkTaskFactory extends RequestSource {

    /**
     * Return the task queue to use.
     *
     * @return TaskQueue instance when the SDK policy is enabled, otherwise WaitingTaskQueue instance
     */
    @NonNull
    @Override
    public ITaskQueue create() {
        // The queue is chosen on every call via isPolicyEnabled, so it can differ between calls.
        // With no network client, WaitingTaskQueue is returned.
        if (SdkControlBase.isPolicyEnabled()) {
            return TaskQueue.getInstance();
        } else {
            return WaitingTaskQueue.getInstance();
        }
    }
}
