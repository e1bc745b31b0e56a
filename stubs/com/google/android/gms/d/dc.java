package com.google.android.gms.d;

// Stand-in for a tag-manager library type (cannot be had here) that k.b() hands back; the fragment calls none of its members.
interface dc {
}
