package com.google.android.a.a;

/**
 * Stand-in for the licence library's policy (com.google.android.a.a.j, Google Play licensing).
 * With no licence server there is no response to keep, so the policy holds nothing.
 */
public class j {
}
