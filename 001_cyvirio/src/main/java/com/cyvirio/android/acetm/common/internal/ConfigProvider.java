/*
 * getSender rechecks SdkState on each call and returns the SDK instance when it is enabled,
 * otherwise the task queue manager.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.NonNull;

/**
 * SDK 활성화 여부에 따라 전송 대상을 선택합니다.
 */
public final class ConfigProvider extends ComponentProvider {
  @NonNull
  @Override
  public TaskDispatcher getSender() {
    return (SdkState.isSdkEnabled()
        ? SdkHolder.InstanceHolder.getInstance()
        : TaskQueueManager.InstanceHolder.getInstance());
  }
}
