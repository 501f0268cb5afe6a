package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With gather on, each created Activity sends a page view, in a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "gather")
public class ACSDKGatherTest {
    @Test
    public void createdActivitySendsPageViewEvenBeforeThePolicy() throws Exception {
        startStub();
        configure("AKgather", true);
        // Created before the policy answers: the page view waits in the queue until it does.
        Robolectric.buildActivity(Activity.class).create();
        awaitCallback();

        oneHit("logsource", "100", "tp", "site", "url", app().getPackageName() + "/android/app/Activity");
    }
}
