/*
 * Interface with a no-argument a() and an a(timestamp, url); w hands each queued URL hit to the
 * latter.
 */
package com.google.android.gms.d;

interface x {
    void a();

    void a(long timestamp, String url);
}
