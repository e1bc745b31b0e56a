package com.google.android.gms.d;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// Stand-in for the tag-manager library's service manager (cannot be had here): one instance; its sender keeps the hits it
// is given (there is no server to send them to), and a dispatch hands the kept hits off, emptying the store.
class bw {
    private static bw a;
    private Context b;
    private v c;
    private a_2 d;

    static synchronized bw c() {
        if (a == null) {
            a = new bw();
        }
        return a;
    }

    synchronized void a(Context context, v thread) {
        this.b = context;
        this.c = thread;
    }

    synchronized x d() {
        if (this.d == null) {
            this.d = new a_2();
        }
        return this.d;
    }

    static class a_2 implements x {
        final List<Map.Entry<Long, String>> a = new ArrayList<>();

        @Override
        public synchronized void a() {
            this.a.clear();
        }

        @Override
        public synchronized void a(long timestamp, String url) {
            this.a.add(new AbstractMap.SimpleEntry<>(timestamp, url));
        }
    }
}
