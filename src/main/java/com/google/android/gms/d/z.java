/*
 * Function that passes its Context and the optional COMPONENT parameter to aa.a, then returns ci.e
 * of the result, or ci.f() when the result is null; it is registered as INSTALL_REFERRER.
 */
package com.google.android.gms.d;

import android.content.Context;

import java.util.Map;

class z extends n {
    private static final String b;

    private static final String a;

    private final Context c;

    static {
        a = com.google.android.gms.internal.a_2.INSTALL_REFERRER.toString();
        b = com.google.android.gms.internal.aa.COMPONENT.toString();
    }

    public z(Context context) {
        super(a);
        this.c = context;
    }

    @Override
    public com.google.android.gms.internal.ca.a_2 a(Map<String, com.google.android.gms.internal.ca.a_2> params) {
        String component;
        // A missing COMPONENT is passed on as null rather than failing, because no parameters are
        // declared as required.
        if (params.get(b) != null) {
            component = ci.a(params.get(b));
        } else {
            component = null;
        }
        String unescapedReferrer = aa.a(this.c, component);
        return unescapedReferrer != null ? ci.e(unescapedReferrer) : ci.f();
    }

    @Override
    public boolean a() {
        return true;
    }
}
