/*
 * Checks that when the stub's policy answer carries a Cp-Allow other than "*", the SDK ends
 * disabled and the stub records no hit, neither for a page view sent before the policy callback
 * nor for one sent after it.
 */
package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Await;

/** A policy whose Cp-Allow is not "*" keeps every hit from the server, in a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "deny")
public class ACSDKDenyTest {
    @Test
    public void deniedPolicySendsNothing() throws Exception {
        startStub();
        // Set before configure, so the first policy answer already denies sending.
        stub.setPolicyHeader("Cp-Allow", "none");
        configure("AKdeny", false);
        pageView("BeforePolicy");
        awaitCallback();
        pageView("AfterPolicy");

        assertFalse(ACSDK.isEnableSDK());
        // Waits half a second before counting, so a hit that goes out late would still be counted.
        long end = System.currentTimeMillis() + 500;
        Await.until("half a second", () -> System.currentTimeMillis() > end);
        assertEquals(0, stub.hits().size());
    }
}
