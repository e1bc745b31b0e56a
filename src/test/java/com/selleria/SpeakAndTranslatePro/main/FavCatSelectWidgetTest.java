/*
 * Robolectric tests for the FavCatSelectWidget home-screen widget, which is created through
 * ShadowAppWidgetManager after FavWidgetTest.saveFavourites stores three favourites and LANGUAGE1
 * is set to fr-FR. Tests click views of the widget and idle the main looper so the resulting
 * broadcasts and activity starts run. They then check widget_pref values and the next started
 * activity. FavWidgetTest.openApp is used to run the launched SelleRiaActivity through its licence
 * step.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The category widget on a home screen; its buttons send the PendingIntents FavCatSelectWidget set on them. */
@RunWith(RobolectricTestRunner.class)
public class FavCatSelectWidgetTest {

	private Application app;
	private SharedPreferences widgetPref;
	private int widgetId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		widgetPref = app.getSharedPreferences("widget_pref", 0);
		// LANGUAGE1 is written before the widget is created, and the widget must then show French
		// as the source language.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LANGUAGE1", "fr-FR").commit();
		FavWidgetTest.saveFavourites();
		// saveFavourites runs before the widget is created, so the widget is built with the three
		// favourites already stored.
		widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FavCatSelectWidget.class, R.layout.fav_cat_select_widget);
	}

	private View widget() {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
	}

	private void click(View view) {
		view.performClick();
		// Idling runs the click's broadcast and the work it posts before the test looks at any
		// state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The category button showing exactly this label. */
	private View labelled(String label) {
		// findViewsWithText also matches text that merely contains the label, so the loop keeps
		// only a view whose text is exactly the label; null is returned when none matches.
		ArrayList<View> found = new ArrayList<View>();
		widget().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found)
			if (((TextView) view).getText().toString().equals(label))
				return view;
		return null;
	}

	@Test
	public void showsTheSavedPairAndTheLogoOpensTheApp() {
		assertEquals("French", ((TextView) widget().findViewById(R.id.sourceLangName)).getText().toString());
		assertEquals("English", ((TextView) widget().findViewById(R.id.destLangName)).getText().toString());
		click(widget().findViewById(R.id.logoCatSelectView));
		// openApp(false) keeps the licence activity's own answer; the logo only opens the app, so
		// no further start is queued and mStartPressed stays false.
		SelleRiaActivity main = FavWidgetTest.openApp(false);
		assertEquals(main, SelleRiaActivity.getCurrentMainActivity());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(main.mStartPressed);
	}

	@Test
	public void eachCategoryButtonOpensFavouritesOfItsCategory() {
		String[] categories = app.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);
		for (int k = 0; k < categories.length; k++) {
			click(labelled(categories[k]));
			// Each click must store its index k as WIDGET_CURRENT_CAT_IDX and start
			// SelleRiaActivity; the assertion message names the category that failed.
			assertEquals(categories[k], k, widgetPref.getInt("WIDGET_CURRENT_CAT_IDX", -1));
			assertEquals(SelleRiaActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
		// Category 2 holds one of the three saved favourites, so the favourites screen must open
		// on category 2 with one row, and WIDGET_CAT_SELECTED must read 0 afterwards.
		click(labelled(categories[2]));
		FavWidgetTest.openApp(false);
		int[] shown = FavWidgetTest.openedFavourites();
		assertEquals(2, shown[0]);
		assertEquals(1, shown[1]);
		assertEquals(0, widgetPref.getInt("WIDGET_CAT_SELECTED", -1));
	}

	@Test
	public void speakButtonOpensTheAppListening() {
		click(widget().findViewById(R.id.startSpeakWidgetBtn));
		// The speak button must set WIDGET_START_SPEAK before the app opens.
		assertTrue(widgetPref.getBoolean("WIDGET_START_SPEAK", false));
		SelleRiaActivity main = FavWidgetTest.openApp(false);
		// the refused licence: the speak request is answered with the not-licensed message
		assertFalse(main.mStartPressed);
		// Two toasts are expected, the latest being the NOT_LICENSED entry of
		// recognitionErrorMessages, and the flag must then be cleared.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getResources().getStringArray(R.array.recognitionErrorMessages)[AutoRecognitionConstants.NOT_LICENSED],
				ShadowToast.getTextOfLatestToast());
		assertFalse(widgetPref.getBoolean("WIDGET_START_SPEAK", true));

		click(widget().findViewById(R.id.startSpeakWidgetBtn));
		// With a licensed answer the app must start listening; pressing speakBtn then sets
		// mStartPressed back to false.
		main = FavWidgetTest.openApp(true);
		assertTrue(main.mStartPressed);
		click(main.findViewById(R.id.speakBtn));
		assertFalse(main.mStartPressed);
	}
}
