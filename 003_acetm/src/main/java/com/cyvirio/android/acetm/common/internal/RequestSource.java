package com.cyvirio.android.acetm.common.internal;

/**
 * Abstract source whose create method supplies a ITaskQueue.
 */
public abstract class RequestSource {
    public abstract ITaskQueue create();
}
