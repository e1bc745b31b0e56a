/*
 * Drives a home-screen widget that lets the user pick a phrase category, start speaking, or open
 * the main screen, and shows the current language pair. updateWidget builds a fresh RemoteViews
 * for one widget and hands it to the set* helpers. setStartSpeakSelect, setStartMainActivityBtn
 * and setCatSelect attach broadcasts that come back to this provider. setLanguagePairs shows the
 * language names. onReceive tells the three custom actions apart, writes what the activity needs
 * into the private "widget_pref" file, and then launches SelleRiaActivity through a PendingIntent.
 * The static language lists and maps are shared state. setLanguagePairs must fill the three lists
 * before the two create* helpers run, because those helpers read them by index.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.memetix.mst.language.Language;
import com.selleria.SpeakAndTranslatePro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Home-screen widget provider for choosing a phrase category. Every button broadcasts back to this
 * class with its own action, and onReceive saves state in "widget_pref" before opening
 * SelleRiaActivity.
 */
public class FavCatSelectWidget extends AppWidgetProvider 
{
	/**
	 * These three lists are index-aligned: entry i in each describes the same language. They are
	 * replaced with new, empty lists on every setLanguagePairs call.
	 */
	private static ArrayList<String> mlanguages = null;
	private static ArrayList<String> mlanguagesDef = null;
	private static ArrayList<String> mSimplifiedlanguagesDef = null;
    /**
     * Rebuilt by setLanguagePairs on each widget update. It maps each language definition string
     * to its voice code, and mSimplifiedLangDefinitionMap maps the same definition string to its
     * simplified display name.
     */
    public static Map<String, String> mSupportedVoiceLanguagesMap = null;
	public static Map<String, Language> mSupportedTranslateLanguagesMap = null;
	public static Map<String, String> mSimplifiedLangDefinitionMap = null;
	
	@Override
	public void onEnabled(Context context)
	{
		super.onEnabled(context);
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) 
	{
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Each widget id gets its own RemoteViews and its own click intents, so several placed
		// widgets are updated independently.
		for (int appWidgetId : appWidgetIds) 
		{
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
	}
		
    @SuppressLint("NewApi")
	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
	{
		// The views are built from scratch, so every click handler and label must be set again
		// here. Any helper left out would leave that button without an action after the update.
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.fav_cat_select_widget);
		setStartSpeakSelect(remoteViews, context, appWidgetId);
		setStartMainActivityBtn(remoteViews, context, appWidgetId);
		setCatSelect(remoteViews, context, appWidgetId);
		setLanguagePairs(remoteViews, context, appWidgetId);
		
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
 
	/**
	 * Wires fifteen category views to the same broadcast action, each carrying a category index
	 * from 0 to 14 in WIDGET_CAT_SELECTED. PendingIntent matching ignores extras, so each button
	 * uses its category index as the request code. If the codes were shared, a flag of 0 would
	 * hand back the first PendingIntent, and every button would carry its extras.
	 */
	public static void setCatSelect(RemoteViews remoteViews, Context context, int appWidgetId)
	{
		Intent myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 0);
		// The request code 0 matches the category index in the extra. The same pairing is kept for
		// every button below.
		remoteViews.setOnClickPendingIntent(R.id.basicCatSelectView, 
				PendingIntent.getBroadcast(context, 0, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 2);
		remoteViews.setOnClickPendingIntent(R.id.bankCatSelectView, 
				PendingIntent.getBroadcast(context, 2, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 3);
		remoteViews.setOnClickPendingIntent(R.id.communicationCatSelectView, 
				PendingIntent.getBroadcast(context, 3, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 11);
		remoteViews.setOnClickPendingIntent(R.id.travelingCatSelectView, 
				PendingIntent.getBroadcast(context, 11, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 5);
		remoteViews.setOnClickPendingIntent(R.id.hotelCatSelectView, 
				PendingIntent.getBroadcast(context, 5, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 6);
		remoteViews.setOnClickPendingIntent(R.id.helpCatSelectView, 
				PendingIntent.getBroadcast(context, 6, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 9);
		remoteViews.setOnClickPendingIntent(R.id.signtSeeingCatSelectView, 
				PendingIntent.getBroadcast(context, 9, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 12);
		remoteViews.setOnClickPendingIntent(R.id.transportCatSelectView, 
				PendingIntent.getBroadcast(context, 12, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 4);
		remoteViews.setOnClickPendingIntent(R.id.foodCatSelectView, 
				PendingIntent.getBroadcast(context, 4, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 1);
		remoteViews.setOnClickPendingIntent(R.id.businessCatSelectView, 
				PendingIntent.getBroadcast(context, 1, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 7);
		remoteViews.setOnClickPendingIntent(R.id.healthCatSelectView, 
				PendingIntent.getBroadcast(context, 7, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 13);
		remoteViews.setOnClickPendingIntent(R.id.sportCatSelectView, 
				PendingIntent.getBroadcast(context, 13, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 8);
		remoteViews.setOnClickPendingIntent(R.id.repairsCatSelectView, 
				PendingIntent.getBroadcast(context, 8, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 14);
		remoteViews.setOnClickPendingIntent(R.id.workCatSelectView, 
				PendingIntent.getBroadcast(context, 14, myIntent, 0));
		
		myIntent = new Intent(context, FavCatSelectWidget.class);
		myIntent.setAction(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2);
		myIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		myIntent.putExtra(WidgetsConstants.WIDGET_CAT_SELECTED, 10);
		remoteViews.setOnClickPendingIntent(R.id.shoppingCatSelectView, 
				PendingIntent.getBroadcast(context, 10, myIntent, 0));
	}
    
//********************************************** start speak select category
//****************************************************************************
//****************************************************************************
//****************************************************************************
    
	public static void setStartSpeakSelect(RemoteViews remoteViews, Context context, int appWidgetId)
	{
		// The request code and data are both derived from the widget id. This keeps each widget's
		// speak button a distinct PendingIntent carrying its own id.
		Intent i = new Intent(context, FavCatSelectWidget.class);
		i.setAction(WidgetsConstants.ACTION_START_SPEAK_SELECT_WIDGET2); 
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// The intent's own URI form includes its extras, so the data differs per widget id. That
		// makes intents for different widgets compare as different even though their action and
		// component are the same.
		i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));

		remoteViews.setOnClickPendingIntent(R.id.startSpeakWidgetBtn, 
				PendingIntent.getBroadcast(context, appWidgetId, i, 0));
	}
    
	/**
	 * This is built the same way as the speak button. Both use appWidgetId as the request code,
	 * but their actions differ, so the two PendingIntents do not collide.
	 */
	public static void setStartMainActivityBtn(RemoteViews remoteViews, Context context, int appWidgetId)
	{
		Intent i = new Intent(context, FavCatSelectWidget.class);
		i.setAction(WidgetsConstants.ACTION_START_ACTIVITY_SELECT_WIDGET2); 
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		i.setData(Uri.parse(i.toUri(Intent.URI_INTENT_SCHEME)));

		remoteViews.setOnClickPendingIntent(R.id.logoCatSelectView, 
				PendingIntent.getBroadcast(context, appWidgetId, i, 0));
	}
    
    /**
     * Reads the saved voice codes (defaults "ko-KR" and "en-GB") and the translate server. It
     * loads the matching resource arrays, rebuilds both maps, and maps each voice code back to a
     * display name. For example, if the voice array holds code C at index i, the definitions array
     * D at i and the simplified array S at i, then C is found as D's value, D is the key, and S is
     * shown.
     */
    public static void setLanguagePairs(RemoteViews remoteViews, Context context, int appWidgetId)
	{
		mlanguages = new ArrayList<String>();
		mlanguagesDef = new ArrayList<String>();
		mSimplifiedlanguagesDef = new ArrayList<String>();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);		
	    String sourceLangVoiceCode = prefs.getString("LANGUAGE1", "ko-KR");	
	    String destinationLangVoiceCode = prefs.getString("LANGUAGE2", "en-GB");
	    String transServer = prefs.getString("TRANSLATE_SERVER", "GOOGLE");
	    
	    // Only the exact string "MICROSOFT" selects the Microsoft arrays. Any other value,
	    // including the default "GOOGLE", uses the Google arrays.
	    if (transServer.equals("MICROSOFT"))
	    {
	    	Collections.addAll(mlanguages, context.getResources().getStringArray(R.array.MicrosoftLanguages));
	    	Collections.addAll(mlanguagesDef, context.getResources().getStringArray(R.array.MicrosoftLanguagesDefinition));
	    	Collections.addAll(mSimplifiedlanguagesDef, context.getResources().getStringArray(R.array.MicrosoftSimpleLanguagesDefinition));
	    } 
	    else
	    {
	    	Collections.addAll(mlanguages, context.getResources().getStringArray(R.array.GoogleLanguages));
	    	Collections.addAll(mlanguagesDef, context.getResources().getStringArray(R.array.GoogleLanguagesDefinition));
	    	Collections.addAll(mSimplifiedlanguagesDef, context.getResources().getStringArray(R.array.GoogleSimpleLanguagesDefinition));
	    }
	    
	    // Prepare supported voice languages map
	    mSupportedVoiceLanguagesMap = createSupportedVoiceLanguages();
	    // This must run after the three lists above are filled, since it pairs definitions with
	    // simplified names by index.
	    mSimplifiedLangDefinitionMap = createSimplifiedLangDefinition();
	    
	    // This is a reverse lookup by linear scan. If the saved code is not in the map, the key is
	    // null and the following get yields null. If several definitions share one voice code,
	    // whichever entry the HashMap iterates first wins.
	    String keySourceVoice = FavCatSelectWidget.<String, String>getKeyByValue(FavCatSelectWidget.mSupportedVoiceLanguagesMap, sourceLangVoiceCode);
	    sourceLangVoiceCode = FavCatSelectWidget.mSimplifiedLangDefinitionMap.get(keySourceVoice);
	    String keyDestinationVoice = FavCatSelectWidget.<String, String>getKeyByValue(FavCatSelectWidget.mSupportedVoiceLanguagesMap, destinationLangVoiceCode);
	    destinationLangVoiceCode = FavCatSelectWidget.mSimplifiedLangDefinitionMap.get(keyDestinationVoice);
	    
	    // The labels show the simplified names, not the raw voice codes held in preferences.
	    remoteViews.setTextViewText(R.id.sourceLangName, sourceLangVoiceCode);
	    remoteViews.setTextViewText(R.id.destLangName, destinationLangVoiceCode);
	}
    
//	загрузка выбранной категории фраз			
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class dispatches the standard widget broadcasts, such as updates, to onUpdate
		// and the other callbacks. The custom actions are matched below.
		super.onReceive(context, intent);   
		// This is a private preferences file separate from the default preferences read in
		// setLanguagePairs.
		SharedPreferences myPreferences = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);  
				
		if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_CAT_SELECT_WIDGET2))
		{
			Bundle extras = intent.getExtras();
			int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
			// When extras are missing the id stays invalid and the branch is skipped. That is what
			// guarantees extras is non-null when read again below.
			if (extras != null)
				appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		   
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
			{
				// If the extra is absent, -1 is stored as the current category.
				int catIdx = extras.getInt(WidgetsConstants.WIDGET_CAT_SELECTED, -1);				
		    	// сохраняем номер категории, выводимой в списке виджета
		    	SharedPreferences.Editor editor = myPreferences.edit();
				// commit writes synchronously, so both values are on disk before the activity is
				// started just below.
				editor.putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, catIdx);
				editor.putInt(WidgetsConstants.WIDGET_CAT_SELECTED, 1);
				editor.commit();
				
				Intent activityIntent = new Intent(context, SelleRiaActivity.class);
				// The category index is used as the request code, so launches for different
				// categories get separate PendingIntents. The intent itself carries no category;
				// the choice travels only through widget_pref.
				PendingIntent pIntent = PendingIntent.getActivity(context, catIdx, activityIntent, 0);
			
				try 
				{
					pIntent.send();
				} catch (PendingIntent.CanceledException e) 
				  {
					// A cancelled PendingIntent is only logged, and the saved category stays in
					// preferences.
					e.printStackTrace();
				  } 
			}
		} else 
		{
			if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_START_ACTIVITY_SELECT_WIDGET2))
    		{
    			Bundle extras = intent.getExtras();
    			int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    			if (extras != null)
    				appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    		   
    			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
    			{
    				Intent activityIntent = new Intent(context, SelleRiaActivity.class); 
    				// The intent's own URI is set as its data, and the fixed request code 777 sets
    				// this launch apart from the category and speak launches of the same activity.
    				activityIntent.setData(Uri.parse(activityIntent.toUri(Intent.URI_INTENT_SCHEME)));
    				PendingIntent pIntent = PendingIntent.getActivity(context, 777, activityIntent, 0);
    								
    				try 
    				{
    					pIntent.send();
    				} catch (PendingIntent.CanceledException e)
    				  {
    					e.printStackTrace();
    				  } 
    			} 
    		} else // запуск разговора    		
    		  {
    			if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_START_SPEAK_SELECT_WIDGET2))
        		{
    				Bundle extras = intent.getExtras();
        			int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        			if (extras != null)
        				appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        		   
        			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID)
        			{        				
        				SharedPreferences.Editor editor = myPreferences.edit();
        				// The speak request is passed only through this preference flag; the
        				// launched intent carries nothing extra.
        				editor.putBoolean(WidgetsConstants.WIDGET_START_SPEAK, true);
        				editor.commit();
            				    				
        				Intent activityIntent = new Intent(context, SelleRiaActivity.class); 
        				// This uses the same bare activity intent as the category branch. Only the
        				// request code, here the widget id, tells the two PendingIntents apart.
        				PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetId, activityIntent, 0);
        			
        				try 
        				{
        					pIntent.send();
        				} catch (PendingIntent.CanceledException e) 
        				  {
        					e.printStackTrace();
        				  } 
        			}
        		}
    		 }
		}
	}
	
	/**
	 * Returns the first key whose value equals the given value, or null when there is no match or
	 * the map is empty. The value must be non-null, since equals is called on it. Search time
	 * grows linearly with map size.
	 */
	public static <T, E> T getKeyByValue(Map<T, E> map, E value)
	{
        for (Map.Entry<T, E> entry : map.entrySet()) 
        {
            if (value.equals(entry.getValue())) 
            {
                return entry.getKey();
            }
        }
        return null;
	}	
 
// поддержка TTS голосов
	private static Map<String, String>  createSupportedVoiceLanguages()
	{   
		// mlanguagesDef must be at least as long as mlanguages, or get(i) throws. A definition
		// appearing twice keeps the code of its later index.
		Map<String, String>  supportedVoiceLanguages = new HashMap<String, String> (mlanguages.size());
        
        for (int i = 0; i < mlanguages.size(); i++) 
        {        	   
    		supportedVoiceLanguages.put(mlanguagesDef.get(i), mlanguages.get(i));
        }
        
        return supportedVoiceLanguages;
	} 
	
	private static Map<String, String>  createSimplifiedLangDefinition()
	{   
		// mSimplifiedlanguagesDef must be at least as long as mlanguagesDef, because it is read
		// with the same index.
		Map<String, String>  simplifiedLanguages = new HashMap<String, String> (mlanguagesDef.size());
        
        for (int i = 0; i < mlanguagesDef.size(); i++) 
        {        	   
    		simplifiedLanguages.put(mlanguagesDef.get(i), mSimplifiedlanguagesDef.get(i));
        }
        
        return simplifiedLanguages;
	} 
}
