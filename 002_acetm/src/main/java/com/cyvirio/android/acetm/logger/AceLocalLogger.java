/*
 * Writes SDK messages to Logcat under a fixed tag, and the overloads that take a Context also
 * forward the message to AceTM.sdkLogger, but only while AcePolicy reports cpDebug as true. The
 * overloads without a Context only log locally, and testPrint uses its own separate tag.
 */
package com.cyvirio.android.acetm.logger;

import android.content.Context;
import android.util.Log;

import com.cyvirio.android.acetm.AceTM;
import com.cyvirio.android.acetm.policy.AcePolicy;

/**
 * 로컬에서만 사용하는 Logger 입니다.
 * CP Logger 를 사용하기 위해서는 {@link AcePolicy} 내의 cpDebug 가 true 인 경우에만
 * CP가 implements한 SdkLogger가 동작합니다.
 */
public class AceLocalLogger {
    public static final String TAG = "AceTM";
    private static final String TEST_TAG = "###!!!###";

    public static void debugPrint(Context context, String msg) {
        Log.d(TAG, msg);
        sendLog(context, msg, null);
    }

    public static void warningPrint(Context context, String msg) {
        Log.w(TAG, msg);
        sendLog(context, msg, null);
    }

    public static void warningPrint(String msg) {
        Log.w(TAG, msg);
    }

    public static void warningPrint(Context context, String msg, Throwable e) {
        Log.w(TAG, msg, e);
        sendLog(context, msg, e);
    }

    public static void infoPrint(Context context, String msg) {
        Log.i(TAG, msg);
        sendLog(context, msg, null);
    }

    public static void infoPrint(String msg) {
        Log.i(TAG, msg);
    }

    public static void errorPrint(Context context, String msg) {
        Log.e(TAG, msg);
        sendLog(context, msg, null);
    }

    public static void errorPrint(Context context, String msg, Throwable e) {
        Log.e(TAG, msg, e);
        sendLog(context, msg, e);
    }

    public static void errorPrint(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void testPrint(String msg) {
        Log.d(TEST_TAG, msg);
    }


    /**
     * The policy is looked up again on every call, so a change to cpDebug affects the next
     * message. A Throwable picks the three-argument sdkLogger overload, and null picks the
     * two-argument one.
     */
    private static void sendLog(Context context, String msg, Throwable e) {
        AcePolicy acePolicy = AcePolicy.getInstance(context);
        if (acePolicy.getCpDebug()) {
            if (e != null) {
                AceTM.sdkLogger(context, msg, e);
            } else {
                AceTM.sdkLogger(context, msg);
            }
        }
    }
}
