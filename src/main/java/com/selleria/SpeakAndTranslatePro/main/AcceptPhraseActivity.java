/*
 * Shows a recognized phrase passed in by the caller and lets the user accept or reject it,
 * accepting on its own when a countdown reaches zero. onCreate reads the phrase from the
 * "BUNDLE_IN" bundle and wires the two buttons; onStart starts the countdown on the main-thread
 * Handler and onStop cancels it. Accepting returns the same incoming bundle to the caller, while
 * rejecting returns no data.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.b.e;
import com.google.android.gms.b.f;
import com.google.android.gms.b.i;
import com.selleria.SpeakAndTranslatePro.R;

public class AcceptPhraseActivity extends Activity{
	private TextView tvbackTimeCounter;
	private TextView tvRecognizedSpeech;
	private Handler mHandler=new Handler();
	
	private Runnable mBackTimeTask;
	/**
	 * Starts at 11 because the first tick runs at once and decrements before it displays, so the
	 * ticks show 10, 9, ... 0 and acceptance comes about 10 seconds after onStart. It is not reset
	 * on restart, so a stopped and restarted activity resumes from the remaining count.
	 */
	private int mSecondsLeft=11;
	private Button okBtn;
	private Button cancelBtn;
	private Bundle gettedBundle;
	private String gettedString;
	
	
public void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
	i t=((SpeakAndTranslateApp) getApplication()).getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER);
	t.b(true);
	

	t.a("Accept Phrase Activity Pro");
	
	t.a(new f.a_2().a());
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.accept_phrase_layout);
		
		Intent gettedIntent = getIntent();
		
		
		if (gettedIntent!= null) {
			gettedBundle=gettedIntent.getBundleExtra("BUNDLE_IN");
			gettedString=gettedBundle.getString("RESULT_STRING");
		}	
		
		okBtn=(Button)findViewById(R.id.btn_acceptPhrase);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				okRes();

				
			}
		});
		cancelBtn=(Button)findViewById(R.id.btn_deniedPhrase);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelRes();
			}
		});
		tvbackTimeCounter=(TextView)findViewById(R.id.tvbackTimeCounter);
		// The first tick in onStart overwrites this text right away.
		tvbackTimeCounter.setText("5");
		tvRecognizedSpeech=(TextView)findViewById(R.id.tvRecognizedSpeech);
		tvRecognizedSpeech.setText(gettedString);
		
}
public void onStart(){
	super.onStart();
	
	e.a((Context) this).a(this);
	
	// counts down once per second and accepts the phrase when it reaches zero
	mBackTimeTask=new Runnable() {
		
		@Override
		public void run() {
			mSecondsLeft--;
			tvbackTimeCounter.setText(String.valueOf(mSecondsLeft));
			if(mSecondsLeft==0){
				okRes();
				return;
			}
			mHandler.postDelayed(this, 1000);
			
		}
	};
	mHandler.post(mBackTimeTask);

	
	
}
public void onDestroy(){
	super.onDestroy();
}
public void onStop(){
	e.a((Context) this).c(this);
	// Removing the pending tick keeps the countdown from finishing the activity while it is
	// stopped.
	mHandler.removeCallbacks(mBackTimeTask);
	super.onStop();
}
private void okRes(){
	Intent finishIntent=new Intent();
	// The caller gets back the bundle it sent, under a different key.
	finishIntent.putExtra("RETURNED_BUNDLE", gettedBundle);
	setResult(RESULT_OK,finishIntent);
	finish();
}
private void cancelRes(){
	setResult(RESULT_CANCELED,null);
	finish();
}
	

}
