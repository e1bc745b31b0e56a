package com.google.android.gms.d;

// Stand-in for the tag-manager library's number type (cannot be had here): zza compares two numbers.
class ch {
    private final double a;

    ch(double value) {
        this.a = value;
    }

    // The number a text reads as, or null.
    static ch a(String text) {
        try {
            return new ch(Double.parseDouble(text.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    int zza(ch other) {
        return Double.compare(this.a, other.a);
    }
}
