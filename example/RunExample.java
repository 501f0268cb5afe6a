import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs ExampleActivity once per front end under Robolectric, each in its own sandbox (the SDK keeps
 * static state); not a test, it checks nothing. Start the stub first: java stubs/StubServer.java 8080,
 * then: mvn -B -q -Pexample test (-Dace.server=... for another address). The stub prints the hits.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test @Config(instrumentedPackages = "sandbox.ace")
    public void ace() { run("ace"); }

    @Test @Config(instrumentedPackages = "sandbox.acsdk")
    public void acsdk() { run("acsdk"); }

    @Test @Config(instrumentedPackages = "sandbox.acetm")
    public void acetm() { run("acetm"); }

    private static void run(String frontEnd) {
        ShadowEnvironment.addExternalDir("external"); // a device lists one; Robolectric none unless told
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra("frontEnd", frontEnd);
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        runFor(2000); // the SDK asks the policy server meanwhile
        activity.sendEvents();
        // AceTM holds its first hits until the install referrer comes, or a minute has passed: pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        runFor(3000); // the hits go out
    }

    /** Lets the SDK's threads run and the main looper handle what they post, for a few seconds. */
    private static void runFor(long millis) {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { return; }
        }
    }
}
