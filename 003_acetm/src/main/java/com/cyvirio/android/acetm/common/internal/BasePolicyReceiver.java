package com.cyvirio.android.acetm.common.internal;

/**
 * Policy and install referrer state of one front end. The policy result reaches
 * {@link #onPolicyReceived(Boolean, Boolean)} and the end of the referrer wait reaches
 * {@link #onInstallReferrerDone(Boolean)}; each subclass decides when the wait queue is drained.
 */
public abstract class BasePolicyReceiver extends SdkControlBase {

    protected Boolean installReferrerDone = false;

    public abstract void onPolicyReceived(Boolean isCompletePolicy, Boolean isSucceedRequestPolicy);

    public abstract void onInstallReferrerDone(Boolean isInstallReferrerDone);

    @Override
    protected void setPolicyComplete(Boolean isComplete) {
        onInstallReferrerDone(isComplete);
    }

    @Override
    protected void setPolicyAndSdk(Boolean isCompletePolicy, Boolean isEnabledSDK) {
        onPolicyReceived(isCompletePolicy, isEnabledSDK);
    }

    /**
     * The policy has arrived and allows the SDK.
     */
    protected Boolean isEnabled() {
        return completePolicy && checkPolicyEnabled();
    }
}
