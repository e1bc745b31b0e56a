/*
 * Runs a license check when started and finishes with the outcome for the calling activity.
 * onStart builds the checker with the callback and runs the check, and each callback hops to the
 * main thread through mHandler before it calls setResult and finish. Both allow and dontAllow
 * return RESULT_OK: allow attaches an empty Intent and dontAllow attaches none, so the caller
 * tells them apart by whether the data is null.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.google.android.a.a.d;
import com.google.android.a.a.e;
import com.google.android.a.a.j;
import com.selleria.SpeakAndTranslatePro.R;

public class CheckingLicenseGoogleActivity extends Activity{
	private Handler mHandler;
	private e mLicenseCheckerCallback;
	private d mChecker;

public void onCreate(Bundle savedInstanceState){
		
		
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.license_checking_google_layout);
		
		
}
public void onStart(){
	super.onStart();
	
	
	// The handler is created before the check starts because every callback posts through it.
	mHandler=new Handler();
	mLicenseCheckerCallback=new MyLicenseCheckerCallback();
	
	mChecker = new d(this, new j(),
			"YOUR_LICENSE_PUBLIC_KEY");
	doCheck();
	
	
}
public void onDestroy(){
	super.onDestroy();
	mChecker.a();
	
}
public void onStop(){
	super.onStop();
	
	
	
}
private void doCheck() {
    mChecker.a(mLicenseCheckerCallback);
}
private class MyLicenseCheckerCallback implements e{

	

	@Override
	public void allow(int reason) {
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				Intent i=new Intent();
				    
				
				
				setResult(RESULT_OK, i);
				finish();
				
			}});
		
		
	}

	@Override
	public void dontAllow(int reason) {
		mHandler.post(new Runnable(){

			@Override
			public void run() {
				
				setResult(RESULT_OK, null);
				finish();
				
			}});
		
		
		
		
		
	}

	@Override
	public void applicationError(int reason) {
		// retry the check after a delay
		mHandler.postDelayed(new Runnable(){

			@Override
			public void run() {
				// Retries run every 3000 ms for as long as applicationError keeps being reported,
				// with no limit on attempts.
				doCheck();
				
			}},3000);
		
		
		
	}
	
	
	
	
}

}
