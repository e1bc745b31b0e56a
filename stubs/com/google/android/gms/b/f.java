package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics hit builders (com.google.android.gms.b.f, Google Analytics):
 * a_2 builds a screen view, b_2 an event from category, action and label. Each gives the hit as
 * a map of its fields.
 */
public class f {

	public static class a_2 {
		public Map<String, String> a() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("hitType", "screenview");
			return hit;
		}
	}

	public static class b_2 {
		private final Map<String, String> hit = new HashMap<String, String>();

		public b_2() {
			hit.put("hitType", "event");
		}

		public b_2 a(String category) {
			hit.put("category", category);
			return this;
		}

		public b_2 b(String action) {
			hit.put("action", action);
			return this;
		}

		public b_2 c(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> a() {
			return new HashMap<String, String>(hit);
		}
	}
}
