package com.google.android.a.a;

import android.content.Context;

/**
 * Stand-in for the licence checker and its licence server (com.google.android.a.a.d, Google Play
 * licensing). No server holds a licence for this build, so every check is refused: the callback
 * gets dontAllow(NOT_LICENSED). No key is made or checked.
 */
public class d {

	public static final int NOT_LICENSED = 0x0231;

	private Context mContext;

	public d(Context context, j policy, String publicKey) {
		mContext = context;
	}

	public synchronized void a(e callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	/** Releases the checker when its activity is destroyed. */
	public synchronized void a() {
		mContext = null;
	}
}
