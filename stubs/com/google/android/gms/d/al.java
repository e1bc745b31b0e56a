package com.google.android.gms.d;

// Stand-in for a tag-manager library type (cannot be had here) that k.a() hands back; the fragment calls none of its members.
interface al {
}
