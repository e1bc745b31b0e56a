/*
 * Interface that looks up a k by container id in two ways, plus a boolean query.
 */
package com.google.android.gms.d;

interface l {
    k a(String containerId);

    k b(String containerId);

    boolean a();
}
