package com.cyvirio.android.acetm.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.cyvirio.android.acetm.common.internal.PolicyManager;
import com.cyvirio.android.acetm.internal.InternalAceTM;
import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.EncryptSharedPreferences;
import com.cyvirio.android.acetm.manager.Environment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Policy of the send thread. requestPolicy sends the policy GET with the CP-* request headers; the
 * Cp-* headers of a 200 answer are kept in the SDK preferences, where the getters read them. A
 * header missing from that answer is removed, so its getter returns null.
 */
public class AcePolicy {

    private static final String FLAG_KEY_ALLOW = "_AceTM.CpAllow";
    private static final String FLAG_KEY_DOMAIN = "_AceTM.CpDomain";
    private static final String FLAG_KEY_CID = "_AceTM.CpCid";
    private static final String FLAG_KEY_DEBUG = "_AceTM.CpDebug";
    private static final String FLAG_KEY_PRIVATE = "_AceTM.CpPrivate";
    private static final String FLAG_KEY_SOURCE_IP = "_AceTM.CpSourceIp";
    private static final String FLAG_KEY_FORCE_STOP = "_AceTM.CpForceStop";
    private static final String FLAG_KEY_TIME_INTERVAL = "_AceTM.CpTimeInterval";

    /**
     * Response header name and the preference key it is kept under.
     */
    private static final String[][] POLICY_HEADERS = {
            {"Cp-Allow", FLAG_KEY_ALLOW},
            {"Cp-Domain", FLAG_KEY_DOMAIN},
            {"Cp-Cid", FLAG_KEY_CID},
            {"Cp-Debug", FLAG_KEY_DEBUG},
            {"Cp-Private", FLAG_KEY_PRIVATE},
            {"Cp-Source-Ip", FLAG_KEY_SOURCE_IP},
            {"Cp-Force-Stop", FLAG_KEY_FORCE_STOP},
            {"Cp-Time-Interval", FLAG_KEY_TIME_INTERVAL}};

    private AcePolicy() {
    }


    /**
     * Blocking request, run on the send thread. A failed request or a status other than 200 keeps
     * the policy stored before.
     */
    @WorkerThread
    public static void requestPolicy(@NonNull Context context) {
        HttpURLConnection con = null;
        try {
            String appKey = InternalAceTM.getInstance().getAppKey();
            con = (HttpURLConnection) new URL(PolicyManager.getInstance().getPolicyUrl()).openConnection();
            con.addRequestProperty("CP-Application-Id", context.getPackageName());
            con.addRequestProperty("CP-Request-Cid", appKey);
            con.addRequestProperty("CP-Request-Platform", "android");
            con.addRequestProperty("CP-Request-Id", appKey);
            con.addRequestProperty("CP-Request-Time", Long.toString(System.currentTimeMillis()));
            con.addRequestProperty("CP-Request-Version", Environment.getSdkVersion(context));
            con.setConnectTimeout(2000);
            con.setReadTimeout(5000);
            con.setRequestMethod("GET");

            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                SharedPreferences.Editor editor = EncryptSharedPreferences.getInstance(context).edit();
                for (String[] header : POLICY_HEADERS) {
                    // A null value removes the key.
                    editor.putString(header[1], con.getHeaderField(header[0]));
                }
                editor.commit();
                AceLocalLogger.infoPrint(context, "###Policy Received###");
            } else {
                AceLocalLogger.errorPrint(context, "###Policy Error:Response Code " + con.getResponseCode() + "###");
            }
        } catch (IOException e) {
            AceLocalLogger.errorPrint(context, "###Policy Error:" + e.getLocalizedMessage() + "###", e);
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Nullable
    private static String load(@NonNull Context context, String key) {
        return EncryptSharedPreferences.getInstance(context).getString(key, null);
    }

    /**
     * Sending is allowed only for Cp-Allow "*" without Cp-Force-Stop "1".
     */
    public static boolean isSendAllow(@NonNull Context context) {
        return "*".equals(load(context, FLAG_KEY_ALLOW)) && !"1".equals(load(context, FLAG_KEY_FORCE_STOP));
    }

    /**
     * Collection URL, to which the send thread appends "?query".
     */
    @Nullable
    public static String getCpDomain(@NonNull Context context) {
        return load(context, FLAG_KEY_DOMAIN);
    }

    @Nullable
    public static String getCpCid(@NonNull Context context) {
        return load(context, FLAG_KEY_CID);
    }

    /**
     * Turns on forwarding of the SDK's own log lines to the collection host.
     */
    public static boolean getCpDebug(@NonNull Context context) {
        return "1".equals(load(context, FLAG_KEY_DEBUG));
    }

    @Nullable
    public static String getCpPrivate(@NonNull Context context) {
        return load(context, FLAG_KEY_PRIVATE);
    }

    @Nullable
    public static String getCpSourceIp(@NonNull Context context) {
        return load(context, FLAG_KEY_SOURCE_IP);
    }

    /**
     * Milliseconds added to the device clock for aet; 0 when the policy has none.
     */
    public static long getTimeInterval(@NonNull Context context) {
        try {
            String interval = load(context, FLAG_KEY_TIME_INTERVAL);
            return interval == null ? 0 : Long.parseLong(interval.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void deleteAllPolicy(@NonNull Context context) {
        SharedPreferences.Editor editor = EncryptSharedPreferences.getInstance(context).edit();
        for (String[] header : POLICY_HEADERS) {
            editor.remove(header[1]);
        }
        editor.commit();
    }
}
