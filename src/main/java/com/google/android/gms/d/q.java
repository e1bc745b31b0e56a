/*
 * Comparison function that is true only when left.zza(right) is positive; it is registered as
 * GREATER_THAN.
 */
package com.google.android.gms.d;

import java.util.Map;

class q extends ax {
    private static final String a;

    static {
        a = com.google.android.gms.internal.a_2.GREATER_THAN.toString();
    }

    public q() {
        super(a);
    }

    @Override
    protected boolean a(ch left, ch right, Map<String, com.google.android.gms.internal.ca.a_2> map) {
        return left.zza(right) > 0;
    }
}
