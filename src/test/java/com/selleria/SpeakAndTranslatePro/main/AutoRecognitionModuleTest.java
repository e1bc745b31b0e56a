package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AutoRecognitionModuleTest {
	private final List<Object[]> events = new CopyOnWriteArrayList<>();

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
	}

	/** Starts the module for Lang1/Lang2 with auto-detect; the microphone hears the WAV's words (none: silence). */
	private AutoRecognitionModule listen(String wav, String lang1, String lang2) throws Exception {
		events.clear();
		byte[] words = wav == null ? new byte[44] : Files.readAllBytes(new File("src/test/resources/audio/" + wav).toPath());
		byte[] pcm = new byte[9600 + words.length - 44]; // 0.3 s of silence, the words, then silence for ever
		System.arraycopy(words, 44, pcm, 9600, words.length - 44);
		int[] pos = {0};
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
				Arrays.fill(b, off, off + len, (byte) 0);
				if (pos[0] < pcm.length)
					System.arraycopy(pcm, pos[0], b, off, Math.min(len, pcm.length - pos[0]));
				pos[0] += len;
				return len;
			}
		});
		AutoRecognitionModule module = new AutoRecognitionModule();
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
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			for (Object[] e : events)
				if (e[0].equals("onResults") || e[0].equals("onError"))
					return e;
		}
		throw new AssertionError("no result");
	}

	private long count(String event) {
		return events.stream().filter(e -> e[0].equals(event)).count();
	}

	@Test
	public void wordsAreCutAndSentAndTheSpokenLanguageIsChosen() throws Exception {
		for (String[] c : new String[][] {{"en_good_morning_paused.wav", "en", "en-GB"}, {"ko_annyeong_chingu_paused.wav", "ko", "ko-KR"}}) {
			System.setProperty("standin.spokenLanguage", c[1]);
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
		assertEquals(Arrays.asList("onError", 1), Arrays.asList(awaitEnd()));

		AutoRecognitionModule module = listen(null, "ko-KR", "en-GB");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(count("onRmsChanged") > 0); // the microphone is heard
		assertFalse(module.externalPause());
		module.cancel();
		assertEquals(0, count("onBeginningOfSpeech") + count("onEndOfSpeech") + count("onResults") + count("onError"));
	}
}
