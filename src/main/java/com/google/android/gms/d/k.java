/*
 * Interface with a no-argument action c() and two accessors returning al and dc values.
 */
package com.google.android.gms.d;

interface k {
    void c();

    al a();

    dc b();
}
