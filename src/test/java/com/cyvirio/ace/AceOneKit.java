package com.cyvirio.ace;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cyvirio.ace.acone.parameter.IACParamsTrackEvent;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.StubServer;
import testsupport.Await;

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
        ACSDK.configureWithCallback(configuration, new ICallbackOfACE() {
                    public void completed(JSONObject r) { result[0] = r; }
                    public void failed(JSONObject r) { result[1] = r; }
                });
    }

    static void awaitCallback() {
        Await.until("configure callback", () -> result[0] != null || result[1] != null);
    }

    /** A params object of the given interface answering its getters from name/value pairs. */
    @SuppressWarnings("unchecked")
    static <T> T params(Class<T> type, Object... nameValue) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < nameValue.length; i += 2) values.put((String) nameValue[i], nameValue[i + 1]);
        values.put("getContext", app());
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) ->
                m.getDeclaringClass() == Object.class ? m.invoke(values, a) : values.get(m.getName()));
    }

    static void pageView(String name) {
        ACSDK.send(params(IACParamsTrackEvent.class, "getEventName", name));
    }

    /** Waits for the hit holding all given key/value pairs and checks it is the only one. */
    static Map<String, String> oneHit(String... keyValue) {
        Await.until("a hit with " + String.join(",", keyValue) + " in " + stub.hits(), () -> !matching(keyValue).isEmpty());
        List<Map<String, String>> found = matching(keyValue);
        assertEquals(1, found.size());
        return found.get(0);
    }

    static List<Map<String, String>> matching(String... keyValue) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> hit : stub.hits()) {
            boolean all = true;
            for (int i = 0; i < keyValue.length; i += 2) all &= keyValue[i + 1].equals(hit.get(keyValue[i]));
            if (all) found.add(hit);
        }
        return found;
    }
}
