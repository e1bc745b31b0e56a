/*
 * Holds a timestamp, a last-update time and an expiration time fixed at construction, plus a
 * mutable version string. a() returns the timestamp, b() the expiration and c() the version, which
 * stays null until a non-blank one is set.
 */
package com.google.android.gms.d;

import android.text.TextUtils;

class t {
    private final long c;
    private final long b;
    private final long a;
    private String d;

    t(long timestamp, long lastUpdate, long expiration) {
        this.a = timestamp;
        this.b = lastUpdate;
        this.c = expiration;
    }

    long a() {
        return this.a;
    }

    // Blank values leave the current version unchanged.
    void a(String version) {
        if (!(version == null || TextUtils.isEmpty(version.trim()))) {
            this.d = version;
        }
    }

    long b() {
        return this.c;
    }

    String c() {
        return this.d;
    }
}
