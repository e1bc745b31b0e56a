/*
 * Runs the main screen end to end under Robolectric: starting with a licence answer, reading the
 * saved pair and favourites, changing the pair, speaking recorded WAV audio fed through
 * WavMicrophone, the accept screen, translation by the local servers from StandInServers, the
 * phrase list, the widget's requests and the menu. setUp resets the widget's static database
 * helper and sets the system property standin.spokenLanguage, which some tests change to "ko" or
 * "fr" before speaking. startMain answers the licence request, speakAndAnswer carries one
 * utterance through the accept screen, and waitFor polls while advancing the main looper. Many
 * checks read static fields of SelleRiaActivity and LangTranslateDestAdapter, so the activity and
 * the test share this state.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.api.GoogleTranslate;
import com.memetix.mst.language.Language;
import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServers;

/**
 * The main screen as a user runs it: the licence answer, the language pair, speaking into the
 * microphone (a WAV file), accepting, translating (stand-in servers), listing and speaking.
 */
@RunWith(RobolectricTestRunner.class)
public class SelleRiaActivityTest {

	private Context app;
	private ActivityController<SelleRiaActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandInServers.start();
		// the widget keeps its database helper in a static, which outlives each test's application
		java.lang.reflect.Field db = FavWidget.class.getDeclaredField("savedListsDB");
		db.setAccessible(true);
		db.set(null, null);
		System.setProperty("standin.spokenLanguage", "en");
		// Each media source reports 300 ms, so spoken output ends after a few of waitFor's 50 ms
		// looper steps.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Starts the app from its launcher entry; the licence answer is the stand-in's, or "licensed" given here. */
	private SelleRiaActivity startMain(boolean licensed) {
		// The launcher intent comes from the package manager, as a tap on the home-screen icon
		// would produce.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		controller = Robolectric.buildActivity(SelleRiaActivity.class, launch).setup();
		SelleRiaActivity main = controller.get();
		// The first screen started for a result must be the Google licence check; clearing the
		// queue afterwards keeps it from being mistaken for a later screen.
		Intent licence = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		assertEquals(CheckingLicenseGoogleActivity.class.getName(), licence.getComponent().getClassName());
		// A licensed answer is a bare RESULT_OK. Otherwise the check activity actually runs, is
		// given one looper idle to decide, and its own result code and intent are handed back.
		if (licensed) {
			shadowOf(main).receiveResult(licence, Activity.RESULT_OK, new Intent());
		} else {
			Activity check = Robolectric.buildActivity(CheckingLicenseGoogleActivity.class, licence).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(main).receiveResult(licence, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		}
		return main;
	}

	/**
	 * Waits for up to 30 seconds; each round advances the main looper by 50 ms and sleeps 20 ms of
	 * real time so background threads can progress.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static String status(Activity main) {
		return ((TextView) main.findViewById(R.id.statusTextView)).getText().toString();
	}

	/**
	 * Looks up recognitionErrorMessages by an AutoRecognitionConstants code so it can be compared
	 * with the status line.
	 */
	private String message(int code) {
		return app.getResources().getStringArray(R.array.recognitionErrorMessages)[code];
	}

	/** Speaks the WAV and waits for the accept screen, which it answers with OK or Cancel. */
	private Bundle speakAndAnswer(SelleRiaActivity main, String wav, boolean accept) throws Exception {
		// The WAV is queued before the press so the recording started by the speak button reads
		// it.
		WavMicrophone.feed(wav);
		main.findViewById(R.id.speakBtn).performClick();
		assertTrue(main.mStartPressed);
		final Intent[] started = new Intent[1];
		// Waits until the main screen either queues a screen or clears mStartPressed; the
		// one-element array lets the lambda keep the intent it saw.
		waitFor(() -> (started[0] = shadowOf(main).peekNextStartedActivity()) != null || !main.mStartPressed);
		Intent acceptIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).clearNextStartedActivities();
		assertEquals(AcceptPhraseActivity.class.getName(), acceptIntent.getComponent().getClassName());
		Activity acceptScreen = Robolectric.buildActivity(AcceptPhraseActivity.class, acceptIntent).setup().get();
		// The accept screen's real result, OK or Cancel, is delivered back to the main screen as
		// its activity result.
		acceptScreen.findViewById(accept ? R.id.btn_acceptPhrase : R.id.btn_deniedPhrase).performClick();
		shadowOf(main).receiveResult(acceptIntent, shadowOf(acceptScreen).getResultCode(), shadowOf(acceptScreen).getResultIntent());
		// Returns the bundle the main screen passed to the accept screen, which holds the heard
		// text and RESULT_FINAL_LANG.
		return acceptIntent.getBundleExtra("BUNDLE_IN");
	}

	@Test
	public void startReadsPairServerAndFavourites() throws Exception {
		// Only LANGUAGE1 is saved; the pair read back on the second start is fr-FR to en-GB.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LANGUAGE1", "fr-FR").commit();
		// The first start only prepares storage, so the favourite written next must be read by the
		// second start after the list is cleared.
		startMain(false);
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("bonjour", "fr-FR", "hello", "en-GB", "/a.mp3", "/b.mp3", 2));
		SelleRiaActivity.writeCurrentFavoriteListV2();
		SelleRiaActivity.favList.clear();

		SelleRiaActivity main = startMain(false);
		assertEquals("fr-FR", SelleRiaActivity.Lang1);
		assertEquals("en-GB", SelleRiaActivity.Lang2);
		assertEquals(SelleRiaActivity.TranslateServer.GOOGLE, SelleRiaActivity.mTranslateServer);
		assertEquals(main, SelleRiaActivity.getCurrentMainActivity());
		assertEquals(main.getApplication(), SelleRiaActivity.getCurAppLink());
		assertEquals("bonjour", SelleRiaActivity.favList.get(0).sourcePhrase);
	}

	@Test
	public void refusedLicenceIsShownAndSpeakSaysSo() {
		SelleRiaActivity main = startMain(false);
		// A refused licence puts the NOT_LICENSED message in the status line. Pressing speak then
		// neither starts listening nor opens a screen, and the message stays.
		assertEquals(message(AutoRecognitionConstants.NOT_LICENSED), status(main));
		main.findViewById(R.id.speakBtn).performClick();
		assertFalse(main.mStartPressed);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(message(AutoRecognitionConstants.NOT_LICENSED), status(main));
	}

	@Test
	public void newPairIsSavedAndHandedToProcessActivity() {
		SelleRiaActivity main = startMain(false);
		Spinner lang2 = (Spinner) main.findViewById(R.id.lang2Spinner);
		// Spinner items are display names; getValueByKey maps each name to its code, so the loop
		// selects the item whose code is fr-FR.
		for (int k = 0; k < lang2.getCount(); k++)
			if ("fr-FR".equals(SelleRiaActivity.getValueByKey((String) lang2.getItemAtPosition(k))))
				lang2.setSelection(k);
		// The selection takes effect on the looper: it saves LANGUAGE2 and starts ProcessActivity
		// for the new pair, with LANGUAGE1 still ko-KR.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("fr-FR", PreferenceManager.getDefaultSharedPreferences(app).getString("LANGUAGE2", null));
		Intent process = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ProcessActivity.class.getName(), process.getComponent().getClassName());
		assertEquals("ko-KR", process.getStringExtra("INPUT_LANG1"));
		assertEquals("fr-FR", process.getStringExtra("INPUT_LANG2"));

		shadowOf(main).clickMenuItem(R.id.menuMainSettings);
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(UserPreferences.class.getName(), settings.getComponent().getClassName());
		// The preference changes while settings are open, and even a cancelled result makes the
		// main screen reread the pair and start ProcessActivity again with de-DE.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LANGUAGE1", "de-DE").commit();
		shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
		assertEquals("de-DE", SelleRiaActivity.Lang1);
		assertEquals("de-DE", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("INPUT_LANG1"));
	}

	@Test
	public void spokenPhraseIsRecognisedAcceptedTranslatedListedAndSpoken() throws Exception {
		SelleRiaActivity main = startMain(true);
		Bundle heard = speakAndAnswer(main, "audio/en_good_morning.wav", true);
		assertEquals("en-GB", heard.getString(AutoRecognitionConstants.RESULT_FINAL_LANG));
		String phrase = heard.getString("RESULT_STRING");
		// The English recording must be heard as a two-word phrase; the exact words depend on the
		// recogniser, so only the count is checked.
		assertEquals(2, phrase.split(" ").length);
		waitFor(() -> LangTranslateDestAdapter.phraseInfList.size() == 1);
		PhraseInfClass row = LangTranslateDestAdapter.phraseInfList.get(0);
		assertEquals(phrase, row.sourcePhrase);
		assertEquals("ko-KR", row.destLang);
		// The row's translation must equal what GoogleTranslate returns for the same phrase from
		// English to Korean. Speaking starts at once, and the test waits for it to end.
		assertEquals(GoogleTranslate.DEFAULT.execute(phrase, Language.ENGLISH, Language.KOREAN), row.destPhrase);
		assertTrue(SelleRiaActivity.mSpeakingNow);
		waitFor(() -> !SelleRiaActivity.mSpeakingNow);
	}

	@Test
	public void otherLanguageIsHeardAndCancelAddsNothing() throws Exception {
		// With Korean set as the spoken language, the accept bundle reports ko-KR; cancelling
		// leaves the phrase list empty.
		System.setProperty("standin.spokenLanguage", "ko");
		SelleRiaActivity main = startMain(true);
		Bundle heard = speakAndAnswer(main, "audio/ko_annyeong_chingu.wav", false);
		assertEquals("ko-KR", heard.getString(AutoRecognitionConstants.RESULT_FINAL_LANG));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(LangTranslateDestAdapter.phraseInfList.isEmpty());
	}

	@Test
	public void pressingAgainBeforeSpeechStopsListening() {
		SelleRiaActivity main = startMain(true);
		main.findViewById(R.id.speakBtn).performClick();
		assertTrue(main.mStartPressed);
		// A second press before any speech stops listening, so no accept screen is queued.
		main.findViewById(R.id.speakBtn).performClick();
		assertFalse(main.mStartPressed);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void unmatchedWordsEndInNoMatchAndLangStateChoosesTheLanguage() throws Exception {
		System.setProperty("standin.spokenLanguage", "fr");
		SelleRiaActivity main = startMain(true);
		// English audio while the recogniser is set to French ends in the no-match message.
		WavMicrophone.feed("audio/en_good_morning.wav");
		main.findViewById(R.id.speakBtn).performClick();
		waitFor(() -> !main.mStartPressed);
		assertEquals(message(AutoRecognitionConstants.RESULT_NO_MATCH), status(main));

		// LANG2 listens for English alone: Korean speech is no match
		System.setProperty("standin.spokenLanguage", "ko");
		// Two presses move the language state on twice from where it starts.
		main.findViewById(R.id.langStateBtn).performClick();
		main.findViewById(R.id.langStateBtn).performClick();
		WavMicrophone.feed("audio/ko_annyeong_chingu.wav");
		main.findViewById(R.id.speakBtn).performClick();
		waitFor(() -> !main.mStartPressed);
		assertEquals(message(AutoRecognitionConstants.RESULT_NO_MATCH), status(main));
	}

	@Test
	public void recheckFindsAPhraseAddedToFavourites() throws Exception {
		SelleRiaActivity main = startMain(true);
		speakAndAnswer(main, "audio/en_good_morning.wav", true);
		waitFor(() -> LangTranslateDestAdapter.phraseInfList.size() == 1);
		PhraseInfClass row = LangTranslateDestAdapter.phraseInfList.get(0);
		// The favourite is added straight to favList with the row's four fields.
		// recheckedAllPhrasesInCurrentList must then mark the row as a favourite, so a tap on its
		// star removes the entry.
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2(row.sourcePhrase, row.sourceLang, row.destPhrase, row.destLang, "/a", "/b", 0));
		main.recheckedAllPhrasesInCurrentList();
		ListView list = (ListView) main.findViewById(R.id.phraseListView);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.addInFavLayout).performClick();
		assertTrue(SelleRiaActivity.favList.isEmpty());
	}

	@Test
	public void widgetRequestsStartSpeakingOrOpenFavouritesAndSeeNewFavourites() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		widgets.createWidget(FavWidget.class, R.layout.fav_widget);
		// The widget preferences ask to start speaking with category 1 selected; the main screen
		// acts on them on resume, so the controller pauses and resumes once after start.
		app.getSharedPreferences("widget_pref", 0).edit().putBoolean("WIDGET_START_SPEAK", true).putInt("WIDGET_CAT_SELECTED", 1).commit();
		SelleRiaActivity main = startMain(true);
		controller.pause().resume();
		assertTrue(main.mStartPressed);
		// The start flag is cleared once used, and FavoriteActivity is opened as well.
		assertFalse(app.getSharedPreferences("widget_pref", 0).getBoolean("WIDGET_START_SPEAK", true));
		assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("hello", "en-GB", "annyeong", "ko-KR", "/a", "/b", 0));
		// Writing favourites also refreshes FavWidget's static favList, so its last entry is the
		// new favourite.
		SelleRiaActivity.writeCurrentFavoriteListV2();
		assertEquals("hello", FavWidget.favList.get(FavWidget.favList.size() - 1).sourcePhrase);
	}

	@Test
	public void lowMemoryAndMenuOpenTheirScreens() {
		SelleRiaActivity main = startMain(false);
		// onLowMemory and each menu item queue one screen each, and they are read back in order.
		main.onLowMemory();
		assertEquals(LowMemoryWarningActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menuMainFavorites);
		assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		shadowOf(main).clickMenuItem(R.id.menuMainHelp);
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
