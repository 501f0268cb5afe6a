package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/** Waits for the SDK's background work while running the paused main looper. */
public final class Await {
    private Await() {}

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits for a hit holding all the given key/value pairs and returns the first. */
    public static Map<String, String> hit(StubServer stub, String... keyValue) {
        until("a hit with " + String.join(",", keyValue) + " in " + stub.hits(), () -> !matching(stub, keyValue).isEmpty());
        return matching(stub, keyValue).get(0);
    }

    /** Waits for the hit holding all the given key/value pairs and checks it came once. */
    public static Map<String, String> oneHit(StubServer stub, String... keyValue) {
        hit(stub, keyValue);
        List<Map<String, String>> found = matching(stub, keyValue);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The hits holding all the given key/value pairs. */
    public static List<Map<String, String>> matching(StubServer stub, String... keyValue) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> hit : stub.hits()) {
            boolean all = true;
            for (int i = 0; i < keyValue.length; i += 2) all &= keyValue[i + 1].equals(hit.get(keyValue[i]));
            if (all) found.add(hit);
        }
        return found;
    }
}
