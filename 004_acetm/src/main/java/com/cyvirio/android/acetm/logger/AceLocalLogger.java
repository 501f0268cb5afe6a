/*
 * Static logging helpers that write messages to logcat under the tag "AceTM" and pass messages
 * that come with a Context to the SDK's internal logger. Only errorPrint and releasePrint write to
 * logcat; warningPrint(String), infoPrint(String) and testPrint have empty bodies and produce no
 * output. Every overload that takes a Context skips forwarding when the context is null, and
 * sendLog forwards only when the policy debug flag is set for that context.
 */
package com.cyvirio.android.acetm.logger;

import android.content.Context;
import android.util.Log;

import com.cyvirio.android.acetm.internal.InternalAceTM;
import com.cyvirio.android.acetm.policy.AcePolicy;

public class AceLocalLogger {
    public static final String TAG = "AceTM";
    private static final String TEST_TAG = "###!!!###";

    private static final boolean DEBUG = false;

    public static void debugPrint(Context context, String msg) {
        if (context != null) {
            sendLog(context, msg, null);
        }
    }

    public static void warningPrint(String msg) {
    }

    public static void warningPrint(Context context, String msg) {
        if (context != null) {
            sendLog(context, msg, null);
        }
    }

    public static void warningPrint(Context context, String msg, Throwable tr) {
        if (context != null) {
            sendLog(context, msg, tr);
        }
    }

    public static void infoPrint(String msg) {
    }

    public static void infoPrint(Context context, String msg) {
        if (context != null) {
            sendLog(context, msg, null);
        }
    }

    /**
     * Writes to logcat even when the context is null; only the forwarding step needs a context.
     */
    public static void errorPrint(Context context, String msg) {
        Log.e(TAG, msg);
        if (context != null) {
            sendLog(context, msg, null);
        }
    }

    public static void errorPrint(Context context, String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
        if (context != null) {
            sendLog(context, msg, tr);
        }
    }

    /**
     * Without a context there is nothing to pass to the policy check, so this overload only writes
     * to logcat.
     */
    public static void errorPrint(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void testPrint(String msg) {
    }

    public static void releasePrint(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Forwarding is gated on AcePolicy.getCpDebug for this context, so with the flag off nothing
     * reaches InternalAceTM. A non-null throwable selects the sdkLogger overload that also carries
     * it.
     */
    private static void sendLog(Context context, String msg, Throwable tr) {
        if (AcePolicy.getCpDebug(context)) {
            if (tr != null) {
                InternalAceTM.getInstance().sdkLogger(context, msg, tr);
            } else {
                InternalAceTM.getInstance().sdkLogger(context, msg);
            }
        }

    }
}
