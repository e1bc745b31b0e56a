/*
 * Single-method predicate interface that tests a string value.
 */
package com.google.android.gms.d;

interface u {
    boolean a(String value);
}
