/*
 * Supplies spinner rows for a fixed array of strings: getView reuses a recycled row or inflates
 * filt_spinner_item_text, then writes the string at the given position into its favTextView.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

public class FavoriteSelectArrayAdapter extends ArrayAdapter<String> {

	private TextView currentText;
	private String[] textObjects;
	
	public FavoriteSelectArrayAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);

		this.textObjects = objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View returnView = convertView;
		String text = textObjects[position];

	    if (null == returnView) {
	        LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        returnView = layoutInflater.inflate(R.layout.filt_spinner_item_text, parent, false);
	    }

		// The view is looked up on every call, whether the row was inflated or recycled, so a
		// reused row always shows the text for its new position; the currentText field only holds
		// the last row bound.
		this.currentText = (TextView) returnView.findViewById(R.id.favTextView);

		this.currentText.setText(text);

		return returnView;
	}
}
