package com.google.android.gms.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.android.gms.internal.aa;
import com.google.android.gms.internal.ca;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MacroTest {
    static Map<String, ca.a_2> args(Object... kv) {
        Map<String, ca.a_2> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i].toString(), ci.e(kv[i + 1]));
        }
        return map;
    }

    private static Object eval(n macro, Object... kv) {
        return macro.a(args(kv)).a;
    }

    @Test
    public void comparisonsOnGivenArguments() {
        assertEquals(true, eval(new j(), aa.ARG0, "abc", aa.ARG1, "abc"));
        assertEquals(false, eval(new j(), aa.ARG0, "abc", aa.ARG1, "ABC"));
        assertEquals(false, eval(new j(), aa.ARG0, "abc"));
        assertEquals(true, eval(new p(), aa.ARG0, "2", aa.ARG1, 2));
        assertEquals(false, eval(new p(), aa.ARG0, 1, aa.ARG1, "3"));
        assertEquals(false, eval(new q(), aa.ARG0, "2", aa.ARG1, 2));
        assertEquals(true, eval(new q(), aa.ARG0, 2.5, aa.ARG1, "-1"));
        assertEquals(false, eval(new q(), aa.ARG0, "x", aa.ARG1, "-1"));
    }

    @Test
    public void hash() {
        s hash = new s();
        assertEquals("900150983CD24FB0D6963F7D28E17F72", eval(hash, aa.ARG0, "abc"));
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", eval(hash, aa.ARG0, "abc", aa.ALGORITHM, "SHA-1"));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", eval(hash, aa.ARG0, "616263", aa.INPUT_FORMAT, "base16"));
        assertSame(ci.f(), hash.a(args(aa.ARG0, "abc", aa.INPUT_FORMAT, "base64")));
        assertSame(ci.f(), hash.a(args(aa.ARG0, "abc", aa.ALGORITHM, "NO-SUCH")));
        assertSame(ci.f(), hash.a(args()));
    }

    @Test
    public void eventAndVersion() {
        br dataLayer = new br();
        m event = new m(dataLayer);
        assertSame(ci.f(), event.a(args()));
        dataLayer.a(Collections.<String, Object>singletonMap("event", "gtm.load"));
        assertEquals("gtm.load", eval(event));
        assertEquals("4.00", eval(new r()));
    }
}
