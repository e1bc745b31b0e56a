package com.selleria.SpeakAndTranslatePro.main;

import b.a.a.a_2;
import b.a.a.c;
import b.a.a.e;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebSessionResult {

	private final List<String> mUtterances = new ArrayList<String>();
	private final List<String> mConfidiances = new ArrayList<String>();

	/**
	 * Reads hypotheses[].utterance and confidence. Any entry of a different shape makes the casts
	 * throw ClassCastException.
	 */
	public WebSessionResult(InputStreamReader response) throws IOException {
		Object o = e.a(response);
		if (o == null)
			throw new IOException("Server response is not well-formed");

		Object o1 = ((c) o).get("hypotheses");
		for (Iterator<?> iterator = ((a_2) o1).iterator(); iterator.hasNext();) {
			c c1 = (c) iterator.next();
			add(mUtterances, c1.get("utterance"));
			add(mConfidiances, c1.get("confidence"));
		}

	}

	/**
	 * Reads result[].alternative[].transcript and confidence, flattening every alternative of
	 * every result into one list.
	 */
	public WebSessionResult(String response) throws IOException {
		Object o = e.a(response);
		if (o == null)
			throw new IOException("Server response is not well-formed");
		Object o1 = ((c) o).get("result");
		for (Iterator<?> i1 = ((a_2) o1).iterator(); i1.hasNext();) {
			Object o2 = ((c) i1.next()).get("alternative");
			for (Iterator<?> i2 = ((a_2) o2).iterator(); i2.hasNext();) {
				c c1 = (c) i2.next();
				add(mUtterances, c1.get("transcript"));
				add(mConfidiances, c1.get("confidence"));
			}
		}
	}

	public List<String> getConfidiances() {
		return mConfidiances;
	}

	public List<String> getUtterances() {
		return mUtterances;
	}

	/**
	 * A null or empty utterance adds nothing, while a null confidence adds "0.0". So the two lists
	 * can differ in length.
	 */
	private void add(List<String> list, Object obj) {
		if (obj != null) {
			String s = obj.toString();
			if (s.length() > 0)
				list.add(s);
		} else if (list == mConfidiances) {
			list.add("0.0");
		}
	}
}
