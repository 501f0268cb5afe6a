/*
 * Tests AceTM, the platform-0 API of this package, in its own sandbox, with one configuration
 * shared by all tests. The first @Before starts the stub and configures key AK-plus with an
 * excluded Activity. It then waits for the callback and the first policy request, sends a page
 * view and advances the main looper. One second of looper time shows nothing has gone out yet, and
 * idling past 60 s ends the install-referrer wait so held hits are sent. Each test calls AceTM
 * methods, finds the hit by its logsource code and one field with hit, and checks other fields the
 * SDK derived from the arguments.
 */
package com.cyvirio.android.acetm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.cyvirio.android.acetm.webview.AceWebViewInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StubServer;
import testsupport.Await;

/**
 * AceTM (platform 0) against the stand-in server. The SDK keeps its state in statics, so one
 * configuration, made before the first test, serves every test; AceTM hits carry the code as
 * "logsource" next to acm/aem. The SDK takes one configuration per class loader, so this class asks
 * Robolectric for a sandbox of its own (an instrumented package no class is in), apart from the
 * ACSDK tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyvirio.android.acetm.acetmtest")
public class AceTMTest {
    private static StubServer stub;
    /**
     * Filled from callbacks while the test thread polls it, hence a concurrent list.
     */
    private static final List<JSONObject> configured = new CopyOnWriteArrayList<>();
    private static int hitsBeforeReferrerWait = -1;

    private Application app;

    @Before
    public void configureOnce() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a device has external storage, where failed hits are kept
        ShadowEnvironment.addExternalDir("ext");
        // Later tests stop here and reuse the configuration made once.
        if (stub != null) return;
        stub = new StubServer(0).start();
        System.setProperty("ace.server", stub.baseUrl());
        AceTM.configureWithCallback(conf(), callback(configured, null));
        Await.until("configure callback", () -> !configured.isEmpty());
        Await.until("policy request", () -> stub.policyRequests() > 0);
        AceTM.pv(app, "waiting");
        // The sleep gives the SDK's other threads real time. Idling one looper second runs pending
        // main-thread work without reaching the 60 s wait.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Expected to be zero, since the page view is held until the referrer wait ends.
        hitsBeforeReferrerWait = stub.hits().size();
        // no referrer comes, so the 60 s wait ends it
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After idling past 60 s the held page view is released; this waits until it reaches the
        // stub.
        Await.until("the held page view", () -> !stub.hits().isEmpty());
    }

    /**
     * Builds the same configuration on every call, used for the first configure and for the
     * repeats that must be refused.
     */
    private AceConfiguration conf() {
        return new AceConfiguration.AceConfigurationBuilderForPlus(app).setKey("AK-plus")
                .addActivity(ExcludedActivity.class).build();
    }

    /**
     * failed may be null when a test ignores failures, or the same list as completed to collect
     * every answer.
     */
    private static ICallbackOfACE callback(List<JSONObject> completed, List<JSONObject> failed) {
        return new ICallbackOfACE() {
            @Override public void completed(JSONObject json) { completed.add(json); }
            @Override public void failed(JSONObject json) { if (failed != null) failed.add(json); }
        };
    }

    /** The hit with this logsource whose key has this value. */
    private static Map<String, String> hit(int code, String key, String value) {
        // The code is compared as a string because hit fields are strings; 110 becomes "110".
        return Await.hit(stub, "logsource", String.valueOf(code), key, value);
    }

    @Test
    public void configureSendsPolicyRequestAndHoldsHitsUntilReferrerWaitEnds() throws Exception {
        assertEquals("done", configured.get(0).getString("result"));
        assertEquals(0, hitsBeforeReferrerWait);
        hit(100, "url", app.getPackageName() + "/waiting");

        // Counted before the repeats, since none of the three repeated calls may send a new policy
        // request.
        int policyRequests = stub.policyRequests();
        List<JSONObject> failed = new CopyOnWriteArrayList<>();
        // initialize and configure take no callback. The failed answer of the third repeat shows
        // the refusal, with a cause naming the key already set.
        AceTM.initialize(conf());
        AceTM.configure(conf());
        AceTM.configureWithCallback(conf(), callback(new CopyOnWriteArrayList<>(), failed));
        Await.until("second configure refused", () -> !failed.isEmpty());
        assertEquals("Already set to 'AK-plus'.", failed.get(0).getString("cause"));
        assertEquals(policyRequests, stub.policyRequests());
    }

    @Test
    public void configurationForTheOtherPlatformIsRefusedWithoutAnswer() {
        List<JSONObject> answers = new CopyOnWriteArrayList<>();
        List<JSONObject> failed = new CopyOnWriteArrayList<>();
        AceTM.configureWithCallback(new AceConfiguration.AceConfigurationBuilderForOne(app).setKey("AK-one").build(),
                callback(answers, answers));
        AceTM.configureWithCallback(conf(), callback(new CopyOnWriteArrayList<>(), failed));

        // both run in turn on the main thread; only the platform-0 one answers
        Await.until("the platform-0 answer", () -> !failed.isEmpty());
        // answers was given both callback slots, so an empty list means the platform-1 call got
        // neither completed nor failed.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void commerceEvents() {
        AceProduct shoe = new AceProduct("shoe", "P1", 12.5, 2);
        AceProduct hat = new AceProduct("hat", "P2", 3, 1);
        AceTM.addCart(app, shoe);
        AceTM.wishList(app, shoe);
        AceTM.buyNow(app, shoe);
        // The single-product buyList gives code 10299 and the list form gives 102. For pay it is
        // the other way: one product gives 130 and a list gives 13099.
        AceTM.buyList(app, "card", "O1", 25, shoe);
        AceTM.buyList(app, "card", "O2", 28, Arrays.asList(shoe, hat));
        AceTM.pay(app, "bank", shoe);
        AceTM.pay(app, "bank", Arrays.asList(shoe, hat));
        // The score 5 comes back as prt and the text good as prn.
        AceTM.review(app, "P1", "good", 5);
        AceTM.detailView(app, "P1", "shoe", 12.5, "cat", "http://img");
        AceTM.detailView(app, "detailPage", "P1", "shoe", 12.5, "cat", "http://img");

        assertEquals("CART", hit(110, "eref", "P1@shoe@12.50@2@@").get("aem"));
        assertEquals("WISH", hit(133, "eref", "P1@shoe@12.50@2@@").get("aem"));
        assertEquals("NOW", hit(132, "eref", "P1@shoe@12.50@2@@").get("aem"));
        // The order total 25 is formatted with two decimals, as 25.00.
        assertEquals("25.00", hit(10299, "orn", "O1").get("orp"));
        assertEquals("P1@shoe@12.50@2@@^P2@hat@3.00@1@@", hit(102, "orn", "O2").get("eref"));
        assertEquals("P1@shoe@12.50@2@@", hit(130, "pyn", "bank").get("eref"));
        assertEquals("P1@shoe@12.50@2@@^P2@hat@3.00@1@@", hit(13099, "pyn", "bank").get("eref"));
        assertEquals("5", hit(114, "prn", "good").get("prt"));
        assertEquals("12.50", hit(137, "pd", "shoe").get("pr"));
        hit(138, "url", app.getPackageName() + "/detailPage");
    }

    @Test
    public void siteEvents() {
        AceTM.customerClick(app, "buyButton");
        // In bannerClick(7, 8) the first number goes to eref and the second to sm; bannerView does
        // the same with 9 and 10.
        AceTM.bannerClick(app, 7, 8);
        AceTM.bannerView(app, 9, 10);
        AceTM.sns(app, "P1", "kakao");
        AceTM.tel(app, "0101234");
        AceTM.codeErr(app, 404, "missing");
        AceTM.pageErr(app, "errPage");
        AceTM.innerSearch(app, "socks");
        // pv without a page name uses the class of the context it is given. With the Application
        // it sends code 101 with url pkg/android/app/Application, while the named form below sends
        // 100.
        AceTM.pv(app);
        AceTM.pv(app, "home");

        assertEquals("CLICK", hit(109, "eref", "buyButton").get("aem"));
        assertEquals("8", hit(111, "eref", "7").get("sm"));
        assertEquals("10", hit(112, "eref", "9").get("sm"));
        assertEquals("P1", hit(180, "eref", "kakao").get("pno"));
        assertEquals("TEL", hit(131, "eref", "0101234").get("aem"));
        assertEquals("404", hit(113, "eref", "missing").get("ern"));
        assertEquals("PGERR", hit(106, "url", app.getPackageName() + "/errPage").get("aem"));
        hit(190, "inkw", "socks");
        hit(101, "url", app.getPackageName() + "/android/app/Application");
        hit(100, "url", app.getPackageName() + "/home");
    }

    @Test
    public void memberEvents() {
        // Four login forms, with or without a page name and with or without five extra numbers,
        // which arrive as ud1 to ud5.
        AceTM.login(app, "u1", 30, AceTM.Gender.MAN);
        AceTM.login(app, "loginPage", "u2", 31, AceTM.Gender.WOMAN);
        AceTM.login(app, "u3", 32, AceTM.Gender.MAN, 1, 2, 3, 4, 5);
        AceTM.login(app, "loginPage", "u4", 33, AceTM.Gender.MAN, 1, 2, 3, 4, 5);
        // The second argument of join comes back as mv.
        AceTM.join(app, "u5", 9);
        AceTM.deactivate(app, "u6");

        assertEquals("30", hit(152, "mid", "u1").get("age"));
        assertEquals(app.getPackageName() + "/loginPage", hit(152, "mid", "u2").get("url"));
        assertEquals("5", hit(152, "mid", "u3").get("ud5"));
        assertEquals("1", hit(152, "mid", "u4").get("ud1"));
        assertEquals("9", hit(151, "mid", "u5").get("mv"));
        // deactivate sends code 150 with mt 3.
        assertEquals("3", hit(150, "mid", "u6").get("mt"));
    }

    @Test
    public void pushAndDeepLinkIntents() {
        Intent push = new Intent();
        Bundle data = new Bundle();
        // The acp_push value pid=42 comes back as prmt with a leading ?, in hit 3210.
        data.putString("acp_push", "pid=42");
        AceTM.initPushExtraData(push, data);
        AceTM.setNewIntent(app, push);
        // tk and ms are taken out of prmt, which keeps only x=1, and tk comes back as its own
        // field.
        AceTM.setNewIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?tk=T1&ms=M1&x=1")));

        hit(3210, "prmt", "?pid=42");
        assertEquals("T1", hit(3001, "prmt", "x=1").get("tk"));
    }

    @Test
    public void installReferrerValuesGoWithTheNextHit() {
        // getPVParameters answers from the task queue, so earlier hits have ended (and cleared
        // their one-time values) once it answers
        List<JSONObject> drained = new CopyOnWriteArrayList<>();
        AceTM.getPVParameters(app, null, callback(drained, drained));
        Await.until("the task queue", () -> !drained.isEmpty());
        // tk and ms become fields of the next hit, and gsck goes into that hit's cookie header as
        // GsCK_UAC=G1;.
        AceTM.setInstallReferrer("tk=R1&ms=RM&gsck=G1");
        AceTM.pv(app, "afterReferrer");

        Map<String, String> h = hit(100, "url", app.getPackageName() + "/afterReferrer");
        assertEquals("R1", h.get("tk"));
        assertEquals("RM", h.get("ms"));
        // The stub keeps headers in the same order as hits, so the hit's index finds its headers.
        assertEquals("GsCK_UAC=G1;", stub.hitHeaders().get(stub.hits().indexOf(h)).get("cookie"));
    }

    @Test
    public void pvParametersGoToTheCallbackAndIntoTheWebView() throws Exception {
        List<JSONObject> got = new CopyOnWriteArrayList<>();
        // The answer's get_url_string holds logsource 7000 and the page url form-encoded, with /
        // as %2F.
        AceTM.getPVParameters(app, "pvPage", callback(got, null));
        Await.until("pv parameters", () -> !got.isEmpty());
        String params = got.get(0).getString("get_url_string");
        assertTrue(params, params.contains("logsource=7000") && params.contains("url=" + app.getPackageName() + "%2FpvPage"));

        WebView view = new WebView(app);
        view.loadUrl("https://shop.example/item");
        // After the page finishes loading, the SDK evaluates a _AceTM.applog call in it, carrying
        // logsource 1400 and the loaded URL's path under the package name.
        AceTM.onPageFinished(view);
        // The Robolectric WebView shadow records the last evaluated script; the test waits for it
        // because it may come later.
        Await.until("applog script", () -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("_AceTM.applog("));
        String script = shadowOf(view).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("logsource=1400") && script.contains("url=" + app.getPackageName() + "%2Fitem"));
    }

    @Test
    public void webPageNativeLogIsSent() {
        // The page's query string is sent as hit 163; url is decoded and extra keys such as foo
        // stay as their own fields.
        new AceWebViewInterface().sendNativeLog("url=shop.example%2Fpage&mt=0&foo=bar");

        assertEquals("shop.example/page", hit(163, "foo", "bar").get("url"));
    }

    @Test
    public void failedHitIsKeptAndSentAgainWhenTheReferrerArrives() {
        stub.setHitStatus(500);
        AceTM.customerClick(app, "failedClick");
        // hits go one by one, so this one goes out once the failed one is stored
        AceTM.customerClick(app, "afterFailedClick");
        // Awaiting the second click shows the failed first one has been handled and stored.
        hit(109, "eref", "afterFailedClick");
        // Set back to 200 before the referrer arrives, so the resend succeeds.
        stub.setHitStatus(200);

        // In this test, giving a referrer is what makes the stored failed hit go out again.
        AceTM.setInstallReferrer("utm_source=replay");

        // At least two hits with eref failedClick: the failed first try plus the resend.
        Await.until("the failed hit sent again",
                () -> stub.hits().stream().filter(h -> "failedClick".equals(h.get("eref"))).count() >= 2);
    }

    @Test
    public void excludedActivitySendsNoPageView() {
        // Built with get() but not created; pv is then called on it directly.
        Activity excluded = Robolectric.buildActivity(ExcludedActivity.class).get();
        AceTM.pv(excluded);
        AceTM.pv(app, "afterExcluded");

        hit(100, "url", app.getPackageName() + "/afterExcluded");
        // No hit's url may name the class given to addActivity.
        assertTrue(stub.hits().stream().noneMatch(h -> String.valueOf(h.get("url")).contains("ExcludedActivity")));
    }

    public static class ExcludedActivity extends Activity {
    }
}
