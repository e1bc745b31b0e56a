package com.google.android.gms.b;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics library's entry point (com.google.android.gms.b.e, Google Analytics).
 * It keeps what it is told (dispatch period, log level, one tracker per property id, the
 * activities started and not yet stopped) and sends nothing anywhere.
 */
public class e {

	private static e instance;

	public int dispatchPeriod;
	public final Logger logger = new Logger();
	public final Map<String, i> trackers = new HashMap<String, i>();
	public final List<Activity> startedActivities = new ArrayList<Activity>();

	public static synchronized e a(Context context) {
		if (instance == null)
			instance = new e();
		return instance;
	}

	public synchronized void a(int seconds) {
		dispatchPeriod = seconds;
	}

	public Logger d() {
		return logger;
	}

	public synchronized i a(String propertyId) {
		i tracker = trackers.get(propertyId);
		if (tracker == null) {
			tracker = new i(propertyId);
			trackers.put(propertyId, tracker);
		}
		return tracker;
	}

	public synchronized void a(Activity activity) {
		startedActivities.add(activity);
	}

	public synchronized void c(Activity activity) {
		startedActivities.remove(activity);
	}

	public static class Logger {
		public int level;

		public void a(int level) {
			this.level = level;
		}
	}
}
