package com.google.android.gms.d;

import java.util.Map;

class r extends n {
    private static final String a;

    static {
        a = com.google.android.gms.internal.a_2.GTM_VERSION.toString();
    }

    public r() {
        super(a);
    }

    @Override
    public com.google.android.gms.internal.ca.a_2 a(Map<String, com.google.android.gms.internal.ca.a_2> map) {
        return ci.e("4.00");
    }

    @Override
    public boolean a() {
        return true;
    }
}
