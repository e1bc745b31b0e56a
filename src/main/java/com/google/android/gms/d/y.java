/*
 * Callback interface that receives a power-save mode flag.
 */
package com.google.android.gms.d;

interface y {
    void a(boolean powerSaveMode);
}
