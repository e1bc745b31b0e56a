/*
 * Robolectric tests for FavoriteActivity, opened from the main activity's favourites menu item
 * with four favourites in categories 0, 2, 2 and 5 and no saved audio. Helpers idle the main
 * looper and populate the ListView before reading rows, pick spinner entries by their displayed
 * name, and poll a row's play icon until it shows pause. StandInServers is running and every media
 * source reports 5000 ms. The tests cover filtering, audio fetched into the favourites folder and
 * played to its end, deletes confirmed in dialogs, moving a phrase to another category, and
 * deleting all.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServers;

/** The favourites screen opened from the main screen's menu: its list, filters, playback, category change and deletes. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	private SelleRiaActivity main;
	private FavoriteActivity fav;

	@Before
	public void setUp() throws Exception {
		// spinners tell their listener of a selection at layout, as on a device (FavoriteActivity relies on it)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		StandInServers.start();
		// Every source reports 5000 ms, so idling for 6 s runs any playback to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		main = Robolectric.buildActivity(SelleRiaActivity.class).setup().get();
		// This start is taken off the queue so the menu item's start is the next one read.
		shadowOf(main).getNextStartedActivity(); // the licence check
		SelleRiaActivity.favList.clear();
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("good morning", "en-GB", "joeun achim", "ko-KR", null, null, 0));
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("bonjour", "fr-FR", "hello", "en-US", null, null, 2));
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("danke", "de-DE", "merci", "fr-FR", null, null, 2));
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("hi", "en-US", "salut", "fr-FR", null, null, 5));
		// All audio paths are null, so playing any row has to fetch its audio first; the list is
		// written before the menu opens the screen.
		SelleRiaActivity.writeCurrentFavoriteListV2();
		shadowOf(main).clickMenuItem(R.id.menuMainFavorites);
		fav = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@After
	public void tearDown() {
		// Cleared after each test, since a system property would otherwise stay set for later
		// tests in the same process.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private ListView list() {
		// Idling first lets posted list updates run, and populateItems then lays out the rows so
		// getChildAt returns them.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) fav.findViewById(R.id.favoriteListView);
		shadowOf(list).populateItems();
		return list;
	}

	private List<String> shown() {
		List<String> phrases = new ArrayList<String>();
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++)
			phrases.add(((TextView) list.getChildAt(i).findViewById(R.id.sourceLangListPhrase)).getText().toString());
		return phrases;
	}

	private View view(int row, int id) {
		return list().getChildAt(row).findViewById(id);
	}

	private ImageView playIcon(int row, int id) {
		// The play icon is the first child of the row's FrameLayout.
		return (ImageView) ((FrameLayout) view(row, id)).getChildAt(0);
	}

	/** Picks a language (a code's part before '-', or null for any) in a language spinner. */
	private void language(int spinnerId, String code) {
		String[] codes = fav.getResources().getStringArray(R.array.GoogleCuttedLanguagesCodes);
		// null picks the spinner's first string, meaning any language; otherwise the display name
		// at the code's index in the parallel codes array is used, for example the entry matching
		// "fr".
		String name = code == null ? fav.getString(R.string.spinners_first_str)
				: fav.getResources().getStringArray(R.array.GoogleCuttedSimpleLanguagesDefinition)[Arrays.asList(codes).indexOf(code)];
		Spinner spinner = (Spinner) fav.findViewById(spinnerId);
		// Each entry whose text equals the name is selected, and 100 ms of idling lets the
		// selection listener update the list.
		for (int k = 0; k < spinner.getCount(); k++)
			if (spinner.getItemAtPosition(k).equals(name))
				spinner.setSelection(k);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Position 0 is all categories, so category idx sits at idx + 1 and category(-1) selects all.
	 */
	private void category(int idx) {
		((Spinner) fav.findViewById(R.id.catSelectSpin)).setSelection(idx + 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private void waitForPause(int row, int id) throws Exception {
		// Polls every 20 ms for up to 20 s until the icon is visible and built from pause_phrase,
		// which marks that playback has begun.
		for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
			ImageView icon = playIcon(row, id);
			if (icon.getVisibility() == View.VISIBLE && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.pause_phrase)
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void filtersByCategoryAndBySourceAndTargetLanguage() {
		// Without filters the rows keep favList order.
		assertEquals(Arrays.asList("good morning", "bonjour", "danke", "hi"), shown());
		category(2);
		assertEquals(Arrays.asList("bonjour", "danke"), shown());
		fav.findViewById(R.id.chooseFilterBtn).performClick(); // the language filters, the category kept
		assertEquals(Arrays.asList("bonjour", "danke"), shown());
		// Target fr keeps only danke, whose target is fr-FR, within category 2.
		language(R.id.translatedLangSelectSpin, "fr");
		assertEquals(Arrays.asList("danke"), shown());

		fav.findViewById(R.id.chooseFilterBtn).performClick(); // closing drops the language filters
		assertEquals(Arrays.asList("bonjour", "danke"), shown());
		category(-1);
		assertEquals(4, shown().size());
		fav.findViewById(R.id.chooseFilterBtn).performClick();
		language(R.id.sourceLangSelectSpin, "en"); // en-GB and en-US alike
		assertEquals(Arrays.asList("good morning", "hi"), shown());
		language(R.id.translatedLangSelectSpin, "fr");
		assertEquals(Arrays.asList("hi"), shown());
		language(R.id.sourceLangSelectSpin, null);
		// With the source back to any and the target still fr, danke and hi remain; ja then
		// matches nothing.
		assertEquals(Arrays.asList("danke", "hi"), shown());
		language(R.id.translatedLangSelectSpin, "ja");
		assertEquals(0, shown().size());
	}

	@Test
	public void aRowBuiltAgainSavesTheAudioPathsItFetchesInto() throws Exception {
		// Plays row 0's translated phrase and waits 6 s for it to finish before the row is built
		// again.
		view(0, R.id.statusTalkLayout).performClick();
		waitForPause(0, R.id.statusTalkLayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		fav.filterResultAndUpdateView(); // built again with the translated audio on disk, the source audio still missing
		view(0, R.id.statusSourcePhraseTalkLayout).performClick();
		waitForPause(0, R.id.statusSourcePhraseTalkLayout);
		// Both audio paths of favourite 0 must be stored on it and must name files that exist.
		assertTrue(new File(SelleRiaActivity.favList.get(0).audioFileFullName).exists());
		assertTrue(new File(SelleRiaActivity.favList.get(0).audioSourcePhraseFileFullName).exists());
	}

	@Test
	public void playsChangesCategoryDeletesOneAndAll() throws Exception {
		// play: the audio is fetched into the favourite's file, then played to its end
		view(0, R.id.statusTalkLayout).performClick();
		waitForPause(0, R.id.statusTalkLayout);
		// Only the single fetched file is expected in the favourites folder.
		File[] fetched = new File(TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(fav)).listFiles();
		assertEquals(1, fetched.length);
		// For the 11-character phrase "joeun achim", the expected size is 44 + 11 × 960 = 10604
		// bytes.
		assertEquals(44 + "joeun achim".length() * 960, fetched[0].length()); // the stand-in's 60 ms a character
		// mCanPlayNow must be false while playing and true once 6 s pass the 5000 ms duration.
		assertFalse(FavoriteListDefClass.mCanPlayNow);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(FavoriteListDefClass.mCanPlayNow);
		assertEquals(R.drawable.play_phrase, shadowOf(playIcon(0, R.id.statusTalkLayout).getDrawable()).getCreatedFromResId());

		// delete the phrase just played: "No" keeps it, "Yes" removes it and its audio
		view(0, R.id.deleteLayout).performClick();
		// The negative button must leave all four rows in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(4, shown().size());
		view(0, R.id.deleteLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button must remove the row from the screen and from favList, and delete its
		// fetched file.
		assertEquals(Arrays.asList("bonjour", "danke", "hi"), shown());
		assertEquals(3, SelleRiaActivity.favList.size());
		assertFalse(fetched[0].exists());

		// a category change moves the phrase out of the category shown
		category(2);
		// favList is now bonjour, danke, hi, so row 0 of category 2 is bonjour; choosing item 4
		// moves it to category 4, and only danke stays in category 2.
		view(0, R.id.selectCatSpinner).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
		assertEquals(4, SelleRiaActivity.favList.get(0).categoryIdx);
		assertEquals(Arrays.asList("danke"), shown());
		category(4);
		assertEquals(Arrays.asList("bonjour"), shown());
		String catName = fav.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList)[4];
		// The row's category control must show the name of its new category.
		assertEquals(catName, ((TextView) view(0, R.id.selectCatSpinner)).getText().toString());
		category(-1);

		// the source phrase plays too; then deleting all empties the list and the favourites folder
		view(2, R.id.statusSourcePhraseTalkLayout).performClick();
		// In the all-categories view row 2 is hi; playing its source phrase fetches one file.
		waitForPause(2, R.id.statusSourcePhraseTalkLayout);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		File favDir = fetched[0].getParentFile();
		// Only that file remains, since the earlier one was deleted with its favourite.
		assertEquals(1, favDir.listFiles().length);
		// Delete all must empty favList, the list and the folder; no dialog button is clicked
		// first.
		shadowOf(fav).clickMenuItem(R.id.menuFavDeleteAll);
		assertTrue(SelleRiaActivity.favList.isEmpty());
		assertEquals(0, shown().size());
		assertEquals(0, favDir.listFiles().length);
	}
}
