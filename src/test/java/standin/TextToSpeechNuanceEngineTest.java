/*
 * Checks both ways TextToSpeechNuanceEngine gets speech against the server from StandInServers.
 * playAudioFromText downloads and plays in one call. init_playAudioFromText downloads in the
 * background, and playAudio later plays the file. The three listeners set entries of a shared
 * array, which the tests poll by running the main looper. Extra system properties make the server
 * refuse an account or break off an answer.
 */
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.selleria.SpeakAndTranslatePro.main.SelleRiaActivity;
import com.selleria.SpeakAndTranslatePro.main.TextToSpeechNuanceEngine;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** TextToSpeechNuanceEngine's two paths and its error path, against the text-to-speech stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TextToSpeechNuanceEngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final boolean[] done = new boolean[3]; // spoken, downloaded, error
	private TextToSpeechNuanceEngine engine;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		// Every media source reports 500 ms with no preparation delay, so one second of looper
		// time lets playback finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		engine = new TextToSpeechNuanceEngine(context);
		engine.setOnSpeakCompleteListener(() -> done[0] = true);
		engine.setOnInitCompleteListener(() -> done[1] = true);
		engine.setOnErrorListener(() -> done[2] = true);
	}

	@Test
	public void playAudioFromText() throws Exception {
		engine.playAudioFromText("Hello", "en");
		// The synchronous path has already written its file here when the call returns.
		File file = new File(TextToSpeechNuanceEngine.getCurrentDirToSaveFiles(context), "TTSResult.mp3");
		// The saved bytes equal the server's answer byte for byte, even though the name ends in
		// .mp3.
		assertArrayEquals(TextToSpeech.wav("Hello"), Files.readAllBytes(file.toPath()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(done[0]);
		// The played file is gone once playback completes.
		assertFalse(file.exists());
	}

	@Test
	public void initThenPlayAudio() throws Exception {
		File file = new File(context.getCacheDir(), "list.mp3");
		// Returns before the download ends; done[1] is set when it does.
		engine.init_playAudioFromText("안녕 친구", "ko", file.getPath());
		idleUntil(1);
		assertArrayEquals(TextToSpeech.wav("안녕 친구"), Files.readAllBytes(file.toPath()));
		// Sets the activity's static speaking flag before playing; the flag stays set after the
		// test.
		SelleRiaActivity.mSpeakingNow = true;
		engine.playAudio(file.getPath());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(done[0]);
	}

	@Test
	public void noAccountAnswered() throws Exception {
		// An account id the server does not hold, so every request is refused.
		System.setProperty("standin.ttsAccounts", "NO_SUCH_APP_ID");
		try {
			try {
				engine.playAudioFromText("Hello", "en");
				// The synchronous path must fail with IOException and record CONNECTING_ERROR.
				fail();
			} catch (IOException e) {
				assertEquals(TextToSpeechNuanceEngine.ErrorState.CONNECTING_ERROR, engine.mErrorState);
			}
			// The background path reports the same failure through the error listener, and the
			// init listener never fires.
			engine.init_playAudioFromText("Hello", "en", new File(context.getCacheDir(), "list.mp3").getPath());
			idleUntil(2);
			assertFalse(done[1]);
		} finally {
			// Cleared in finally so later tests get the server's default accounts.
			System.clearProperty("standin.ttsAccounts");
		}
	}

	@Test
	public void answerBrokenOffThenNextAccount() throws Exception {
		// With one answer broken off, both paths must still end with the complete bytes.
		System.setProperty("standin.ttsCutAnswers", "1");
		engine.playAudioFromText("Hello", "en");
		File file = new File(TextToSpeechNuanceEngine.getCurrentDirToSaveFiles(context), "TTSResult.mp3");
		assertArrayEquals(TextToSpeech.wav("Hello"), Files.readAllBytes(file.toPath()));
		System.setProperty("standin.ttsCutAnswers", "1");
		file = new File(context.getCacheDir(), "list.mp3");
		engine.init_playAudioFromText("Hello", "en", file.getPath());
		idleUntil(1);
		assertArrayEquals(TextToSpeech.wav("Hello"), Files.readAllBytes(file.toPath()));
	}

	/**
	 * Runs the main looper every 10 ms until flag i is set or 10 s of real time pass; a flag that
	 * is never set fails after about 10000 ms.
	 */
	private void idleUntil(int i) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done[i] && System.currentTimeMillis() < end; Thread.sleep(10))
			shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done[i]);
	}
}
