/*
 * Background thread named GAThread that runs queued Runnables in FIFO order. URL hits are wrapped
 * as tasks that pass a timestamp and the URL to an x, which is obtained from bw on first use.
 * a(Context) creates one shared instance the first time it is called, and the constructor starts
 * the thread. After any task throws something other than an interrupt, the thread logs the stack
 * trace and keeps taking tasks from the queue but no longer runs them.
 */
package com.google.android.gms.d;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

class w extends Thread implements v {
    private static w d;
    private final Context f;
    private volatile boolean b;
    private final LinkedBlockingQueue<Runnable> a;
    private volatile x e;
    private volatile boolean c;

    private w(Context context) {
        super("GAThread");
        this.a = new LinkedBlockingQueue<>();
        this.b = false;
        this.c = false;
        if (context != null) {
            // Keeps the application context rather than the caller's, so this long-lived thread
            // holds no shorter-lived context.
            this.f = context.getApplicationContext();
        } else {
            this.f = context;
        }
        start();
    }

    static w a(Context context) {
        if (d == null) {
            d = new w(context);
        }
        return d;
    }

    private String a(Throwable t) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(byteArrayOutputStream);
        t.printStackTrace(printStream);
        printStream.flush();
        return new String(byteArrayOutputStream.toByteArray());
    }

    @Override
    public void a(Runnable r) {
        this.a.add(r);
    }

    @Override
    public void a(String url) {
        // The timestamp is taken when the hit is queued, not when the worker sends it.
        a(url, System.currentTimeMillis());
    }

    void a(String url, long timestamp) {
        a(new Runnable() {
            @Override
            public void run() {
                // The hit sender is created lazily on the worker thread.
                if (w.this.e == null) {
                    bw serviceManager = bw.c();
                    // Passes this thread to bw as its v, so bw can queue further work on it.
                    serviceManager.a(w.this.f, (v) w.this);
                    w.this.e = serviceManager.d();
                }
                w.this.e.a(timestamp, url);
            }
        });
    }

    @Override
    public void run() {
        while (!this.c) {
            try {
                Runnable r = this.a.take();
                // Once b is set, tasks are still taken, which keeps the queue from growing, but
                // they are dropped unrun.
                if (!this.b) {
                    r.run();
                }
            } catch (InterruptedException e) {
                ai.c(e.toString());
            } catch (Throwable t) {
                ai.a("Error on Google TagManager Thread: " + a(t));
                ai.a("Google TagManager is shutting down.");
                this.b = true;
            }
        }
    }
}
