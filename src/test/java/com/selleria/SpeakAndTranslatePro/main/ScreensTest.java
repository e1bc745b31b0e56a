/*
 * Starts each secondary screen the way the main screen does, mostly from the intent the main
 * screen queued, and checks what it shows or returns. It covers the settings language lists,
 * ProcessActivity loading a pair into the language detector, the accept screen's countdown, help,
 * the low-memory warning and the three licence checks. start runs an activity through its setup
 * lifecycle and drains the main looper so that posted work has finished. Tests that need a main
 * screen first get one from FavWidgetTest.startMain.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.cybozu.labs.langdetect.Detector;
import com.cybozu.labs.langdetect.DetectorFactory;
import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The smaller screens, each started as the main screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private static Activity start(Class<? extends Activity> screen, Intent intent) {
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void settingsListTheLanguagesSortedWithFromAndToTitles() throws Exception {
		SelleRiaActivity main = FavWidgetTest.startMain();
		shadowOf(main).clickMenuItem(R.id.menuMainSettings);
		start(UserPreferences.class, shadowOf(main).getNextStartedActivityForResult().intent);
		// lang1Pref is a static of UserPreferences, filled while the screen starts; its entries
		// are display names and must already be in sorted order.
		CharSequence[] names = UserPreferences.lang1Pref.getEntries();
		CharSequence[] sorted = names.clone();
		Arrays.sort(sorted);
		assertArrayEquals(sorted, names);
		List<String> codes = Arrays.asList(main.getResources().getStringArray(R.array.GoogleLanguages));
		List<String> definitions = Arrays.asList(main.getResources().getStringArray(R.array.GoogleLanguagesDefinition));
		assertEquals(codes.size(), names.length);
		// Each entry value must follow its name when sorted: if names[k] is found at index 5 of
		// GoogleLanguagesDefinition, entry value k must be GoogleLanguages[5].
		for (int k = 0; k < names.length; k++)
			assertEquals(codes.get(definitions.indexOf(names[k].toString())), UserPreferences.lang2Pref.getEntryValues()[k]);
		// The titles name the current pair, here Korean to English because no pair has been saved.
		assertEquals("Translate from: Korean", UserPreferences.lang1Pref.getTitle());
		assertEquals("Translate to: English", UserPreferences.lang2Pref.getTitle());
	}

	/**
	 * Starts ProcessActivity with the pair as INPUT_LANG1 and INPUT_LANG2, polls for up to 10
	 * seconds until it finishes while idling the looper, then requires RESULT_OK.
	 */
	private static void process(String lang1, String lang2) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessActivity.class)
				.putExtra("INPUT_LANG1", lang1).putExtra("INPUT_LANG2", lang2);
		Activity process = start(ProcessActivity.class, intent);
		for (long deadline = System.currentTimeMillis() + 10000; !process.isFinishing() && System.currentTimeMillis() < deadline; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(process).getResultCode());
	}

	/**
	 * Uses the global DetectorFactory, so it can report only the languages loaded by the last
	 * process call.
	 */
	private static String detect(String text) throws Exception {
		Detector detector = DetectorFactory.create();
		detector.append(text);
		return detector.detect();
	}

	@Test
	public void processLoadsThePairIntoTheDetectorAndReturnsOk() throws Exception {
		process("fr-FR", "cmn-Hans-CN");
		// The detector's list uses its own names, so cmn-Hans-CN appears as zh-cn; the second pair
		// shows iw-IL as he.
		assertEquals(Arrays.asList("fr", "zh-cn"), DetectorFactory.getLangList());

		process("iw-IL", "en-GB");
		assertEquals(Arrays.asList("he", "en"), DetectorFactory.getLangList());
		// With only he and en loaded, each sentence must be detected as the language it is written
		// in.
		assertEquals("he", detect("\u05d1\u05d5\u05e7\u05e8 \u05d8\u05d5\u05d1, \u05de\u05d4 \u05e9\u05dc\u05d5\u05de\u05da \u05d4\u05d9\u05d5\u05dd?"));
		assertEquals("en", detect("Good morning, how are you today?"));
	}

	/**
	 * Builds the accept screen with a BUNDLE_IN whose RESULT_STRING must appear in
	 * tvRecognizedSpeech, and returns the controller so the test can drive the lifecycle.
	 */
	private static ActivityController<AcceptPhraseActivity> acceptScreen() {
		Bundle heard = new Bundle();
		heard.putString("RESULT_STRING", "good morning");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AcceptPhraseActivity.class).putExtra("BUNDLE_IN", heard);
		ActivityController<AcceptPhraseActivity> accept = Robolectric.buildActivity(AcceptPhraseActivity.class, intent).setup();
		assertEquals("good morning", ((TextView) accept.get().findViewById(R.id.tvRecognizedSpeech)).getText().toString());
		return accept;
	}

	@Test
	public void acceptScreenAcceptsOnOkOrWhenTheCountdownEndsAndCancelsOnCancel() {
		Activity accept = acceptScreen().get();
		// OK returns the same bundle under RETURNED_BUNDLE with RESULT_OK.
		accept.findViewById(R.id.btn_acceptPhrase).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
		assertEquals("good morning", shadowOf(accept).getResultIntent().getBundleExtra("RETURNED_BUNDLE").getString("RESULT_STRING"));

		accept = acceptScreen().get();
		// After 5 seconds the screen is still open; after 12 seconds in total it has accepted on
		// its own and shows "0", so the automatic accept falls somewhere in between.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(accept.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertTrue(accept.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
		assertEquals("0", ((TextView) accept.findViewById(R.id.tvbackTimeCounter)).getText().toString());

		accept = acceptScreen().get();
		// Cancel finishes at once with RESULT_CANCELED and no result intent.
		accept.findViewById(R.id.btn_deniedPhrase).performClick();
		assertTrue(accept.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(accept).getResultCode());
		assertNull(shadowOf(accept).getResultIntent());

		// stopped and started again before the end: one countdown goes on, accepts at zero and stops there
		ActivityController<AcceptPhraseActivity> restarted = acceptScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Twelve more seconds after the restart is more than enough for a single countdown to end,
		// so reaching "0" and finishing shows the restart did not reset the count.
		restarted.pause().stop().restart().resume(); // restart() starts it again
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(restarted.get().isFinishing());
		assertEquals("0", ((TextView) restarted.get().findViewById(R.id.tvbackTimeCounter)).getText().toString());
	}

	@Test
	public void helpShowsTheVersionAndLowMemoryWarningClosesOnOk() throws Exception {
		SelleRiaActivity main = FavWidgetTest.startMain();
		shadowOf(main).clickMenuItem(R.id.menuMainHelp);
		Activity help = start(HelpActivity.class, shadowOf(main).getNextStartedActivity());
		// The help screen shows the version text exactly as "Version 1.0".
		assertEquals("Version 1.0", ((TextView) help.findViewById(R.id.versionTextView)).getText().toString());

		// onLowMemory queues LowMemoryWarningActivity, which stays open until its OK button is
		// pressed.
		main.onLowMemory();
		Activity warning = start(LowMemoryWarningActivity.class, shadowOf(main).getNextStartedActivity());
		assertFalse(warning.isFinishing());
		warning.findViewById(R.id.lowMemActOkBtn).performClick();
		assertTrue(warning.isFinishing());
	}

	@Test
	public void eachLicenceCheckReturnsItsRefusal() {
		// Each check is started with no intent, and one second of looper time is enough for all
		// three to answer.
		Activity google = start(CheckingLicenseGoogleActivity.class, null);
		Activity samsung = start(CheckingLicenseSamsungActivity.class, null);
		Activity kddi = start(CheckingLicenseKDDIActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// "licensed" is RESULT_OK with an intent (KDDI: with its success code)
		for (Activity check : new Activity[] {google, samsung, kddi}) {
			assertTrue(check.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		}
		// Google and Samsung give no result intent. KDDI returns a RESULT_KDDI_CODE that is
		// non-zero and differs from SUCCESS_INTENT.
		assertNull(shadowOf(google).getResultIntent());
		assertNull(shadowOf(samsung).getResultIntent());
		int kddiCode = shadowOf(kddi).getResultIntent().getIntExtra(CheckingLicenseKDDIActivity.RESULT_KDDI_CODE, 0);
		assertTrue(kddiCode != 0 && kddiCode != CheckingLicenseKDDIActivity.SUCCESS_INTENT);
	}
}
