/*
 * Function that returns ci.e of the string from the injected br's a(), or ci.f() when that string
 * is null; it is registered under the EVENT name.
 */
package com.google.android.gms.d;

import java.util.Map;

class m extends n {
    private static final String a;
    private final br b;

    static {
        a = com.google.android.gms.internal.a_2.EVENT.toString();
    }

    public m(br dataLayer) {
        super(a);
        this.b = dataLayer;
    }

    @Override
    public com.google.android.gms.internal.ca.a_2 a(Map<String, com.google.android.gms.internal.ca.a_2> map) {
        String event = this.b.a();
        if (event == null) {
            return ci.f();
        }
        return ci.e(event);
    }

    @Override
    public boolean a() {
        return false;
    }
}
