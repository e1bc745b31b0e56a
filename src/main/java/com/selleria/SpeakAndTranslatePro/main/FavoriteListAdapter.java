/*
 * Binds favorite phrases to list rows. getView reuses a recycled row when one is given, then
 * passes that row's views, its position, the list and this adapter to the item object for it to
 * drive. The list is also kept in a static field, so stopPlayingPhraseItems can stop playback
 * without an adapter instance.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selleria.SpeakAndTranslatePro.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends ArrayAdapter<FavoriteListDefClass>
{
	/**
	 * This always refers to this adapter itself and is handed to each item in getView.
	 */
	private FavoriteListAdapter mCurrentAdapter;

	public static ArrayList<FavoriteListDefClass> favItemList;
	
	public FavoriteListAdapter(Context context, int textViewResourceId, List<FavoriteListDefClass> items) 
	{
		super(context, textViewResourceId, items);	
		
		mCurrentAdapter = this;
		// The cast requires an ArrayList; any other List type throws ClassCastException. Because
		// the field is static, the most recently constructed adapter's list replaces earlier ones.
		favItemList = (ArrayList<FavoriteListDefClass>) items;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
		
		if (v == null) 
		{
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.favorite_list_item, parent, false);			
		}
		
		FavoriteListDefClass item = favItemList.get(position);
		// Rows are recycled, so the same views can later be handed to a different item. Each item
		// is re-bound here every time its row is drawn.
		item.setCurrentPosInList(position);
		item.setSourceLangFlagText((TextView) v.findViewById(R.id.sourceLangText));
		item.setSourceLangListPhraseText((TextView) v.findViewById(R.id.sourceLangListPhrase));
		item.setDeleteLayout((FrameLayout) v.findViewById(R.id.deleteLayout));
		
		item.setDestLangFlagText((TextView) v.findViewById(R.id.destLangText));
		item.setDestLangListPhraseText((TextView) v.findViewById(R.id.destLangListPhrase));
		item.setStatusTalkTranslatedPhraseLayout((FrameLayout) v.findViewById(R.id.statusTalkLayout));
		
        item.setCatSpinner((ToggleButton) v.findViewById(R.id.selectCatSpinner));
        item.setSourcePhraseLayout((LinearLayout) v.findViewById(R.id.sourcePhraseLayout));
        item.setCatLayout((LinearLayout) v.findViewById(R.id.catLayout));
		
		item.setConnectedListLink(favItemList);
		item.setConnectedAdapterLink(mCurrentAdapter);
		
		item.setStatusTalkSourcePhraseLayout((FrameLayout) v.findViewById(R.id.statusSourcePhraseTalkLayout));
		
		return v;
	}
	
	/**
	 * When mCanPlayNow is false, a playback is running. This turns off the first item found
	 * playing, stops the current engine if there is one, and allows playback again. mSpeakingNow
	 * is cleared whenever the list exists, even if nothing was playing.
	 */
	public static void stopPlayingPhraseItems()
	{
		if (FavoriteListAdapter.favItemList != null)
		{
			// идет прослушивание текущей фразы
			if (!FavoriteListDefClass.mCanPlayNow)
			{
				for (FavoriteListDefClass item : FavoriteListAdapter.favItemList)
				{
					if (item.getPlaying())
					{
						item.setPlayingOff();
						break;
					}
				}			
		
				if (FavoriteListDefClass.currentTTS_engine != null) FavoriteListDefClass.currentTTS_engine.stopPlaying();
				FavoriteListDefClass.mCanPlayNow = true;
			}
      		// остановили разговор	   
			SelleRiaActivity.mSpeakingNow = false;
  		}
	}
}
