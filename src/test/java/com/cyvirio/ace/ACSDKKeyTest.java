/*
 * Checks that configuring with a key lacking the "AK" prefix ends in the failed callback with code
 * 1010, leaves the completed slot empty, sends the stub no policy request and leaves the SDK
 * disabled.
 */
package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A key that does not start with "AK" is refused, in a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "key")
public class ACSDKKeyTest {
    @Test
    public void keyWithoutAkFailsWithoutPolicyRequest() throws Exception {
        startStub();
        configure("XKtest", false);
        awaitCallback();

        assertNull(result[0]);
        assertEquals(1010, result[1].getInt("code"));
        // Zero policy requests at the stub shows the key is refused before the SDK asks for a
        // policy.
        assertEquals(0, stub.policyRequests());
        assertFalse(ACSDK.isEnableSDK());
    }
}
