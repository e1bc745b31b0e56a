/*
 * Sends recorded FLAC audio to a speech server in one HTTPS POST and parses the reply into a
 * WebSessionResult. Calls must come in order: a constructor builds the query URL and content type,
 * create(length) opens the connection and its output stream, sendChunk writes parts, and the call
 * with lastPart true reads the response and closes everything. After that, isFinished is true, and
 * getResult and getCurrentResult expose the parsed result.
 */
package com.selleria.SpeakAndTranslatePro.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class WebRecSession {

  private URL serverUrl;
  private String urlAsString;
  private HttpsURLConnection connection;
  private String mContentType;
  private OutputStream out = null;
  private WebSessionResult result;
  private boolean finished = false;
  private InputStream is = null;

  public WebRecSession(URL url) throws UnsupportedEncodingException {
    // Defaults to "en-US" at 16000 Hz, with defaultParams false, which adds pfilter=0 to the
    // query.
    this(url, "en-US", 16000, false);
  }

  public WebRecSession(URL url, String language, int sampleRate, boolean defaultParams) {
    serverUrl = url;
    try {
    	if(defaultParams) {
    		urlAsString = serverUrl.toExternalForm() + "?xjerr=" + URLEncoder.encode("1", "utf-8")
            + "&client=" + URLEncoder.encode("chromium", "utf-8") + "&lang="
            + URLEncoder.encode(language, "utf-8");
    	} else {
    		urlAsString = serverUrl.toExternalForm() + "?xjerr=" + URLEncoder.encode("1", "utf-8")
                    + "&pfilter=" + URLEncoder.encode("0", "utf-8")
                    + "&client=" + URLEncoder.encode("chromium", "utf-8") + "&lang="
                    + URLEncoder.encode(language, "utf-8");
    	}
      // For example, a rate of 16000 gives "audio/x-flac;rate=16000".
      mContentType = "audio/x-flac;rate=" + sampleRate;
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  public void create(int length) throws IOException {
    connection = (HttpsURLConnection) new URL(urlAsString).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setDoInput(true);
    connection.setAllowUserInteraction(false);
    // With fixed-length streaming the body is not buffered, and the total bytes passed to
    // sendChunk must equal length, otherwise HttpURLConnection raises an IOException.
    connection.setFixedLengthStreamingMode(length);
    connection.setRequestProperty("Content-Type", mContentType);
    connection.setRequestProperty("connection", "keep-alive");

    out = connection.getOutputStream();
  }

  public void cancel() {
  }

  public String getCurrentResult() {
    // Returns the first utterance, or "" before the last chunk is sent or when the server returned
    // none.
    return result != null && !result.getUtterances().isEmpty() ? result.getUtterances().get(0) : "";
  }

  public WebSessionResult getResult() {
    return result;
  }

  public boolean isFinished() {
    return finished;
  }

  // Writes the chunk; on the last part reads the server's result and closes the connection.
  public void sendChunk(byte[] data, boolean lastPart) throws IOException {
    if(data != null && data.length > 0) {
      out.write(data);
    }
    // The finally block runs even if reading the response fails, so the connection is dropped and
    // finished becomes true while result may stay null.
    if (lastPart) {
      try {
        out.flush();
        out.close();
        is = connection.getInputStream();
        result = new WebSessionResult(new InputStreamReader(is));
        is.close();
      } finally {
        out = null;
        if (is != null) {
          is.close();
          is = null;
        }
        if (connection != null) {
          connection.disconnect();
        }
        finished = true;
      }
    }
  }
}
