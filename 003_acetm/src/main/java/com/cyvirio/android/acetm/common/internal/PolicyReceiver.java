package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.android.acetm.common.config.AceSdk;

public final class PolicyReceiver extends BasePolicyReceiver {
    @Override
    public synchronized void onPolicyReceived(Boolean isCompletePolicy, Boolean isSucceedRequestPolicy) {
        LocalLogger.debug(TAG, "params isCompletePolicy: " + isCompletePolicy + ", isSucceedRequestPolicy: " + isSucceedRequestPolicy);

        if (isDisabledByPolicy()) {
            return;
        }

        if (!isCompletePolicy || !isSucceedRequestPolicy) {
            if (!isSucceedRequestPolicy) {
                LocalLogger.debug(TAG, "failed receive policy will disable SDK.");
            }

        } else {
            // Failed logs are replayed and the wait queue is drained only for a complete,
            // successful policy and only when an event logger exists.
            if (AceSdk.getEventLogger() != null) {
                // Stored failed logs are replayed first (TaskQueue.stop), as InstallReferrerHandler does.
                AceSdk.getEventLogger().create().stop();
                LocalLogger.debug(TAG, "request clean waiting queue.");
                WaitingTaskQueue queue = WaitingTaskQueue.getInstance();
                queue.processWaitQueue();
            }
        }

        // Only a failed request disables. An incomplete but successful policy leaves enabled
        // unchanged.
        if (!isSucceedRequestPolicy) {
            this.sdkEnabled = false;
        }

        this.completePolicy = isCompletePolicy;
    }

    @Override
    public synchronized void onInstallReferrerDone(Boolean isInstallReferrerDone) {
    }

    private static final String TAG = "rlk";
}
