package com.cyvirio.ace;

import android.app.Application;

import com.cyvirio.ace.acone.parameter.IACParamsTrackEvent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import stubs.StubServer;
import testsupport.Await;
import testsupport.Params;

/**
 * Helpers for the com.cyvirio.ace tests. The SDK keeps its state in statics, so each test class
 * that needs a fresh SDK runs in its own Robolectric sandbox (its own class loader, see SANDBOX).
 */
final class AceOneKit {
    /** Put in @Config(instrumentedPackages) with a distinct suffix: it names no package and only keeps the sandbox apart. */
    static final String SANDBOX = "sandbox.";

    static StubServer stub;
    static final JSONObject[] result = new JSONObject[2];

    private AceOneKit() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static StubServer startStub() throws IOException {
        stub = new StubServer(0).start();
        System.setProperty("ace.server", stub.baseUrl());
        return stub;
    }

    /** Configures with the key and gather flag given; the callback lands in result[0] (completed) or result[1] (failed). */
    static void configure(String key, boolean gather) {
        configure(new AceConfiguration.AceConfigurationBuilderForOne(app()).setKey(key).setGather(gather).build());
    }

    static void configure(AceConfiguration configuration) {
        // A device always lists an external storage directory; Robolectric lists none unless told.
        ShadowEnvironment.addExternalDir("external");
        ACSDK.configureWithCallback(configuration, storeResult());
    }

    /** A callback that puts its answer in result[0] (completed) or result[1] (failed). */
    static ICallbackOfACE storeResult() {
        return new ICallbackOfACE() {
            public void completed(JSONObject r) { result[0] = r; }
            public void failed(JSONObject r) { result[1] = r; }
        };
    }

    static void awaitCallback() {
        Await.until("configure callback", () -> result[0] != null || result[1] != null);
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
}
