/*
 * Turns a JSON recognition reply into ordered lists of transcripts and confidence strings, which
 * are read through the getters. Each constructor accepts a different layout. One reads a
 * "hypotheses" array of objects with utterance and confidence. The other reads a "result" array
 * whose entries each hold an "alternative" array of objects with transcript and confidence. Both
 * pass every value through add.
 */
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

	public WebSessionResult(InputStreamReader response) throws IOException {
		Object root = JSONValue.parse(response);
		if (root == null)
			throw new IOException("Server response is not well-formed");

		Object hypotheses = ((JSONObject) root).get("hypotheses");
		for (Iterator<?> iterator = ((JSONArray) hypotheses).iterator(); iterator.hasNext();) {
			JSONObject hypothesis = (JSONObject) iterator.next();
			add(mUtterances, hypothesis.get("utterance"));
			add(mConfidiances, hypothesis.get("confidence"));
		}

	}

	public WebSessionResult(String response) throws IOException {
		Object root = JSONValue.parse(response);
		if (root == null)
			throw new IOException("Server response is not well-formed");
		// For example, {"result":[{"alternative":[{"transcript":"hi","confidence":0.9}]}]} yields
		// utterances ["hi"] and confidences ["0.9"].
		Object results = ((JSONObject) root).get("result");
		for (Iterator<?> resultIterator = ((JSONArray) results).iterator(); resultIterator.hasNext();) {
			Object alternatives = ((JSONObject) resultIterator.next()).get("alternative");
			for (Iterator<?> alternativeIterator = ((JSONArray) alternatives).iterator(); alternativeIterator.hasNext();) {
				JSONObject alternative = (JSONObject) alternativeIterator.next();
				add(mUtterances, alternative.get("transcript"));
				add(mConfidiances, alternative.get("confidence"));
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
	 * A non-null value is stored as its toString text unless that text is empty. A null value is
	 * dropped for utterances but stored as "0.0" for confidences, chosen by comparing the list
	 * reference with mConfidiances.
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
