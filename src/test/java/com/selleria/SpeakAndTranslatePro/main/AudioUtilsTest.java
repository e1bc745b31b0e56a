/*
 * Robolectric tests for three helpers: FileLog writing formatted lines to a file under external
 * storage until it is stopped, AudioPauser_2_1 muting and restoring the music stream volume, and
 * WebSessionResult parsing two JSON layouts into lists of utterances and confidences. Each test
 * builds its object, drives it, and then checks what can be observed from outside: the file's
 * lines, the AudioManager volume, or the parsed lists and the IOException message.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;

import com.welrorex.logger.FileLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioUtilsTest {

	@Test
	public void fileLogWritesItsLinesUntilStopped() throws Exception {
		FileLog log = new FileLog("test.log");
		log.writeLog("speech started");
		log.writeLog("%d words in %s", 2, "en-GB");
		log.stopLogger();
		// After stopLogger this write is expected to be dropped, so the file holds only two lines.
		log.writeLog("not written");
		log.closeLog();
		// The file is expected in the tempSpeakAndTranslate folder of external storage, under the
		// name given to the constructor.
		List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(), "tempSpeakAndTranslate/test.log").toPath());
		assertEquals(2, lines.size());
		// The first line must have 8 digits, a T, 6 digits, any text, then ": speech started"; the
		// second line is expected to be only the formatted text, with no prefix.
		assertTrue(lines.get(0), lines.get(0).matches("\\d{8}T\\d{6}.*: speech started"));
		assertEquals("2 words in en-GB", lines.get(1));
	}

	@Test
	public void audioPauserMutesAndRestoresMusic() {
		Context context = RuntimeEnvironment.getApplication();
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		AudioPauser_2_1 pauser = new AudioPauser_2_1(context);
		pauser.pause();
		// pause is called twice, yet resume must still give 7, so the second pause must not
		// replace the saved volume with the muted 0.
		pauser.pause();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		pauser.resume();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// set_max_volume is called, the volume is set to 3, and set_max_volume is called again;
		// restore_saved_volume must still give 7, the volume before the first call.
		pauser.set_max_volume();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		pauser.set_max_volume();
		pauser.restore_saved_volume();
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void webSessionResultReadsBothFormats() throws IOException {
		// First layout: an empty utterance is expected to be left out of getUtterances while its
		// confidence stays, and a missing confidence is expected as "0.0", so three confidences go
		// with two utterances.
		WebSessionResult v1 = new WebSessionResult(new InputStreamReader(new ByteArrayInputStream(
				"{\"status\":0,\"hypotheses\":[{\"utterance\":\"good morning\",\"confidence\":0.9},{\"utterance\":\"\",\"confidence\":0.2},{\"utterance\":\"good mourning\"}]}".getBytes("UTF-8")), "UTF-8"));
		assertEquals(Arrays.asList("good morning", "good mourning"), v1.getUtterances());
		assertEquals(Arrays.asList("0.9", "0.2", "0.0"), v1.getConfidiances());
		// Second layout: the alternatives of every result entry are expected in order, across
		// entries, with a missing confidence again read as "0.0".
		WebSessionResult v2 = new WebSessionResult("{\"result\":[{\"alternative\":[{\"transcript\":\"안녕 친구\",\"confidence\":0.8},"
				+ "{\"transcript\":\"안녕 친구야\"}],\"final\":true},{\"alternative\":[{\"transcript\":\"hi\",\"confidence\":0.5}]}],\"result_index\":0}");
		assertEquals(Arrays.asList("안녕 친구", "안녕 친구야", "hi"), v2.getUtterances());
		assertEquals(Arrays.asList("0.8", "0.0", "0.5"), v2.getConfidiances());
		// A truncated string and a reader over non-JSON text must each throw IOException with the
		// same message; fail() is reached only if the constructor returns normally.
		for (Object bad : new Object[] {"{\"result\":[", new InputStreamReader(new ByteArrayInputStream("not json".getBytes()))})
			try {
				if (bad instanceof String) new WebSessionResult((String) bad);
				else new WebSessionResult((InputStreamReader) bad);
				fail();
			} catch (IOException e) {
				assertEquals("Server response is not well-formed", e.getMessage());
			}
	}
}
