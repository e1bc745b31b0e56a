/*
 * Drives one translated-phrase row on the main screen under Robolectric: playing the translation
 * and the source phrase, the details panel, the long-press menu and the favourites toggle. setUp
 * starts local servers with StandInServers and starts a main activity. It then empties the static
 * favourites list, inserts a row at index 0 of LangTranslateDestAdapter's static lists and
 * refreshes the list adapter. The view and icon helpers idle the looper and lay out the list
 * before reading the first child, so each lookup sees the row's current state. Audio is fetched
 * off the main thread, so waitFor polls a condition while draining the main looper.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServers;

/** A translated phrase's row on the main screen: playing both phrases, details, long-press actions, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PhraseRowTest {

	private SelleRiaActivity main;
	private ListView list;
	private PhraseDefClass row;

	@Before
	public void setUp() throws Exception {
		StandInServers.start();
		// Every media source reports a 5000 ms duration, so playback finishes only once the looper
		// clock moves past five seconds, as the source-phrase check does with idleFor of six
		// seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		main = Robolectric.buildActivity(SelleRiaActivity.class).setup().get();
		// Starting the main screen queues the licence-check activity; taking it off the queue here
		// lets the share test's getNextStartedActivity see the chooser instead.
		shadowOf(main).getNextStartedActivity(); // the licence check
		// favList and the adapter's lists are static and outlive a single test, so they are reset
		// before the new row goes in.
		SelleRiaActivity.favList.clear();
		LangTranslateDestAdapter.stopPlayingPhraseItems();
		// a row added as the main screen adds a translated phrase
		PhraseInfClass pic = new PhraseInfClass("good morning", "en-GB", "joeun achim", "ko-KR");
		// Both static lists get the entry at index 0, keeping phraseInfList and phraseList in
		// step; this row becomes child 0, which every helper reads.
		LangTranslateDestAdapter.phraseInfList.add(0, pic);
		LangTranslateDestAdapter.phraseList.add(0, row = new PhraseDefClass(main, main, pic));
		list = (ListView) main.findViewById(R.id.phraseListView);
		((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Runs pending main-looper tasks, then has the shadow ListView build its children so the row
	 * reflects the latest notifyDataSetChanged; it always reads child 0, the row at the head of
	 * the list.
	 */
	private View view(int id) {
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(list).populateItems();
		return list.getChildAt(0).findViewById(id);
	}

	/**
	 * Returns the drawable resource id of the ImageView that is the FrameLayout's first child, so
	 * play, pause and favourite icons can be compared by R.drawable id.
	 */
	private int icon(int frameId) {
		return shadowOf(((ImageView) ((FrameLayout) view(frameId)).getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Polls every 20 ms for up to 20 seconds, idling the main looper between checks so callbacks
	 * posted by background work can run, and fails with "timed out" once the deadline passes.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Reads the title of the latest AlertDialog before clicking, because the click dismisses it,
	 * then idles the looper so the chosen item's action finishes.
	 */
	private static String clickItem(int item) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		String title = dialog.getTitle().toString();
		dialog.clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		return title;
	}

	@Test
	public void playsTranslationAndSourcePhraseAndTapAgainStops() throws Exception {
		// A tap on the play frame sets mSpeakingNow at once, while isPlayedNow turns true only
		// after the translation's audio has been fetched.
		view(R.id.statusTalkLayout).performClick();
		assertTrue(SelleRiaActivity.mSpeakingNow);
		waitFor(row::isPlayedNow);
		// A single file in the save directory shows that only the translation was fetched at this
		// point; for "joeun achim" the expected size is 44 + 11 × 960 = 10604 bytes.
		File[] fetched = new File(TextToSpeechNuanceEngine.getCurrentDirToSaveFiles(main)).listFiles();
		assertEquals(1, fetched.length);
		assertEquals(44 + "joeun achim".length() * 960, fetched[0].length()); // the stand-in's 60 ms a character
		assertEquals(R.drawable.pause_phrase, icon(R.id.statusTalkLayout));
		// A second tap on the same frame stops playback and resets the shared flags, so another
		// row may play.
		view(R.id.statusTalkLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(row.isPlayedNow());
		assertTrue(PhraseDefClass.mCanPlayNow);
		assertFalse(SelleRiaActivity.mSpeakingNow);
		assertEquals(R.drawable.play_phrase, icon(R.id.statusTalkLayout));

		// the details show the source phrase, which plays to its end
		assertEquals(View.GONE, view(R.id.detailsLayout).getVisibility());
		// Tapping the translated text opens the details panel; tapping langName at the end closes
		// it again.
		view(R.id.destLangPhrase).performClick();
		assertEquals(View.VISIBLE, view(R.id.detailsLayout).getVisibility());
		view(R.id.sourcePhraseStatusTalkLayout).performClick();
		waitFor(row::isSourcePhrasePlayedNow);
		// The source phrase is fetched into the same directory, so the file count rises to two.
		assertEquals(2, fetched[0].getParentFile().listFiles().length);
		// Advancing past the 5000 ms duration set in setUp lets playback complete, which clears
		// the playing state and restores the play icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(row.isSourcePhrasePlayedNow());
		assertTrue(PhraseDefClass.mCanPlayNow);
		assertEquals(R.drawable.play_phrase, icon(R.id.sourcePhraseStatusTalkLayout));
		view(R.id.langName).performClick();
		assertEquals(View.GONE, view(R.id.detailsLayout).getVisibility());
	}

	@Test
	public void playsARowMadeWithItsAudioFileAlreadyCached() throws Exception {
		// A row built with an existing audio file starts playing after a single looper idle, so
		// this test does not wait for any fetch.
		File cached = new File(main.getCacheDir(), "cached.dat");
		assertTrue(cached.createNewFile());
		PhraseInfClass pic = new PhraseInfClass("good night", "en-GB", "jal ja", "ko-KR");
		LangTranslateDestAdapter.phraseInfList.add(0, pic);
		// The four-argument constructor takes the cached file; the row goes to index 0, so it
		// becomes child 0 for view().
		LangTranslateDestAdapter.phraseList.add(0, row = new PhraseDefClass(main, main, pic, cached));
		((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
		view(R.id.statusTalkLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(row.isPlayedNow());
		assertEquals(R.drawable.pause_phrase, icon(R.id.statusTalkLayout));
	}

	@Test
	public void longPressCopiesSharesAndRemoves() {
		// Long-press menu items are chosen by index: 0 copies, 1 shares and 2 removes. The
		// returned dialog title is the pressed phrase.
		view(R.id.destLangPhrase).performLongClick();
		assertEquals("joeun achim", clickItem(0));
		ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
		// Copying puts the phrase in the first item of the primary clip.
		assertEquals("joeun achim", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		view(R.id.sourcePhraseTv).performLongClick();
		clickItem(1);
		// Sharing goes through a chooser that wraps the send intent. Its EXTRA_TEXT is the source
		// phrase because the long press was on sourcePhraseTv.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("good morning", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		view(R.id.destLangPhrase).performLongClick();
		clickItem(2);
		// Removing drops the entry from both static lists and from the adapter, so the list ends
		// up empty.
		assertTrue(LangTranslateDestAdapter.phraseList.isEmpty());
		assertTrue(LangTranslateDestAdapter.phraseInfList.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void addsToFavouritesWithCategoryAndRemovesAgain() throws Exception {
		// Tapping the favourite frame opens a category dialog; choosing item 3 gives categoryIdx
		// 3.
		view(R.id.addInFavLayout).performClick();
		clickItem(3);
		// Saving fetches both phrases' audio in the background, so the test waits for the entry to
		// appear and for mCanPlayNow to return.
		waitFor(() -> SelleRiaActivity.favList.size() == 1 && PhraseDefClass.mCanPlayNow);
		FavoriteListInfClassV2 fav = SelleRiaActivity.favList.get(0);
		assertEquals("good morning|en-GB|joeun achim|ko-KR|3",
				fav.sourcePhrase + "|" + fav.sourceLang + "|" + fav.destPhrase + "|" + fav.destLang + "|" + fav.categoryIdx);
		// Both audio files are kept under the favourites directory, and their sizes follow the
		// same rule: 44 + 11 × 960 = 10604 for the translation and 44 + 12 × 960 = 11564 for "good
		// morning".
		String favDir = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(main);
		assertTrue(fav.audioFileFullName.startsWith(favDir));
		assertTrue(fav.audioSourcePhraseFileFullName.startsWith(favDir));
		assertEquals(44 + "joeun achim".length() * 960, new File(fav.audioFileFullName).length());
		assertEquals(44 + "good morning".length() * 960, new File(fav.audioSourcePhraseFileFullName).length());
		assertEquals(R.drawable.favorites_on, icon(R.id.addInFavLayout));

		// A second tap removes the favourite, deletes its translation audio file and shows the off
		// icon again.
		view(R.id.addInFavLayout).performClick();
		assertTrue(SelleRiaActivity.favList.isEmpty());
		assertFalse(new File(fav.audioFileFullName).exists());
		assertEquals(R.drawable.favorites_off, icon(R.id.addInFavLayout));
	}
}
