package com.google.android.gms.d;

import android.content.Context;
import android.net.Uri;

// Stand-in for the tag-manager library's install referrer store (cannot be had here): the referrer saved in preferences
// "gtm_install_referrer" key "referrer", unescaped; with a component, that query parameter of it; null when absent.
class aa {
    static String a(Context context, String component) {
        String referrer = context.getSharedPreferences("gtm_install_referrer", 0).getString("referrer", null);
        if (referrer == null) {
            return null;
        }
        return component == null ? Uri.decode(referrer) : Uri.parse("http://referrer/?" + referrer).getQueryParameter(component);
    }
}
