package com.cyvirio.android.acetm.common.internal;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cyvirio.ace";
    public static final String BUILD_TYPE = "release";
}
