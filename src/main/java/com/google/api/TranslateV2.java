package com.google.api;

import com.memetix.mst.language.Language;

import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;

public class TranslateV2 extends GoogleAPI implements GoogleTranslate {
    private static final String URL = "https://www.googleapis.com/language/translate/v2?key=%s%s&source=%s&target=%s";

    public String execute(String text, Language from, Language to) throws GoogleAPIException {
        return execute(new String[]{text}, from, to)[0];
    }

    public String[] execute(String text, Language from, Language[] to) throws GoogleAPIException {
        String[] result = new String[to.length];
        for (int i = 0; i < to.length; i++)
            result[i] = execute(text, from, to[i]);
        return result;
    }

    /** All texts go in one request, one q each; the answers come back in the same order. */
    public String[] execute(String[] texts, Language from, Language to) throws GoogleAPIException {
        validateReferrer();
        try {
            StringBuilder q = new StringBuilder();
            for (String text : texts)
                q.append("&q=").append(URLEncoder.encode(text, "UTF-8"));
            JSONArray translations = retrieveJSON(new URL(String.format(URL, URLEncoder.encode(key, "UTF-8"), q,
                    URLEncoder.encode(from.toString(), "UTF-8"), URLEncoder.encode(to.toString(), "UTF-8"))))
                    .getJSONObject("data").getJSONArray("translations");
            String[] result = new String[texts.length];
            for (int i = 0; i < texts.length; i++)
                result[i] = translations.getJSONObject(i).getString("translatedText");
            return result;
        } catch (Exception e) {
            throw new GoogleAPIException(e);
        }
    }

    public String[] execute(String[] texts, Language[] from, Language[] to) throws GoogleAPIException {
        String[] result = new String[texts.length];
        for (int i = 0; i < texts.length; i++)
            result[i] = execute(texts[i], from[i], to[i]);
        return result;
    }
}
