/*
 * Gathers public string constants in one class with no state or behaviour, so other code can share
 * identical keys by referring to these fields.
 */
package com.selleria.SpeakAndTranslatePro.main;

public class WidgetsConstants {
	/**
	 * Private, so the class only serves as a holder of static fields and cannot be instantiated.
	 */
	private WidgetsConstants() {
	}

	/**
	 * Most values equal their constant names, but this one, ITEM_POSITION and ACTION_CAT_SELECT
	 * carry different text, so code must compare against the constant rather than its name.
	 */
	public final static String ACTION_ON_CLICK = "speak_and_translate_item_clicked";
	public final static String ACTION_FORWARD_PRESSED = "ACTION_FORWARD_PRESSED";
	public final static String ACTION_BACK_PRESSED = "ACTION_BACK_PRESSED";
	public final static String ITEM_POSITION = "speak_and_translate_item_clicked_position";
	public final static String ACTION_START_PLAY = "ACTION_START_PLAY";
	public final static String WIDGET_CURRENT_PLAYED_CAT_IDX = "WIDGET_CURRENT_PLAYED_CAT_IDX";
	public final static String WIDGET_CURRENT_PLAYED_IDX = "WIDGET_CURRENT_PLAYED_IDX";
	public final static String ACTION_START_SPEAK_SELECT = "ACTION_START_SPEAK_SELECT";
	public final static String ACTION_START_SPEAK_SELECT_WIDGET2 = "ACTION_START_SPEAK_SELECT_WIDGET2";
	public final static String ACTION_START_ACTIVITY_SELECT_WIDGET2 = "ACTION_START_ACTIVITY_SELECT_WIDGET2";
	public final static String ACTION_CAT_SELECT = "SPEAK_AND_TRANSLATE_ACTION_CAT_SELECT";
	public final static String ACTION_CAT_SELECT_WIDGET2 = "ACTION_CAT_SELECT_WIDGET2";
	public final static String WIDGET_CAT_SELECTED = "WIDGET_CAT_SELECTED";
	public final static String WIDGET_CURRENT_CAT_IDX = "WIDGET_CURRENT_CAT_IDX";
	public final static String WE_CALL_WIDGET_MANUALLY = "WE_CALL_WIDGET_MANUALLY";
	/**
	 * Unlike most entries, this value and WIDGET_PREF are lowercase strings that differ from their
	 * names.
	 */
	public static final String EXTRA_CALLING_PACKAGE = "calling_package";
	public static final String WIDGET_PREF = "widget_pref";
	
	public static final String WIDGET_START_SPEAK = "WIDGET_START_SPEAK";
	public static final String WIDGET_CURRENT_SHOWED_CAT = "WIDGET_CURRENT_SHOWED_CAT";
	public final static String WIDGET_GET_FAV_LIST = "WIDGET_GET_FAV_LIST";

}
