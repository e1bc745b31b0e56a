package com.google.android.gms.internal;

// Stand-in for the tag-manager library's parameter keys (cannot be had here): ARG0/ARG1 are the two arguments of the comparisons.
public enum aa {
    ARG0, ARG1, ALGORITHM, INPUT_FORMAT, COMPONENT
}
