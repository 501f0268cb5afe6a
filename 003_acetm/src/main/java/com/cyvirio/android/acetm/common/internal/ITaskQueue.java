/*
 * Declares a queue that is started, stopped and given a nullable BaseTask callback.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

public interface ITaskQueue {
    void setCallback(@Nullable BaseTask callback);
    void start();
    void stop();
}
