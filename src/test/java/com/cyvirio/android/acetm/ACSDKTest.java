/*
 * Tests this package's ACSDK for platform 1 against the stub in the default sandbox, where SDK
 * state lasts for the whole run. The first @Before starts the stub and runs an app's launch
 * sequence once. It configures with gather on, creates an Activity and sends a page view while the
 * policy is still pending, recording how many hits had arrived by then. Every test then reads the
 * shared stub and the static fields that sequence filled; later @Before calls only point
 * ace.server at the stub and redo the environment setup. Tests that change the stub's hit status
 * or policy header put them back in finally, so later tests get normal answers.
 */
package com.cyvirio.android.acetm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;

import com.cyvirio.android.acetm.acone.parameter.IACParamsAppearProductEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsBuyEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsCart;
import com.cyvirio.android.acetm.acone.parameter.IACParamsJoinLeaveEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsLoginEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsSearchEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsTrackEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsTrackLinkEvent;
import com.cyvirio.android.acetm.acone.parameter.IACParamsTrackTelEvent;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig.ACEGender;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig.ACEMaritalStatus;
import com.cyvirio.android.acetm.common.config.ACEPublicStaticConfig.ACEParamsType;
import com.cyvirio.android.acetm.common.internal.PolicyRequestScheduler;
import com.cyvirio.android.acetm.webview.AceWebViewInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.StubServer;
import testsupport.Await;
import testsupport.Params;

/**
 * The jobs of 003's com.cyvirio.android.acetm.ACSDK (platform 1) against the stub. The SDK keeps its
 * state for the whole run, so the first test to start does what an app does at launch: configure,
 * create its first Activity (automatic page view) and send a page view before the policy has come.
 */
@RunWith(RobolectricTestRunner.class)
public class ACSDKTest {
    static StubServer stub;
    /**
     * configured[0] receives the completed answer and configured[1] the failed one, through
     * callback.
     */
    static final JSONObject[] configured = new JSONObject[2];
    static String pkg;
    /**
     * The stub's hit count right after the early page view was sent, later expected to be zero.
     */
    static int waitingBeforePolicy;

    @Before
    public void configureOnce() throws Exception {
        if (stub == null) {
            stub = new StubServer(0).start();
        }
        // Set on every @Before, even when the stub already exists, because the system property is
        // JVM-wide and other test classes point it at their own stubs.
        System.setProperty("ace.server", stub.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        // As on a device: external storage exists and the app has no all-files access, so the
        // failed-log store keeps its file in the app's own storage.
        ShadowEnvironment.addExternalDir("external");
        // MODE_ERRORED for manage-external-storage denies all-files access to this app's uid and
        // package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        // The environment setup above runs before every test; the launch sequence below runs only
        // once.
        if (pkg != null) return;
        pkg = app.getPackageName();
        // Key key003 with gather on; the answer lands in configured through the callback.
        ACSDK.configureWithCallback(new AceConfiguration.AceConfigurationBuilderForOne(app)
                .setKey("key003").setGather(true).build(), callback(configured));
        // With gather on, creating this Activity is expected to produce an automatic page view,
        // which activityCreatedWithGatherOnSendsPageView checks.
        Robolectric.buildActivity(Activity.class).create();
        pageView("queued");
        // Nothing can have been sent yet: the policy is applied on the main thread, which is busy here.
        waitingBeforePolicy = stub.hits().size();
        // Blocks the first test until the queued page view, sent once the policy is applied, has
        // reached the stub.
        Await.until("the queued hit", () -> !matching("url", pkg + "/queued").isEmpty());
    }

    /**
     * into[0] takes the completed answer and into[1] the failed one; the caller owns the array and
     * reads it afterwards.
     */
    static ICallbackOfACE callback(JSONObject[] into) {
        return new ICallbackOfACE() {
            @Override public void completed(JSONObject r) { into[0] = r; }
            @Override public void failed(JSONObject r) { into[1] = r; }
        };
    }

    static <T> T params(Class<T> type, Object... nameValue) {
        return Params.of(type, nameValue);
    }

    static void pageView(String name) {
        ACSDK.send(params(IACParamsTrackEvent.class, "getEventName", name));
    }

    static Map<String, String> oneHit(String... keyValue) {
        return Await.oneHit(stub, keyValue);
    }

    static List<Map<String, String>> matching(String... keyValue) {
        return Await.matching(stub, keyValue);
    }

    @Test
    public void configureAsksPolicyAndCallsCompleted() throws Exception {
        // Configure answered completed with result done, and the failed slot stayed empty.
        assertNull(configured[1]);
        assertEquals("done", configured[0].getString("result"));
        assertTrue(stub.policyRequests() >= 1);
    }

    @Test
    public void configurationOfTheOtherPlatformIsRefused() {
        JSONObject[] result = new JSONObject[2];
        // A configuration from the Plus builder is one this ACSDK refuses. Right after the call
        // neither slot is filled, and the refusal shows only as a log line asking to check the
        // class, read here through ShadowLog.
        ACSDK.configureWithCallback(new AceConfiguration.AceConfigurationBuilderForPlus(RuntimeEnvironment.getApplication())
                .setKey("plus").build(), callback(result));
        assertNull(result[0]);
        assertNull(result[1]);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Please check the 'class'.")));
    }

    @Test
    public void eachKindOfSendReachesTheStubAsOneHit() {
        List<ACProduct> products = Collections.singletonList(new ACProduct("Shoe", "Foot", "10", 2, "p1", "red"));
        // This platform's buy event takes no type and is sent as logsource 102 with md b.
        ACSDK.send(params(IACParamsBuyEvent.class, "getEventName", "Buy", "getOrderNumber", "o102",
                "getPayMethodName", "card", "getProducts", products));
        // The login hit carries id and age, and jn is present but empty, as checked below.
        ACSDK.send(params(IACParamsLoginEvent.class, "getType", ACEParamsType.Login, "getEventName", "Login",
                "getUserID", "u152", "getAge", 30, "getGender", ACEGender.Man, "getMeritalStatus", ACEMaritalStatus.Married));
        ACSDK.send(params(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Join, "getEventName", "J", "getUserID", "u151"));
        ACSDK.send(params(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Leave, "getEventName", "L", "getUserID", "u150"));
        // The event name P101 becomes the url path of the product hit under the package name.
        ACSDK.send(params(IACParamsAppearProductEvent.class, "getEventName", "P101", "getProductName", "Shoe",
                "getProductCategoryName", "Foot", "getProductPrice", "10"));
        ACSDK.send(params(IACParamsCart.class, "getType", ACEParamsType.AddInCart, "getProducts", products));
        ACSDK.send(params(IACParamsCart.class, "getType", ACEParamsType.DeleteInCart, "getProducts", products));
        ACSDK.send(params(IACParamsTrackLinkEvent.class, "getEventName", "E", "getLinkName", "L130"));
        ACSDK.send(params(IACParamsTrackTelEvent.class, "getEventName", "E", "getTel", "0131"));
        ACSDK.send(params(IACParamsSearchEvent.class, "getEventName", "E", "getKeyword", "kw190"));
        pageView("Home");

        // The expected ll is built with ACProduct.toString(102), the product line format for
        // logsource 102, plus a trailing ^.
        String line = new ACProduct("Shoe", "Foot", "10", 2, "p1", "red").toString(102) + "^";
        oneHit("logsource", "102", "md", "b", "onum", "o102", "pay", "card", "ll", line);
        oneHit("logsource", "152", "id", "u152", "ag", "30", "jn", "");
        oneHit("logsource", "151", "jn", "join", "jid", "u151");
        oneHit("logsource", "150", "jn", "withdraw", "jid", "u150");
        oneHit("logsource", "101", "pd", "Shoe", "ct", "Foot", "amt", "10", "url", pkg + "/P101");
        oneHit("logsource", "110", "tp", "cart", "md", "i");
        oneHit("logsource", "111", "tp", "cart", "md", "o");
        oneHit("logsource", "130", "tp", "link", "ref", pkg + "/L130");
        oneHit("logsource", "131", "tp", "tel", "ref", "tel:0131");
        // On this platform the search keyword goes in skey, not kw.
        oneHit("logsource", "190", "skey", "kw190");
        oneHit("logsource", "100", "tp", "site", "url", pkg + "/Home");
    }

    @Test
    public void pushAndDeeplinkIntentsSendTheirHits() {
        Intent push = new Intent();
        ACSDK.push(push, Collections.singletonMap("kw", "pushkw"));
        ACSDK.onNewIntent(push);
        // The deep-link hit 3001 here also carries tp mclick.
        ACSDK.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app://open?kw=linkkw")));

        oneHit("logsource", "3210", "tp", "mclick", "src", "ACE_push", "kw", "pushkw");
        oneHit("logsource", "3001", "tp", "mclick", "src", "ACE_link", "kw", "linkkw");
    }

    @Test
    public void installReferrerIsStoredOnceAndItsKeywordSent() {
        // The same referrer is given twice; the 3300 hit carries its kw value refkw with src
        // ACE_inst.
        ACSDK.setInstallReferrer("kw=refkw&utm_source=store");
        ACSDK.setInstallReferrer("kw=refkw&utm_source=store");
        pageView("afterReferrer");
        oneHit("url", pkg + "/afterReferrer");
        oneHit("logsource", "3300", "src", "ACE_inst", "kw", "refkw");
    }

    @Test
    public void webViewInterfaceAnswersThePage() throws Exception {
        AceWebViewInterface page = new AceWebViewInterface();
        // appid and getKey both answer the configured key key003, and isHybridApp answers true.
        assertEquals("key003", page.appid());
        assertEquals("key003", page.getKey());
        assertTrue(page.isHybridApp());
        assertEquals(Build.MODEL, page.getDevice());
        JSONObject ts = new JSONObject(page.getTS());
        // st and vt come as |-separated strings.
        assertTrue(ts.getString("st").contains("|"));
        assertTrue(ts.getString("vt").contains("|"));
        // Counted before sendNativeLog. Waiting for the later page view gives the native log time
        // to arrive, were it sent.
        int before = stub.hits().size();
        page.sendNativeLog("a=1");
        pageView("afterNativeLog");
        oneHit("url", pkg + "/afterNativeLog");
        // The platform-1 dispatcher takes no hybrid logs: only the page view went out.
        assertEquals(before + 1, stub.hits().size());
    }

    @Test
    public void activityCreatedWithGatherOnSendsPageView() {
        // The automatic page view from the Activity created in the first @Before. Its url is the
        // package name followed by the class name with dots turned to slashes, as in
        // pkg/android/app/Activity.
        oneHit("logsource", "100", "url", pkg + "/" + Activity.class.getName().replace('.', '/'));
    }

    @Test
    public void hitQueuedBeforeThePolicyIsSentWhenItArrives() {
        // Zero hits when the queued page view was sent shows nothing went out before the policy.
        assertEquals(0, waitingBeforePolicy);
        oneHit("logsource", "100", "url", pkg + "/queued");
    }

    @Test
    public void failedHitIsKeptAndReplayedWithTheNextPolicy() {
        // The stub answers hits with HTTP 500 until the status is reset in finally.
        stub.setHitStatus(500);
        try {
            pageView("failedOnce");
            // The next periodic policy request; it queues behind the failing hit on the send queue.
            nextPolicy();
            // Two hits with the failedOnce url are expected: the failed first try and the replay
            // after the next policy.
            Await.until("the replayed hit", () -> matching("url", pkg + "/failedOnce").size() == 2);
            // The replay (1500) sends the stored hit as it was.
            assertEquals(matching("url", pkg + "/failedOnce").get(0), matching("url", pkg + "/failedOnce").get(1));
        } finally {
            // Put back so later tests' hits succeed.
            stub.setHitStatus(200);
        }
    }

    /** Asks for the policy again, as the SDK's periodic request does, and waits for the answer. */
    static void nextPolicy() {
        // Counted before asking, so the wait is for a new request and not one already made.
        int policies = stub.policyRequests();
        PolicyRequestScheduler.schedulePolicyRequest(RuntimeEnvironment.getApplication(), 0);
        Await.until("the next policy", () -> stub.policyRequests() > policies);
    }

    @Test
    public void errorReportIsPostedToTheErrorLogServiceTheSettingNames() throws Exception {
        // The next policy answer carries header Cp-LNC-Id with lnc003, which is expected back as
        // projectName in the error log.
        stub.setPolicyHeader("Cp-LNC-Id", "lnc003");
        try {
            nextPolicy();
            // Set only after the policy with the header has arrived, so the failing hit is
            // reported under that setting.
            stub.setHitStatus(500);
            pageView("reported");
            // Waits for an error-log body that mentions the failed page view's name.
            Await.until("an error log", () -> stub.errorLogs().stream().anyMatch(b -> b.contains("reported")));
        } finally {
            stub.setHitStatus(200);
            stub.setPolicyHeader("Cp-LNC-Id", null);
        }
        String body = stub.errorLogs().stream().filter(b -> b.contains("reported")).findFirst().get();
        JSONObject log = new JSONObject(body);
        // projectName comes from the policy header, and host is the configured key.
        assertEquals("lnc003", log.getString("projectName"));
        assertEquals("key003", log.getString("host"));
    }
}

