package com.google.android.gms.b;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics tracker (com.google.android.gms.b.i, Google Analytics). It keeps its
 * settings, the current screen name and every hit it is given, and sends nothing.
 */
public class i {

	public final String propertyId;
	public long sessionTimeout;
	public double sampleRate;
	public boolean exceptionReporting;
	public boolean advertisingIdCollection;
	public String screenName;
	public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public i(String propertyId) {
		this.propertyId = propertyId;
	}

	public void a(long seconds) {
		sessionTimeout = seconds;
	}

	public void a(double percent) {
		sampleRate = percent;
	}

	public void a(boolean enabled) {
		exceptionReporting = enabled;
	}

	public void b(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void a(String name) {
		screenName = name;
	}

	public synchronized void a(Map<String, String> hit) {
		hits.add(new HashMap<String, String>(hit));
	}
}
