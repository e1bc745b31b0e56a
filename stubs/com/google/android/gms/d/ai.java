package com.google.android.gms.d;

import java.util.logging.Logger;

// Stand-in for the tag-manager library's log (cannot be had here): a() errors, c() warnings.
class ai {
    private static final Logger a = Logger.getLogger("GoogleTagManager");

    static void a(String message) {
        a.severe(message);
    }

    static void c(String message) {
        a.warning(message);
    }
}
