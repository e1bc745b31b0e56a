/*
 * Robolectric tests that check two behaviours only through their assertions. The first test writes
 * an install referrer under gtm_install_referrer in shared preferences and expects z to return it
 * decoded, either whole or by a single query component. The second hands a URL to the instance
 * from w.a, then waits on a latch queued after it before reading the last entry of the list from
 * bw.c().d(). The first test writes its own preferences, so it does not depend on earlier tests.
 */
package com.google.android.gms.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.internal.aa;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerAndHitTest {
    @Test
    public void installReferrerWithAndWithoutComponent() {
        Context context = RuntimeEnvironment.getApplication();
        z referrer = new z(context);
        // No referrer is saved yet, so the result is expected to be the very object ci.f()
        // returns, compared by identity.
        assertSame(ci.f(), referrer.a(MacroTest.args()));
        // commit() rather than apply() makes the write complete before the next read; the stored
        // value is percent-encoded, and the next assertion expects %20 back as a space.
        context.getSharedPreferences("gtm_install_referrer", 0).edit()
                .putString("referrer", "utm_source=play%20store&utm_medium=cpc").commit();
        assertEquals("utm_source=play store&utm_medium=cpc", ci.a(referrer.a(MacroTest.args())));
        // With a component argument only that key's value is expected.
        assertEquals("play store", ci.a(referrer.a(MacroTest.args(aa.COMPONENT, "utm_source"))));
        // utm_term does not occur in the stored string, so the ci.f() object is expected again.
        assertSame(ci.f(), referrer.a(MacroTest.args(aa.COMPONENT, "utm_term")));
    }

    @Test
    public void queuedHitsRunThroughTheSender() throws Exception {
        w thread = w.a(RuntimeEnvironment.getApplication());
        CountDownLatch done = new CountDownLatch(1);
        thread.a("https://example.test/collect?v=1");
        // The test relies on queued tasks running in submission order: once countDown runs, the
        // hit queued before it has been handled.
        thread.a(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Only the last entry is checked, so hits left in the list by other tests do not matter.
        List<Map.Entry<Long, String>> hits = ((bw.a_2) bw.c().d()).a;
        assertEquals("https://example.test/collect?v=1", hits.get(hits.size() - 1).getValue());
    }
}
