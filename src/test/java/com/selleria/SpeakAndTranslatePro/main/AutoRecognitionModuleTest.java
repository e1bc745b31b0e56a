/*
 * Robolectric tests that drive AutoRecognitionModule from microphone to final result.
 * WavMicrophone is fed a WAV file, and the module is set to two languages with auto-detect on. A
 * dynamic proxy records every listener callback into the shared events list as its method name and
 * first argument. awaitEnd idles the main looper until a result or an error is recorded, and count
 * tallies the events by name. StandInServers is started before each test, and each test sets
 * standin.spokenLanguage before it listens; one test replaces the default TLS socket factory and
 * another shadows AudioRecord.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioRecord;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AutoRecognitionModuleTest {
	/**
	 * A copy-on-write list lets the test iterate the events while callbacks keep adding to it.
	 */
	private final List<Object[]> events = new CopyOnWriteArrayList<>();

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
	}

	/** Starts the module for Lang1/Lang2 with auto-detect; the microphone hears the WAV's words after a second of silence. */
	private AutoRecognitionModule listen(String wav, String lang1, String lang2) throws Exception {
		// The short form adds the audio/ folder and uses 16000 Hz; the long form takes a full path
		// and a sample rate.
		return listen("audio/" + wav, lang1, lang2, 16000);
	}

	private AutoRecognitionModule listen(String wav, String lang1, String lang2, int sampleRate) throws Exception {
		// Clearing here keeps each listen call's events apart when a test listens more than once.
		events.clear();
		WavMicrophone.feed(wav);
		AutoRecognitionModule module = new AutoRecognitionModule();
		module.setSampleRate(sampleRate);
		// A callback with no arguments is recorded with null as its second element, so tests can
		// compare only the name and the first argument.
		module.setRecognitionListener((AutoRecognitionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AutoRecognitionListener.class}, (p, m, a) -> events.add(new Object[] {m.getName(), a == null ? null : a[0]})));
		module.setLang1(lang1);
		module.setLang2(lang2);
		module.setAutoDetectMode(true);
		module.start();
		return module;
	}

	/** Idles the main looper until onResults or onError; gives that event. */
	private Object[] awaitEnd() throws InterruptedException {
		// Polls for up to 30 s of wall time; each pass advances the main looper 50 ms of simulated
		// time so posted callbacks run, then returns the first onResults or onError recorded.
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Object[] e : events)
				if (e[0].equals("onResults") || e[0].equals("onError"))
					return e;
		}
		// Reached only when 30 s pass with no result and no error.
		throw new AssertionError("no result");
	}

	private long count(String event) {
		return events.stream().filter(e -> e[0].equals(event)).count();
	}

	@Test
	public void wordsAreCutAndSentAndTheSpokenLanguageIsChosen() throws Exception {
		// Each case gives a WAV file, the value for standin.spokenLanguage, and the final language
		// expected from the pair.
		for (String[] c : new String[][] {{"en_good_morning_paused.wav", "en", "en-GB"}, {"ko_annyeong_chingu_paused.wav", "ko", "ko-KR"}}) {
			System.setProperty("standin.spokenLanguage", c[1]);
			// Both cases use the same ko-KR, en-GB order, so the expected answer is the first
			// language in one case and the second in the other.
			listen(c[0], "ko-KR", "en-GB");
			Object[] end = awaitEnd();
			assertEquals("onResults", end[0]);
			Bundle result = (Bundle) end[1];
			assertEquals(c[2], result.getString("RESULT_FINAL_LANG"));
			// two words, two segments, each recognised on its own
			assertEquals(2, count("onPartialResults"));
			assertEquals(1, count("onEndOfSpeech"));
		}
	}

	@Test
	public void noMatchingLanguageIsErrorOneAndPauseBeforeSpeechIsRefused() throws Exception {
		System.setProperty("standin.spokenLanguage", "en");
		listen("en_good_morning_paused.wav", "fr-FR", "de-DE");
		// Neither fr-FR nor de-DE matches the spoken en, and the run must end with onError
		// carrying 1.
		assertEquals(Arrays.asList("onError", 1), Arrays.asList(awaitEnd()));

		AutoRecognitionModule module = listen("en_good_morning_paused.wav", "ko-KR", "en-GB");
		// Waits up to 900 ms, idling the looper, for the first onRmsChanged; the WAV starts with a
		// second of silence, so no speech is expected yet.
		for (long end = System.currentTimeMillis() + 900; count("onRmsChanged") == 0 && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(count("onRmsChanged") > 0); // the microphone is heard
		// externalPause must return false before speech begins, and after cancel no speech, result
		// or error event may have been sent.
		assertFalse(module.externalPause());
		module.cancel();
		assertEquals(0, count("onBeginningOfSpeech") + count("onEndOfSpeech") + count("onResults") + count("onError"));
	}

	@Test
	public void afterASessionWhoseRequestsAllFailTheNextOneIsRecognised() throws Exception {
		System.setProperty("standin.spokenLanguage", "en");
		// The default factory is saved and restored in finally because it is process-wide and
		// would otherwise break later tests.
		SSLSocketFactory served = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext trustingNothing = SSLContext.getInstance("TLS");
		// A context built with an empty TrustManager array accepts no server certificate, so every
		// HTTPS handshake fails.
		trustingNothing.init(null, new TrustManager[0], null);
		HttpsURLConnection.setDefaultSSLSocketFactory(trustingNothing.getSocketFactory()); // each request fails, with either key
		AutoRecognitionModule module;
		try {
			module = listen("en_good_morning_paused.wav", "ko-KR", "en-GB");
			// With every request failing, the run must end with onError carrying 3.
			assertEquals(Arrays.asList("onError", 3), Arrays.asList(awaitEnd()));
		} finally {
			HttpsURLConnection.setDefaultSSLSocketFactory(served);
		}
		events.clear();
		WavMicrophone.feed("audio/en_good_morning_paused.wav");
		// The same module is started again after the factory is restored, so the failed session
		// must leave no state that blocks recognition.
		module.start();
		assertEquals("onResults", awaitEnd()[0]);
	}

	/** A microphone that another app holds: the recorder is made but cannot be initialised. */
	@Implements(AudioRecord.class)
	public static class BusyMicrophone {
		@Implementation
		protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
			// Half the sample rate is a positive minimum buffer size, so the recorder can still be
			// constructed.
			return sampleRate / 2;
		}

		@Implementation
		protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask, int audioFormat,
				int bufferSize, int[] session, Parcel attribution, long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
			// Native setup reports AudioRecord.ERROR, so the recorder is left uninitialised.
			return AudioRecord.ERROR;
		}
	}

	@Test
	@Config(shadows = BusyMicrophone.class)
	public void aBusyMicrophoneIsErrorFiveAndStartsNoWork() throws Exception {
		// Threads that were alive before listen are remembered, so that afterwards only threads
		// the module started are checked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		AutoRecognitionModule module = listen("en_good_morning_paused.wav", "ko-KR", "en-GB");
		// Collected before cancel: any new live thread named EncodeFlacThread, or with a name
		// starting with SendServer, would appear here, and the list must be empty.
		List<String> started = Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t) && t.isAlive())
				.map(Thread::getName).filter(n -> n.equals("EncodeFlacThread") || n.startsWith("SendServer")).collect(Collectors.toList());
		module.cancel();
		// The only event recorded must be onError carrying 5.
		assertEquals(Arrays.asList("onError", 5), Arrays.asList(events.get(0)));
		assertEquals(1, events.size());
		assertEquals(Collections.emptyList(), started);
	}

	@Test
	public void atFortyFourKilohertzANoteLongerThanElevenSecondsIsRecognised() throws Exception {
		System.setProperty("standin.spokenLanguage", "en");
		// 2 bytes per sample × 44100 samples per second × 23 / 2 s = 1014300 bytes, which is 11.5
		// s of single-channel 16-bit samples.
		byte[] note = new byte[2 * 44100 * 23 / 2]; // 11.5 s of a sung 440 Hz "aa"
		for (int i = 0; i < note.length / 2; i++) {
			// Amplitude 8000 of a 440 Hz sine; each sample is stored low byte first, then high
			// byte.
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
			note[2 * i] = (byte) v;
			note[2 * i + 1] = (byte) (v >> 8);
		}
		// Only the WAV writer is used here, with rate 44100 and a temporary file placed in
		// wavFile.
		RawDataToFlacConvert wav = new RawDataToFlacConvert(44100);
		wav.wavFile = File.createTempFile("note", ".wav");
		wav.writeWavFile(note);
		// The four-argument listen receives the full path, so no audio/ prefix is added, and the
		// module's rate of 44100 matches the file.
		listen(wav.wavFile.getPath(), "ko-KR", "en-GB", 44100);
		Object[] end = awaitEnd();
		assertEquals("onResults", end[0]);
		assertEquals("en-GB", ((Bundle) end[1]).getString("RESULT_FINAL_LANG"));
	}
}
