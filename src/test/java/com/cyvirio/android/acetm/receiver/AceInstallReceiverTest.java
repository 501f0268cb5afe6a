/*
 * Sends the install referrer broadcast to the app's own package, runs the main looper so the
 * receiver handles it, then checks the stored "as" value through Environment.loadDsc and the "tk"
 * value in the static AceParameter.tk.
 */
package com.cyvirio.android.acetm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyvirio.android.acetm.manager.Environment;
import com.cyvirio.android.acetm.parameter.AceParameter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install referrer broadcast reaches the receiver the library's manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class AceInstallReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearTk() {
        // AceParameter.tk is static and outlives a test, so it is cleared before each one.
        AceParameter.tk = null;
    }

    private void broadcastReferrer(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", referrer));
        // Delivery waits on the main looper, so idling it runs the receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerStoresAsAndTk() {
        // Percent-decoded, this is "as=A1&tk=T9".
        broadcastReferrer("as%3DA1%26tk%3DT9");

        assertEquals("A1", Environment.loadDsc(app));
        assertEquals("T9", AceParameter.tk);
    }

    @Test
    public void referrerWithoutPairsStoresNothing() {
        // With no key=value pair, neither value is stored.
        broadcastReferrer("utm_source");

        assertEquals("", Environment.loadDsc(app));
        assertNull(AceParameter.tk);
    }
}
