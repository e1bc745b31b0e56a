/*
 * Encodes two test recordings with the app's own FLAC encoder and sends them through both
 * recognition clients. The expected text comes from Recognizer.transcribe on the same PCM, so the
 * tests compare the client's answer with what the server would produce. This is a plain JUnit test
 * with no Robolectric runner.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selleria.SpeakAndTranslatePro.main.RawDataToFlacConvert;
import com.selleria.SpeakAndTranslatePro.main.WebRecSession;
import com.selleria.SpeakAndTranslatePro.main.WebRecSession2;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** WebRecSession (v1) and WebRecSession2 (v2) reach the recognition stand-in with the app's FLAC. */
public class WebRecSessionTest {
	/**
	 * Read again for each test instance; pcm() wraps the IOException because field initializers
	 * cannot throw checked exceptions.
	 */
	private final byte[] en = pcm("en_good_morning.wav"), ko = pcm("ko_annyeong_chingu.wav");

	@Before
	public void start() throws Exception {
		StandInServers.start();
	}

	@After
	public void reset() {
		// Cleared after each test so a spoken-language setting does not carry into the next one.
		System.clearProperty("standin.spokenLanguage");
	}

	@Test
	public void v1() throws IOException {
		assertEquals(transcript(en), v1("en-GB", flac(en)).getCurrentResult());
		// Also checks that the English transcript has two words, so an empty match cannot pass.
		assertEquals(2, transcript(en).split(" ").length);
		assertEquals("", v1("ko-KR", flac(ko)).getCurrentResult()); // not the language spoken
		System.setProperty("standin.spokenLanguage", "ko");
		// Once the server is told Korean was spoken, the Korean request gets the transcript.
		assertEquals(transcript(ko), v1("ko-KR", flac(ko)).getCurrentResult());
	}

	@Test
	public void v2() throws IOException {
		assertEquals(transcript(en), v2("en-GB", flac(en)).getCurrentResult());
		assertEquals(2, transcript(en).split(" ").length);
		// Where v1 gives "" for an unmatched language, v2 throws IOException with this message.
		try {
			v2("ko-KR", flac(ko));
			fail("an empty result");
		} catch (IOException e) {
			assertEquals("Server response is not well-formed", e.getMessage());
		}
		try {
			// Raw PCM sent as the body is refused with HTTP status 400.
			v2("en-GB", en);
			fail("a body that is not FLAC");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("400"));
		}
	}

	private static WebRecSession v1(String lang, byte[] flac) throws IOException {
		// The 16000 Hz rate matches the encoder's. The total length goes to create() before the
		// single final chunk is sent.
		WebRecSession s = new WebRecSession(new URL("https://www.google.com/speech-api/v1/recognize"), lang, 16000, false);
		s.create(flac.length);
		s.sendChunk(flac, true);
		return s;
	}

	private static WebRecSession2 v2(String lang, byte[] flac) throws IOException {
		WebRecSession2 s = new WebRecSession2(new URL("https://www.google.com/speech-api/v2/recognize?output=json"), lang, 16000, false, "KEY");
		s.create(flac.length);
		s.sendChunk(flac, true);
		return s;
	}

	private static String transcript(byte[] pcm) {
		return Recognizer.transcribe(pcm, 16000, new double[1]);
	}

	private static byte[] flac(byte[] pcm) throws IOException {
		// Encodes the whole PCM as one last chunk, then reads the encoded bytes.
		RawDataToFlacConvert c = new RawDataToFlacConvert(16000);
		c.rawChunkedPCMToFlacConvert(pcm, true);
		return c.getEncodedBytes();
	}

	/** The samples of a test WAV (16 kHz mono 16-bit, 44-byte header). */
	private static byte[] pcm(String name) {
		try {
			byte[] wav = WebRecSessionTest.class.getResourceAsStream("/audio/" + name).readAllBytes();
			// Drops a fixed 44-byte header, which holds only for WAVs with no chunks before
			// "data".
			return Arrays.copyOfRange(wav, 44, wav.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
