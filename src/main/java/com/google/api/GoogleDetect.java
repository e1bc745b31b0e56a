/*
 * Detects the language of a query through the translate v2 detect endpoint. It validates the
 * referrer, URL-encodes the query as UTF-8 together with the API key, and returns the first
 * detection's language, reliability flag and confidence.
 */
package com.google.api;

import com.memetix.mst.language.Language;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GoogleDetect extends GoogleAPI {
    private static String URL = "https://www.googleapis.com/language/translate/v2/detect?key=%s&q=%s";

    public static GoogleDetectResult execute(String query) throws Exception {
        validateReferrer();
        // A missing field or an empty detections array makes the JSON calls throw, and the
        // exception propagates out of execute.
        JSONObject data = retrieveJSON(new URL(String.format(URL, key, URLEncoder.encode(query, "UTF-8")))).getJSONObject("data").getJSONArray("detections").getJSONArray(0).getJSONObject(0);
        return new GoogleDetectResult(Language.fromString(data.getString("language")), data.getBoolean("isReliable"), data.getDouble("confidence"));
    }
}
