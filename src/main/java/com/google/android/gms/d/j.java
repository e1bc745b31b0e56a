/*
 * Supplies an exact, case-sensitive string equality test, passing the EQUALS function name to its
 * superclass constructor.
 */
package com.google.android.gms.d;

import java.util.Map;

public class j extends cb {
    private static final String a;

    static {
        a = com.google.android.gms.internal.a_2.EQUALS.toString();
    }

    public j() {
        super(a);
    }

    @Override
    protected boolean a(String left, String right, Map<String, com.google.android.gms.internal.ca.a_2> map) {
        return left.equals(right);
    }
}
