package com.cyvirio.android.acetm.common.internal;

/**
 * 정책 수신기.
 * 정책 동기화 상태 저장.
 */
public final class AceOnePolicyReceiver extends SdkState {

	public static final String TAG = "wet";

	@Override
	public synchronized void setPolicyComplete(Boolean policyComplete) {
		this.policyComplete = policyComplete;
	}

	@Override
	public synchronized void setStates(Boolean policyComplete, Boolean success) {

		AceLogger.debug(TAG, "params isCompletePolicy: " + policyComplete + ", isSucceedRequestPolicy: " + success);

		// While the SDK is disabled nothing below runs, so policyComplete keeps its previous
		// value.
		if (isSdkDisabled()) { // sdk disabled 상태이면 sdkDisable 정책 적용.
			return;
		}

		// Both arguments are unboxed here and must be non-null. The wait queue is processed only
		// after a complete and successful fetch that leaves the SDK enabled (the check above sees
		// only an earlier policy), and only when an event tracker exists.
		if (policyComplete && success && checkSdkEnabled()) {
			ComponentProvider plainTrackingApi = AppContextHolder.getEventTracker();

			if (plainTrackingApi != null) {
				// Stored failed logs are sent again before the waiting queue is processed.
				plainTrackingApi.getSender().onStart();
				AceLogger.debug(TAG, "request clean waiting queue.");
				TaskQueueManager.getInstance().processWaitQueue();
			}
		} else if (!success) {
			AceLogger.debug(TAG, "failed receive policy will disable SDK.");
		}
		// 정책 수신 실패 시 SDK 비활성화.
		if (!success) {
			// The waiting queue is saved as failed logs, sent again after a later successful policy.
			ComponentProvider eventTracker = AppContextHolder.getEventTracker();
			if (eventTracker != null) {
				eventTracker.getSender().onCancel();
			}
			// A failure sets sdkEnabled to false. A later success never sets it back to true in
			// this method.
			this.sdkEnabled = success;
		}

		this.policyComplete = policyComplete;
		// The second argument is the tracking state SdkState.setStates declares (isTrackingAllowed).
		this.trackingEnabled = success;
	}
}
