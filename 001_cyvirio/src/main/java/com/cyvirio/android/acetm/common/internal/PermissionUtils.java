package com.cyvirio.android.acetm.common.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;

public final class PermissionUtils {

  /**
   * 권한이 있는지 확인하기 위해 사용한다.
   *
   * @param context 현재 context 정보
   * @param name    permission 이름
   * @return permission 이 허용되었는지를 반환한다.
   */
  public static boolean hasPermission( @NonNull final Context context, @NonNull final String name ) {
    // Checks against this process's own pid and uid, so the result reflects this app's grants.
    final int res = context.checkPermission(name, Process.myPid(), Process.myUid());
    return (res == PackageManager.PERMISSION_GRANTED);
  }

}
