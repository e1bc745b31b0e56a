package com.google.android.gms.internal;

// Stand-in for the tag-manager library's function names (cannot be had here): the macros of gms/d name themselves with these.
public enum a_2 {
    EQUALS, EVENT, GREATER_EQUALS, GREATER_THAN, GTM_VERSION, HASH, INSTALL_REFERRER
}
