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

public class FavWidget extends AppWidgetProvider {
    
    private static String[] mCategoryArray;
    public static ArrayList<FavoriteListInfClassV2> favList;
    public static ArrayList<FavoriteListInfClassV2> currentShowedfavList;
    
    private static SelleRiaActivity.DBListStore savedListsDB;
    private static TextToSpeechGoogleEngineWidget TTS_Engine = null;
    private static int mCatCurrentIdx = 0;
    private static String mCurrentCat = null;
    
    private static int mCurrentPlayedIdx = -1;
    private static int mCurrentPlayedCatIdx = -1;
    
    
    private static Map<String, Language> mSupportedTranslateLanguagesMap = null;
    
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        
        mCurrentPlayedIdx = -1;
        mCurrentPlayedCatIdx = -1;
        
        SharedPreferences settings = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0);
        editor.putInt(WidgetsConstants.WIDGET_CAT_SELECTED, 0);
        editor.putBoolean(WidgetsConstants.WIDGET_GET_FAV_LIST, true);
        editor.commit();
        
        FavWidget.favList = new ArrayList<FavoriteListInfClassV2>();
        FavWidget.currentShowedfavList = new ArrayList<FavoriteListInfClassV2>();
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        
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
        mCategoryArray = context.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);

        SharedPreferences settings = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);
        mCatCurrentIdx = settings.getInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0);
        if (mCatCurrentIdx >= mCategoryArray.length || mCatCurrentIdx < 0) {
            mCatCurrentIdx = 0;
            settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, 0).commit();
        }
        mCurrentCat = mCategoryArray[mCatCurrentIdx];

        boolean getFavList = settings.getBoolean(WidgetsConstants.WIDGET_GET_FAV_LIST, false);
        if (getFavList || FavWidget.favList == null || FavWidget.currentShowedfavList == null) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                if (FavWidget.favList == null || FavWidget.currentShowedfavList == null) {
                    FavWidget.favList = new ArrayList<FavoriteListInfClassV2>();
                    FavWidget.currentShowedfavList = new ArrayList<FavoriteListInfClassV2>();
                }
                settings.edit().putBoolean(WidgetsConstants.WIDGET_GET_FAV_LIST, false).commit();
                readFavList(context);
            }
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            filterByCurrentCat();
        }
        
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.fav_widget);
        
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
        
        setStartSpeakSelect(views, context, widgetId);
        setCatSelect(views, context, widgetId);
        setBackPressed(views, context, widgetId);
        setForwardPressed(views, context, widgetId);
        
        appWidgetManager.updateAppWidget(widgetId, views);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
                    R.id.containerListView);
        }
        
    }
    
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
    
    public static void setCatSelect(RemoteViews views, Context context, int widgetId) {
        Intent intentSync = new Intent(context, FavWidget.class);
        intentSync.setAction(WidgetsConstants.ACTION_CAT_SELECT);
        intentSync.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingSync = PendingIntent.getBroadcast(context, widgetId,
                intentSync, 0);

        views.setTextViewText(R.id.categorySelectView, mCurrentCat);
        views.setOnClickPendingIntent(R.id.categorySelectView, pendingSync);
    }
    
    public static void setBackPressed(RemoteViews views, Context context, int widgetId) {
        Intent intentSync = new Intent(context, FavWidget.class);
        intentSync.setAction(WidgetsConstants.ACTION_BACK_PRESSED);
        intentSync.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingSync = PendingIntent.getBroadcast(context, widgetId,
                intentSync, 0);

        views.setOnClickPendingIntent(R.id.backBtn, pendingSync);
    }

    public static void setForwardPressed(RemoteViews views, Context context, int widgetId) {
        Intent intentSync = new Intent(context, FavWidget.class);
        intentSync.setAction(WidgetsConstants.ACTION_FORWARD_PRESSED);
        intentSync.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingSync = PendingIntent.getBroadcast(context, widgetId,
                intentSync, 0);

        views.setOnClickPendingIntent(R.id.forwardButton, pendingSync);
    }
    
    
    
    public static void setStartSpeakSelect(RemoteViews views, Context context, int widgetId) {
        Intent intentSync = new Intent(context, FavWidget.class);
        intentSync.setAction(WidgetsConstants.ACTION_START_SPEAK_SELECT);
        intentSync.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        
        PendingIntent pendingSync = PendingIntent.getBroadcast(context, widgetId,
                intentSync, 0);

        views.setOnClickPendingIntent(R.id.logoView, pendingSync);
    }

    @SuppressLint("NewApi")
    public static void setList(RemoteViews views, Context context, int widgetId) {
        Intent intent = new Intent(context, FavWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, mCatCurrentIdx);
        intent.putExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_CAT_IDX, mCurrentPlayedCatIdx);
        intent.putExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_IDX, mCurrentPlayedIdx);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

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
        
        super.onReceive(context, intent);
        settings = context.getSharedPreferences(WidgetsConstants.WIDGET_PREF, Context.MODE_PRIVATE);
        
        if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_ON_CLICK)) {
            
            int widgetId;
            Bundle extras_WIDGET_ID = intent.getExtras();
            if (extras_WIDGET_ID != null) {
                widgetId = extras_WIDGET_ID.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
            if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                int idx = intent.getIntExtra(WidgetsConstants.ITEM_POSITION, -1);
                if (idx != -1) {
                    mCurrentPlayedCatIdx = intent.getIntExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_CAT_IDX, -1);
                    if (mCurrentPlayedIdx != -1) {
                        mCurrentPlayedIdx = -1;
                        mCurrentPlayedCatIdx = -1;
                        if (TTS_Engine != null) {
                            TTS_Engine.stopPlaying();
                        }
                    } else {
                        mCurrentPlayedIdx = idx;
                        
                        initNewTTSEngine(context, widgetId);

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
                                readFavList(context);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                filterByCurrentCat();
                            }
                            TTS_Engine.playAudio(currentShowedfavList.get(mCurrentPlayedIdx).audioFileFullName);
                        } catch (FileNotFoundException e) {
                            mCurrentPlayedIdx = -1;
                            mCurrentPlayedCatIdx = -1;
                            e.printStackTrace();
                        } catch (IOException e) {
                            mCurrentPlayedIdx = -1;
                            mCurrentPlayedCatIdx = -1;
                            e.printStackTrace();
                        }
                    }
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
                
                settings.edit().putInt(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, mCatCurrentIdx).putInt(WidgetsConstants.WIDGET_CAT_SELECTED, 1).commit();
                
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
        } else if (intent.getAction().equalsIgnoreCase(WidgetsConstants.ACTION_START_SPEAK_SELECT)) {
            int widgetId;
            Bundle extras = intent.getExtras();
            if (extras != null) {
                widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            } else {
                widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
            }
            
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
        File makeDirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedFavTTSAudioFilesPro");
        makeDirs.mkdirs();
        File favFile = new File(makeDirs, "favoriteList.dat");

        FavWidget.favList.clear();
        
        if (favFile != null && favFile.exists()) {
                
            SelleRiaActivity.DecompressibleInputStream in = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(favFile);
                in = new SelleRiaActivity.DecompressibleInputStream(fis);
                
                int size = in.readInt();
                
                for (int i = 0; i < size; i++) {
                    FavoriteListInfClass flic = (FavoriteListInfClass)in.readObject();
                    
                    // The old file format stores the fields in a shuffled order
                    String tempPhrase;
                    tempPhrase = flic.sourcePhrase;
                    flic.sourcePhrase = flic.audioFileFullName;
                    flic.audioFileFullName = tempPhrase;
                    
                    tempPhrase = flic.destPhrase;
                    flic.destPhrase = flic.destLang;
                    flic.destLang = flic.sourceLang;
                    flic.sourceLang = tempPhrase;
                    
                    if (flic.sourcePhrase != null && !flic.sourcePhrase.equals("") &&
                        flic.audioFileFullName != null && !flic.audioFileFullName.equals("") && 
                        flic.destPhrase != null && !flic.destPhrase.equals("") &&
                        flic.destLang != null && !flic.destLang.equals("") &&
                        flic.sourceLang != null && !flic.sourceLang.equals("") &&
                        isLangExist(context, flic.sourceLang) &&
                        isLangExist(context, flic.destLang)
                            ) {
                        FavoriteListInfClassV2 tempFavObj = new FavoriteListInfClassV2(flic.sourcePhrase, 
                                                                                       flic.sourceLang, 
                                                                                       flic.destPhrase, 
                                                                                       flic.destLang, 
                                                                                       flic.audioFileFullName,
                                                                                       null,
                                                                                       flic.categoryIdx);
                        FavWidget.favList.add(tempFavObj);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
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
                Cursor cursor = db.query("favListTablePro", null, null, null, null, null, null);
                if ( cursor != null) {
                    if (cursor.moveToFirst()) {
                        FavWidget.favList.clear();
                        int sourcePhraseColIndex = cursor.getColumnIndex("sourcePhrase");
                        int sourceLangColIndex = cursor.getColumnIndex("sourceLang");
                        int destPhraseColIndex = cursor.getColumnIndex("destPhrase");
                        int destLangColIndex = cursor.getColumnIndex("destLang");
                        int audioFileFullNameColIndex = cursor.getColumnIndex("audioFileFullName");
                        int categoryIdxColIndex = cursor.getColumnIndex("categoryIdx");
                        int audioSourcePhraseFileFullNameColIndex = cursor.getColumnIndex("audioSourcePhraseFileFullName");
                        
                        do {
                            FavoriteListInfClassV2 tempFavObj = new FavoriteListInfClassV2(cursor.getString(sourcePhraseColIndex), 
                                                                                        cursor.getString(sourceLangColIndex), 
                                                                                        cursor.getString(destPhraseColIndex), 
                                                                                        cursor.getString(destLangColIndex), 
                                                                                        cursor.getString(audioFileFullNameColIndex),
                                                                                        cursor.getString(audioSourcePhraseFileFullNameColIndex),
                                                                                        cursor.getInt(categoryIdxColIndex));
                            
                            if (tempFavObj.sourcePhrase != null && !tempFavObj.sourcePhrase.equals("") &&
                    tempFavObj.audioFileFullName != null && !tempFavObj.audioFileFullName.equals("") && 
                    tempFavObj.destPhrase != null && !tempFavObj.destPhrase.equals("") &&
                    tempFavObj.destLang != null && !tempFavObj.destLang.equals("") &&
                    tempFavObj.sourceLang != null && !tempFavObj.sourceLang.equals("") &&
                    isLangExist(context, tempFavObj.sourceLang) &&
                    isLangExist(context, tempFavObj.destLang)
                                    ) FavWidget.favList.add(tempFavObj);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    
                }
                db.close();
            }
        }
    }
        
    private static void filterByCurrentCat() {
        FavWidget.currentShowedfavList.clear();
        for (int idx = 0; idx < FavWidget.favList.size(); idx++) {
            if (FavWidget.favList.get(idx).categoryIdx == mCatCurrentIdx) {
                
                FavWidget.currentShowedfavList.add(FavWidget.favList.get(idx));
            }
        }
    }

    static HashMap<String, Language> createSupportedTranslateLanguages() {
        
        HashMap<String, Language> tempMapKey = new HashMap<String, Language> (110);
        tempMapKey.put("af-ZA", Language.AFRIKAANS_GOOGLE);
        tempMapKey.put("ar-EG", Language.ARABIC);
        tempMapKey.put("ar-IL", Language.ARABIC);
        tempMapKey.put("ar-JO", Language.ARABIC);
        tempMapKey.put("ar-KW", Language.ARABIC);
        tempMapKey.put("ar-LB", Language.ARABIC);
        tempMapKey.put("ar-QA", Language.ARABIC);
        tempMapKey.put("ar-SA", Language.ARABIC);
        tempMapKey.put("ar-AE", Language.ARABIC);
        tempMapKey.put("bg-BG", Language.BULGARIAN);
        tempMapKey.put("ca-ES", Language.CATALAN);
        tempMapKey.put("cmn-Hans-CN", Language.CHINESE_SIMPLIFIED);
        tempMapKey.put("cmn-Hans-HK", Language.CHINESE_SIMPLIFIED);
        tempMapKey.put("cmn-Hant-TW", Language.CHINESE_TRADITIONAL);
        tempMapKey.put("yue-Hant-HK", Language.CHINESE_TRADITIONAL);
        tempMapKey.put("cs-CZ", Language.CZECH);
        tempMapKey.put("nl-NL", Language.DUTCH);
        tempMapKey.put("en-AU", Language.ENGLISH);
        tempMapKey.put("en-CA", Language.ENGLISH);
        tempMapKey.put("en-IN", Language.ENGLISH);
        tempMapKey.put("en-NZ", Language.ENGLISH);
        tempMapKey.put("en-ZA", Language.ENGLISH);
        tempMapKey.put("en-GB", Language.ENGLISH);
        tempMapKey.put("en-US", Language.ENGLISH);
        tempMapKey.put("en-001", Language.ENGLISH);
        tempMapKey.put("fi-FI", Language.FINNISH);
        tempMapKey.put("fr-FR", Language.FRENCH);
        tempMapKey.put("gl-ES", Language.GALICIAN_GOOGLE);
        tempMapKey.put("de-DE", Language.GERMAN);
        tempMapKey.put("iw-IL", Language.HEBREW);
        tempMapKey.put("hu-HU", Language.HUNGARIAN);
        tempMapKey.put("is-IS", Language.ICELANDIC_GOOGLE);
        tempMapKey.put("id-ID", Language.INDONESIAN);
        tempMapKey.put("it-IT", Language.ITALIAN);
        tempMapKey.put("ja-JP", Language.JAPANESE);
        tempMapKey.put("ko-KR", Language.KOREAN);
        tempMapKey.put("ms-MY", Language.MALAY_GOOLE);
        tempMapKey.put("nb-NO", Language.NORWEGIAN);
        tempMapKey.put("pl-PL", Language.POLISH);
        tempMapKey.put("pt-BR", Language.PORTUGUESE);
        tempMapKey.put("pt-PT", Language.PORTUGUESE);
        tempMapKey.put("ro-RO", Language.ROMANIAN);
        tempMapKey.put("ru-RU", Language.RUSSIAN);
        tempMapKey.put("sr-Cyrl-Rs", Language.SERBIAN_GOOGLE);
        tempMapKey.put("sk-SK", Language.SLOVAK);
        tempMapKey.put("es-AR", Language.SPANISH);
        tempMapKey.put("es-BO", Language.SPANISH);
        tempMapKey.put("es-CL", Language.SPANISH);
        tempMapKey.put("es-CO", Language.SPANISH);
        tempMapKey.put("es-CR", Language.SPANISH);
        tempMapKey.put("es-DO", Language.SPANISH);
        tempMapKey.put("es-EC", Language.SPANISH);
        tempMapKey.put("es-SV", Language.SPANISH);
        tempMapKey.put("es-GT", Language.SPANISH);
        tempMapKey.put("es-HN", Language.SPANISH);
        tempMapKey.put("es-MX", Language.SPANISH);
        tempMapKey.put("es-NI", Language.SPANISH);
        tempMapKey.put("es-PA", Language.SPANISH);
        tempMapKey.put("es-PY", Language.SPANISH);
        tempMapKey.put("es-PE", Language.SPANISH);
        tempMapKey.put("es-PR", Language.SPANISH);
        tempMapKey.put("es-ES", Language.SPANISH);
        tempMapKey.put("es-US", Language.SPANISH);
        tempMapKey.put("es-UY", Language.SPANISH);
        tempMapKey.put("es-VE", Language.SPANISH);
        tempMapKey.put("sv-SE", Language.SWEDISH);
        tempMapKey.put("tr-TR", Language.TURKISH);
        
        tempMapKey.put("la", Language.LATIN_GOOGLE);
        tempMapKey.put("eu", Language.BASQUE_GOOGLE);
        tempMapKey.put("el", Language.GREEK);
        tempMapKey.put("da", Language.DANISH);
        tempMapKey.put("et", Language.ESTONIAN);
        tempMapKey.put("fa", Language.PERSIAN);
        tempMapKey.put("ht", Language.HAITIAN_CREOLE);
        tempMapKey.put("hi", Language.HINDI);
        tempMapKey.put("lv", Language.LATVIAN);
        tempMapKey.put("lt", Language.LITHUANIAN);
        tempMapKey.put("mww", Language.HMONG_DAW);
        tempMapKey.put("sl", Language.SLOVENIAN);
        tempMapKey.put("th", Language.THAI);
        tempMapKey.put("uk", Language.UKRAINIAN);
        tempMapKey.put("ur", Language.URDU);
        tempMapKey.put("vi", Language.VIETNAMESE);
        tempMapKey.put("sq", Language.ALBANIAN_GOOGLE);
        tempMapKey.put("az", Language.AZERBAIJANI_GOOGLE);
        tempMapKey.put("bn", Language.BENGALI_GOOGLE);
        tempMapKey.put("be", Language.BELARUSIAN_GOOGLE);
        tempMapKey.put("hr", Language.CROATIAN_GOOGLE);
        tempMapKey.put("eo", Language.ESPERANTO_GOOGLE);
        tempMapKey.put("tl", Language.FILIPINO_GOOGLE);
        tempMapKey.put("ka", Language.GEORGIAN_GOOGLE);
        tempMapKey.put("gu", Language.GUJARATI_GOOGLE);
        tempMapKey.put("ga", Language.IRISH_GOOGLE);
        tempMapKey.put("kn", Language.KANNADA_GOOGLE);
        tempMapKey.put("mk", Language.MACEDONIAN_GOOGLE);
        tempMapKey.put("mt", Language.MALTESE_GOOGLE);
        tempMapKey.put("sw", Language.SWAHILI_GOOGLE);
        tempMapKey.put("ta", Language.TAMIL_GOOGLE);
        tempMapKey.put("te", Language.TELUGU_GOOGLE);
        tempMapKey.put("cy", Language.WELSH_GOOGLE);
        tempMapKey.put("yi", Language.YIDDISH_GOOGLE);
        
        
        return tempMapKey;
    }
    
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
