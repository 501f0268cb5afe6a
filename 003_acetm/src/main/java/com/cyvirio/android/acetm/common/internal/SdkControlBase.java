package com.cyvirio.android.acetm.common.internal;

import java.util.Locale;

/**
 * SDK의 정책 완료 여부와 사용 가능 여부를 관리합니다.
 * <li>{@link #setPolicyComplete(Boolean)}: 정책 완료 여부를 설정합니다.</li>
 * <li>{@link #markPolicyComplete()}: 정책 완료를 표시합니다.</li>
 * <li>{@link #isPolicyComplete()}: 정책 충족여부를 확인합니다.</li>
 * <li>{@link #enableSdk()}: 정책에서 SDK를 사용 가능할 경우 설정합니다.</li>
 * <li>{@link #disableSdk()}: 정책에서 SDK를 사용하지 못할 경우 설정합니다.</li>
 * <li>{@link #isSdkEnabled()}: SDK 사용 여부를 확인합니다.</li>
 *
 */
@SuppressWarnings({"WeakerAccess"})
public abstract class SdkControlBase {

    private static final String TAG = "tuq";

    // These boxed Booleans are read through auto-unboxing. Setting any of them to null makes the
    // checks that read it throw NullPointerException.
    protected Boolean completePolicy = false;
    protected Boolean sdkEnabled = false;
    protected Boolean forceStopped = false;
    protected Boolean policyEnabled = false;

    /**
     * 정책 충족여부를 설정합니다. <BR>
     *
     */
    protected abstract void setPolicyComplete(Boolean isComplete);

    /**
     * 정책 충족여부와 SDK 사용가능 여부를 설정합니다.
     */
    protected abstract void setPolicyAndSdk(Boolean isCompletePolicy, Boolean isEnabledSDK);

    /**
     * 현재 SDK이 이용가능한지 아닌지 확인하고 값을 반환합니다.
     */
    protected Boolean getSdkEnabled() {
        return sdkEnabled;
    }
    /**
     * 정책이 충족 되었는지 아닌지 확인합니다.
     */
    public Boolean getPolicyComplete() {
        return completePolicy;
    }

    /**
     * Is SDK enabled <BR>
     * SDK was not created, return {@link Boolean#FALSE}. <BR>
     *
     * @return SDK enabled state.
     */
    public static Boolean isSdkEnabled() {
        // Every static helper works on the client from AceSdk.getNetworkClient(). With no client,
        // queries return false and setters do nothing.
        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        if (client != null) {
            return client.getSdkEnabled();
        } else {
            return false;
        }
    }

    /**
     * 정책 완료를 표시합니다.
     */
    public static synchronized void markPolicyComplete() {
        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        if (client != null) {
            client.setPolicyComplete(true);
        }
    }

    /**
     * Mark SDK force stop <BR>
     */
    public static synchronized void forceStop() {
        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        if (client != null) {
            client.setForceStopped(true);
        }
    }

    /**
     * Is SDK policy enabled <BR>
     * SDK was null, return {@link Boolean#FALSE}. <BR>
     *
     * @return SDK policy enabled state.
     */
    public static Boolean isPolicyEnabled() {

        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        if (client != null) {
            // Unlike the stored flags, this recomputes the policy from PolicyManager on each call.
            return client.checkPolicyEnabled();
        } else {
            return false;
        }
    }

    /**
     * Is policy check complete.
     *
     * @return Policy check complete.
     */
    public static Boolean isPolicyComplete() {
        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        if (client != null) {
            return client.getPolicyComplete();
        } else {
            return false;
        }
    }

    /**
     * Whether the install referrer wait is over (the referrer arrived or its wait timed out).
     */
    public static Boolean isInstallReferrerHandled() {
        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        return client instanceof BasePolicyReceiver && ((BasePolicyReceiver) client).installReferrerDone;
    }

    /**
     * Set SDK enabled.
     * 정책 완료와 SDK 사용가능을 설정합니다.
     */
    public static synchronized void enableSdk() {

        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();
        if (client != null) {
            // enableSdk also marks the policy complete. disableSdk does the same with the SDK off.
            client.setPolicyAndSdk(true, true);
        }
    }

    /**
     * Set SDK disabled.
     */
    public static synchronized void disableSdk() {

        SdkControlBase client = com.cyvirio.android.acetm.common.config.AceSdk.getNetworkClient();

        if (client != null) {
            client.setPolicyAndSdk(true, false);
        }
    }

    /**
     * 정책이 완료되었지만 SDK를 사용할 수 없는지 반환합니다.
     */
    protected Boolean isDisabledByPolicy() {
        // Here the SDK counts as disabled only when the policy is complete and checkPolicyEnabled
        // returns false. The sdkEnabled field is not consulted.
        boolean isCompletePolicy = getPolicyComplete();
        // As a side effect, checkPolicyEnabled overwrites the policyEnabled field.
        boolean isEnabledSDK = checkPolicyEnabled();

        LocalLogger.debug(
            TAG,
            "ACEControlTower.getIsCompletePolicy():"
                + " " + isCompletePolicy
                + ","
                + " ACEControlTower.getIsSDKEnabled():"
                + " " + isEnabledSDK
        );

        if (isCompletePolicy && !isEnabledSDK) {
            LocalLogger.info(TAG,"SDK is disabled.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 정책을 충족했는지 아닌지 확인합니다.
     */
    protected Boolean checkPolicyEnabled() {

        // Once force stopped, PolicyManager is not consulted and policyEnabled keeps its last
        // value.
        if (forceStopped) {
            LocalLogger.info(TAG, "SDK was forced to stop.");
            return false;
        } else {
            policyEnabled = PolicyManager.getInstance().isAllowedAll();
            LocalLogger.debug(
                TAG,
                String.format(Locale.getDefault(), "isEnabled: %s, _isSDKEnabled: %s", policyEnabled, policyEnabled)
            );

            if (!policyEnabled) {
                LocalLogger.info(TAG,"not found SDK policy information.");
            }

            return policyEnabled;
        }
    }

    /**
     * Is forced to stop SDK.
     *
     * @return true if the SDK was forced to stop.
     */
    public synchronized Boolean getForceStopped() {
        return forceStopped;
    }

    /**
     * Mark force stop SDK.
     *
     * @param forceStopSDK Set true will force to stop SDK.
     */
    protected synchronized void setForceStopped(Boolean forceStopSDK) {
        this.forceStopped = forceStopSDK;
    }
}
