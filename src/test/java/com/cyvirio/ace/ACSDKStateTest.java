/*
 * Reads the SDK's public state in a fresh sandbox before any configuration, then again once a
 * valid configure has called back. Before configuring, the SDK is disabled and its details answer
 * result fail, yet the version JSON already reports 02.06.02. After configuring, it is enabled and
 * its details hold the configured key and control-tower flags for a complete policy, an enabled
 * SDK and a finished install-referrer wait.
 */
package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** isEnableSDK, getSdkDetails and getSdkVersion before and after the policy, in a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "state")
public class ACSDKStateTest {
    @Test
    public void stateIsToldBeforeAndAfterThePolicy() throws Exception {
        assertFalse(ACSDK.isEnableSDK());
        assertEquals("fail", ACSDK.getSdkDetails().getString("result"));
        assertEquals("02.06.02", new JSONObject(ACSDK.getSdkVersion()).getString("version"));

        startStub();
        configure("AKstate", false);
        awaitCallback();

        assertTrue(ACSDK.isEnableSDK());
        JSONObject statuses = ACSDK.getSdkDetails().getJSONObject("statuses");
        assertEquals("AKstate", statuses.getJSONObject("configuration").getString("key"));
        JSONObject tower = statuses.getJSONObject("controlTower");
        assertTrue(tower.getBoolean("isCompletePolicy") && tower.getBoolean("isSDKEnabled")
                && tower.getBoolean("isInstallReferrerWaitDone"));
    }
}
