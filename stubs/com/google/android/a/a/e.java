package com.google.android.a.a;

/**
 * Stand-in for the licence library's callback interface (com.google.android.a.a.e, Google Play
 * licensing): the checker answers through one of these.
 */
public interface e {

	void allow(int reason);

	void dontAllow(int reason);

	void applicationError(int reason);
}
