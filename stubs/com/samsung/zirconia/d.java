package com.samsung.zirconia;

import android.content.Context;

/**
 * Stand-in for the Samsung Apps licence checker and its server (com.samsung.zirconia.d, Zirconia).
 * No licence exists for this build, so every check tells the listener licenseCheckedAsInvalid.
 */
public class d {

	private b_2 mListener;

	public d(Context context) {
	}

	public void a(b_2 listener) {
		mListener = listener;
	}

	public void a(boolean firstFlag, boolean secondFlag) {
		if (mListener != null)
			mListener.licenseCheckedAsInvalid();
	}
}
