package com.cyvirio.android.acetm.common.internal;

/**
 * Abstract source whose create method supplies a TaskCallback2.
 */
public abstract class RequestSource {
    public abstract TaskCallback2 create();
}
