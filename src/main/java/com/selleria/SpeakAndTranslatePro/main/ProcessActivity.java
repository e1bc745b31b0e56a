package com.selleria.SpeakAndTranslatePro.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.Window;

import com.selleria.SpeakAndTranslatePro.R;

import langdetect.DetectorFactory;

/**
 * Blocking screen that prepares the language detector for the two intent languages on a worker
 * thread, then finishes through a runnable posted to the main thread.
 */
public class ProcessActivity extends Activity {

	private String inputLang1;
	private String inputLang2;
	private Handler mExecuteThreadHandler = new Handler();
	private Runnable errorExecuteRun;
	private Runnable successExecuteRun;
	private Thread executeThread;
	/**
	 * Volatile so the worker sees stops set on the main thread.
	 */
	private volatile boolean isExecuteStopped = false;
	
	/**
	 * Any handled configuration change ends the activity instead of keeping it; this runs only for
	 * changes the manifest declares.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  
	  //finish activity
	  this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_process);

		Intent stInt = this.getIntent();
		
		this.inputLang1 = stInt.getStringExtra("INPUT_LANG1");
		this.inputLang2 = stInt.getStringExtra("INPUT_LANG2");
		
		//make runnables valid
		if (successExecuteRun == null){
			successExecuteRun = new Runnable(){
				public void run(){
					
					setResult(Activity.RESULT_OK, null);
					ProcessActivity.this.finish();
				}
			};
		}
		
		if (errorExecuteRun == null){
			errorExecuteRun = new Runnable()
			{
				public void run()
				{
					setResult(Activity.RESULT_CANCELED, null);
					ProcessActivity.this.finish();
				}
			};
		}
		
		//make thread valid
		executeThread = null;
		executeThread = new Thread()
		{
			public void run()
			{
				try{
					// Cleared when the thread starts, so only a stop after this point suppresses
					// the posted runnables.
					isExecuteStopped = false;
					loadLanguagePairsForTextDetector(ProcessActivity.this.inputLang1, ProcessActivity.this.inputLang2);
				}catch(NullPointerException e){
					// Only these two exceptions are caught, e.g. a missing INPUT_LANG1 extra makes
					// lang1 null; any other exception ends the thread without posting.
					Handler handler = mExecuteThreadHandler;
					if (!isExecuteStopped && handler != null && errorExecuteRun != null)
						handler.post(errorExecuteRun);
					return;
				}catch(NumberFormatException ne){
					Handler handler = mExecuteThreadHandler;
					if (!isExecuteStopped && handler != null && errorExecuteRun != null)
						handler.post(errorExecuteRun);
					return;
				}
				
				// Reached only when loading succeeded; either catch block returns after posting
				// errorExecuteRun.
				Handler handler = mExecuteThreadHandler;
				if (!isExecuteStopped && handler != null && successExecuteRun != null)
					handler.post(successExecuteRun);
				
				
			}
		}; 
		
		//start thread
		if((executeThread.isAlive() == false) && (executeThread.getState() != Thread.State.RUNNABLE))
			executeThread.start();
		
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		isExecuteStopped = true;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		isExecuteStopped = true;
		
		// With callbacks removed and the handler set to null, the worker's null checks skip any
		// later post.
		mExecuteThreadHandler.removeCallbacks(errorExecuteRun);
		mExecuteThreadHandler.removeCallbacks(successExecuteRun);
		mExecuteThreadHandler.removeCallbacksAndMessages(null);
		
		mExecuteThreadHandler = null;
		
		errorExecuteRun = null;
		successExecuteRun = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.process, menu);
		return true;
	}

	/**
	 * support function for init to use text detector on use langs
	 * @param lang1 - first lang
	 * @param lang2 - second lang
	 */
	private void loadLanguagePairsForTextDetector(String lang1, String lang2) {
		// langs array for detector
		String[] langs = new String[2];
	
		// map first language
		if (lang1.equals("cmn-Hans-CN")
				|| lang1.equals("cmn-Hans-HK"))
			langs[0] = "zh-cn";
		else
			langs[0] = lang1;
		// force Taiwan mandarin and HK Yue to zh-tw
		if (lang1.equals("cmn-Hant-TW")
				|| lang1.equals("yue-Hant-HK"))
			langs[0] = "zh-tw";
	
		// map second language
		if (lang2.equals("cmn-Hans-CN")
				|| lang2.equals("cmn-Hans-HK"))
			langs[1] = "zh-cn";
		else
			langs[1] = lang2;
		// force Taiwan mandarin and HK Yue to zh-tw
		if (lang2.equals("cmn-Hant-TW")
				|| lang2.equals("yue-Hant-HK"))
			langs[1] = "zh-tw";
	
		// Simplified Chinese codes map to "zh-cn" and Taiwan Mandarin or HK Yue to "zh-tw"; others
		// pass unchanged, e.g. "fr-FR" stays "fr-FR".
		DetectorFactory.initDetectorForLanguages(langs[0], langs[1]);
	}
	
}
