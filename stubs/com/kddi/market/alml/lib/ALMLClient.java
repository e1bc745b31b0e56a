package com.kddi.market.alml.lib;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the KDDI au Market licence client and its service (com.kddi.market.alml.lib.ALMLClient).
 * bind() connects to nothing and succeeds; no licence exists for this build, so every
 * authorizeLicense answers with the non-zero code NOT_AUTHORIZED (or NOT_BOUND before bind).
 */
public class ALMLClient {

	public static final int RESULT_OK = 0;
	public static final int NOT_AUTHORIZED = 1;
	public static final int NOT_BOUND = 2;

	public interface IALMLClientCallback {
		void onAuthorizeLicenseResult(int resultCode, String msg, String detail, Map<String, Object> resultInfo);
	}

	private Context mContext;

	public int bind(Context context) {
		mContext = context;
		return RESULT_OK;
	}

	public void authorizeLicense(String packageName, IALMLClientCallback callback, String seed) {
		if (mContext == null)
			callback.onAuthorizeLicenseResult(NOT_BOUND, "not bound", packageName, new HashMap<String, Object>());
		else
			callback.onAuthorizeLicenseResult(NOT_AUTHORIZED, "no licence", packageName, new HashMap<String, Object>());
	}

	public void unbind() {
		mContext = null;
	}
}
