package com.cyvirio.android.acetm;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.cyvirio.android.acetm";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "02.01.11";
  public static final int VERSION_CODE = 1;
}
