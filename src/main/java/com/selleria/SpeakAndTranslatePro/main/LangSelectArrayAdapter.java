/*
 * Supplies spinner rows for an array of language names, with one layout for the closed spinner and
 * another for its drop-down list. Both getView and getDropDownView map each name to a voice code
 * through SelleRiaActivity.getValueByKey. From that code they set the speak and listen icons,
 * according to whether it has voice input and a TTS engine. They also load a flag drawable whose
 * resource name is derived from the same code.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import java.util.Locale;

public class LangSelectArrayAdapter extends ArrayAdapter<String> {
	/**
	 * Views of the row last bound by getView, overwritten on every call; initView uses its own
	 * locals instead.
	 */
	private ImageView countryIcon;
	private ImageView voiceInputView, TTSview;
	private TextView countryName;
	/**
	 * Context kept for the TTS check and the resource lookups.
	 */
	private Context context;
	private String[] countries;

	public LangSelectArrayAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		this.countries = objects;

	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) 
	{
	    // The parent is not passed on, so initView inflates without a root and the layout_
	    // attributes on the root of country_listitem_dropdown are not applied.
	    return initView(position, convertView);
	}
	
	@SuppressLint("NewApi")
	private View initView(int position, View convertView)
	{
	    if(convertView == null)
	        convertView = View.inflate(getContext(),R.layout.country_listitem_dropdown, null);
        
        ImageView countryIcon = (ImageView) convertView.findViewById(R.id.country_icon_dropdown);
	    ImageView voiceInputView=(ImageView) convertView.findViewById(R.id.voiceInputView_dropdown);
	    ImageView ttsView=(ImageView) convertView.findViewById(R.id.TTSview_dropdown);
	    TextView countryName= (TextView) convertView.findViewById(R.id.country_name_dropdown);
	    
	    String country = countries[position];
        String countryVoiceValue = SelleRiaActivity.getValueByKey(country);
        
	    countryName.setText(country);
        
        if(SelleRiaActivity.isLangHasVoiceInput(countryVoiceValue))
        	voiceInputView.setBackgroundResource(R.drawable.speak_on);
        else
        	voiceInputView.setBackgroundResource(R.drawable.speak_off);
        
        if(SelleRiaActivity.isLangHasTTSengine(this.context, countryVoiceValue)){
        	ttsView.setBackgroundResource(R.drawable.listen_on);
        }else{
        	ttsView.setBackgroundResource(R.drawable.listen_off);
        }
        
        // The code becomes a drawable name by turning hyphens into underscores and lowercasing in
        // the English locale, so the device language cannot change the letters; for example
        // "en-US" gives "en_us".
        String drawableName = countryVoiceValue.replace("-", "_").toLowerCase(Locale.ENGLISH);
        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
        // Resources.NotFoundException, so every code needs a matching drawable.
        int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Drawable dr = context.getResources().getDrawable(resID);

        // setBackground exists only from API 16, so older devices use setBackgroundDrawable; the
        // NewApi lint warning is suppressed on the method for this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			countryIcon.setBackground(dr);
		else
			countryIcon.setBackgroundDrawable(dr);
	    
	    return convertView;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View returnView = convertView;
		String country = countries[position];

	    // Only a missing row is inflated, with the parent given so layout params apply but without
	    // attaching the row to it.
	    if (null == returnView) {
	        LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
	        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        returnView = layoutInflater.inflate(R.layout.country_listitem, parent, false);
	    }

		this.countryIcon = (ImageView) returnView.findViewById(R.id.country_icon);
	    this.voiceInputView=(ImageView) returnView.findViewById(R.id.voiceInputView);
	    this.TTSview=(ImageView) returnView.findViewById(R.id.TTSview);
		this.countryName = (TextView) returnView.findViewById(R.id.country_name);

		this.countryName.setText(country);
        
        String countryVoiceValue = SelleRiaActivity.getValueByKey(country);
        
        if(SelleRiaActivity.isLangHasVoiceInput(countryVoiceValue))
        	this.voiceInputView.setBackgroundResource(R.drawable.speak_on);
        else
        	this.voiceInputView.setBackgroundResource(R.drawable.speak_off);
        
        if(SelleRiaActivity.isLangHasTTSengine(this.context, countryVoiceValue)){
        	this.TTSview.setBackgroundResource(R.drawable.listen_on);
        }else{
        	this.TTSview.setBackgroundResource(R.drawable.listen_off);
        }
        
        String drawableName = countryVoiceValue.replace("-", "_").toLowerCase(Locale.ENGLISH);
        int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Drawable dr = context.getResources().getDrawable(resID);
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			this.countryIcon.setBackground(dr);
		else
			this.countryIcon.setBackgroundDrawable(dr);

		return returnView;
	}
}
