/*
 * Interface that accepts either a URL string or a Runnable; w implements it by queueing work.
 */
package com.google.android.gms.d;

interface v {
    void a(String url);

    void a(Runnable runnable);
}
