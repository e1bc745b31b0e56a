/*
 * Runs the app's Google translation and detection clients against the servers that StandInServers
 * starts, and checks their exact answers.
 */
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.api.GoogleDetect;
import com.google.api.GoogleDetectResult;
import com.google.api.TranslateV2;
import com.memetix.mst.language.Language;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TranslateV2 and GoogleDetect against the translation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTranslateTest {

	@Before
	public void start() throws Exception {
		StandInServers.start();
	}

	@Test
	public void translateV2() throws Exception {
		// The expected text shows the server's answer: each word spelled backwards, after the
		// target code, so "good morning" in French becomes "[fr] doog gninrom".
		assertEquals("[fr] doog gninrom", new TranslateV2().execute("good morning", Language.ENGLISH, Language.FRENCH));
		// An array is translated element by element and keeps its order.
		assertArrayEquals(new String[]{"[ko] olleh", "[ko] eybdoog"},
				new TranslateV2().execute(new String[]{"hello", "goodbye"}, Language.ENGLISH, Language.KOREAN));
	}

	@Test
	public void googleDetect() throws Exception {
		// Limits the langdetect detector to English and Korean. French is still detected, so
		// GoogleDetect does not depend on that detector.
		langdetect.DetectorFactory.initDetectorForLanguages("en-GB", "ko-KR");
		GoogleDetectResult r = GoogleDetect.execute("Bonjour tout le monde, comment allez-vous aujourd'hui ?");
		assertEquals(Language.FRENCH, r.getLanguage());
		assertTrue(r.isReliable() && r.getConfidence() > 0.9);
		// the app's own detector keeps its two languages
		assertEquals(Arrays.asList("en", "ko"), com.cybozu.labs.langdetect.DetectorFactory.getLangList());
	}
}
