package com.selleria.SpeakAndTranslatePro.main;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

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
		Object o = JSONValue.parse(response);
		if (o == null)
			throw new IOException("Server response is not well-formed");

		Object o1 = ((JSONObject) o).get("hypotheses");
		for (Iterator<?> iterator = ((JSONArray) o1).iterator(); iterator.hasNext();) {
			JSONObject c1 = (JSONObject) iterator.next();
			add(mUtterances, c1.get("utterance"));
			add(mConfidiances, c1.get("confidence"));
		}

	}

	/**
	 * Reads result[].alternative[].transcript and confidence, flattening every alternative of
	 * every result into one list.
	 */
	public WebSessionResult(String response) throws IOException {
		Object o = JSONValue.parse(response);
		if (o == null)
			throw new IOException("Server response is not well-formed");
		Object o1 = ((JSONObject) o).get("result");
		for (Iterator<?> i1 = ((JSONArray) o1).iterator(); i1.hasNext();) {
			Object o2 = ((JSONObject) i1.next()).get("alternative");
			for (Iterator<?> i2 = ((JSONArray) o2).iterator(); i2.hasNext();) {
				JSONObject c1 = (JSONObject) i2.next();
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
