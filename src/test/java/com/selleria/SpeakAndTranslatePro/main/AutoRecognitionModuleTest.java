package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class AutoRecognitionModuleTest {
	private final List<Object[]> events = new CopyOnWriteArrayList<>();

	@Before
	public void startServers() throws Exception {
		StandInServers.start();
	}

	/** Starts the module for Lang1/Lang2 with auto-detect; the microphone hears the WAV's words after a second of silence. */
	private AutoRecognitionModule listen(String wav, String lang1, String lang2) throws Exception {
		events.clear();
		WavMicrophone.feed("audio/" + wav);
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

		AutoRecognitionModule module = listen("en_good_morning_paused.wav", "ko-KR", "en-GB");
		for (long end = System.currentTimeMillis() + 900; count("onRmsChanged") == 0 && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(count("onRmsChanged") > 0); // the microphone is heard
		assertFalse(module.externalPause());
		module.cancel();
		assertEquals(0, count("onBeginningOfSpeech") + count("onEndOfSpeech") + count("onResults") + count("onError"));
	}
}
