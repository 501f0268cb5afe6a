/*
 * Configures with gather off and the privacy policy on, then sends a login event and a join event
 * that carry user ids. It checks that each hit reaches the stub with its id field set to
 * undefined_member instead of the id given.
 */
package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;

import com.cyvirio.ace.acone.parameter.IACParamsJoinLeaveEvent;
import com.cyvirio.ace.acone.parameter.IACParamsLoginEvent;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEParamsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With the privacy policy on, user ids never leave the device, in a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "privacy")
public class ACSDKPrivacyTest {
    @Test
    public void privacyPolicyHidesUserIds() throws Exception {
        startStub();
        configure(new AceConfiguration.AceConfigurationBuilderForOne(app())
                .setKey("AKprivacy").setGather(false).setEnablePrivacyPolicy(true).build());
        awaitCallback();
        ACSDK.send(params(IACParamsLoginEvent.class, "getEventName", "Login", "getUserID", "u152"));
        ACSDK.send(params(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Join, "getEventName", "J", "getUserID", "u151"));

        // Login hits carry the user in id and join hits carry it in jid, so each check names the
        // field its own logsource uses; u152 and u151 must not appear there.
        oneHit("logsource", "152", "id", "undefined_member");
        oneHit("logsource", "151", "jid", "undefined_member");
    }
}
