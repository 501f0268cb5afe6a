/*
 * Takes one sandboxed SDK through two refused configurations: a key without the expected prefix,
 * then a valid key whose configuration is switched to platform 1. A third configuration, valid and
 * with gather on, is then accepted. The created Activity must yield exactly one page view, so the
 * refused attempts leave no second one behind.
 */
package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testsupport.Await;

/** Refused configurations before a valid one leave nothing behind, in a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "retry")
public class ACSDKRetryTest {
    @Test
    public void refusedConfigurationsThenAValidOneGatherEachActivityOnce() throws Exception {
        startStub();
        configure("XKretry", true);
        awaitCallback();
        assertEquals(1010, result[1].getInt("code"));

        AceConfiguration otherPlatform = new AceConfiguration.AceConfigurationBuilderForOne(app()).setKey("AKretry").build();
        // Setting platform to 1 after build makes it a configuration for the other platform, which
        // initialize refuses with code 1010.
        otherPlatform.platform = 1;
        // Cleared before each attempt so the next check sees only that call's answer. result[1] is
        // read right after initialize with no wait, so the test relies on the refusal arriving
        // before the call returns.
        result[1] = null;
        ACSDK.initialize(otherPlatform, storeResult());
        assertEquals(1010, result[1].getInt("code"));

        result[1] = null;
        configure("AKretry", true);
        awaitCallback();
        // The valid key gives no failure, so the callback that ended the wait was the completed
        // one.
        assertNull(result[1]);
        Robolectric.buildActivity(Activity.class).create();
        String activityUrl = app().getPackageName() + "/android/app/Activity";
        Await.hit(stub, "url", activityUrl);
        // hits go one by one, so any second page view of the activity comes before this one
        pageView("After");

        oneHit("url", app().getPackageName() + "/After");
        assertEquals(1, matching("logsource", "100", "url", activityUrl).size());
    }
}
