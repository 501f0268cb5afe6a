package com.cyvirio.android.acetm.common.internal;

import com.cyvirio.android.acetm.common.config.AceSdk;

/**
 * Install Referrer 수신 완료 여부와 정책 수신 결과에 따라 대기 중인 태스크를 처리한다.
 */
public final class InstallReferrerHandler extends BasePolicyReceiver {

  private static final String TAG = "dmh";

  /**
   * Install Referrer 수신 완료 여부를 처리한다.
   */
  @Override
  public synchronized void onInstallReferrerDone(Boolean isInstallReferrerDone) {
    // CASE 1: install referrer를 성공적으로 수신받음
    if (isInstallReferrerDone && isEnabled()) {
      LocalLogger.debug(TAG, "Confirmed receive policy.");

      RequestSource factory = AceSdk.getEventLogger();
      if (null != factory) {
        ITaskQueue task = factory.create();
        // Stopped before its wait queue is drained.
        task.stop();
        // Only a WaitingTaskQueue has a wait queue; other task types are just stopped.
        if (task instanceof WaitingTaskQueue) {
          LocalLogger.debug(TAG, "request clean waiting queue.");
          ((WaitingTaskQueue)task).processWaitQueue();
        } else {
          LocalLogger.debug(TAG, "not is waiting queue.");
        }
      }

    }

    // CASE 2: 비활성화 응답 연계
    else if (! isEnabled()) {
      LocalLogger.debug(TAG, "Confirmed disabled SDK.");
    }

    // CASE 3: install referrer 연계 실패
    else if (! isInstallReferrerDone) {
      LocalLogger.debug(TAG, "not confirmed receive policy.");
    }

    // Stored on every path, the disabled one included.
    this.installReferrerDone = isInstallReferrerDone;
  }


  /**
   * 정책 수신 처리 결과 알림 (성공 혹은 실패)
   */
  @Override
  public synchronized void onPolicyReceived(Boolean isCompletePolicy, Boolean isSucceedRequestPolicy) {
    // Past the isHandled check both flags are unboxed, so a null argument throws
    // NullPointerException.
    LocalLogger.debug(TAG, "params isCompletePolicy: " + isCompletePolicy + ", isSucceedRequestPolicy: " + isSucceedRequestPolicy);

    // install referrer 연계 완료시 제외
    if (this.isDisabledByPolicy())
      return;


    // CASE 1. 정책 수신 성공시
    // install referrer를 성공적으로 수신받을 수 있는 상태
    if (isCompletePolicy && isSucceedRequestPolicy && this.installReferrerDone) {
      LocalLogger.debug(TAG, "install referrer is timeout or received.");

      // 태스크를 중지하고 대기 큐를 처리한다.
      RequestSource factory = AceSdk.getEventLogger();
      if (null != factory) {
        factory.create().stop();
        LocalLogger.debug(TAG, "request clean waiting queue.");
        // Drains the shared WaitingTaskQueue whatever type create() returned, unlike
        // onInstallReferrerDone, which checks first.
        WaitingTaskQueue.getInstance().processWaitQueue();
      }
    }

    // CASE 2. 정책 수신 완료 후 install referrer 수신 대기 상태
    // 대기 태스크 없음
    else if (isCompletePolicy && isSucceedRequestPolicy) {
      LocalLogger.debug(TAG, "waiting install referrer.");
    }

    // CASE 3. 정책 수신 실패
    else if (! isSucceedRequestPolicy){
      LocalLogger.debug(TAG, "failed receive policy will disable SDK.");
    }


    // CASE 3: 정책 수신 실패
    if (!isSucceedRequestPolicy) {
      // Runs regardless of the branch above: a failed request restarts the task even though CASE 3
      // only logs.
      RequestSource factory = AceSdk.getEventLogger();
      if (null != factory) {
        factory.create().start();
      }
      // Only failure is recorded here; a successful request leaves sdkEnabled unchanged.
      this.sdkEnabled = isSucceedRequestPolicy;
    }


    this.completePolicy = isCompletePolicy;
  }

}
