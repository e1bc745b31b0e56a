package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the text-to-speech service (tts.nuancemobility.net, /NMDPTTSCmdServlet/tts). It
 * answers the posted UTF-8 text with a 16-bit mono 8 kHz PCM WAV: a 60 ms tone per character, its
 * pitch taken from the character, silence for white space. The accounts it knows are its own
 * setting, the system property standin.ttsAccounts (app ids, comma-separated, read per request;
 * unset: every app id). A missing or unknown account (appId, appKey) gets HTTP 401; no voice and no
 * ttsLang, HTTP 400. The system property standin.ttsCutAnswers (a count, read and lowered per answer)
 * makes that many answers break off after half their body, as a dropped network does.
 */
class TextToSpeech {
	private static final int RATE = 8000, PER_CHAR = RATE * 60 / 1000;

	static void speak(HttpExchange ex) throws IOException {
		Map<String, List<String>> q = StandInServers.query(ex);
		String appId = StandInServers.param(q, "appId"), accounts = System.getProperty("standin.ttsAccounts");
		boolean known = appId != null && StandInServers.param(q, "appKey") != null
				&& (accounts == null || Arrays.asList(accounts.split(",")).contains(appId));
		if (!known || StandInServers.param(q, "voice") == null && StandInServers.param(q, "ttsLang") == null) {
			StandInServers.answer(ex, known ? 400 : 401, known ? "{\"error\":\"no voice or ttsLang\"}" : "{\"error\":\"unknown account\"}");
			return;
		}
		byte[] wav = wav(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
		int cuts = Integer.getInteger("standin.ttsCutAnswers", 0);
		if (cuts > 0) {
			System.setProperty("standin.ttsCutAnswers", String.valueOf(cuts - 1));
			ex.getResponseHeaders().set("Content-Type", "audio/wav");
			ex.sendResponseHeaders(200, 0); // chunked, so the client sees the missing end
			ex.getResponseBody().write(wav, 0, wav.length / 2);
			ex.getResponseBody().flush();
			throw new IOException("answer broken off"); // the server drops the connection
		}
		StandInServers.answer(ex, 200, "audio/wav", wav);
	}

	static byte[] wav(String text) throws IOException {
		int data = text.length() * PER_CHAR * 2;
		ByteBuffer wav = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
		wav.put("RIFF".getBytes("US-ASCII")).putInt(36 + data).put("WAVEfmt ".getBytes("US-ASCII")).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2).putShort((short) 2)
				.putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(data);
		for (char c : text.toCharArray()) {
			double hz = Character.isWhitespace(c) ? 0 : 200 + c % 40 * 15;
			for (int i = 0; i < PER_CHAR; i++)
				wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE)));
		}
		return wav.array();
	}
}
