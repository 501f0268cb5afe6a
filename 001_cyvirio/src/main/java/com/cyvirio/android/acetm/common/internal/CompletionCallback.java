/*
 * Signals that initialisation finished; AceSessionManager.initialize calls it when the
 * advertising-id lookup succeeds or fails.
 */
package com.cyvirio.android.acetm.common.internal;

public interface CompletionCallback {
    void onComplete();
}
