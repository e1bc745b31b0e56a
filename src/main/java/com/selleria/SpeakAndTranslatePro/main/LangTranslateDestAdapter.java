/*
 * Binds translated phrase rows. getView hands each PhraseDefClass the widgets of its row, together
 * with links back to this adapter, the shared phrase list, the shared info list and its position,
 * so the phrase object drives its own row. The two lists are static, so the most recently
 * constructed adapter replaces them for every instance. The static stopPlayingPhraseItems works on
 * that same list.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import java.util.ArrayList;
import java.util.List;

public class LangTranslateDestAdapter extends ArrayAdapter<PhraseDefClass> {

	/**
	 * Shared by all instances and by the static stop method, and reassigned by each constructor.
	 */
	public static ArrayList<PhraseDefClass> phraseList;
	public static ArrayList<PhraseInfClass> phraseInfList;
	private LangTranslateDestAdapter mCurrentAdapter; 
	
	public LangTranslateDestAdapter(Context context, int textViewResourceId,
			List<PhraseDefClass> objects, ArrayList<PhraseInfClass> inf) {
		super(context, textViewResourceId, objects);

		mCurrentAdapter = this;
		
		// The cast requires the caller to pass an ArrayList; any other List type throws
		// ClassCastException.
		this.phraseList = (ArrayList<PhraseDefClass>) objects;
		
		phraseInfList = inf;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = convertView;
	    if (null == returnView) {
	        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
	        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        returnView = layoutInflater.inflate(R.layout.my_list_item, parent, false);
	    }

	    //draw elements
	    if(phraseList == null)return returnView;
	    // An empty list or a position outside 0..size-1 returns the row with no phrase bound to
	    // it, so a recycled row keeps whatever it showed before.
	    if(phraseList.isEmpty())return returnView;
	    if((position<0) || (position>=phraseList.size()))return returnView;
		
	    PhraseDefClass pdc = phraseList.get(position);
	    
		//set link to this adapter
	    pdc.setConnectedAdapterLink(this.mCurrentAdapter);
	    
		pdc.setConnectedListLink(phraseList);
		pdc.setConnectedInfListLink(phraseInfList);
		
		pdc.setStatusTalkLayout((FrameLayout) returnView.findViewById(R.id.statusTalkLayout));
		pdc.setProgressBarLink((ProgressBar) returnView.findViewById(R.id.wait_while_connect_progress_bar));
		pdc.setProgressFavBarLink((ProgressBar) returnView.findViewById(R.id.progressBarFav));
		
		pdc.setAddInFavLayout((FrameLayout) returnView.findViewById(R.id.addInFavLayout));
		
		pdc.initTextViewElements((TextView) returnView.findViewById(R.id.destLangPhrase),
				(TextView) returnView.findViewById(R.id.langName),
					(TextView) returnView.findViewById(R.id.sourcePhraseTv),
						(TextView) returnView.findViewById(R.id.sourceLangNameTv));
		
		pdc.setDetailsLayout((LinearLayout) returnView.findViewById(R.id.detailsLayout));
		
		//set position in pdc class
		pdc.setCurrentListPosition(position);
		
		pdc.setSourcePhraseStatusTalkLayout((FrameLayout) returnView.findViewById(R.id.sourcePhraseStatusTalkLayout));
		
		return returnView;
	}

	/**
	 * stops the phrase item that is playing now and the current TTS engine
	 */
	public static void stopPlayingPhraseItems(){
		if(phraseList == null)return;
		
		// When mCanPlayNow is false, only the first item reporting isPlayedNow is stopped, then
		// any current TTS engine, and mCanPlayNow is set back to true.
		if(!PhraseDefClass.mCanPlayNow){
			//need stop playtts
			for(PhraseDefClass item:phraseList){
				if(item.isPlayedNow()){
					item.stopPlayed();
					break;
				}
			}
			
			//stop tts engines if exist
			if(PhraseDefClass.currentTTS_engine!=null)
				PhraseDefClass.currentTTS_engine.stopPlaying();
			
			//play now available again
			PhraseDefClass.mCanPlayNow = true;
		}
		
		// Cleared whenever phraseList is non-null, even if nothing was playing.
		SelleRiaActivity.mSpeakingNow=false;
		
	}
	
}
