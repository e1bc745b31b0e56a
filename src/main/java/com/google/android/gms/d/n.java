/*
 * Abstract base for named functions: it stores a name and a set of required parameter keys, so
 * callers can check that a parameter key set covers them before they call a(Map).
 */
package com.google.android.gms.d;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

abstract class n {
    private final String b;
    private final Set<String> a;

    public abstract com.google.android.gms.internal.ca.a_2 a(Map<String, com.google.android.gms.internal.ca.a_2> map);

    public abstract boolean a();

    public n(String name, String... requiredParams) {
        this.b = name;
        // Duplicate required keys collapse into one entry.
        this.a = new HashSet<>(requiredParams.length);
        for (String param : requiredParams) {
            this.a.add(param);
        }
    }

    // True when every required parameter key is present in the given set.
    boolean a(Set<String> set) {
        return set.containsAll(this.a);
    }

    public String b() {
        return this.b;
    }

    /**
     * Returns the internal set itself, so changing it changes what a(Set) requires.
     */
    public Set<String> c() {
        return this.a;
    }
}
