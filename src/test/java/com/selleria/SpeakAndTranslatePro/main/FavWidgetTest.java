/*
 * Robolectric tests for the FavWidget favourites widget, plus static helpers that
 * FavCatSelectWidgetTest also uses. setUp saves three favourites through the main activity,
 * creates the widget, places its view in an AppWidgetHostView and sends one back click so the list
 * fills. Tests either click widget buttons or broadcast the row-click action, then idle the main
 * looper and read the title, the row texts or the play-icon resource. Other tests follow the
 * started intents through openApp and openedFavourites. Those helpers take intents from
 * Robolectric's started-activity queue in order, so they must be called in the order the app
 * starts activities.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourites widget on a home screen (ShadowAppWidgetManager, its view inside an
 * AppWidgetHostView so the list is filled through FavWidgetService and FavWidgetFactory); its
 * buttons send the PendingIntents FavWidget set on them.
 */
@RunWith(RobolectricTestRunner.class)
public class FavWidgetTest {

	private Application app;
	private int widgetId;
	private String[] categories;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Titles are compared by index against this array.
		categories = app.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);
		saveFavourites();
		widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FavWidget.class, R.layout.fav_widget);
		new AppWidgetHostView(app).addView(widget());
		click(R.id.backBtn); // a list fills only inside a widget host: one update there (back at the first category)
	}

	/** Starts the app (its licence check left waiting). */
	static SelleRiaActivity startMain() throws Exception {
		// the widget keeps its database helper in a static, which outlives each test's application
		java.lang.reflect.Field db = FavWidget.class.getDeclaredField("savedListsDB");
		// The static field is found by reflection and set to null, so the next start builds a new
		// helper for the current application.
		db.setAccessible(true);
		db.set(null, null);
		SelleRiaActivity main = Robolectric.buildActivity(SelleRiaActivity.class).setup().get();
		// Clearing the queue removes the starts made during this launch, so a test's next
		// getNextStartedActivity sees the launch it caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return main;
	}

	/** Starts the app and saves three favourites (English to German), two in category 0 and one in 2. */
	static void saveFavourites() throws Exception {
		startMain();
		SelleRiaActivity.favList.clear();
		SelleRiaActivity.favList.add(fav("Good morning", "Guten Morgen", 0));
		SelleRiaActivity.favList.add(fav("Thank you", "Danke", 0));
		SelleRiaActivity.favList.add(fav("Where is the bank", "Wo ist die Bank", 2));
		// The in-memory list is cleared, refilled and then written, so each test begins with
		// exactly these three entries, whatever earlier tests saved.
		SelleRiaActivity.writeCurrentFavoriteListV2();
	}

	private static FavoriteListInfClassV2 fav(String source, String dest, int cat) throws Exception {
		// Each favourite gets an empty mp3 named after its destination phrase with spaces turned
		// into underscores, for example Guten_Morgen.mp3, so playback has a file that exists.
		File audio = new File(Environment.getExternalStorageDirectory(), dest.replace(' ', '_') + ".mp3");
		new FileOutputStream(audio).close();
		// All three go from en-GB to de-DE, and the empty file's path is stored as the audio path.
		return new FavoriteListInfClassV2(source, "en-GB", dest, "de-DE", audio.getPath(), null, cat);
	}

	/** Runs the app from the widget's launch intent: the licence answer (the stand-in's, or "licensed" given here), then resume. */
	static SelleRiaActivity openApp(boolean licensed) {
		Application app = RuntimeEnvironment.getApplication();
		// The first queued start must be the widget's launch of SelleRiaActivity, or the assertion
		// fails.
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(SelleRiaActivity.class.getName(), launch.getComponent().getClassName());
		// The main activity is built from the launch intent, and the licence activity it starts is
		// then read as the next queued start.
		ActivityController<SelleRiaActivity> controller = Robolectric.buildActivity(SelleRiaActivity.class, launch).setup();
		Intent licence = shadowOf(app).getNextStartedActivity();
		Activity check = Robolectric.buildActivity(CheckingLicenseGoogleActivity.class, licence).setup().get();
		// Idling lets the licence activity set its result before that result is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The main activity is paused before the result arrives and resumed after it, as when
		// returning from another activity on a device.
		controller.pause();
		// With licensed true an empty Intent replaces the licence activity's result data, while
		// the result code is still the one that activity set.
		shadowOf(controller.get()).receiveResult(licence, shadowOf(check).getResultCode(),
				licensed ? new Intent() : shadowOf(check).getResultIntent());
		controller.resume();
		return controller.get();
	}

	/** The favourites screen the app opened, as a category (-1 all) and the number of rows shown. */
	static int[] openedFavourites() {
		// The favourites screen must be the next queued start.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FavoriteActivity.class.getName(), started.getComponent().getClassName());
		// spinners tell their listener on layout, as on a device (FavoriteActivity sets selections before its list exists)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		Activity fav = Robolectric.buildActivity(FavoriteActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The property is cleared straight away, so other tests keep the default spinner
		// behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		// Spinner position 0 stands for all categories, so the position minus one gives the
		// category index; for example, position 3 gives category 2, and position 0 gives -1.
		return new int[] {((Spinner) fav.findViewById(R.id.catSelectSpin)).getSelectedItemPosition() - 1,
				((ListView) fav.findViewById(R.id.favoriteListView)).getAdapter().getCount()};
	}

	private View widget() {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
	}

	private void click(int id) {
		widget().findViewById(id).performClick();
		// Idling runs the broadcast of the clicked PendingIntent, and whatever it posts, before
		// the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		return ((TextView) widget().findViewById(R.id.categorySelectView)).getText().toString();
	}

	private List<String> rows() {
		ListView list = (ListView) widget().findViewById(R.id.containerListView);
		List<String> rows = new ArrayList<String>();
		// Rows are built by calling the adapter's getView directly, so no layout pass is needed,
		// and each row's destLangPhrase text is read.
		for (int k = 0; k < list.getAdapter().getCount(); k++)
			rows.add(((TextView) list.getAdapter().getView(k, null, list).findViewById(R.id.destLangPhrase)).getText().toString());
		return rows;
	}

	private int playIcon(int position) {
		ListView list = (ListView) widget().findViewById(R.id.containerListView);
		ImageView icon = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.widgetPlayItem);
		// The drawable's source resource id lets tests tell the play icon from the pause icon.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** A tap on a row's play icon: the list's click template filled in by the row (FavWidgetFactory). */
	private void tapRow(int position, int cat) {
		// The intent carries the same action and extras a filled-in row click would: widget id,
		// row position and the category the row was played from.
		app.sendBroadcast(new Intent(app, FavWidget.class).setAction("speak_and_translate_item_clicked")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
				.putExtra("speak_and_translate_item_clicked_position", position)
				.putExtra("WIDGET_CURRENT_PLAYED_CAT_IDX", cat));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheCurrentCategoryAndBackForwardChangeIt() {
		assertEquals(categories[0], title());
		// Category 0 holds two favourites in saved order, category 1 holds none, and category 2
		// holds one.
		assertEquals(List.of("Guten Morgen", "Danke"), rows());
		click(R.id.forwardButton);
		assertEquals(categories[1], title());
		assertTrue(rows().isEmpty());
		click(R.id.forwardButton);
		assertEquals(List.of("Wo ist die Bank"), rows());
		click(R.id.backBtn);
		assertEquals(categories[1], title());
	}

	@Test
	public void backStopsAtTheFirstCategoryAndForwardAtTheLast() {
		// Back at the first category must stay there; categories.length - 1 forward clicks reach
		// the last category, and one more forward click must stay there too.
		click(R.id.backBtn);
		assertEquals(categories[0], title());
		for (int k = 1; k < categories.length; k++)
			click(R.id.forwardButton);
		assertEquals(categories[categories.length - 1], title());
		click(R.id.forwardButton);
		assertEquals(categories[categories.length - 1], title());
		click(R.id.backBtn);
		assertEquals(categories[categories.length - 2], title());
	}

	@Test
	public void tappingARowPlaysItsSavedAudioAndTappingAgainStopsIt() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// The listener collects each player's shadow as it is created, so players.get(0) is the
		// first player made; every source reports a duration of 5000 ms.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Row 1 of category 0 is Danke, so its saved audio path must be the player's source.
		tapRow(1, 0);
		assertEquals(SelleRiaActivity.favList.get(1).audioFileFullName, players.get(0).getSourceUri().toString());
		assertTrue(players.get(0).isReallyPlaying());
		// Only the row that is playing shows the pause icon; row 0 keeps the play icon.
		assertEquals(R.drawable.pause_widget_phrase, playIcon(1));
		assertEquals(R.drawable.play_widget_phrase, playIcon(0));
		// A second tap on the same row must stop the existing player rather than make a new one.
		tapRow(1, 0);
		assertFalse(players.get(0).isReallyPlaying());
		assertEquals(R.drawable.play_widget_phrase, playIcon(1));
	}

	@Test
	public void playingAgainStopsTheFirstAudioAndPlaysTheSecondToItsEnd() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// The engine is driven directly here, without the widget, with a completion listener that
		// returns true.
		TextToSpeechGoogleEngineWidget engine = new TextToSpeechGoogleEngineWidget(app);
		engine.setOnSpeakCompleteListener(() -> true);
		engine.playAudio(SelleRiaActivity.favList.get(0).audioFileFullName);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		engine.playAudio(SelleRiaActivity.favList.get(1).audioFileFullName);
		// The second play must stop the first player at once.
		assertFalse(players.get(0).isReallyPlaying());
		// 1 s + 4.5 s = 5.5 s of simulated time passes the first source's 5000 ms; the second
		// started at 1 s, so it is 4.5 s in and must still be playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500)); // past the first audio's end
		assertTrue(players.get(1).isReallyPlaying());
	}

	@Test
	public void categoryTitleOpensFavouritesOfThatCategoryAndLogoOpensTheApp() {
		click(R.id.forwardButton);
		// Two forward clicks reach category 2, the one with a single favourite.
		click(R.id.forwardButton);
		// meanwhile the category widget opened the app on another category
		app.sendBroadcast(new Intent(app, FavCatSelectWidget.class).setAction("ACTION_CAT_SELECT_WIDGET2")
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("WIDGET_CAT_SELECTED", 5));
		shadowOf(Looper.getMainLooper()).idle();
		// Starts caused by that broadcast are dropped, so openApp reads the title click's launch
		// first.
		shadowOf(app).clearNextStartedActivities();
		click(R.id.categorySelectView);
		openApp(false);
		int[] shown = openedFavourites();
		assertEquals(2, shown[0]);
		assertEquals(1, shown[1]);

		// The logo must open only the main activity, with nothing queued after it.
		click(R.id.logoView);
		SelleRiaActivity main = openApp(false);
		assertEquals(main, SelleRiaActivity.getCurrentMainActivity());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
