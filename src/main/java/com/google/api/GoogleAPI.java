package com.google.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleAPI {
    /** The API key sent with every request. */
    public static String key = "YOUR_GOOGLE_TRANSLATE_API_KEY";

    /** Refuses a request while no key is set. */
    public static void validateReferrer() throws GoogleAPIException {
        if (key == null || key.length() == 0)
            throw new GoogleAPIException("No API key is set: set GoogleAPI.key");
    }

    /** GETs the URL and parses its UTF-8 body as a JSON object. */
    public static JSONObject retrieveJSON(URL url) throws IOException, JSONException {
        InputStream in = url.openConnection().getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                body.write(buf, 0, n);
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            in.close();
        }
    }
}
