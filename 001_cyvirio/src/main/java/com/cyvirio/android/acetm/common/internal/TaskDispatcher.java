/*
 * Callback contract for a dispatcher: start, receive the task to run (possibly null), or cancel.
 */
package com.cyvirio.android.acetm.common.internal;

import androidx.annotation.Nullable;

/**
 * 공통 작업 인터페이스
 */
public interface TaskDispatcher {

  void onStart();

  void onResult(@Nullable ApiTask taskForDoWork);

  void onCancel();

}
