/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the "referrer" extra as UTF-8
 * and splits it into key=value pairs. Only the "as" and "tk" values are used: "as" is handed to
 * Environment.saveDsc, and a non-empty "tk" replaces the static AceParameter.tk. Any exception
 * thrown inside the try block is logged and not rethrown.
 */
package com.cyvirio.android.acetm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvirio.android.acetm.logger.AceLocalLogger;
import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.parameter.AceParameter;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AceInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {

            AceLocalLogger.debugPrint(context, "###onReceive Install Referrer###");

            try {

                Map<String, String> referrerParamMap = new HashMap<>();
                String referrer = intent.getStringExtra("referrer");

                if (!TextUtils.isEmpty(referrer)) {
                    // Decoding happens before splitting, so an encoded separator becomes a real
                    // one: "as%3Dx%26tk%3Dy" decodes to "as=x&tk=y" and yields two pairs.
                    referrer = URLDecoder.decode(referrer, "UTF-8");

                    AceLocalLogger.infoPrint(context, "###Install referrer:" + referrer + "###");

                    if (!TextUtils.isEmpty(referrer)) {
                        String params[] = referrer.split("&");

                        for (String param:params) {
                            String keyValue[] = param.split("=");

                            // Pairs that do not split into exactly two parts are dropped: "a=b=c"
                            // gives three parts, and "a=" gives one because split removes trailing
                            // empty strings.
                            if (keyValue.length == 2) {
                                if (!TextUtils.isEmpty(keyValue[0])) {
                                    AceLocalLogger.infoPrint(context, "###Referrer KEY:" + keyValue[0] + " VALUE:" + keyValue[1] + "###");
                                    // A repeated key keeps its last value.
                                    referrerParamMap.put(keyValue[0], keyValue[1]);
                                }
                            }
                        }
                    }
                }

                if (null != referrerParamMap.get("as")) {
                    Environment.saveDsc(context, referrerParamMap.get("as"));
                }

                if (null != referrerParamMap.get("tk")) {
                    if (!referrerParamMap.get("tk").equals("")) {
                        AceParameter.tk = referrerParamMap.get("tk");
                    }
                }

            } catch (Exception e) {
                AceLocalLogger.errorPrint(context, "###Install Referrer Error:" + e.getLocalizedMessage() + "###", e);
            }
        }
    }
}
