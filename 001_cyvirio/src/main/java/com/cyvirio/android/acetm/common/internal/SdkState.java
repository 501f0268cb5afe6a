package com.cyvirio.android.acetm.common.internal;

import java.util.Locale;

/**
 * SDK enable/disable 상태값을 저장하는 공통 보조 클래스
 */
abstract public class SdkState {

    public static final String TAG = "rlk";

    /**
     * Boxed flags. setForceStopped(null) makes checkSdkEnabled throw NullPointerException on
     * unboxing.
     */
    public Boolean policyComplete = false;
    public Boolean trackingEnabled = false;
    public Boolean forceStopped = false;
    public Boolean sdkEnabled = false;

    public SdkState() {}

    /**
     * 트래킹/리포트 가능 여부를 반환합니다.
     * @return 트래킹 가능 여부를 반환합니다.
     */
    public static Boolean isTrackingAllowed() {
    	// The static helpers act on the instance from AppContextHolder. Without one, the queries
    	// return false and the setters do nothing.
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        return controlTower != null ? controlTower.getTrackingEnabled() : Boolean.FALSE;
    }

    /**
     * SDK 의 현재 상태를 확인하기 위해 Policy complete 상태를 완료로 설정 합니다.
     */
    public static synchronized void markPolicyComplete() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        if (controlTower != null) {
        	controlTower.setPolicyComplete(true);
        }
    }

    /**
     * SDK 를 강제 중단 합니다.
     */
    public static synchronized void forceStop() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        if (controlTower != null) {
        	controlTower.setForceStopped(true);
        }
    }

    /**
     * SDK 가 강제 종료 되었는지 여부를 반환합니다.
     * @return SDK 가 강제 종료되었다면 true, 아니면 false 반환
     */
    public static Boolean isStoppedByForce() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        return controlTower != null ? controlTower.getForceStopped() : Boolean.FALSE;
    }

    /**
     * SDK 의 Policy complete 상태를 반환합니다.
     * @return Policy 가 완료 전이라면 false, 아니면 true 반환
     */
    public static Boolean isPolicyComplete() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        return controlTower != null ? controlTower.getPolicyComplete() : Boolean.FALSE;
    }

    /**
     * SDK 가 활성화 되었는지 여부를 반환합니다.
     * @return 상태 객체가 없거나 SDK 가 비활성화 된 경우 false 반환
     */
    public static Boolean isSdkEnabled() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        return controlTower != null ? controlTower.checkSdkEnabled() : Boolean.FALSE;
    }

    /**
     * 모든 상태값을 enabled 로 설정 합니다.
     */
    public static synchronized void enableAll() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        if (controlTower != null) {
        	// enableAll and disableTracking both mark the policy complete and differ only in the
        	// tracking flag.
        	controlTower.setStates(true, true);
        }
    }

    /**
     * policy 수신 완료 후 트래킹 비활성 상태로 설정 합니다.
     */
    public static synchronized void disableTracking() {
    	final SdkState controlTower = AppContextHolder.getProfileManager();
        if (controlTower != null) {
        	controlTower.setStates(true, false);
        }
    }

    public abstract void setPolicyComplete(final Boolean policyComplete);
    public abstract void setStates(final Boolean policyComplete, final Boolean trackingEnabled);

    public Boolean getTrackingEnabled() {
        return trackingEnabled;
    }

    public Boolean getPolicyComplete() {
        return policyComplete;
    }

    public Boolean isSdkDisabled() {

        // checkSdkEnabled also queries PolicySettings and overwrites sdkEnabled as a side effect.
        final boolean _policyComplete = getPolicyComplete();
        final boolean _sdkEnabled = checkSdkEnabled();

        AceLogger.debug(
            TAG,
            "ACEControlTower.getIsCompletePolicy(): " + _policyComplete
                + ", ACEControlTower.getIsSDKEnabled(): " + _sdkEnabled);

        // Reports disabled only once the policy is complete. Before that it returns false even if
        // the SDK is not enabled.
        if (_policyComplete && !_sdkEnabled) {
            AceLogger.info(TAG, "SDK is disabled.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * SDK 활성화 여부를 반환합니다.
     * @return 강제 중단 되었거나 수신된 정책의 결과가 비활성화 된 경우 false 반환
     */
    public Boolean checkSdkEnabled() {

        // A force stop wins over the policy. sdkEnabled keeps its previous value in that case.
        if (forceStopped) {
            AceLogger.info(TAG, "SDK was force stopped.");
            return false;
        } else {
            // The cached flag is refreshed from the policy on every call.
            sdkEnabled = PolicySettings.getInstance().isAllowAll();

            AceLogger.debug(
                TAG,
                String.format(Locale.getDefault(), "isEnabled: %s, _isSDKEnabled: %s", sdkEnabled, sdkEnabled));

            if (!sdkEnabled) {
                AceLogger.info(TAG, "not found SDK policy information.");
            }
            return sdkEnabled;
        }
    }

    /**
     * Only the forceStopped accessors are synchronized. The other flags are read and written
     * without a lock.
     */
    public synchronized Boolean getForceStopped() {
        return forceStopped;
    }

    public synchronized void setForceStopped(final Boolean forceStopped) {
        this.forceStopped = forceStopped;
    }
}
