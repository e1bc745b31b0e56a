/*
 * Comparison function that is true when left.zza(right) is zero or positive; it is registered as
 * GREATER_EQUALS.
 */
package com.google.android.gms.d;

import java.util.Map;

class p extends ax {
    private static final String a;

    static {
        a = com.google.android.gms.internal.a_2.GREATER_EQUALS.toString();
    }

    public p() {
        super(a);
    }

    @Override
    protected boolean a(ch left, ch right, Map<String, com.google.android.gms.internal.ca.a_2> map) {
        return left.zza(right) >= 0;
    }
}
