/*
 * Displays the shared favorite-phrase list held in SelleRiaActivity.favList and lets the user
 * narrow it by category and by source and target language. onCreate wires three spinners whose
 * selection listeners store the chosen filter in fields and call one of the
 * filterResultAndUpdateView overloads. Each overload rebuilds favPhraseList from favList, wraps
 * every match in a FavoriteListDefClass and installs a new FavoriteListAdapter. The filter state
 * filtLang1, filtLang2 and filtByCatIdx is shared by the listeners and the overloads, with "any"
 * and -1 meaning no restriction. onStart can preselect a category left in widget preferences, the
 * menu can delete every favorite with its stored audio, and pause and stop halt phrase playback.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.b.e;
import com.google.android.gms.b.f;
import com.google.android.gms.b.i;
import com.selleria.SpeakAndTranslatePro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows favorite phrases list
 */
public class FavoriteActivity extends Activity {
	/**
	 * Last created instance, assigned in onCreate and handed out by getCurrentFavActivity; it
	 * stays null until the first onCreate runs.
	 */
	private static FavoriteActivity currentFavActivity = null;
	/**
	 * Taken from SelleRiaActivity when this activity is created and may be null, so delete-all
	 * checks it before asking it to recheck its phrases.
	 */
	private SelleRiaActivity mMainActivity = null;
	private Context mCurrentContext;
	private ListView fav_phrase_list_view;
	/**
	 * Backs the current mListAdapter, so every filter pass clears and refills it; onDestroy calls
	 * destroy on each item before dropping it.
	 */
	private ArrayList<FavoriteListDefClass> favPhraseList; // holds all filtered
															// items from the
															// whole favourite
															// category list
	private FavoriteListAdapter mListAdapter;
	/**
	 * Spinner entries: the localized "any" label at index 0, then the language definitions in
	 * sorted order.
	 */
	private String[] mlanguagesNames; // list of string names of supported
										// languages

	private ArrayList<String> mLanguageCuttedCodes;
	/**
	 * Parallel to mLanguageCuttedCodes: entry i of one pairs with entry i of the other, which
	 * createSupportedLanguages relies on.
	 */
	private ArrayList<String> mLanguageCuttedDefinitions;

	private FavoriteSelectArrayAdapter mLangAdapter = null;
	/**
	 * Maps a displayed language name to its code, so a spinner selection can be turned into a
	 * filter value.
	 */
	private Map<String, String> mSupportedLanguagesMap = null;

	private Spinner sourceLangSelectSpin;
	private Spinner translatedLangSelectSpin;

	private Button chooseFilterBtn;
	private ImageView chooseFilterImage;
	private TextView categoryTitle;
	private LinearLayout hideFavPanel;
	private LinearLayout selectFilterPanel;
	private LinearLayout mainFavPanel;

	// fields for filtering process
	private String filtLang1 = "any";
	/**
	 * Source (filtLang1) and target (filtLang2) filters: "any" disables the check, otherwise the
	 * value is compared with the part of a phrase's language before its first hyphen.
	 */
	private String filtLang2 = "any";
	/**
	 * -1 matches every category; otherwise this equals the category spinner position minus one,
	 * because position 0 is the all-categories entry.
	 */
	private int filtByCatIdx = -1;
	private Spinner mSelectCatSpinner; // spinner for category filtering
	private FavoriteSelectArrayAdapter mCatAdapter = null;

	/**
	 * The same params object is reused so the filter button can switch the panel width between
	 * WRAP_CONTENT and FILL_PARENT.
	 */
	private ViewGroup.LayoutParams hideFavpanelParams;
	private TextView lang1SelectTV;
	private TextView lang2SelectTV;

	/**
	 * Passed to every FavoriteListDefClass built here; nothing in this class sets it to false.
	 */
	private boolean mShowCat = true;

	/**
	 * Static, so it counts onCreate calls across instances; onBackPressed sets it back to 0 when
	 * it reaches 5.
	 */
	public static int mActivitieStartsCnt = 0; // counter of activity starts

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SpeakAndTranslateApp application = (SpeakAndTranslateApp) getApplication();
		i t = application.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER);
		t.b(true);
		t.a("Favorite Activity Pro");
		t.a(new f.a_2().a());
		setContentView(R.layout.favorite_activity);
		// The screen stays on while this list is showing.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Hardware volume keys adjust STREAM_MUSIC rather than the ringer while this activity is
		// in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mCurrentContext = this;
		currentFavActivity = this;
		mActivitieStartsCnt++;

		mMainActivity = SelleRiaActivity.getCurrentMainActivity();
		// --------->category filtering
		mCatAdapter = new FavoriteSelectArrayAdapter(this, R.layout.filt_spinner_item_text,
				getResources().getStringArray(R.array.CategoryTypeArrayForFavList));
		mCatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSelectCatSpinner = (Spinner) findViewById(R.id.catSelectSpin);
		mSelectCatSpinner.setAdapter(mCatAdapter);
		mSelectCatSpinner.setPrompt(getResources().getString(R.string.categoryFiltTitle));
		mSelectCatSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the all-categories entry, so subtracting one yields -1 there;
				// position 3 gives category index 2. The one-argument overload keeps the current
				// language filters.
				if (position >= 0) {
					filtByCatIdx = position - 1;
					filterResultAndUpdateView(filtByCatIdx);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// Starts on all categories. Spinner callbacks come after layout, not inside setSelection,
		// so favPhraseList, created further down, already exists when the filters first run.
		mSelectCatSpinner.setSelection(0);

		// ---------filtering panel----------
		hideFavPanel = (LinearLayout) findViewById(R.id.hideFavPanelNew);
		// The panel starts narrow, wrapping its content, while the filter panel below starts
		// hidden.
		hideFavpanelParams = hideFavPanel.getLayoutParams();
		hideFavpanelParams.width = LayoutParams.WRAP_CONTENT;
		hideFavPanel.setLayoutParams(hideFavpanelParams);

		selectFilterPanel = (LinearLayout) findViewById(R.id.selectFilterPanel);
		selectFilterPanel.setVisibility(View.GONE);
		mainFavPanel = (LinearLayout) findViewById(R.id.mainFavPanel);
		chooseFilterImage = (ImageView) findViewById(R.id.chooseFilterImage2);
		chooseFilterImage.setImageResource(R.drawable.choose_filter_normal);
		chooseFilterBtn = (Button) findViewById(R.id.chooseFilterBtn);

		chooseFilterBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpeakAndTranslateApp application = (SpeakAndTranslateApp) getApplication();
				i t = application.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER);
				t.a(new f.b_2().a("Favorite activity button click events").b("Clicked")
						.c("Choose language pairs button was clicked").a());
				// Opening the filters hides the main panel and widens this panel to the parent.
				// Closing them first puts both language spinners back on index 0, the "any" entry.
				if (mainFavPanel.getVisibility() == View.VISIBLE) {
					mainFavPanel.setVisibility(View.GONE);
					chooseFilterImage.setImageResource(R.drawable.choose_filter_back);
					hideFavpanelParams.width = LayoutParams.FILL_PARENT;
					hideFavPanel.setLayoutParams(hideFavpanelParams);
					selectFilterPanel.setVisibility(View.VISIBLE);
				} else {
					sourceLangSelectSpin.setSelection(0);
					translatedLangSelectSpin.setSelection(0);
					mainFavPanel.setVisibility(View.VISIBLE);
					chooseFilterImage.setImageResource(R.drawable.choose_filter_normal);
					hideFavpanelParams.width = LayoutParams.WRAP_CONTENT;
					hideFavPanel.setLayoutParams(hideFavpanelParams);
					selectFilterPanel.setVisibility(View.GONE);
				}
				// Whichever way the panel toggles, both language filters are reset to "any" and
				// the list is refiltered by category alone.
				filtLang1 = "any";
				filtLang2 = "any";
				filterResultAndUpdateView(filtLang1, filtLang2, filtByCatIdx);
			}
		});

		// The image is swapped for a pressed state on ACTION_DOWN and restored on ACTION_UP, which
		// also calls performClick. Returning true consumes every event, so performClick is the
		// only way onClick runs.
		chooseFilterBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mainFavPanel.getVisibility() == View.VISIBLE) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						chooseFilterImage.setImageResource(R.drawable.choose_filter_pressing);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						chooseFilterImage.setImageResource(R.drawable.choose_filter_normal);
						v.performClick();
					}
				} else {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						chooseFilterImage.setImageResource(R.drawable.choose_filter_back_pressing);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						chooseFilterImage.setImageResource(R.drawable.choose_filter_back);
						v.performClick();
					}
				}
				return true;
			}

		});
		// ---------------------------------------------------------------

		mLanguageCuttedCodes = new ArrayList<String>();
		// Filled from one of two pairs of string arrays; any server value other than "MICROSOFT"
		// selects the Google pair.
		mLanguageCuttedDefinitions = new ArrayList<String>();

		// Set Array of Cutted Lang Codes and Definitions:
		if (SelleRiaActivity.mTranslateServerStr.equals("MICROSOFT")) {
			// Both arrays of a pair must have the same length and order, since codes and
			// definitions are matched by index.
			Collections.addAll(mLanguageCuttedCodes,
					getResources().getStringArray(R.array.MicrosoftCuttedLanguagesCodes));
			Collections.addAll(mLanguageCuttedDefinitions,
					getResources().getStringArray(R.array.MicrosoftCuttedSimpleLanguagesDefinition));
		} else {
			Collections.addAll(mLanguageCuttedCodes, getResources().getStringArray(R.array.GoogleCuttedLanguagesCodes));
			Collections.addAll(mLanguageCuttedDefinitions,
					getResources().getStringArray(R.array.GoogleCuttedSimpleLanguagesDefinition));
		}
		// constructs Hash Map from list of string languages names and languages
		// code:
		mSupportedLanguagesMap = createSupportedLanguages();

		// create sorted languages names for adapter, preceded by the "any" item
		mlanguagesNames = new String[mLanguageCuttedDefinitions.size() + 1];
		// The map is built before sorting, and sorting works on a copy, so the code-definition
		// pairing stays intact. With definitions {"Spanish","English"} the copy sorts to
		// {"English","Spanish"} and mlanguagesNames becomes {any-label,"English","Spanish"}.
		String[] sortedLanguagesNames = new String[mLanguageCuttedDefinitions.size()];
		for (int i = 0; i < mLanguageCuttedDefinitions.size(); i++) {
			sortedLanguagesNames[i] = mLanguageCuttedDefinitions.get(i);
		}
		Arrays.sort(sortedLanguagesNames);
		mlanguagesNames[0] = this.getResources().getString(R.string.spinners_first_str);
		for (int i = 0; i < mLanguageCuttedDefinitions.size(); i++) {
			mlanguagesNames[i + 1] = sortedLanguagesNames[i];
		}
		// One adapter serves both language spinners, so both show the same entries in the same
		// order.
		mLangAdapter = new FavoriteSelectArrayAdapter(this, R.layout.filt_spinner_item_text, mlanguagesNames);
		mLangAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sourceLangSelectSpin = (Spinner) findViewById(R.id.sourceLangSelectSpin);
		sourceLangSelectSpin.setAdapter(mLangAdapter);
		sourceLangSelectSpin.setPrompt(getResources().getString(R.string.translatedFromTitle));
		sourceLangSelectSpin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					// The chosen text is compared with the localized "any" label; any other entry
					// is turned into its code through mSupportedLanguagesMap.
					String langName = (String) parent.getItemAtPosition(position);
					if (langName.equals(getResources().getString(R.string.spinners_first_str))) {
						filtLang1 = "any";
					} else {
						filtLang1 = mSupportedLanguagesMap.get(langName);
					}
					filterResultAndUpdateView(filtLang1, filtLang2, filtByCatIdx);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// ------------------------------------------------------------
		sourceLangSelectSpin.setSelection(0);

		translatedLangSelectSpin = (Spinner) findViewById(R.id.translatedLangSelectSpin);
		translatedLangSelectSpin.setAdapter(mLangAdapter);
		translatedLangSelectSpin.setPrompt(getResources().getString(R.string.translatedToTitle));
		translatedLangSelectSpin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0) {
					String langName = (String) parent.getItemAtPosition(position);
					if (langName.equals(getResources().getString(R.string.spinners_first_str))) {
						filtLang2 = "any";
					} else {
						// Same rule as the source spinner, applied to the target-language filter.
						filtLang2 = mSupportedLanguagesMap.get(langName);
					}
					filterResultAndUpdateView(filtLang1, filtLang2, filtByCatIdx);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// ---------------------------------------------------------------------
		translatedLangSelectSpin.setSelection(0);

		fav_phrase_list_view = (ListView) findViewById(R.id.favoriteListView);

		favPhraseList = new ArrayList<FavoriteListDefClass>();

		// At first the list shows every favorite, unfiltered. If favList is null, only a
		// storage-error toast is shown and mListAdapter stays null; the filter methods try to
		// reload favList later.
		if (SelleRiaActivity.favList != null) {
			for (int i = 0; i < SelleRiaActivity.favList.size(); i++) {
				favPhraseList.add(new FavoriteListDefClass(this, SelleRiaActivity.favList.get(i), mShowCat));
			}
			mListAdapter = new FavoriteListAdapter(this, R.layout.favorite_list_item, favPhraseList);
			fav_phrase_list_view.setAdapter(mListAdapter);
		} else {
			Toast.makeText(this, this.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
		}

		// -----changing font for selected languages buttons----------------
		categoryTitle = (TextView) findViewById(R.id.categoryTitle);
		// Each call builds a new Typeface from the gothic font in the app's assets.
		categoryTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/gothic.TTF"));

		lang1SelectTV = (TextView) findViewById(R.id.lang1SelectTV);
		lang1SelectTV.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/gothic.TTF"));

		lang2SelectTV = (TextView) findViewById(R.id.lang2SelectTV);
		lang2SelectTV.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/gothic.TTF"));

		// -------------------------------------------------------------------------------------

	}

	/**
	 * The call just below is paired with the matching call in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		e.a((Context) this).a(this);

		SharedPreferences sharedpref = getSharedPreferences(WidgetsConstants.WIDGET_PREF, MODE_PRIVATE);

		// A value above zero means a widget asked for a category. The flag is committed back to 0
		// so later starts don't reapply it. The stored index is shifted by one into a spinner
		// position: index 3 becomes position 4, whose listener sets filtByCatIdx back to 3 and
		// filters.
		int widgetCatSelected = sharedpref.getInt(WidgetsConstants.WIDGET_CAT_SELECTED, -1);

		if (widgetCatSelected > 0) {

			filtByCatIdx = sharedpref.getInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, -1);
			sharedpref.edit().putInt(WidgetsConstants.WIDGET_CAT_SELECTED, 0).commit(); // drop
																			// status
																			// in
																			// shared
																			// pref.
			if (filtByCatIdx >= 0) {
				mSelectCatSpinner.setSelection(filtByCatIdx + 1);
			}

		}

	}

	/**
	 * Every branch sets RESULT_CANCELED and finishes; the start counter is also set back to 0 when
	 * it equals 5.
	 */
	@Override
	public void onBackPressed() {
		if (!"GOOGLE".equals("SAMSUNG")) {
			if (mActivitieStartsCnt == 5) {
				mActivitieStartsCnt = 0;
				setResult(RESULT_CANCELED, null);
				finish();
			} else {
				setResult(RESULT_CANCELED, null);
				finish();
			}
		} else {
			setResult(RESULT_CANCELED, null);
			finish();
		}
	}

	/**
	 * If a phrase is speaking, playback is stopped and the rows are refreshed before the activity
	 * loses focus.
	 */
	@Override
	public void onPause() {
		if (SelleRiaActivity.mSpeakingNow) {
			FavoriteListAdapter.stopPlayingPhraseItems();
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
		super.onPause();
	}

	/**
	 * Each wrapper's destroy is called before the list is cleared and dropped; a null or empty
	 * list is skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (favPhraseList != null && favPhraseList.size() > 0) {
			for (int i = 0; i < favPhraseList.size(); i++) {
				favPhraseList.get(i).destroy();
			}
			favPhraseList.clear();
			favPhraseList = null;
		}
	}

	@Override
	public void onStop() {
		// Repeats onPause's playback stop, so nothing keeps speaking once the activity is no
		// longer visible.
		e.a((Context) this).c(this);
		if (SelleRiaActivity.mSpeakingNow) {
			FavoriteListAdapter.stopPlayingPhraseItems();
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
		}
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorite_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		// The back entry is hidden every time the menu is prepared.
		menu.findItem(R.id.menuFavBack).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

		switch (item.getItemId()) {
		case R.id.menuFavBack:
			finish();
			break;
		case R.id.menuFavDeleteAll:
			// delete all from list and from storage
			SelleRiaActivity.favList.clear();
			// favList is cleared in memory before it is written out. If the write throws, it is
			// reread from storage to restore the saved state, and the audio and the displayed rows
			// are left untouched. The main activity is told to recheck its phrases only after a
			// successful write.
			try {
				SelleRiaActivity.writeCurrentFavoriteListV2();
				deleteAllFavAudioFile();
				favPhraseList.clear();
				mListAdapter.notifyDataSetChanged();
				if (mMainActivity != null) {
					mMainActivity.recheckedAllPhrasesInCurrentList();
				}

			} catch (IOException e) {
				SelleRiaActivity.readCurrentFavoriteList();
				Toast.makeText(this, getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			break;
		}
		return true;
	}

	/***********************************************************
	 * Private method for creating HashMap:
	 * 
	 * @return Map<String,String> result
	 ************************************************************/
	private Map<String, String> createSupportedLanguages() {
		// Definitions are the keys and codes the values; if two definitions repeat, the later code
		// replaces the earlier one. 80 is only the initial capacity; the map grows past it.
		Map<String, String> langHashMap = new HashMap<String, String>(80);

		for (int i = 0; i < mLanguageCuttedDefinitions.size(); i++) {
			langHashMap.put(mLanguageCuttedDefinitions.get(i), mLanguageCuttedCodes.get(i));
		}
		return langHashMap;
	}

	// filterResultAndUpdateView() - method for filtering result and deriving
	// current list to the ListView component of the activity
	private void filterResultAndUpdateView(String filtLang1, String filtLang2, int filtCatIdx) {
		// Parameters hide the fields of the same names, so only the passed values count. Languages
		// are cut at the first hyphen; with filtLang1 "en", filtLang2 "any" and filtCatIdx 2, an
		// item "en-GB" in category 2 is kept, while "es" in category 2 and "en" in category 1 are
		// dropped. A hyphen at index 0 keeps the whole string.
		favPhraseList.clear();
		// A null favList triggers one reload from storage; if it is still null, a toast is shown
		// and the method returns with favPhraseList already empty.
		if (SelleRiaActivity.favList == null) {
			SelleRiaActivity.readCurrentFavoriteList();
			if (SelleRiaActivity.favList == null) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.errorDisconnectUSB),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (SelleRiaActivity.favList.size() > 0) {
			ArrayList<FavoriteListInfClassV2> infFavPrList = new ArrayList<FavoriteListInfClassV2>();
			for (int i = 0; i < SelleRiaActivity.favList.size(); i++) {
				FavoriteListInfClassV2 itemPair = SelleRiaActivity.favList.get(i);
				if (filtLang1.equals("any") && filtLang2.equals("any")) {
					if (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1) {
						infFavPrList.add(itemPair);
					}
				} else {
					if (filtLang1.equals("any")) {
						String destLang = itemPair.destLang;
						int indPrefix = destLang.indexOf("-");
						if (indPrefix > 0) {
							destLang = destLang.substring(0, indPrefix);
						}
						if (destLang.equals(filtLang2)
								&& (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					} else if (filtLang2.equals("any")) {
						String sourceLang = itemPair.sourceLang;
						int indPrefix = sourceLang.indexOf("-");
						if (indPrefix > 0) {
							sourceLang = sourceLang.substring(0, indPrefix);
						}
						if (sourceLang.equals(filtLang1)
								&& (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					} else {
						String sourceLang = itemPair.sourceLang;
						int indPrefix = sourceLang.indexOf("-");
						if (indPrefix > 0) {
							sourceLang = sourceLang.substring(0, indPrefix);
						}
						String destLang = itemPair.destLang;
						indPrefix = destLang.indexOf("-");
						if (indPrefix > 0) {
							destLang = destLang.substring(0, indPrefix);
						}
						if (sourceLang.equals(filtLang1) && destLang.equals(filtLang2)
								&& (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					}
				}
			}
			for (int j = 0; j < infFavPrList.size(); j++) {
				favPhraseList.add(new FavoriteListDefClass(mCurrentContext, infFavPrList.get(j), mShowCat));
			}
			// A new adapter is installed on each pass instead of notifying the old one. When
			// favList is empty, the method returns before this, leaving the old adapter over the
			// now empty list.
			mListAdapter = new FavoriteListAdapter(this, R.layout.favorite_list_item, favPhraseList);
			fav_phrase_list_view.setAdapter(mListAdapter);
		} else {
			return;
		}
	}

	// filtering by the given category and the current language filters
	public void filterResultAndUpdateView(int filtCatIdx) {
		// Same matching as the three-argument version, but only the category comes from the
		// caller; the languages come from the filtLang1 and filtLang2 fields.
		favPhraseList.clear();
		if (SelleRiaActivity.favList == null) {
			SelleRiaActivity.readCurrentFavoriteList();
			if (SelleRiaActivity.favList == null) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.errorDisconnectUSB),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (SelleRiaActivity.favList.size() > 0) {
			ArrayList<FavoriteListInfClassV2> infFavPrList = new ArrayList<FavoriteListInfClassV2>();
			for (int i = 0; i < SelleRiaActivity.favList.size(); i++) {
				FavoriteListInfClassV2 itemPair = SelleRiaActivity.favList.get(i);
				if (filtLang1.equals("any") && filtLang2.equals("any")) {
					if (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1) {
						infFavPrList.add(itemPair);
					}
				} else {
					if (filtLang1.equals("any")) {
						String destLang = itemPair.destLang;
						int indPrefix = destLang.indexOf("-");
						if (indPrefix > 0) {
							destLang = destLang.substring(0, indPrefix);
						}
						if (destLang.equals(filtLang2)
								&& (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					} else if (filtLang2.equals("any")) {
						String sourceLang = itemPair.sourceLang;
						int indPrefix = sourceLang.indexOf("-");
						if (indPrefix > 0) {
							sourceLang = sourceLang.substring(0, indPrefix);
						}
						if (sourceLang.equals(filtLang1)
								&& (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					} else {
						String sourceLang = itemPair.sourceLang;
						int indPrefix = sourceLang.indexOf("-");
						if (indPrefix > 0) {
							sourceLang = sourceLang.substring(0, indPrefix);
						}
						String destLang = itemPair.destLang;
						indPrefix = destLang.indexOf("-");
						if (indPrefix > 0) {
							destLang = destLang.substring(0, indPrefix);
						}
						if (sourceLang.equals(filtLang1) && destLang.equals(filtLang2)
								&& (itemPair.categoryIdx == filtCatIdx || filtCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					}
				}
			}
			for (int j = 0; j < infFavPrList.size(); j++) {
				favPhraseList.add(new FavoriteListDefClass(mCurrentContext, infFavPrList.get(j), mShowCat));
			}
			mListAdapter = new FavoriteListAdapter(this, R.layout.favorite_list_item, favPhraseList);
			fav_phrase_list_view.setAdapter(mListAdapter);
		} else {
			return;
		}
	}

	public void filterResultAndUpdateView() {
		// Takes the languages and category from the current fields, so calling it again reproduces
		// the active filter after favList has changed.
		favPhraseList.clear();
		if (SelleRiaActivity.favList == null) {
			SelleRiaActivity.readCurrentFavoriteList();
			if (SelleRiaActivity.favList == null) {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.errorDisconnectUSB),
						Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (SelleRiaActivity.favList.size() > 0) {
			ArrayList<FavoriteListInfClassV2> infFavPrList = new ArrayList<FavoriteListInfClassV2>();
			for (int i = 0; i < SelleRiaActivity.favList.size(); i++) {
				FavoriteListInfClassV2 itemPair = SelleRiaActivity.favList.get(i);
				if (filtLang1.equals("any") && filtLang2.equals("any")) {
					if (itemPair.categoryIdx == filtByCatIdx || filtByCatIdx == -1) {
						infFavPrList.add(itemPair);
					}
				} else {
					if (filtLang1.equals("any")) {
						String destLang = itemPair.destLang;
						int indPrefix = destLang.indexOf("-");
						if (indPrefix > 0) {
							destLang = destLang.substring(0, indPrefix);
						}
						if (destLang.equals(filtLang2)
								&& (itemPair.categoryIdx == filtByCatIdx || filtByCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					} else if (filtLang2.equals("any")) {
						String sourceLang = itemPair.sourceLang;
						int indPrefix = sourceLang.indexOf("-");
						if (indPrefix > 0) {
							sourceLang = sourceLang.substring(0, indPrefix);
						}
						if (sourceLang.equals(filtLang1)
								&& (itemPair.categoryIdx == filtByCatIdx || filtByCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					} else {
						String sourceLang = itemPair.sourceLang;
						int indPrefix = sourceLang.indexOf("-");
						if (indPrefix > 0) {
							sourceLang = sourceLang.substring(0, indPrefix);
						}
						String destLang = itemPair.destLang;
						indPrefix = destLang.indexOf("-");
						if (indPrefix > 0) {
							destLang = destLang.substring(0, indPrefix);
						}
						if (sourceLang.equals(filtLang1) && destLang.equals(filtLang2)
								&& (itemPair.categoryIdx == filtByCatIdx || filtByCatIdx == -1)) {
							infFavPrList.add(itemPair);
						}
					}
				}
			}
			for (int j = 0; j < infFavPrList.size(); j++) {
				favPhraseList.add(new FavoriteListDefClass(mCurrentContext, infFavPrList.get(j), mShowCat));
			}
			mListAdapter = new FavoriteListAdapter(this, R.layout.favorite_list_item, favPhraseList);
			fav_phrase_list_view.setAdapter(mListAdapter);
		} else {
			return;
		}
	}

	public static FavoriteActivity getCurrentFavActivity() {
		// Null until an instance has run onCreate.
		return currentFavActivity;
	}

	public boolean isNetworkConnected() {
		// True when the active network is connected or connecting; with no active network,
		// getActiveNetworkInfo gives null and the result is false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Returns true only when the active network is connected or connecting.
		if (ni == null) {
			// There are no active networks.
			return false;
		} else if (ni != null && ni.isConnectedOrConnecting()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isApplicationIstalledByPackageName(String packageName) {
		// Scans the full installed-package list for an exact name match; a null name or a null
		// list yields false.
		PackageManager pm = getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		if (packages != null) {
			if (packageName != null) {
				for (PackageInfo pi : packages) {
					if (packageName.equals(pi.packageName)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public void deleteAllFavAudioFile() {
		// remove files from old external SD card directory if it exists
		String state = Environment.getExternalStorageState();
		// External storage is only touched while the state is MEDIA_MOUNTED. There it first clears
		// the legacy folder under the storage root, then the same path inside the app's external
		// files directory.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File oldExternalFavAudioDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "tempSpeakAndTranslate" + File.separator + "SavedFavTTSAudioFilesPro");
			if (oldExternalFavAudioDir.isDirectory()) {
				File[] files = oldExternalFavAudioDir.listFiles();
				// Only entries directly inside the folder are deleted; delete results are ignored,
				// and the folder itself stays in place.
				for (File file : files) {
					if (file.exists()) {
						file.delete();
					}
				}
			}

			// remove here files from current SD card directory
			if (getExternalFilesDir(null) != null) {
				File externalFilesFavAudioDir = new File(getExternalFilesDir(null).getAbsolutePath() + File.separator
						+ "tempSpeakAndTranslate" + File.separator + "SavedFavTTSAudioFilesPro");
				if (externalFilesFavAudioDir.isDirectory()) {
					File[] files = externalFilesFavAudioDir.listFiles();
					for (File file : files) {
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
		}

		// at last remove files from internal storage
		File internalTempDir = getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
		// getDir creates the internal tempSpeakAndTranslate directory if it is missing; the audio
		// folder inside it is emptied whether or not external storage is mounted.
		File internalFavAudioDir = new File(internalTempDir, "SavedFavTTSAudioFilesPro" + File.separator);
		if (internalFavAudioDir.isDirectory()) {
			File[] files = internalFavAudioDir.listFiles();
			for (File file : files) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

}
