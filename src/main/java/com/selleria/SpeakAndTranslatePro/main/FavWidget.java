/*
 * Runs a home-screen widget that lists saved favorite phrases for one category at a time and plays
 * a phrase's audio when its row is tapped. All state is held in static fields: the full favorites
 * list, its filtered copy for the current category, the current category index, the index being
 * played and the speech engine. updateWidget reloads favorites from a serialized file and a SQLite
 * table when a preference flag asks for it, filters them by category, and builds the RemoteViews,
 * whose buttons and rows send broadcasts back to this provider. onReceive handles those
 * broadcasts: it starts or stops playback, steps the category back or forward, or opens
 * SelleRiaActivity, and then rebuilds the widget. readFavList must run on non-null lists before
 * filterByCurrentCat, and both run before the list adapter is bound.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.RemoteViews;

import com.memetix.mst.language.Language;
import com.selleria.SpeakAndTranslatePro.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Android creates a new provider instance for each broadcast, so every value shared between calls
 * lives in static fields; these values last only as long as the process does.
 */
public class FavWidget extends AppWidgetProvider {
    
    /**
     * Category names from the CategoryTypeArrayForLocalList resource; mCatCurrentIdx indexes into
     * it. It is reloaded in updateWidget and in the forward handler before any use of its length.
     */
    private static String[] mCategoryArray;
    /**
     * Every valid favorite from all categories; readFavList clears and refills it, so it must be
     * non-null before that call.
     */
    public static ArrayList<FavoriteListInfClassV2> favList;
    /**
     * Entries of favList whose categoryIdx equals mCatCurrentIdx, in favList order; a tapped row
     * position and mCurrentPlayedIdx both index into this list.
     */
    public static ArrayList<FavoriteListInfClassV2> currentShowedfavList;
    
    /**
     * Database helper, created on the first readFavList call and reused after that.
     */
    private static SelleRiaActivity.DBListStore savedListsDB;
    /**
     * Replaced by a new engine at each play start; the stop path calls stopPlaying on whichever
     * engine was created last.
     */
    private static TextToSpeechGoogleEngineWidget TTS_Engine = null;
    /**
     * Category shown by the widget, mirrored in preferences under WIDGET_CURRENT_CAT_IDX; it is
     * reset to 0 whenever it falls outside the category array.
     */
    private static int mCatCurrentIdx = 0;
    private static String mCurrentCat = null;
    
    /**
     * -1 means nothing is playing; otherwise it is the position in currentShowedfavList that is
     * playing. It is passed to the list service along with the category values.
     */
    private static int mCurrentPlayedIdx = -1;
    /**
     * Taken from the tapped row's intent extras and reset to -1 together with mCurrentPlayedIdx.
     */
    private static int mCurrentPlayedCatIdx = -1;
    
    
    /**
     * Built on first use by isLangExist; its keys are the language codes that favorites are
     * allowed to use.
     */
    private static Map<String, Language> mSupportedTranslateLanguagesMap = null;
    
    @Override
    public void onEnabled(Context context) {
        // Resets playback state and stores category 0 with the selected flag cleared.
        // WIDGET_GET_FAV_LIST is set to true so the next updateWidget reloads favorites from
        // storage.
        super.onEnabled(context);
        
        mCurrentPlayedIdx = -1;
        mCurrentPlayedCatIdx = -1;
        
        SharedPreferences settings = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0);
        editor.putInt(WidgetsConstants.WIDGET_CAT_SELECTED, 0);
        editor.putBoolean(WidgetsConstants.WIDGET_GET_FAV_LIST, true);
        // commit writes before returning, so an update that follows reads these values and not the
        // old ones.
        editor.commit();
        
        // Empty lists give readFavList something to clear and fill on the next update.
        FavWidget.favList = new ArrayList<FavoriteListInfClassV2>();
        FavWidget.currentShowedfavList = new ArrayList<FavoriteListInfClassV2>();
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
        // Every widget id is rebuilt from the same static state, so all placed instances show the
        // same category and list.
        for (int index = 0; index < appWidgetIds.length; index++) {
            updateWidget(context, appWidgetManager, appWidgetIds[index]);
        }
    }
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }
    
    @SuppressLint("NewApi")
    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Loaded on every call so the array is set even when no other path has run yet in this
        // process.
        mCategoryArray = context.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);

        SharedPreferences settings = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);
        // Guards against a stored index that no longer fits; for example, with 5 category names
        // and a stored 7, the index becomes 0 and 0 is written back.
        mCatCurrentIdx = settings.getInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0);
        if (mCatCurrentIdx >= mCategoryArray.length || mCatCurrentIdx < 0) {
            mCatCurrentIdx = 0;
            settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0).commit();
        }
        mCurrentCat = mCategoryArray[mCatCurrentIdx];

        boolean getFavList = settings.getBoolean(WidgetsConstants.WIDGET_GET_FAV_LIST, false);
        // A reload happens when onEnabled has asked for one, or when the lists are null, as they
        // are in a fresh process before any code has set them.
        if (getFavList || FavWidget.favList == null || FavWidget.currentShowedfavList == null) {

            // Below Honeycomb nothing is loaded, because that path shows only a message panel and
            // no list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                if (FavWidget.favList == null || FavWidget.currentShowedfavList == null) {
                    FavWidget.favList = new ArrayList<FavoriteListInfClassV2>();
                    FavWidget.currentShowedfavList = new ArrayList<FavoriteListInfClassV2>();
                }
                // The flag is cleared before reading, so later updates reuse the loaded lists
                // until onEnabled sets it again.
                settings.edit().putBoolean(WidgetsConstants.WIDGET_GET_FAV_LIST, false).commit();
                readFavList(context);
            }
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Filtering runs on every update, even without a reload, so a back or forward press
            // only needs to change mCatCurrentIdx.
            filterByCurrentCat();
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.fav_widget);
        
        // Collection views in widgets need API 11, so older devices get a text panel in place of
        // the list.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            views.setInt(R.id.lowVersionPanel, "setVisibility", View.VISIBLE);
            views.setInt(R.id.containerListView, "setVisibility", View.GONE);
            views.setTextViewText(R.id.lowVersionTextTitle, context.getResources().getString(R.string.lowVersionMessage));
        } else {
            views.setInt(R.id.lowVersionPanel, "setVisibility", View.GONE);
            views.setInt(R.id.containerListView, "setVisibility", View.VISIBLE);
            setList(views, context, widgetId);
            setListClick(views, context, widgetId);
        }
        
        // These four bindings are set on every version, so the logo, category label and arrows
        // respond even when the list is hidden.
        setStartSpeakSelect(views, context, widgetId);
        setCatSelect(views, context, widgetId);
        setBackPressed(views, context, widgetId);
        setForwardPressed(views, context, widgetId);
        
        appWidgetManager.updateAppWidget(widgetId, views);
        // notifyAppWidgetViewDataChanged makes the list's factory reload its rows, so a category
        // change or a play-state change shows up in the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
                    R.id.containerListView);
        }
        
    }
    
    /**
     * Builds a fresh engine for each play. Its completion listener clears both played indexes and
     * rebuilds the given widget, so the list stops showing a playing row once the audio ends. If
     * the constructor throws IOException, TTS_Engine keeps its previous value.
     */
    private static void initNewTTSEngine(final Context context, final int widgetId) {
        try {
            TTS_Engine = new TextToSpeechGoogleEngineWidget(context);
            TTS_Engine.setOnSpeakCompleteListener(new TextToSpeechGoogleEngineWidget.OnSpeakCompleteListener() {
                @Override
                public boolean onComplete() {
                    mCurrentPlayedIdx = -1;
                    mCurrentPlayedCatIdx = -1;
                    updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
                    
                    return true;
                }
            });
        } catch ( IOException e) {
        }
    }
    
    /**
     * Shows the current category name on the label and makes a tap on it broadcast
     * ACTION_CAT_SELECT back to this provider with the widget id.
     */
    public static void setCatSelect(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, FavWidget.class);
        intent.setAction(WidgetsConstants.ACTION_CAT_SELECT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        // PendingIntents are matched by action, component, data and request code, not by extras.
        // With flag 0 an existing match is reused along with its extras, so the widget id as
        // request code keeps each widget's intent, and its widget id extra, separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId,
                intent, 0);

        views.setTextViewText(R.id.categorySelectView, mCurrentCat);
        views.setOnClickPendingIntent(R.id.categorySelectView, pendingIntent);
    }
    
    /**
     * Binds the back button to an ACTION_BACK_PRESSED broadcast for this widget; onReceive then
     * moves to the previous category.
     */
    public static void setBackPressed(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, FavWidget.class);
        intent.setAction(WidgetsConstants.ACTION_BACK_PRESSED);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId,
                intent, 0);

        views.setOnClickPendingIntent(R.id.backBtn, pendingIntent);
    }

    /**
     * Binds the forward button to an ACTION_FORWARD_PRESSED broadcast for this widget; onReceive
     * then moves to the next category.
     */
    public static void setForwardPressed(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, FavWidget.class);
        intent.setAction(WidgetsConstants.ACTION_FORWARD_PRESSED);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId,
                intent, 0);

        views.setOnClickPendingIntent(R.id.forwardButton, pendingIntent);
    }
    
    
    
    /**
     * Binds the logo to ACTION_START_SPEAK_SELECT, which onReceive turns into a launch of
     * SelleRiaActivity.
     */
    public static void setStartSpeakSelect(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, FavWidget.class);
        intent.setAction(WidgetsConstants.ACTION_START_SPEAK_SELECT);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId,
                intent, 0);

        views.setOnClickPendingIntent(R.id.logoView, pendingIntent);
    }

    @SuppressLint("NewApi")
    public static void setList(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, FavWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, mCatCurrentIdx);
        intent.putExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_CAT_IDX, mCurrentPlayedCatIdx);
        intent.putExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_IDX, mCurrentPlayedIdx);
        // Turning the intent, extras included, into its data URI makes intents with different
        // extras unequal. Without it, a change such as the played index going from -1 to 2 would
        // give an intent equal to the old one, and the old adapter binding would be reused.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

        // API 11 to 13 have only the overload that takes a widget id; from API 14 the two-argument
        // form is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            views.setRemoteAdapter(widgetId, R.id.containerListView, intent);
        } else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            views.setRemoteAdapter(R.id.containerListView, intent);
        } 
        
    }

    @SuppressLint("NewApi")
    public static void setListClick(RemoteViews views, Context context, int widgetId) {
        Intent onclickIntent = new Intent(context, FavWidget.class);
        onclickIntent.setAction(WidgetsConstants.ACTION_ON_CLICK);
        onclickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent onclickPendingIntent = PendingIntent.getBroadcast(context,
                widgetId,
                onclickIntent,
                0);
        
        views.setPendingIntentTemplate(R.id.containerListView,
                onclickPendingIntent);
        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences settings;
        
        // The superclass turns the standard widget broadcasts into calls to onUpdate, onEnabled
        // and the other callbacks; the custom actions below are then matched case-insensitively.
        super.onReceive(context, intent);
        settings = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);
        
        // A row tap toggles playback: if something is playing it stops, otherwise the tapped row
        // starts.
        if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_ON_CLICK)) {
            
            int widgetId;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
            // Broadcasts without a widget id or a row position are ignored, and the widget is not
            // rebuilt.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                int idx = intent.getIntExtra(WidgetsConstants.ITEM_POSITION, -1);
                if (idx != -1) {
                    mCurrentPlayedCatIdx = intent.getIntExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_CAT_IDX, -1);
                    // Any tap while audio plays only stops it, whatever row was tapped. For
                    // example, with row 2 playing, a tap on row 5 stops the audio, and a second
                    // tap on row 5 starts it.
                    if (mCurrentPlayedIdx != -1) {
                        mCurrentPlayedIdx = -1;
                        mCurrentPlayedCatIdx = -1;
                        if (TTS_Engine != null) {
                            TTS_Engine.stopPlaying();
                        }
                    } else {
                        mCurrentPlayedIdx = idx;
                        
                        // A new engine is made before each play, and its listener is tied to this
                        // widget id.
                        initNewTTSEngine(context, widgetId);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // The lists are null in a fresh process, so the category index is
                                // restored from preferences. The filter below then picks the
                                // category the widget is showing.
                                if (FavWidget.favList == null || FavWidget.currentShowedfavList == null) {
                                    FavWidget.favList = new ArrayList<FavoriteListInfClassV2>();
                                    FavWidget.currentShowedfavList = new ArrayList<FavoriteListInfClassV2>();
                                    
                                    mCategoryArray = context.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);

                                    mCatCurrentIdx = settings.getInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0);
                                    if (mCatCurrentIdx >= mCategoryArray.length || mCatCurrentIdx < 0) {
                                        mCatCurrentIdx = 0;
                                        settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0).commit();
                                    }
                                }
                                // Favorites are reread before every play, so the row position is
                                // applied to current data.
                                readFavList(context);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                filterByCurrentCat();
                            }
                            // The position counts within the filtered list. With favList [A cat 1,
                            // B cat 0, C cat 1] and category 1, the filtered list is [A, C], so
                            // position 1 plays C.
                            TTS_Engine.playAudio(currentShowedfavList.get(mCurrentPlayedIdx).audioFileFullName);
                        } catch (FileNotFoundException e) {
                            // On a read or play failure both indexes return to -1, so the rebuilt
                            // list shows no playing row.
                            mCurrentPlayedIdx = -1;
                            mCurrentPlayedCatIdx = -1;
                            e.printStackTrace();
                        } catch (IOException e) {
                            mCurrentPlayedIdx = -1;
                            mCurrentPlayedCatIdx = -1;
                            e.printStackTrace();
                        }
                    }
                    // The widget is rebuilt after both a stop and a start, so the list's play
                    // state matches mCurrentPlayedIdx.
                    updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
                }
            }
                
        } else if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_CAT_SELECT)) {
            int widgetId;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                
                // Saves the current category and sets WIDGET_CAT_SELECTED to 1, then launches
                // SelleRiaActivity. The category index serves as the request code.
                settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, mCatCurrentIdx).putInt(WidgetsConstants.WIDGET_CAT_SELECTED, 1).commit();
                
                Intent activityIntent = new Intent(context, SelleRiaActivity.class);
                
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        mCatCurrentIdx, 
                        activityIntent, 
                        0);
                try {
                    // send raises CanceledException if the PendingIntent has been canceled; that
                    // case is only logged.
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                
            }
        } else if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_START_SPEAK_SELECT)) {
            int widgetId;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
            // A logo tap launches SelleRiaActivity without changing any stored preference.
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                
                Intent activityIntent = new Intent(context, SelleRiaActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context,
                        mCatCurrentIdx, 
                        activityIntent, 
                        0);
                try {
                    pendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                
            }
        } else if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_BACK_PRESSED)) {
            int widgetId;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Moves back without wrapping; at index 0 nothing changes, but the widget is still
                // rebuilt.
                if (mCatCurrentIdx > 0) {
                    mCatCurrentIdx--;
                    settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, mCatCurrentIdx).commit();
                }
                updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
            }
        } else if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_FORWARD_PRESSED)) {
            int widgetId;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // The array is reloaded because its length sets the upper bound. With 4
                // categories, index 3 stays at 3.
                mCategoryArray = context.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);
                if (mCatCurrentIdx < mCategoryArray.length - 1) {
                    mCatCurrentIdx++;
                    settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, mCatCurrentIdx).commit();
                }
                updateWidget(context, AppWidgetManager.getInstance(context), widgetId);
            }
        } 
    }
    
    public static void readFavList(Context context) {
        // Favorites live on external storage; mkdirs creates the folder if it is missing and does
        // nothing if it exists.
        File favDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedFavTTSAudioFilesPro");
        favDir.mkdirs();
        File favFile = new File(favDir, "favoriteList.dat");

        // Clearing first keeps entries from being added twice across reloads.
        FavWidget.favList.clear();
        
        if (favFile != null && favFile.exists()) {
                
            SelleRiaActivity.DecompressibleInputStream in = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(favFile);
                in = new SelleRiaActivity.DecompressibleInputStream(fis);
                
                // The file holds an int count followed by that many serialized
                // FavoriteListInfClass objects, read through SelleRiaActivity's
                // DecompressibleInputStream.
                int size = in.readInt();
                
                for (int i = 0; i < size; i++) {
                    FavoriteListInfClass flic = (FavoriteListInfClass)in.readObject();
                    
                    // The old file format stores the fields in a shuffled order
                    String tempPhrase;
                    // After these swaps, sourcePhrase holds the stored audioFileFullName,
                    // audioFileFullName holds the stored sourcePhrase, destPhrase holds the stored
                    // destLang, destLang holds the stored sourceLang, and sourceLang holds the
                    // stored destPhrase.
                    tempPhrase = flic.sourcePhrase;
                    flic.sourcePhrase = flic.audioFileFullName;
                    flic.audioFileFullName = tempPhrase;
                    
                    tempPhrase = flic.destPhrase;
                    flic.destPhrase = flic.destLang;
                    flic.destLang = flic.sourceLang;
                    flic.sourceLang = tempPhrase;
                    
                    // An entry is kept only when all five strings are non-null and non-empty and
                    // both language codes are keys of the supported-language map.
                    if (flic.sourcePhrase != null && !flic.sourcePhrase.equals("") &&
                        flic.audioFileFullName != null && !flic.audioFileFullName.equals("") && 
                        flic.destPhrase != null && !flic.destPhrase.equals("") &&
                        flic.destLang != null && !flic.destLang.equals("") &&
                        flic.sourceLang != null && !flic.sourceLang.equals("") &&
                        isLangExist(context, flic.sourceLang) &&
                        isLangExist(context, flic.destLang)
                            ) {
                        // File entries have no source-phrase audio, so null is passed for it.
                        FavoriteListInfClassV2 fav = new FavoriteListInfClassV2(flic.sourcePhrase, 
                                                                                       flic.sourceLang, 
                                                                                       flic.destPhrase, 
                                                                                       flic.destLang, 
                                                                                       flic.audioFileFullName,
                                                                                       null,
                                                                                       flic.categoryIdx);
                        FavWidget.favList.add(fav);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                // Only one stream is closed: the wrapper if it was created, else the raw file
                // stream.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        
        if (savedListsDB == null) {
            savedListsDB = new SelleRiaActivity.DBListStore(context);
        }
        
        if (savedListsDB != null) {
            SQLiteDatabase db = savedListsDB.getWritableDatabase();
            if (db != null) {
                // Reads every row and column of favListTablePro.
                Cursor cursor = db.query("favListTablePro", null, null, null, null, null, null);
                if ( cursor != null) {
                    // favList is cleared again only when the table has at least one row. Database
                    // rows then replace every file entry, while an empty table leaves the file
                    // entries in place.
                    if (cursor.moveToFirst()) {
                        FavWidget.favList.clear();
                        // Column positions are looked up once, before the row loop.
                        int sourcePhraseColIndex = cursor.getColumnIndex("sourcePhrase");
                        int sourceLangColIndex = cursor.getColumnIndex("sourceLang");
                        int destPhraseColIndex = cursor.getColumnIndex("destPhrase");
                        int destLangColIndex = cursor.getColumnIndex("destLang");
                        int audioFileFullNameColIndex = cursor.getColumnIndex("audioFileFullName");
                        int categoryIdxColIndex = cursor.getColumnIndex("categoryIdx");
                        int audioSourcePhraseFileFullNameColIndex = cursor.getColumnIndex("audioSourcePhraseFileFullName");
                        
                        do {
                            FavoriteListInfClassV2 fav = new FavoriteListInfClassV2(cursor.getString(sourcePhraseColIndex), 
                                                                                        cursor.getString(sourceLangColIndex), 
                                                                                        cursor.getString(destPhraseColIndex), 
                                                                                        cursor.getString(destLangColIndex), 
                                                                                        cursor.getString(audioFileFullNameColIndex),
                                                                                        cursor.getString(audioSourcePhraseFileFullNameColIndex),
                                                                                        cursor.getInt(categoryIdxColIndex));
                            
                            // Database rows pass the same checks as file entries, including both
                            // languages being supported.
                            if (fav.sourcePhrase != null && !fav.sourcePhrase.equals("") &&
                    fav.audioFileFullName != null && !fav.audioFileFullName.equals("") && 
                    fav.destPhrase != null && !fav.destPhrase.equals("") &&
                    fav.destLang != null && !fav.destLang.equals("") &&
                    fav.sourceLang != null && !fav.sourceLang.equals("") &&
                    isLangExist(context, fav.sourceLang) &&
                    isLangExist(context, fav.destLang)
                                    ) FavWidget.favList.add(fav);
                        } while (cursor.moveToNext());
                    }
                    // The cursor is closed whether or not it had rows; the database is closed
                    // after it.
                    cursor.close();
                    
                }
                db.close();
            }
        }
    }
        
    /**
     * Rebuilds currentShowedfavList from favList, keeping the original order, so row positions
     * depend on both the category and the order of loading.
     */
    private static void filterByCurrentCat() {
        FavWidget.currentShowedfavList.clear();
        for (int idx = 0; idx < FavWidget.favList.size(); idx++) {
            if (FavWidget.favList.get(idx).categoryIdx == mCatCurrentIdx) {
                
                FavWidget.currentShowedfavList.add(FavWidget.favList.get(idx));
            }
        }
    }

    /**
     * Maps language codes to Language values, and several regional codes share one value;
     * isLangExist uses it only to check that a code is present.
     */
    static HashMap<String, Language> createSupportedTranslateLanguages() {
        
        HashMap<String, Language> supportedLanguages = new HashMap<String, Language> (110);
        supportedLanguages.put("af-ZA", Language.AFRIKAANS_GOOGLE);
        supportedLanguages.put("ar-EG", Language.ARABIC);
        supportedLanguages.put("ar-IL", Language.ARABIC);
        supportedLanguages.put("ar-JO", Language.ARABIC);
        supportedLanguages.put("ar-KW", Language.ARABIC);
        supportedLanguages.put("ar-LB", Language.ARABIC);
        supportedLanguages.put("ar-QA", Language.ARABIC);
        supportedLanguages.put("ar-SA", Language.ARABIC);
        supportedLanguages.put("ar-AE", Language.ARABIC);
        supportedLanguages.put("bg-BG", Language.BULGARIAN);
        supportedLanguages.put("ca-ES", Language.CATALAN);
        supportedLanguages.put("cmn-Hans-CN", Language.CHINESE_SIMPLIFIED);
        supportedLanguages.put("cmn-Hans-HK", Language.CHINESE_SIMPLIFIED);
        supportedLanguages.put("cmn-Hant-TW", Language.CHINESE_TRADITIONAL);
        supportedLanguages.put("yue-Hant-HK", Language.CHINESE_TRADITIONAL);
        supportedLanguages.put("cs-CZ", Language.CZECH);
        supportedLanguages.put("nl-NL", Language.DUTCH);
        supportedLanguages.put("en-AU", Language.ENGLISH);
        supportedLanguages.put("en-CA", Language.ENGLISH);
        supportedLanguages.put("en-IN", Language.ENGLISH);
        supportedLanguages.put("en-NZ", Language.ENGLISH);
        supportedLanguages.put("en-ZA", Language.ENGLISH);
        supportedLanguages.put("en-GB", Language.ENGLISH);
        supportedLanguages.put("en-US", Language.ENGLISH);
        supportedLanguages.put("en-001", Language.ENGLISH);
        supportedLanguages.put("fi-FI", Language.FINNISH);
        supportedLanguages.put("fr-FR", Language.FRENCH);
        supportedLanguages.put("gl-ES", Language.GALICIAN_GOOGLE);
        supportedLanguages.put("de-DE", Language.GERMAN);
        supportedLanguages.put("iw-IL", Language.HEBREW);
        supportedLanguages.put("hu-HU", Language.HUNGARIAN);
        supportedLanguages.put("is-IS", Language.ICELANDIC_GOOGLE);
        supportedLanguages.put("id-ID", Language.INDONESIAN);
        supportedLanguages.put("it-IT", Language.ITALIAN);
        supportedLanguages.put("ja-JP", Language.JAPANESE);
        supportedLanguages.put("ko-KR", Language.KOREAN);
        supportedLanguages.put("ms-MY", Language.MALAY_GOOLE);
        supportedLanguages.put("nb-NO", Language.NORWEGIAN);
        supportedLanguages.put("pl-PL", Language.POLISH);
        supportedLanguages.put("pt-BR", Language.PORTUGUESE);
        supportedLanguages.put("pt-PT", Language.PORTUGUESE);
        supportedLanguages.put("ro-RO", Language.ROMANIAN);
        supportedLanguages.put("ru-RU", Language.RUSSIAN);
        supportedLanguages.put("sr-Cyrl-Rs", Language.SERBIAN_GOOGLE);
        supportedLanguages.put("sk-SK", Language.SLOVAK);
        supportedLanguages.put("es-AR", Language.SPANISH);
        supportedLanguages.put("es-BO", Language.SPANISH);
        supportedLanguages.put("es-CL", Language.SPANISH);
        supportedLanguages.put("es-CO", Language.SPANISH);
        supportedLanguages.put("es-CR", Language.SPANISH);
        supportedLanguages.put("es-DO", Language.SPANISH);
        supportedLanguages.put("es-EC", Language.SPANISH);
        supportedLanguages.put("es-SV", Language.SPANISH);
        supportedLanguages.put("es-GT", Language.SPANISH);
        supportedLanguages.put("es-HN", Language.SPANISH);
        supportedLanguages.put("es-MX", Language.SPANISH);
        supportedLanguages.put("es-NI", Language.SPANISH);
        supportedLanguages.put("es-PA", Language.SPANISH);
        supportedLanguages.put("es-PY", Language.SPANISH);
        supportedLanguages.put("es-PE", Language.SPANISH);
        supportedLanguages.put("es-PR", Language.SPANISH);
        supportedLanguages.put("es-ES", Language.SPANISH);
        supportedLanguages.put("es-US", Language.SPANISH);
        supportedLanguages.put("es-UY", Language.SPANISH);
        supportedLanguages.put("es-VE", Language.SPANISH);
        supportedLanguages.put("sv-SE", Language.SWEDISH);
        supportedLanguages.put("tr-TR", Language.TURKISH);
        
        // Codes from here on are bare language codes without a region, and they must match stored
        // favorites exactly.
        supportedLanguages.put("la", Language.LATIN_GOOGLE);
        supportedLanguages.put("eu", Language.BASQUE_GOOGLE);
        supportedLanguages.put("el", Language.GREEK);
        supportedLanguages.put("da", Language.DANISH);
        supportedLanguages.put("et", Language.ESTONIAN);
        supportedLanguages.put("fa", Language.PERSIAN);
        supportedLanguages.put("ht", Language.HAITIAN_CREOLE);
        supportedLanguages.put("hi", Language.HINDI);
        supportedLanguages.put("lv", Language.LATVIAN);
        supportedLanguages.put("lt", Language.LITHUANIAN);
        supportedLanguages.put("mww", Language.HMONG_DAW);
        supportedLanguages.put("sl", Language.SLOVENIAN);
        supportedLanguages.put("th", Language.THAI);
        supportedLanguages.put("uk", Language.UKRAINIAN);
        supportedLanguages.put("ur", Language.URDU);
        supportedLanguages.put("vi", Language.VIETNAMESE);
        supportedLanguages.put("sq", Language.ALBANIAN_GOOGLE);
        supportedLanguages.put("az", Language.AZERBAIJANI_GOOGLE);
        supportedLanguages.put("bn", Language.BENGALI_GOOGLE);
        supportedLanguages.put("be", Language.BELARUSIAN_GOOGLE);
        supportedLanguages.put("hr", Language.CROATIAN_GOOGLE);
        supportedLanguages.put("eo", Language.ESPERANTO_GOOGLE);
        supportedLanguages.put("tl", Language.FILIPINO_GOOGLE);
        supportedLanguages.put("ka", Language.GEORGIAN_GOOGLE);
        supportedLanguages.put("gu", Language.GUJARATI_GOOGLE);
        supportedLanguages.put("ga", Language.IRISH_GOOGLE);
        supportedLanguages.put("kn", Language.KANNADA_GOOGLE);
        supportedLanguages.put("mk", Language.MACEDONIAN_GOOGLE);
        supportedLanguages.put("mt", Language.MALTESE_GOOGLE);
        supportedLanguages.put("sw", Language.SWAHILI_GOOGLE);
        supportedLanguages.put("ta", Language.TAMIL_GOOGLE);
        supportedLanguages.put("te", Language.TELUGU_GOOGLE);
        supportedLanguages.put("cy", Language.WELSH_GOOGLE);
        supportedLanguages.put("yi", Language.YIDDISH_GOOGLE);
        
        
        return supportedLanguages;
    }
    
    /**
     * Returns true only when the exact, case-sensitive code is a key and its Language prints as a
     * non-empty string. For example, en-US passes, but en-us or a bare en does not.
     */
    public static boolean isLangExist(Context context, String isoLang) {
        if (mSupportedTranslateLanguagesMap == null) {
            mSupportedTranslateLanguagesMap = createSupportedTranslateLanguages();
        }
        if (mSupportedTranslateLanguagesMap != null) {
            Language l = mSupportedTranslateLanguagesMap.get(isoLang);
            if (l != null && !l.toString().equals("")) {
                return true;
            }
        }
        
        return false;
    
    }

}
