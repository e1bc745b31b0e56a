/*
 * Supplies the rows of a collection widget listing favorite phrases. Rows are read on each call
 * from the static FavWidget.currentShowedfavList, so the row count and contents follow whatever
 * that list holds at the time. The intent captured at construction fixes the widget id, the
 * category being shown, and which category and row are currently playing. Each row shows both
 * phrases, a flag for each language found by drawable name, and a play or pause button. The button
 * appears only when the destination language is in the sorted TTS array.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.selleria.SpeakAndTranslatePro.R;

import java.util.Arrays;
import java.util.Locale;

@SuppressLint("NewApi")
public class FavWidgetFactory implements RemoteViewsService.RemoteViewsFactory
{
	private Context context;
	private int widgetID;
	private int mCurrentCat;
	private int mCurrentPlayedCatIdx;
	private int mCurrentPlayedItemIdx;
	public String[] mTTSSupportedLanguages;
	
	FavWidgetFactory(Context context, Intent intent) 
	{
		this.context = context;
		widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		// Absent extras default to -1. A played row index of -1 means no row shows the pause icon.
		mCurrentCat = intent.getIntExtra(WidgetsConstants.WIDGET_CURRENT_CAT_IDX, -1);
		mCurrentPlayedCatIdx = intent.getIntExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_CAT_IDX, -1);
	    mCurrentPlayedItemIdx = intent.getIntExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_IDX, -1);
	    mTTSSupportedLanguages = this.context.getResources().getStringArray(R.array.TTSSupportedLanguageArray);
		// Sorting is required because isLangHasTTSengine uses a binary search. On an unsorted
		// array that search can miss entries that are present.
		Arrays.sort(mTTSSupportedLanguages);
	}

	@Override
	public void onCreate() 
	{
		
	}

	@Override
	public int getCount() 
	{
		int count = 0;
		
		// A null list yields zero rows rather than an error.
		if (FavWidget.currentShowedfavList != null)
			count = FavWidget.currentShowedfavList.size();
		
		return count;
	}

	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the row id, which is what hasStableIds reports as stable.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() 
	{
		// Returning null makes the host use its default loading view.
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public RemoteViews getViewAt(int position) 
	{
		RemoteViews rView = new RemoteViews(context.getPackageName(), R.layout.fav_widget_item_view);
		
		// Out-of-range positions return the layout with nothing filled in.
		if (position >= 0 && FavWidget.currentShowedfavList != null && position < FavWidget.currentShowedfavList.size())
		{
			rView.setTextViewText(R.id.sourceLangPhrase, FavWidget.currentShowedfavList.get(position).sourcePhrase);
			
			String sourceLangCode = FavWidget.currentShowedfavList.get(position).sourceLang;
			// The flag drawable name is derived from the language code. For example, "en-GB"
			// becomes "en_gb". getIdentifier returns 0 when no drawable of that name exists.
			sourceLangCode = sourceLangCode.replace("-", "_").toLowerCase(Locale.ENGLISH);
			int sourceFlagResId = context.getResources().getIdentifier(sourceLangCode,
					 "drawable", context.getPackageName());	
			
			rView.setImageViewResource(R.id.sourceFlag, sourceFlagResId);
			
			rView.setTextViewText(R.id.destLangPhrase, FavWidget.currentShowedfavList.get(position).destPhrase);
			
			String destLangCode = FavWidget.currentShowedfavList.get(position).destLang;
			destLangCode = destLangCode.replace("-", "_").toLowerCase(Locale.ENGLISH);
			int destFlagResId = context.getResources().getIdentifier(destLangCode,
					 "drawable", context.getPackageName());
			
			rView.setImageViewResource(R.id.destFlag, destFlagResId);
			
			boolean langHasTTSengine = isLangHasTTSengine(FavWidget.currentShowedfavList.get(position).destLang);
			
			// The pause icon needs all three conditions: this row is the played one, the played
			// category equals the shown category, and the language has TTS. Otherwise TTS rows get
			// the play icon, and non-TTS rows keep the layout's default image.
			if (mCurrentPlayedItemIdx >= 0 && mCurrentPlayedItemIdx == position && 
	    			mCurrentPlayedCatIdx == mCurrentCat && langHasTTSengine)
	    	{    		
	    		rView.setImageViewResource(R.id.widgetPlayItem, 
		    			R.drawable.pause_widget_phrase);
	    	} else 
	    	  {		
		    		if (langHasTTSengine)
		    		rView.setImageViewResource(R.id.widgetPlayItem, 
		    			R.drawable.play_widget_phrase);
	    	  }
			
			if (langHasTTSengine)
			{
				// Fill-in intents are merged into the collection's click template. The position,
				// category and widget id therefore reach the receiver only for rows whose language
				// has TTS.
				Intent clickIntent = new Intent();			 
				clickIntent.putExtra(WidgetsConstants.ITEM_POSITION, position);
				clickIntent.putExtra(WidgetsConstants.WIDGET_CURRENT_PLAYED_CAT_IDX, mCurrentCat);
				clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
				
				rView.setOnClickFillInIntent(R.id.widgetPlayItem, clickIntent);
			}			
		}		
		
		return rView;
	}

	@Override
	public int getViewTypeCount() 
	{
		// Every row uses the same item layout.
		return 1;
	}

	@Override
	public boolean hasStableIds() 
	{
		return true;
	}

	@Override
	public void onDataSetChanged() 
	{
		
	}

	@Override
	public void onDestroy() 
	{
		
	}
	
    /**
     * Checks for an exact, case-sensitive match against the sorted array. A non-negative index
     * from the binary search means the language is listed.
     */
    public boolean isLangHasTTSengine(String lang)
	{
		boolean res = false;
		int idx = Arrays.binarySearch(mTTSSupportedLanguages, lang);
	    if (idx >= 0)
	    {
	    	res = true;
	    }
	    
	    return res;
	}
}
