package com.cyvirio.android.acetm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import stubs.StubServer;
import testsupport.Await;

/** AceTM with gather on: each created Activity sends a page view, in a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvirio.android.acetm.acetmgathertest")
public class AceTMGatherTest {
    @Test
    public void createdActivitySendsPageViewUnlessNamedInAddActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("ext");
        StubServer stub = new StubServer(0).start();
        System.setProperty("ace.server", stub.baseUrl());
        AceTM.configure(new AceConfiguration.AceConfigurationBuilderForPlus(app).setKey("AK-gather")
                .setGather(true).addActivity(ExcludedActivity.class).build());
        Await.until("policy request", () -> stub.policyRequests() > 0);

        Robolectric.buildActivity(ExcludedActivity.class).create();
        Robolectric.buildActivity(Activity.class).create();
        // no referrer comes, so the 60 s wait lets the held hits go
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));

        // hits go one by one, in order, so the excluded one would have come first
        assertEquals("101", Await.hit(stub, "url", app.getPackageName() + "/android/app/Activity").get("logsource"));
        assertTrue(stub.hits().stream().noneMatch(h -> String.valueOf(h.get("url")).contains("ExcludedActivity")));
    }

    public static class ExcludedActivity extends Activity {
    }
}
