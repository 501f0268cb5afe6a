/*
 * Drives the public calls of this ACSDK against the stub in the default sandbox, with one
 * configuration shared by every test. The first @Before starts the stub and configures key AKtest
 * with gather off; later @Before calls return at once. Each test sends events or intents and then
 * looks up the resulting hit at the stub by its logsource and a few fields, checking the values
 * the SDK derived. The stub and the SDK outlive each test, so hits of earlier tests stay at the
 * stub. Each test therefore matches on values only it sends, such as order numbers, user ids and
 * keywords.
 */
package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyvirio.ace.AceOneKit.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.cyvirio.ace.acone.parameter.*;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEGender;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEMaritalStatus;
import com.cyvirio.ace.common.config.ACEPublicStaticConfig.ACEParamsType;
import com.cyvirio.ace.webview.AceWebViewInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The jobs of com.cyvirio.ace.ACSDK against the stub, after one configure shared by the tests. */
@RunWith(RobolectricTestRunner.class)
public class ACSDKTest {
    @Before
    public void configureOnce() throws Exception {
        // stub is set by startStub, so it is null only before the first test; every later test
        // reuses the configuration made then.
        if (stub != null) return;
        startStub();
        configure("AKtest", false);
        awaitCallback();
    }

    @Test
    public void configureAsksPolicyAndCallsCompleted() {
        // The failed slot stays empty after a successful configure. The policy count is checked
        // with >= 1 because it is never reset between tests.
        assertNull(result[1]);
        assertTrue(stub.policyRequests() >= 1);
        assertTrue(ACSDK.isEnableSDK());
    }

    @Test
    public void eachKindOfSendReachesTheStubAsOneHit() {
        // One product with quantity 2, shared by the buy, cart and product-pair events below.
        List<ACProduct> products = Collections.singletonList(new ACProduct("Shoe", "Foot", "10", 2, "p1", "red"));
        // BuyDone and BuyCancel use the same parameter type; the checks below tell them apart by
        // logsource 102 with md b and logsource 103 with md c.
        ACSDK.send(params(IACParamsBuyEvent.class, "getType", ACEParamsType.BuyDone, "getEventName", "Buy",
                "getMemberID", "m1", "getOrderNumber", "o102", "getPayMethodName", "card", "getProducts", products));
        ACSDK.send(params(IACParamsBuyEvent.class, "getType", ACEParamsType.BuyCancel, "getEventName", "Buy",
                "getOrderNumber", "o103", "getProducts", products));
        ACSDK.send(params(IACParamsLoginEvent.class, "getEventName", "Login", "getUserID", "u152", "getAge", 30,
                "getGender", ACEGender.Man, "getMeritalStatus", ACEMaritalStatus.Married));
        ACSDK.send(params(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Join, "getEventName", "J", "getUserID", "u151"));
        ACSDK.send(params(IACParamsJoinLeaveEvent.class, "getType", ACEParamsType.Leave, "getEventName", "L", "getUserID", "u150"));
        ACSDK.send(params(IACParamsAppearProductEvent.class, "getEventName", "P", "getProductID", "p101",
                "getProductName", "Shoe", "getProductCategoryName", "Foot", "getProductPrice", "10"));
        ACSDK.send(params(IACParamsCart.class, "getType", ACEParamsType.AddInCart, "getMemberID", "c110", "getProducts", products));
        ACSDK.send(params(IACParamsCart.class, "getType", ACEParamsType.DeleteInCart, "getMemberID", "c111", "getProducts", products));
        ACSDK.send(params(IACParamsTrackLinkEvent.class, "getEventName", "E", "getLinkName", "L130"));
        ACSDK.send(params(IACParamsTrackTelEvent.class, "getEventName", "E", "getTel", "0131"));
        ACSDK.send(params(IACParamsSearchEvent.class, "getEventName", "E", "getKeyword", "kw190"));
        ACSDK.send(params(IACPairsTrackEventWithProduct.class, "getEventName", "P171",
                "getPairs", Collections.singletonMap("a", "b"), "getProducts", products));
        ACSDK.send(params(IACPairsTrackEvent.class, "getEventName", "P170", "getPairs", Collections.singletonMap("a", "b")));
        // Every hit is checked after all sends, by its fields, so the order in which they arrive
        // does not matter.
        pageView("Home");

        assertEquals("card", oneHit("logsource", "102", "onum", "o102", "md", "b").get("pay"));
        assertTrue(oneHit("logsource", "102").get("ll").contains("Shoe"));
        oneHit("logsource", "103", "onum", "o103", "md", "c");
        Map<String, String> login = oneHit("logsource", "152", "id", "u152");
        // The three fields are joined only to check them in one assertion: age 30, Man and Married
        // must arrive as 30/man/married.
        assertEquals("30/man/married", login.get("ag") + "/" + login.get("gd") + "/" + login.get("mr"));
        oneHit("logsource", "151", "jn", "join", "jid", "u151");
        oneHit("logsource", "150", "jn", "withdraw", "jid", "u150");
        oneHit("logsource", "101", "pdid", "p101", "pd", "Shoe", "ct", "Foot", "amt", "10");
        oneHit("logsource", "110", "tp", "cart", "md", "i", "member_key", "c110");
        oneHit("logsource", "111", "tp", "cart", "md", "o", "member_key", "c111");
        // The link name is sent as a path under the package name, while the tel number gets a tel:
        // prefix.
        oneHit("logsource", "130", "tp", "link", "ref", app().getPackageName() + "/L130");
        oneHit("logsource", "131", "tp", "tel", "ref", "tel:0131");
        oneHit("logsource", "190", "kw", "kw190");
        // For the pair event with products, ll holds category@name@price@quantity followed by ^
        // for the one product, giving Foot@Shoe@10@2^. The pair a=b arrives as its own field.
        // Without products (170), ll is present but empty.
        assertEquals("Foot@Shoe@10@2^", oneHit("logsource", "171", "tp", "site", "url", app().getPackageName() + "/P171", "a", "b").get("ll"));
        assertEquals("", oneHit("logsource", "170", "tp", "site", "url", app().getPackageName() + "/P170", "a", "b").get("ll"));
        oneHit("logsource", "100", "tp", "site", "url", app().getPackageName() + "/Home");
    }

    @Test
    public void numbersInHitsStayAsciiOnADeviceSetToArabic() {
        Locale locale = Locale.getDefault();
        // An Arabic locale can make default number formatting use non-ASCII digits, yet the hit
        // must still carry ASCII 3 in ll and only digits and | in vt.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            // The order number oAr is unique to this test, so this buy is found among the 103 hits
            // earlier tests sent.
            ACSDK.send(params(IACParamsBuyEvent.class, "getType", ACEParamsType.BuyCancel, "getEventName", "Buy", "getOrderNumber", "oAr",
                    "getProducts", Collections.singletonList(new ACProduct("Shoe", "Foot", "10", 3, "p1", "red"))));
            Map<String, String> buy = oneHit("logsource", "103", "onum", "oAr");
            assertTrue(buy.get("ll"), buy.get("ll").contains("@3@"));
            assertTrue(buy.get("vt"), buy.get("vt").matches("[0-9|]+"));
        } finally {
            // The JVM default locale is shared by later tests, so it is restored in finally even
            // when an assertion fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void pushAndDeeplinkIntentsAreSent() {
        Intent push = new Intent();
        // push prepares the intent with the map. Passing the same intent to onNewIntent gives hit
        // 3210 with kw pushkw, src ACE_push and tp mclick.
        ACSDK.push(push, Collections.singletonMap("kw", "pushkw"));
        ACSDK.onNewIntent(push);
        // A VIEW intent with a kw query parameter is taken as a deep link and gives hit 3001 with
        // src ACE_link.
        ACSDK.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?kw=linkkw")));

        oneHit("logsource", "3210", "kw", "pushkw", "src", "ACE_push", "tp", "mclick");
        oneHit("logsource", "3001", "kw", "linkkw", "src", "ACE_link");
    }

    @Test
    public void installReferrerIsStoredOnceAndItsKeywordSent() {
        // The same referrer is given twice; the test expects it to be stored once and its keyword
        // sent as hit 3300 with src ACE_inst.
        ACSDK.setInstallReferrer("utm_source=store&kw=refkw");
        ACSDK.setInstallReferrer("utm_source=store&kw=refkw");
        // Waiting first for this later page view gives the referrer hit, triggered before it, time
        // to reach the stub before it is looked up.
        pageView("AfterReferrer");
        oneHit("url", app().getPackageName() + "/AfterReferrer");
        oneHit("logsource", "3300", "kw", "refkw", "src", "ACE_inst");
    }

    @Test
    public void advertisingIdentifierGivenIsSent() {
        // The advertising id given here is expected on later hits as adid, which this page view
        // shows.
        ACSDK.setAdvertisingIdentifier(app(), "11111111-2222-3333-4444-555555555555");
        pageView("AdPage");
        oneHit("url", app().getPackageName() + "/AdPage", "adid", "11111111-2222-3333-4444-555555555555");
    }

    @Test
    public void webViewInterfaceAnswersPageScript() throws Exception {
        // Made with new, it still answers with the shared configuration's key AKtest, so its
        // answers come from the SDK's configured state.
        AceWebViewInterface js = new AceWebViewInterface();
        assertEquals("AKtest", js.getKey());
        assertEquals(Build.MODEL, js.getDevice());
        JSONObject ts = new JSONObject(js.getTS());
        // getTS answers a JSON string; here only the presence of st and vt is checked.
        assertTrue(ts.has("st") && ts.has("vt"));
    }
}
