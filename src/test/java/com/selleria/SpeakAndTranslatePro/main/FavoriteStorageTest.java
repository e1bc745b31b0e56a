package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The favourites table read back by a new main screen, and the old favoriteList.dat read while the table is empty. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteStorageTest {

	private ActivityController<SelleRiaActivity> main;

	@Before
	public void setUp() throws Exception {
		// each test has a new application and data directory, but the widget's cached database helper is static
		Field db = FavWidget.class.getDeclaredField("savedListsDB");
		db.setAccessible(true);
		db.set(null, null);
		main = Robolectric.buildActivity(SelleRiaActivity.class).setup();
		SelleRiaActivity.favList.clear();
		SelleRiaActivity.writeCurrentFavoriteListV2();
	}

	/** Ends the main screen and starts a new one, which reads the favourites. */
	private List<FavoriteListInfClassV2> restart() {
		SelleRiaActivity.favList.clear();
		main.pause().stop().destroy();
		main = Robolectric.buildActivity(SelleRiaActivity.class).setup();
		return SelleRiaActivity.favList;
	}

	private static String text(FavoriteListInfClassV2 f) {
		return f.sourcePhrase + "|" + f.sourceLang + "|" + f.destPhrase + "|" + f.destLang + "|" + f.audioFileFullName
				+ "|" + f.audioSourcePhraseFileFullName + "|" + f.categoryIdx;
	}

	@Test
	public void writtenFavouritesAreReadBackAfterRestart() throws Exception {
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("good morning", "en-GB", "joeun achim", "ko-KR", "/f/a.dat", "/f/b.dat", 3));
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("merci", "fr-FR", "thanks", "en-US", "/f/c.dat", null, 0));
		// an entry in a language the app does not know, or with no audio, is dropped on reading
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("x", "xx-XX", "y", "en-US", "/f/d.dat", null, 0));
		SelleRiaActivity.favList.add(new FavoriteListInfClassV2("ciao", "it-IT", "hi", "en-US", "", null, 0));
		List<String> written = new ArrayList<String>();
		for (FavoriteListInfClassV2 f : SelleRiaActivity.favList.subList(0, 2))
			written.add(text(f));
		SelleRiaActivity.writeCurrentFavoriteListV2();

		List<String> read = new ArrayList<String>();
		for (FavoriteListInfClassV2 f : restart())
			read.add(text(f));
		assertEquals(written, read);
	}

	@Test
	public void oldFavoriteListFileIsReadWhileTheTableIsEmpty() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "tempSpeakAndTranslate/SavedFavTTSAudioFilesPro");
		dir.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "favoriteList.dat")));
		out.writeInt(2);
		// the old format keeps (audio, destLang, sourceLang, destPhrase, sourcePhrase) in the fields named
		// (sourcePhrase, sourceLang, destPhrase, destLang, audioFileFullName)
		out.writeObject(new FavoriteListInfClass("/old/a.mp3", "de-DE", "en-GB", "guten Tag", "good day", 4));
		out.writeObject(new FavoriteListInfClass("/old/b.mp3", "en-US", "ja-JP", "thank you", "arigatou", 0));
		out.close();

		List<FavoriteListInfClassV2> read = restart();
		assertEquals(2, read.size());
		assertEquals("good day|en-GB|guten Tag|de-DE|/old/a.mp3|null|4", text(read.get(0)));
		assertEquals("arigatou|ja-JP|thank you|en-US|/old/b.mp3|null|0", text(read.get(1)));

		// once the table holds favourites, they are read instead of the old file
		SelleRiaActivity.favList.remove(1);
		SelleRiaActivity.writeCurrentFavoriteListV2();
		read = restart();
		assertEquals(1, read.size());
		assertNull(read.get(0).audioSourcePhraseFileFullName);
		assertEquals("good day", read.get(0).sourcePhrase);
	}
}
