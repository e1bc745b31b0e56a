/*
 * Sends FLAC audio in one HTTPS POST and parses the reply into a WebSessionResult. The constructor
 * builds the request URL and content type. create opens the connection with a fixed body length
 * and must run before sendChunk, which writes to the request body. The chunk flagged last closes
 * the body, reads the whole reply, drops a 13-character prefix and parses the rest. It then
 * releases the connection and sets finished, even when reading throws, after which getResult and
 * getCurrentResult expose the outcome.
 */
package com.selleria.SpeakAndTranslatePro.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class WebRecSession2
 {
  private WebSessionResult result;
  private String mContentType;
  private String mKey;
  private OutputStream out = null;
  private boolean finished = false;
  private InputStream inputStream = null;
  private URL serverUrl;
  private String urlAsString;
  private HttpsURLConnection connection;

  public WebRecSession2(URL url, String lang, int sampleRate,
      boolean filterProfanity, String key) {
  
    serverUrl = url;
    mKey = key;
    try {
      // Parameters are appended with "&", so the given URL must already carry a query string;
      // pfilter is "2" when filtering is requested, otherwise "0".
      urlAsString = serverUrl.toExternalForm() + "&pfilter="
          + URLEncoder.encode(filterProfanity ? "2" : "0", "utf-8") + "&lang="
          + URLEncoder.encode(lang, "utf-8") + "&key="
          + URLEncoder.encode(mKey, "utf-8");
  
      // For example, a sampleRate of 16000 gives "audio/x-flac;rate=16000;".
      mContentType = "audio/x-flac;rate=" + sampleRate + ";";
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }



  public WebRecSession2(URL url) throws UnsupportedEncodingException {
    this(url, "en-US", 16000, false, "YOUR_API_KEY");
  }

  public void create(int input_length) throws IOException {
    connection = (HttpsURLConnection) new URL(urlAsString).openConnection();
    connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setAllowUserInteraction(false);
                // In fixed-length mode, the bytes written through sendChunk must add up to exactly
                // input_length.
                connection.setFixedLengthStreamingMode(input_length);
                connection.setRequestProperty("Content-Type", mContentType);
 
     out = connection.getOutputStream();
     }

  public void cancel() {
  }

  /**
   * Yields the first utterance in response order, or an empty string before a result exists or
   * when it holds no utterances.
   */
  public String getCurrentResult() {
    if (result != null && !result.getUtterances().isEmpty()) {
      return result.getUtterances().get(0);
    }
    return "";
  }

  public WebSessionResult getResult() {
    return result;
  }

  public boolean isFinished() {
    return finished;
  }

  public void sendChunk(byte[] chunk, boolean last) throws IOException {
    // Null or empty chunks write nothing, so the final call may pass null with last set to true.
    if (chunk != null && chunk.length > 0) {
      out.write(chunk);
    }

    if (last) {
      try {
        out.flush();
        out.close();
        // Asking for the input stream after the body is closed sends the request and waits for the
        // reply.
        inputStream = connection.getInputStream();
        InputStreamReader isr = new InputStreamReader(inputStream);
        String response;
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(isr);
        // Lines are joined with no separator, so the parsed text has no newlines.
        String line = reader.readLine();
        while (line != null) {
          sb.append(line);
          line = reader.readLine();
        }
        response = sb.toString();
        response = response.substring(13); // skip the fixed-length prefix of the response
        if (response == null || response.length() == 0
            || response.equals("")) {
          throw new IOException("Server response is not well-formed");
        }
        result = new WebSessionResult(response);
        inputStream.close();
      }
      finally {
        out = null;
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
        if (connection != null)
          connection.disconnect();
        finished = true;
      }
    }
  }
}
