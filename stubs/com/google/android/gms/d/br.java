package com.google.android.gms.d;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the tag-manager library's data layer (cannot be had here): keeps what is pushed; a() is the current "event".
class br {
    private final Map<String, Object> a = new HashMap<>();

    void a(Map<String, Object> update) {
        this.a.putAll(update);
    }

    String a() {
        Object event = this.a.get("event");
        return event == null ? null : event.toString();
    }
}
