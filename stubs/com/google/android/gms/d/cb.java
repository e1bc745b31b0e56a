package com.google.android.gms.d;

import com.google.android.gms.internal.aa;
import com.google.android.gms.internal.ca;

import java.util.Map;

// Stand-in for the tag-manager library's base of string comparisons (cannot be had here): reads ARG0 and ARG1 as text and
// answers the comparison's result; a missing argument is false.
abstract class cb extends n {
    private static final String b = aa.ARG0.toString();
    private static final String c = aa.ARG1.toString();

    cb(String name) {
        super(name, b, c);
    }

    protected abstract boolean a(String left, String right, Map<String, ca.a_2> map);

    @Override
    public ca.a_2 a(Map<String, ca.a_2> map) {
        ca.a_2 left = map.get(b);
        ca.a_2 right = map.get(c);
        return ci.e(left != null && right != null && a(ci.a(left), ci.a(right), map));
    }

    @Override
    public boolean a() {
        return true;
    }
}
