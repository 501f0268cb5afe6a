/*
 * Picks the queue: TaskQueue once policy is enabled and the install referrer has been handled,
 * otherwise WaitingTaskQueue.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

public final class TaskQueueProvider extends RequestSource {

    @NonNull
    @Override
    public ITaskQueue create() {
        if (SdkControlBase.isPolicyEnabled() && SdkControlBase.isInstallReferrerHandled()) {
            return TaskQueue.getInstance();
        } else {
            return WaitingTaskQueue.getInstance();
        }
    }
}
