package com.google.android.gms.d;

import com.google.android.gms.internal.ca;

import java.util.Map;

// Stand-in for the tag-manager library's base of number comparisons (cannot be had here): both arguments read as numbers;
// one that is not a number makes the comparison false.
abstract class ax extends cb {
    ax(String name) {
        super(name);
    }

    protected abstract boolean a(ch left, ch right, Map<String, ca.a_2> map);

    @Override
    protected boolean a(String left, String right, Map<String, ca.a_2> map) {
        ch l = ch.a(left);
        ch r = ch.a(right);
        return l != null && r != null && a(l, r, map);
    }
}
