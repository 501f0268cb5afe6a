package com.cyvirio.ace;

import static com.cyvirio.ace.AceOneKit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;

import com.cyvirio.android.acetm.common.internal.PolicyScheduler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import stubs.StubServer;
import testsupport.Await;

/** Hits that cannot go or fail are kept and replayed; a failing hit is reported to the error log. In a fresh SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = SANDBOX + "failedlog")
public class ACSDKFailedLogTest {
    @Test
    public void keptHitIsReplayedAndFailingHitReported() throws Exception {
        // Like most apps, this one has no "all files access", so failed logs go to its own files.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_ERRORED);
        startStub();
        stub.setPolicyHeader("Cp-LNC-Id", "lnc-test");
        // The first policy request goes to a port where nothing listens; the next run, a second
        // later instead of six hours, reaches the stub.
        StubServer gone = new StubServer(0);
        gone.stop();
        System.setProperty("ace.server", gone.baseUrl());
        PolicyScheduler.periodSeconds = 1;
        configure("AKfailed", false);
        pageView("Kept");
        awaitCallback();
        assertEquals(1005, result[1].getInt("code"));
        System.setProperty("ace.server", stub.baseUrl());

        // Replayed by task 1500, which sends the stored request's key header.
        Map<String, String> kept = oneHit("url", app().getPackageName() + "/Kept");
        assertEquals("100", kept.get("logsource"));
        assertEquals("AKfailed", stub.hitHeaders().get(stub.hits().indexOf(kept)).get("x-aceapi-key"));

        stub.setHitStatus(500);
        pageView("Fails");
        Await.until("an error log of the failed hit", () -> stub.errorLogs().stream().anyMatch(b -> b.contains("/Fails")));
        String log = stub.errorLogs().stream().filter(b -> b.contains("/Fails")).findFirst().get();
        assertEquals("lnc-test", new JSONObject(log).getString("projectName"));

        // The failed hit was kept too: replayed (1500) once the stub answers 200 again.
        int sent = matching("url", app().getPackageName() + "/Fails").size();
        stub.setHitStatus(200);
        Await.until("the failed hit replayed", () -> matching("url", app().getPackageName() + "/Fails").size() > sent);
    }
}
