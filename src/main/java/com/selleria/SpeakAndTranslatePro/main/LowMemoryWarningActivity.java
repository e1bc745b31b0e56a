/*
 * Shows the low-memory warning layout and finishes itself when its OK button is tapped.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.selleria.SpeakAndTranslatePro.R;

public class LowMemoryWarningActivity extends Activity {

	private Button okBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_low_memory_warning);
		
		okBtn = (Button) findViewById(R.id.lowMemActOkBtn);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The call goes through the outer instance because inside the listener, this
				// refers to the listener.
				LowMemoryWarningActivity.this.finish();
			}
		});
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.low_memory_warning, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
