/*
 * Lets the user pick the source and target languages for speech recognition and translation.
 * Before Honeycomb the activity loads the preference screen itself in onStart; later versions show
 * MyPreferenceFragment, which repeats the same steps in its onCreate. Both paths choose the
 * language arrays by SelleRiaActivity.mTranslateServer, sort the display names, fill both list
 * preferences, and title them with short names. A language set at runtime in
 * SelleRiaActivity.Lang1 or Lang2 takes precedence over the stored one. State is kept in static
 * fields so the static fragment and the static initTitles can reach it.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.selleria.SpeakAndTranslatePro.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/* Activity for choosing the translation languages */
@SuppressWarnings("deprecation")
public class UserPreferences extends PreferenceActivity {
	/**
	 * Set in the activity's onCreate and read by the fragment, which falls back to mContext when
	 * sPref is still null.
	 */
	private static SharedPreferences sPref;
	private static Context mContext;
	/**
	 * Static so initTitles can retitle the two preferences without an instance; they point at
	 * whichever screen filled them last.
	 */
	public static ListPreference lang1Pref;
	public static ListPreference lang2Pref;

	private static final String LANGUAGE1 = "LANGUAGE1";
	private static final String LANGUAGE2 = "LANGUAGE2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		mContext = this;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void onStart() {
		super.onStart();

		// On Honeycomb and later the else branch hands everything to the fragment, so this block
		// runs only on older versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			// Loaded once: onStart runs again when the screen comes back.
			if (getPreferenceScreen() == null)
				this.addPreferencesFromResource(R.xml.preferences);

			String definitions[];
			String[] languages;
			String[] simpleDefinitions;

			// The three arrays for a server must be parallel: the same length, with index k
			// describing one language in each.
			if (SelleRiaActivity.mTranslateServer == SelleRiaActivity.TranslateServer.MICROSOFT) {
				definitions = getResources().getStringArray(R.array.MicrosoftLanguagesDefinition);
				languages = getResources().getStringArray(R.array.MicrosoftLanguages);
				simpleDefinitions = getResources().getStringArray(R.array.MicrosoftSimpleLanguagesDefinition);
			} else {
				definitions = getResources().getStringArray(R.array.GoogleLanguagesDefinition);
				languages = getResources().getStringArray(R.array.GoogleLanguages);
				simpleDefinitions = getResources().getStringArray(R.array.GoogleSimpleLanguagesDefinition);
			}

			// Both maps are built before the sort, because sorting only definitions breaks the
			// pairing by index. For example, definitions {"German","English"} with languages
			// {"de-DE","en-GB"} sort to {"English","German"}, and the loop rewrites languages to
			// {"en-GB","de-DE"} through the map. If a display name appears twice, only its last
			// code survives.
			Map<String, String> supLangMap = createSupportedVoiceLanguagesMap(definitions, languages);
			Map<String, String> simLangMap = createSimplifiedLangDefinition(definitions, simpleDefinitions);
			/* sort list of languages */
			Arrays.sort(definitions);
			for (int k = 0; k < definitions.length; k++) {
				languages[k] = supLangMap.get(definitions[k]);
			}

			// default language for speech recognize and translate in application
			lang1Pref = (ListPreference) findPreference(LANGUAGE1);
			lang1Pref.setEntries(definitions);
			lang1Pref.setEntryValues(languages);

			lang2Pref = (ListPreference) findPreference(LANGUAGE2);
			lang2Pref.setEntries(definitions);
			lang2Pref.setEntryValues(languages);

			// initialize title

			if (sPref == null) sPref = PreferenceManager.getDefaultSharedPreferences(this);

			// A non-empty runtime value wins; otherwise the stored preference is used, defaulting
			// to "ko-KR" for the source and "en-GB" for the target.
			boolean isLang1ChangedInRuntime = false;
			String langFrom = SelleRiaActivity.Lang1;
			if (langFrom != null && langFrom.length() > 0) {
				isLang1ChangedInRuntime = true;
			}
			String langTagFrom = sPref.getString(LANGUAGE1, "ko-KR");
			if (isLang1ChangedInRuntime) langTagFrom = langFrom;

			// The tag is mapped back to its display name, then to the short name. A tag that no
			// language uses yields null at both steps, and the title then ends in "null".
			String definitionFrom = getKeyByValue(supLangMap, langTagFrom);
			String sLangFrom = simLangMap.get(definitionFrom);

			boolean isLang2ChangedInRuntime = false;
			String langTo = SelleRiaActivity.Lang2;
			if (langTo != null && langTo.length() > 0) {
				isLang2ChangedInRuntime = true;
			}
			String langTagTO = sPref.getString(LANGUAGE2, "en-GB");
			if (isLang2ChangedInRuntime) langTagTO = langTo;

			String definitionTo = getKeyByValue(supLangMap, langTagTO);
			String sLangTo = simLangMap.get(definitionTo);

			initTitles(getResources().getString(R.string.translateFromStr) + " " + sLangFrom,
					getResources().getString(R.string.translateToStr) + " " + sLangTo);

		} else {
			// A new fragment replaces the content on every onStart, so its onCreate reruns the
			// setup each time the screen returns.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreferenceFragment()).commit();
		}

	}

	/**
	 * Does nothing until both preferences have been found.
	 */
	public static void initTitles(String title1, String title2) {
		if (lang1Pref != null && lang2Pref != null) {
			lang1Pref.setTitle(title1);
			lang2Pref.setTitle(title2);
		}
	}

	/**
	 * The codes array must be at least as long as definitions, or the loop throws
	 * ArrayIndexOutOfBoundsException. A repeated definition keeps its last code.
	 */
	private static Map<String, String> createSupportedVoiceLanguagesMap(String[] definitions, String[] codes) {
		Map<String, String> myMap = new HashMap<String, String>(110);
		for (int i = 0; i < definitions.length; i++) {
			myMap.put(definitions[i], codes[i]);
		}
		return myMap;
	}

	/**
	 * Linear scan of the entries. A null map or value returns null. When several keys share the
	 * value, whichever the HashMap yields first is returned, and that order is unspecified.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
		if (map != null && value != null) {
			for (Map.Entry<T, E> entry : map.entrySet()) {
				if (value.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		return null;
	}

	/**
	 * Pairs by index like createSupportedVoiceLanguagesMap, so simpleDefinitions must line up with
	 * the unsorted definitions.
	 */
	private static Map<String, String> createSimplifiedLangDefinition(String[] definitions, String[] simpleDefinitions) {
		Map<String, String> simLangMap = new HashMap<String, String>(110);
		int i = 0;
		for (i = 0; i < definitions.length; i++) {
			simLangMap.put(definitions[i], simpleDefinitions[i]);
		}
		return simLangMap;
	}

	@SuppressLint("NewApi")
	public static class MyPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			String definitions[];
			String[] languages;
			String[] simpleDefinitions;

			if (SelleRiaActivity.mTranslateServer == SelleRiaActivity.TranslateServer.MICROSOFT) {
				definitions = getResources().getStringArray(R.array.MicrosoftLanguagesDefinition);
				languages = getResources().getStringArray(R.array.MicrosoftLanguages);
				simpleDefinitions = getResources().getStringArray(R.array.MicrosoftSimpleLanguagesDefinition);
			} else {
				definitions = getResources().getStringArray(R.array.GoogleLanguagesDefinition);
				languages = getResources().getStringArray(R.array.GoogleLanguages);
				simpleDefinitions = getResources().getStringArray(R.array.GoogleSimpleLanguagesDefinition);
			}

			Map<String, String> supLangMap = createSupportedVoiceLanguagesMap(definitions, languages);
			Map<String, String> simLangMap = createSimplifiedLangDefinition(definitions, simpleDefinitions);
			/* sort list of languages */
			Arrays.sort(definitions);
			for (int k = 0; k < definitions.length; k++) {
				languages[k] = supLangMap.get(definitions[k]);
			}

			// default language for speech recognize and translate in application

			lang1Pref = (ListPreference) findPreference(LANGUAGE1);
			lang1Pref.setEntries(definitions);
			lang1Pref.setEntryValues(languages);

			lang2Pref = (ListPreference) findPreference(LANGUAGE2);
			lang2Pref.setEntries(definitions);
			lang2Pref.setEntryValues(languages);

			// initialize title
			if (sPref == null) sPref = PreferenceManager.getDefaultSharedPreferences(mContext);

			boolean isLang1ChangedInRuntime = false;
			String langFrom = SelleRiaActivity.Lang1;
			if (langFrom != null && langFrom.length() > 0) {
				isLang1ChangedInRuntime = true;
			}
			String langTagFrom = sPref.getString(LANGUAGE1, "ko-KR");
			if (isLang1ChangedInRuntime) langTagFrom = langFrom;

			String definitionFrom = getKeyByValue(supLangMap, langTagFrom);
			String sLangFrom = simLangMap.get(definitionFrom);

			boolean isLang2ChangedInRuntime = false;
			String langTo = SelleRiaActivity.Lang2;
			if (langTo != null && langTo.length() > 0) {
				isLang2ChangedInRuntime = true;
			}
			String langTagTO = sPref.getString(LANGUAGE2, "en-GB");
			if (isLang2ChangedInRuntime) langTagTO = langTo;

			String definitionTo = getKeyByValue(supLangMap, langTagTO);
			String sLangTo = simLangMap.get(definitionTo);

			initTitles(getResources().getString(R.string.translateFromStr) + " " + sLangFrom, getResources().getString(R.string.translateToStr) + " " + sLangTo);
		}

		/**
		 * Same body as the activity's initTitles and acts on the same static preferences.
		 */
		public static void initTitles(String title1, String title2) {
			if (lang1Pref != null && lang2Pref != null) {
				lang1Pref.setTitle(title1);
				lang2Pref.setTitle(title2);
			}
		}

	}

}
