package com.google.android.gms.d;

import com.google.android.gms.internal.ca;

// Stand-in for the tag-manager library's value helpers (cannot be had here): f() the default value, e() wraps, a() reads as text.
class ci {
    private static final ca.a_2 a = new ca.a_2("");

    static ca.a_2 f() {
        return a;
    }

    static ca.a_2 e(Object value) {
        return new ca.a_2(value);
    }

    static String a(ca.a_2 value) {
        return String.valueOf(value.a);
    }
}
