/*
 * Runs a license check when started and finishes with its outcome. onStart creates the checker and
 * registers MyLicenseCheckListener on it, and only then calls doCheck, so the listener is in place
 * before any result can arrive. Each listener callback posts to mHandler so that setResult and
 * finish run on the main thread.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.samsung.zirconia.b_2;
import com.samsung.zirconia.d;
import com.selleria.SpeakAndTranslatePro.R;

public class CheckingLicenseSamsungActivity extends Activity{
	private Handler mHandler;
	 private d zirconia = null;
	public void onCreate(Bundle savedInstanceState){
			
			
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.license_checking_samsung_layout);
			
			
			
			
			
			
	}
	public void onStart(){
		super.onStart();
		
		
		mHandler=new Handler();
		

		
		mHandler=new Handler();
		   zirconia=new d(this);
	        MyLicenseCheckListener Checklicense =new MyLicenseCheckListener();
	        zirconia.a(Checklicense);
	        doCheck();
		
		 
	
		
		
		
		
	}
	public void onDestroy(){
		super.onDestroy();
		
		
	
		
		
	}
	public void onStop(){
		super.onStop();
		
		
		
	}
	private class MyLicenseCheckListener implements b_2
	{

		@Override
		public void licenseCheckedAsInvalid() {
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					// Invalid and valid both return RESULT_OK. The invalid case sends null data
					// and the valid case sends an empty Intent, which is how the caller can tell
					// them apart.
					setResult(RESULT_OK, null);
					finish();
					
				}
			
				
			});
			
			
			
		}

		

		@Override
		public void licenseCheckedAsValid() {
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					
					Intent i=new Intent();
				    
			
			
					setResult(RESULT_OK, i);
					finish();
					
				}});
			
			
			
			
		}

	}
	private void doCheck(){
		zirconia.a(false,false);
		
		
	       
	        
		
		
		 
	
	}


	}
