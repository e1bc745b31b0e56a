package com.google.android.gms.internal;

// Stand-in for the tag-manager library's value holder (cannot be had here): a_2 is one macro value.
public class ca {
    public static class a_2 {
        public final Object a;

        public a_2(Object value) {
            this.a = value;
        }
    }
}
