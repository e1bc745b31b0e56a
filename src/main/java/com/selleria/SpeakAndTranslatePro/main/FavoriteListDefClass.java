/*
 * Backs one row of the favorites list: it holds a saved phrase pair, binds the row's views and
 * plays speech audio for either phrase. The constructor reads a FavoriteListInfClassV2 entry and
 * picks storage paths for the two audio files when the saved ones are unusable. It then writes the
 * corrected entry back into SelleRiaActivity.favList and saves the list. The adapter hands in
 * views through the set* methods, and a tap on a play area posts playPhraseRun. That runnable
 * plays a cached file, or first has the row's TextToSpeechNuanceEngine fetch one, and the engine
 * listeners reset the row afterwards. Static flags mCanPlayNow and mTTSInitComplete are shared by
 * all rows, so a tap while anything is loading or playing is ignored or turns into a stop.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.b.f;
import com.memetix.mst.language.Language;
import com.selleria.SpeakAndTranslatePro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One instance per favorite phrase pair. Each keeps its own engine, handlers and play-state flags,
 * while the row list, the adapter and favList are shared with the other rows.
 */
public class FavoriteListDefClass {
	
	/**
	 * Value put in mStatus before asking the engine to fetch audio. The engine's error and
	 * init-complete listeners update the row and start playback only when mStatus equals it.
	 */
	private static final int GET_MP3_FOR_CURRENT_LIST = 1;	
	
	/**
	 * Category labels, loaded by the first constructor that finds this null and then shared by
	 * every row. setCatSpinner indexes it with categoryIdx.
	 */
	private static String[] mCatValues = null;
	
	/**
	 * Index into the category label array. The constructor moves negative or too-large values to
	 * 0, so setCatSpinner can index mCatValues with it.
	 */
	private int categoryIdx = -1;
	/**
	 * Position of this row inside mFavPhraseListLink, used to remove the row there on delete. The
	 * entry's position in favList is instead found by matching text in
	 * getCurrentPhraseIdxFromFavList.
	 */
	private int mPositionInList = 0;
	
	/**
	 * The list of rows and the adapter that shows it. stopPlayPhraseRun walks the list to clear
	 * every row's playing flags, and delete, stop and the engine callbacks refresh the adapter
	 * after changing state.
	 */
	private ArrayList<FavoriteListDefClass> mFavPhraseListLink = null;
	private FavoriteListAdapter mConnectedAdapterLink = null;
	
	private TextView mSourceLangText = null;
	private TextView mSourceLangListPhrase = null;
	private FrameLayout mDeleteLayout = null;
	private TextView mDestLangText = null;
	private TextView mDestLangListPhrase = null;
	private FrameLayout mStatusTalkLayout = null;
	/**
	 * The tapped play area and its two children: child 0 is the play icon and child 1 the progress
	 * bar. Click handlers reassign them from the tapped view, so the engine callbacks update the
	 * view that was pressed.
	 */
	private FrameLayout mCurrentStatusTalkLayout = null;
	private ImageView mCurrentImagePlay = null;
	private FrameLayout mCurrentStatusTalkSourcePhraseLayout = null;
	private LinearLayout mSourcePhraseLayout = null;
	private ToggleButton mSelectCatSpinner;
	
	private LinearLayout mCatLayout = null;
	private ProgressBar mCurrentPhraseProgressBar;
	private ProgressBar mCurrentSourcePhraseProgressBar;
	private ImageView mCurrentSourcePhraseImagePlay;
	
	/**
	 * Shared by every row and true when nothing is loading or playing. A tap on a play area starts
	 * playback when it is true and stops all playback when it is false. Delete opens its dialog
	 * only when it is true.
	 */
	public static volatile boolean mCanPlayNow = true;
	private TextToSpeechNuanceEngine TTS_Engine = null;
	/**
	 * Engine of the row whose playback was started last. stopPlayPhraseRun stops this one, which
	 * may belong to a different row from the one running the stop.
	 */
	public static TextToSpeechNuanceEngine currentTTS_engine = null;
	/**
	 * Start and stop are posted as runnables, so a tap can remove the other one from its handler
	 * before it runs.
	 */
	private Handler playPhraseHandler = new Handler();
	private Handler stopPlayPhraseHandler = new Handler();
	private String sourcePhrase;
	private String sourceLang;
	private Language sourceTTSLang;
	private String destPhrase;
	private String destLang;
	private Language destTTSLang;
	/**
	 * Paths of the cached translated and source audio files, or LANG_NOT_SUPPORT when that
	 * language has no speech engine. They are stored back into favList, so a fetched file is found
	 * again on a later construction.
	 */
	private String audioFileFullName;
	private String audioSourcePhraseFileFullName;
	/**
	 * True when SelleRiaActivity reports a speech engine for the translated language. A row
	 * without one shows a grey icon, and taps on its play area are ignored.
	 */
	private boolean isTranslatedPhraseTTSEngineEnabled = false;
	/**
	 * True while the translated phrase is loading or playing. The stop runnable clears it on every
	 * row, and the layout setters read it to choose the pause or play icon when a view is bound
	 * again.
	 */
	private boolean isCurrentTranslatedPhrasePlayingNow = false;
	
	/**
	 * Shared by every row. It is false from the moment playPhraseRun starts until the file plays
	 * directly, the fetch completes or the fetch fails, and taps on any play area are ignored
	 * while it is false.
	 */
	private static boolean mTTSInitComplete = true;
	
	private Context mContext;
	private boolean mShowCat = false;
	private Typeface gothicTypeface;
	private ViewGroup.LayoutParams mLayoutParams;
	/**
	 * Which half of the pair the current play or fetch is for. The engine callbacks use it to
	 * choose which icon and flags to update, and they set it back to UNKNOWN when done.
	 */
	private PlayingPhraseState mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
	private boolean isSourcePhraseTTSEngineEnabled = false;
	private boolean isCurrentSourcePhrasePlayingNow = false;
	/**
	 * True while the source audio is being fetched, so setStatusTalkSourcePhraseLayout shows the
	 * progress bar instead of the icon when the row is bound again.
	 */
	private boolean mCurrentSourcePhraseItemTTSInitNow = false;
	/**
	 * Whether the cached audio file can be played directly. The constructor clears these flags
	 * when it had to choose a new path, and a successful fetch sets them again.
	 */
	private boolean mSourceAudioFileExist = true;
	private boolean mAudioFileExist = true;
	/**
	 * Set to GET_MP3_FOR_CURRENT_LIST when a fetch is requested. Its starting value 0 is not
	 * handled by either engine listener.
	 */
	private int mStatus = 0;
	private SelleRiaActivity mMainActivity;
	private FavoriteActivity mFavActivity;
	private boolean mCurrentTranslatedPhraseItemTTSInitNow = false;	
	
	public FavoriteListDefClass(Context context, FavoriteListInfClassV2 curInf, boolean showCat)
	{		
		mContext = context;
        sourcePhrase = curInf.sourcePhrase;
        sourceLang = curInf.sourceLang;
        // Engine language for each phrase, looked up by the saved language code in the shared
        // supported-language map. playPhraseRun passes its string form to the engine.
        sourceTTSLang = SelleRiaActivity.mSupportedTranslateLanguagesMap.get(sourceLang);
        destPhrase = curInf.destPhrase;
        destLang = curInf.destLang;
        destTTSLang = SelleRiaActivity.mSupportedTranslateLanguagesMap.get(destLang);
        audioFileFullName = curInf.audioFileFullName;
        audioSourcePhraseFileFullName = curInf.audioSourcePhraseFileFullName;
        categoryIdx = curInf.categoryIdx;
        // A negative saved category is treated as the first category. Unlike the too-large case
        // below, this step does not write the correction back.
        if (categoryIdx < 0) {
        	categoryIdx = 0;
        }
        
        mMainActivity = SelleRiaActivity.getCurrentMainActivity();
        mFavActivity = FavoriteActivity.getCurrentFavActivity();
        
        gothicTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/gothic.TTF");
        
        // Saved categories beyond the label array are reset and persisted. For example, with 5
        // labels an entry saved with index 7 becomes 0, its favList slot is replaced and the list
        // file is rewritten.
        int maxListCategories = mContext.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList).length;
        if (categoryIdx >= maxListCategories) {
        	categoryIdx = 0;
        	
        	FavoriteListInfClassV2 fac = new FavoriteListInfClassV2(sourcePhrase, sourceLang, destPhrase, destLang,
    				audioFileFullName, audioSourcePhraseFileFullName, categoryIdx);
        	// The entry is located by its four text fields rather than by position. The
        	// replacement keeps the same texts and paths and carries only the corrected category.
        	SelleRiaActivity.favList.set(getCurrentPhraseIdxFromFavList(), fac);
			try {
				SelleRiaActivity.writeCurrentFavoriteListV2();
			} catch (IOException e) {
				// A failed write shows a toast and passes the exception message to the APP_TRACKER
				// returned by getTracker. The in-memory favList keeps the change.
				Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
				SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
				if (app != null) {
					app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
		        		    new f.b_2()
		        		    .a("Favorite activity playback error events")
		        		    .b("SDcardAccesError")
		        		    .c(e.getLocalizedMessage()).a());
				}			
				e.printStackTrace();
			}
        }
        
        mShowCat = showCat;
        // Both engine flags are decided once here, and the path choices below and every later tap
        // depend on them.
        isTranslatedPhraseTTSEngineEnabled = isTTSSupported();
        isSourcePhraseTTSEngineEnabled = isSourcePhraseTTSSupported();
        // The translated path is replaced when it is null, names a file this app cannot both read
        // and write, does not exist, or is blank. A path is needed before the first play, because
        // init_playAudioFromText is given it and playAudio later reads it.
        if (audioFileFullName == null || !isFileAcceptable(audioFileFullName) || 
        		!isFileExist(audioFileFullName) || audioFileFullName.equals("")) {
    		if (isTranslatedPhraseTTSEngineEnabled) {
    			String audioFolderPath = "";
    			boolean externalStorageAvailable = false;
    			boolean externalStorageWriteable = false;
    			// External storage counts as usable only when it is mounted read-write. Read-only
    			// or missing media falls through to the private folder in the outer else.
    			String state = Environment.getExternalStorageState();
    			if (Environment.MEDIA_MOUNTED.equals(state)) {
    				// We can read and write the media
    				externalStorageAvailable = externalStorageWriteable = true;
    			}
    			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    			    // We can only read the media
    			    externalStorageAvailable = true;
    			    externalStorageWriteable = false;
    			}

	    		// Folder choice, tried in order: tempSpeakAndTranslate/SavedFavTTSAudioFilesPro
	    		// under the app's external files dir, then the same subpath under the external
	    		// storage root, then SavedFavTTSAudioFilesPro under the private app dir named
	    		// tempSpeakAndTranslate. Each step creates the folder if needed and moves on only
	    		// when it cannot both read and write it.
	    		if (externalStorageAvailable && externalStorageWriteable) {
	    			File sdcard = Environment.getExternalStorageDirectory();
	    			File flder = mContext.getExternalFilesDir(null);
	    			File audioFolder = null;
	    			// getExternalFilesDir returns null when that storage is unavailable, and the
	    			// private dir is then used directly.
	    			if (flder != null) {
			    		audioFolderPath = flder.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
			    							"SavedFavTTSAudioFilesPro" + File.separator;
				    	audioFolder = new File(audioFolderPath);				    
					    if (!audioFolder.exists()) {
					    	audioFolder.mkdirs();
					    }
				    	
				    	// The app-specific external folder was not readable and writable after
				    	// mkdirs, so the external storage root is tried next.
				    	if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
				    		audioFolderPath = sdcard.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
	    							"SavedFavTTSAudioFilesPro" + File.separator;
			    			audioFolder = new File(audioFolderPath);
			    			if (!audioFolder.exists()) {
		    			    	audioFolder.mkdirs();
		    			    }
				    		// Both external choices failed, so the last choice is the private app
				    		// directory.
				    		if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
				    			flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
							    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
							    audioFolder = new File(flder, audioFolderPath);
							    if (!audioFolder.exists()) {
							    	audioFolder.mkdirs();
							    }
							    // audioFolderPath is relative only while building the File. It is
							    // rebuilt here as an absolute path ending in a separator, so a
							    // file name can be appended to it.
							    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
				    		}
				    	}
	    			}
	    			else {
	    				flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
		    		    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
		    		    audioFolder = new File(flder, audioFolderPath);
		    		    if (!audioFolder.exists()) {
		    		    	audioFolder.mkdirs();
		    		    }
		    		    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
	    			}
	    		}
	    		else {
	    			File flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
				    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
				    File audioFolder = new File(flder, audioFolderPath);
				    if (!audioFolder.exists()) {
				    	audioFolder.mkdirs();
				    }
				    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
	    		}
				// The file name is the folder, then createdMp3FavFileName, then the current
				// milliseconds, then .dat. For example, a millis value of 1234567 gives a name
				// ending in 1234567.dat, so paths chosen in different milliseconds differ.
				audioFileFullName = audioFolderPath + PhraseDefClass.createdMp3FavFileName + System.currentTimeMillis() + ".dat";
    		}
    		else {
    			// Marker stored instead of a path when the language has no engine. Taps on such a
    			// row's play area are ignored, so nothing is fetched for it.
    			audioFileFullName = "LANG_NOT_SUPPORT";
    		}
    		
    		// While the translated path is being replaced, the source path is replaced too when it
    		// is also unusable and the source language has an engine. Both new paths then go into
    		// one favList write.
    		if ((audioSourcePhraseFileFullName == null || !isFileAcceptable(audioSourcePhraseFileFullName) || 
            		!isFileExist(audioSourcePhraseFileFullName) || audioSourcePhraseFileFullName.equals(""))
    				&& isSourcePhraseTTSEngineEnabled) {
    			if (isSourcePhraseTTSEngineEnabled) {
	    			String audioFolderPath = "";
	    			boolean externalStorageAvailable = false;
	    			boolean externalStorageWriteable = false;
	    			String state = Environment.getExternalStorageState();
	    			if (Environment.MEDIA_MOUNTED.equals(state)) {
	    				// We can read and write the media
	    				externalStorageAvailable = externalStorageWriteable = true;
	    			}
	    			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    			    // We can only read the media
	    			    externalStorageAvailable = true;
	    			    externalStorageWriteable = false;
	    			}
	
		    		if (externalStorageAvailable && externalStorageWriteable) {
		    			File sdcard = Environment.getExternalStorageDirectory();
		    			File flder = mContext.getExternalFilesDir(null);
		    			File audioFolder = null;
		    			if (flder != null) {
				    		audioFolderPath = flder.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
				    							"SavedFavTTSAudioFilesPro" + File.separator;
					    	audioFolder = new File(audioFolderPath);
						    if (!audioFolder.exists()) {
						    	audioFolder.mkdirs();
						    }
						    
						    if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
					    		audioFolderPath = sdcard.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
		    							"SavedFavTTSAudioFilesPro" + File.separator;
				    			audioFolder = new File(audioFolderPath);
				    			if (!audioFolder.exists()) {
			    			    	audioFolder.mkdirs();
			    			    }
					    		if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
					    			flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
								    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
								    audioFolder = new File(flder, audioFolderPath);
								    if (!audioFolder.exists()) {
								    	audioFolder.mkdirs();
								    }
								    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
					    		}
					    	}
		    			}
		    			else {
		    				flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
		    			    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
		    			    audioFolder = new File(flder, audioFolderPath);
		    			    if (!audioFolder.exists()) {
		    			    	audioFolder.mkdirs();
		    			    }
		    			    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
		    			}
		    		}
		    		else {
		    			File flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
					    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
					    File audioFolder = new File(flder, audioFolderPath);
					    if (!audioFolder.exists()) {
					    	audioFolder.mkdirs();
					    }
					    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
		    		}
		    
					audioSourcePhraseFileFullName = audioFolderPath + PhraseDefClass.createdMp3FavSourceFileName + 
							System.currentTimeMillis() + 
							".dat";
    			}
    			else {
    				audioSourcePhraseFileFullName = "LANG_NOT_SUPPORT";
    			}
    			
    			// A newly chosen source path names no file yet, so the first source play has to
    			// fetch.
    			mSourceAudioFileExist = false;
    		}
    		// The entry is replaced by text match and the list file rewritten, so the new paths
    		// are saved with the phrase.
    		FavoriteListInfClassV2 fac = new FavoriteListInfClassV2(sourcePhrase, sourceLang, destPhrase, destLang,
    				audioFileFullName, audioSourcePhraseFileFullName, categoryIdx);
        	SelleRiaActivity.favList.set(getCurrentPhraseIdxFromFavList(), fac);
			try {
				SelleRiaActivity.writeCurrentFavoriteListV2();
			} catch (IOException e) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
				SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
				if (app != null) {
					app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
		        		    new f.b_2()
		        		    .a("Favorite activity playback error events")
		        		    .b("SDcardAccesError")
		        		    .c(e.getLocalizedMessage()).a());
				}			
				e.printStackTrace();
			}
			
			// Even with a fresh path nothing exists there yet, so the first play of the translated
			// phrase fetches audio.
			mAudioFileExist = false;
    	}
    	
        // This runs whenever the source path is missing at this point, including after the block
        // above. The paths picked here replace those and are saved into favList too.
        if (audioSourcePhraseFileFullName == null || !isFileAcceptable(audioSourcePhraseFileFullName) || 
        		!isFileExist(audioSourcePhraseFileFullName) || audioSourcePhraseFileFullName.equals("")) {
    		// Same three-step folder choice as above, this time for the source phrase, with
    		// LANG_NOT_SUPPORT when the source language has no engine.
    		if (isSourcePhraseTTSEngineEnabled) {
    			String audioFolderPath = "";
    			boolean externalStorageAvailable = false;
    			boolean externalStorageWriteable = false;
    			String state = Environment.getExternalStorageState();
    			if (Environment.MEDIA_MOUNTED.equals(state)) {
    				// We can read and write the media
    				externalStorageAvailable = externalStorageWriteable = true;
    			}
    			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    			    // We can only read the media
    			    externalStorageAvailable = true;
    			    externalStorageWriteable = false;
    			}

	    		if (externalStorageAvailable && externalStorageWriteable) {
	    			File sdcard = Environment.getExternalStorageDirectory();
	    			File flder = mContext.getExternalFilesDir(null);
	    			File audioFolder = null;
	    			if (flder != null) {
			    		audioFolderPath = flder.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
			    							"SavedFavTTSAudioFilesPro" + File.separator;
				    	audioFolder = new File(audioFolderPath);
					    if (!audioFolder.exists()) {
					    	audioFolder.mkdirs();
					    }
				    
					    if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
				    		audioFolderPath = sdcard.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
	    							"SavedFavTTSAudioFilesPro" + File.separator;
			    			audioFolder = new File(audioFolderPath);
			    			if (!audioFolder.exists()) {
		    			    	audioFolder.mkdirs();
		    			    }
				    		if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
				    			flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
							    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
							    audioFolder = new File(flder, audioFolderPath);
							    if (!audioFolder.exists()) {
							    	audioFolder.mkdirs();
							    }
							    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
				    		}
				    	}
	    			}
	    			else {
	    				flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
		    		    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
		    		    audioFolder = new File(flder, audioFolderPath);
		    		    if (!audioFolder.exists()) {
		    		    	audioFolder.mkdirs();
		    		    }
		    		    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
	    			}
	    		}
	    		else {
	    			File flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
				    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
				    File audioFolder = new File(flder, audioFolderPath);
				    if (!audioFolder.exists()) {
				    	audioFolder.mkdirs();
				    }
				    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
	    		}
	    		
	    		// Source files use createdMp3FavSourceFileName in place of the translated prefix,
	    		// with the same millis and .dat suffix.
	    		audioSourcePhraseFileFullName = audioFolderPath + PhraseDefClass.createdMp3FavSourceFileName + 
						System.currentTimeMillis() + 
						".dat";
    		}
    		else {
    			audioSourcePhraseFileFullName = "LANG_NOT_SUPPORT";
    		}
    		
    		// Same test as the first block. A path freshly chosen there has no file yet, so it
    		// fails the test and is replaced here by a new name chosen in the same folder order.
    		if (audioFileFullName == null || !isFileAcceptable(audioFileFullName) || 
            		!isFileExist(audioFileFullName) || audioFileFullName.equals("")) {
        		if (isTranslatedPhraseTTSEngineEnabled) {
        			String audioFolderPath = "";
        			boolean externalStorageAvailable = false;
        			boolean externalStorageWriteable = false;
        			String state = Environment.getExternalStorageState();
        			if (Environment.MEDIA_MOUNTED.equals(state)) {
        				// We can read and write the media
        				externalStorageAvailable = externalStorageWriteable = true;
        			}
        			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
        			    // We can only read the media
        			    externalStorageAvailable = true;
        			    externalStorageWriteable = false;
        			}
	
		    		if (externalStorageAvailable && externalStorageWriteable) {
		    			File sdcard = Environment.getExternalStorageDirectory();
		    			if (mContext.getExternalFilesDir(null) != null) {
				    		audioFolderPath = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
				    							"SavedFavTTSAudioFilesPro" + File.separator;
					    	File audioFolder = new File(audioFolderPath);
						    if (!audioFolder.exists()) {
						    	audioFolder.mkdirs();
						    }
					    
					    	if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
					    		audioFolderPath = sdcard.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + 
		    							"SavedFavTTSAudioFilesPro" + File.separator;
				    			audioFolder = new File(audioFolderPath);
				    			if (!audioFolder.exists()) {
			    			    	audioFolder.mkdirs();
			    			    }
					    		if (!((audioFolder.canWrite()) && (audioFolder.canRead()))) {
					    			File flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
								    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
								    audioFolder = new File(flder, audioFolderPath);
								    if (!audioFolder.exists()) {
								    	audioFolder.mkdirs();
								    }
								    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
					    		}
					    	}
		    			}
		    			else {
		    				File flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
		    			    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
		    			    File audioFolder = new File(flder, audioFolderPath);
		    			    if (!audioFolder.exists()) {
		    			    	audioFolder.mkdirs();
		    			    }
		    			    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
		    			}
		    		}
		    		else {
		    			File flder = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
					    audioFolderPath = "SavedFavTTSAudioFilesPro" + File.separator;
					    File audioFolder = new File(flder, audioFolderPath);
					    if (!audioFolder.exists()) {
					    	audioFolder.mkdirs();
					    }
					    audioFolderPath = flder.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
		    		}
					audioFileFullName = audioFolderPath + PhraseDefClass.createdMp3FavFileName + System.currentTimeMillis() + ".dat";
        		}
        		else {
        			// No engine for the translated language, so the marker is stored instead of a
        			// path.
        			audioFileFullName = "LANG_NOT_SUPPORT";
        		}
        		
        		mAudioFileExist = false;
        	}
        	
    		// Source audio is marked for fetching whether or not the translated path was also
    		// replaced.
    		mSourceAudioFileExist = false;
    		// Saved like the paths above, so the audio fetched into them is found on the next start.
    		SelleRiaActivity.favList.set(getCurrentPhraseIdxFromFavList(), new FavoriteListInfClassV2(sourcePhrase, sourceLang, destPhrase, destLang,
    				audioFileFullName, audioSourcePhraseFileFullName, categoryIdx));
			try {
				SelleRiaActivity.writeCurrentFavoriteListV2();
			} catch (IOException e) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
    	}

        // Each row gets its own engine, with listeners bound to this row's views, flags and paths.
        initNewTTSEngine();
        
        if (mCatValues == null) {
        	mCatValues = mContext.getResources().getStringArray(R.array.CategoryTypeArrayForLocalList);
        }
        
        // Starts playback for the half named in mPlayingPhraseState, clearing both shared flags
        // first so other taps are held off. With a cached file it plays at once. Otherwise it sets
        // mStatus and asks the engine to fetch from text, and the init-complete or error listener
        // in initNewTTSEngine continues from there.
        playPhraseRun = new Runnable()
        {
        	@Override
        	public void run()
        	{
        		mCanPlayNow = false;
        		mTTSInitComplete = false;
        		
        		if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE) {
	        		mCurrentTranslatedPhraseItemTTSInitNow = true;
	        		
		        	// The file is already present, so the progress bar is swapped back for a pause
		        	// icon and the shared init flag is released before playback starts.
		        	if (mAudioFileExist) {
		        		mCurrentTranslatedPhraseItemTTSInitNow = false;
		        		
		        		mTTSInitComplete = true;
		        		mCurrentPhraseProgressBar.setVisibility(View.INVISIBLE);
						mCurrentImagePlay.setVisibility(View.VISIBLE);
						mCurrentImagePlay.setImageResource(R.drawable.pause_phrase);	
						try {
							TTS_Engine.playAudio(audioFileFullName);
						} catch (FileNotFoundException e) {
							// A missing file undoes the start: the icon returns to play, the
							// speaking and playing flags clear, mCanPlayNow is released and the
							// adapter redraws.
							Toast.makeText(mContext, mContext.getResources().getString(R.string.errorDisconnectUSB),
									Toast.LENGTH_LONG).show();
							SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
							if (app != null) {
								app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
					        		    new f.b_2()
					        		    .a("Favorite activity playback error events")
					        		    .b("errorDisconnectUSB")
					        		    .c(e.getLocalizedMessage()).a());
							}
														
							mCurrentImagePlay.setImageResource(R.drawable.play_phrase);									
							if (mMainActivity != null) {
								SelleRiaActivity.mSpeakingNow = false;
							}
							isCurrentTranslatedPhrasePlayingNow = false;
							mCanPlayNow = true;
							mConnectedAdapterLink.notifyDataSetChanged();
						} catch (IOException e) {
							// Other I/O failures show the network-error toast and get the same
							// reset as the missing-file case.
							Toast.makeText(mContext, mContext.getResources().getString(R.string.errorResultNetworkError),
									Toast.LENGTH_LONG).show();
							SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
							if (app != null) {
								app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
					        		    new f.b_2()
					        		    .a("Favorite activity playback error events")
					        		    .b("errorResultNetworkError")
					        		    .c(e.getLocalizedMessage()).a());
							}
							
							mCurrentImagePlay.setImageResource(R.drawable.play_phrase);									
							if (mMainActivity != null) {
								SelleRiaActivity.mSpeakingNow = false;
							}
							isCurrentTranslatedPhrasePlayingNow = false;
							mCanPlayNow = true;
							mConnectedAdapterLink.notifyDataSetChanged();
						}
	                }
	                else {           	            	            	
	                	// Fetch path: mStatus tells the listeners that this request should end in
	                	// playback.
	                	mStatus = GET_MP3_FOR_CURRENT_LIST;
	                			        			        			        			        			        	
	                	// Passes the text, the engine language string and the target path.
	                	// mCurrentTranslatedPhraseItemTTSInitNow stays true until a listener
	                	// clears it.
	                	TTS_Engine.init_playAudioFromText(destPhrase, destTTSLang.toString(), audioFileFullName);
		        	}      	        	       	        	
	            }
	            else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
	            	// The source half mirrors the translated half, using the source text,
	            	// language, path and views.
	            	mCurrentSourcePhraseItemTTSInitNow = true;
	        		
		        	if (mSourceAudioFileExist) {
		        		mCurrentSourcePhraseItemTTSInitNow = false;
		        		
		        		mTTSInitComplete = true;
		        		mCurrentSourcePhraseProgressBar.setVisibility(View.INVISIBLE);
		        		mCurrentSourcePhraseImagePlay.setVisibility(View.VISIBLE);
		        		mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.pause_phrase);	
						try {
							TTS_Engine.playAudio(audioSourcePhraseFileFullName);
						} catch (FileNotFoundException e) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.errorDisconnectUSB),
									Toast.LENGTH_LONG).show();
							SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
							if (app != null) {
								app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
					        		    new f.b_2()
					        		    .a("Favorite activity playback error events")
					        		    .b("errorDisconnectUSB")
					        		    .c(e.getLocalizedMessage()).a());
							}
																
							mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);									
							if (mMainActivity != null) {
								SelleRiaActivity.mSpeakingNow = false;
							}
							isCurrentSourcePhrasePlayingNow = false;
							mCanPlayNow = true;
							mConnectedAdapterLink.notifyDataSetChanged();
						} catch (IOException e) {
							Toast.makeText(mContext, mContext.getResources().getString(R.string.errorResultNetworkError),
									Toast.LENGTH_LONG).show();
							SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
							if (app != null) {
								app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
					        		    new f.b_2()
					        		    .a("Favorite activity playback error events")
					        		    .b("errorResultNetworkError")
					        		    .c(e.getLocalizedMessage()).a());
							}
							
							mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);									
							if (mMainActivity != null) {
								SelleRiaActivity.mSpeakingNow = false;
							}
							isCurrentSourcePhrasePlayingNow = false;
							mCanPlayNow = true;
							mConnectedAdapterLink.notifyDataSetChanged();
						}
	                }
	                else {           	            	            	
	                	mStatus = GET_MP3_FOR_CURRENT_LIST;
	                			        			        			        			        			        	
	                	TTS_Engine.init_playAudioFromText(sourcePhrase, sourceTTSLang.toString(), 
	                			audioSourcePhraseFileFullName);
		        	}
	            }
        	}
        };
        
    	// Stops everything: it marks playback as free, clears both playing flags on every row of
    	// the linked list, stops the last-started engine and redraws the list.
    	stopPlayPhraseRun = new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			mCanPlayNow = true;
    			for (FavoriteListDefClass l: mFavPhraseListLink)
        		{
        			if (l.getPlaying()) {
        				l.setPlayingOff();
        			}
        			if (l.getSourcePhrasePlaying()) {
        				l.setSourcePhrasePlayingOff();
        			}
        		}
        		
        		// currentTTS_engine stays null until some row starts playback.
        		if (currentTTS_engine != null) {
        			currentTTS_engine.stopPlaying();
        		}
        		// mSpeakingNow is a SelleRiaActivity static. It is changed only when a main
        		// activity instance was found at construction.
        		if (mMainActivity != null) {
					SelleRiaActivity.mSpeakingNow = false;
				}
        		mConnectedAdapterLink.notifyDataSetChanged();
    		}
    	};
	}
	
	/**
	 * Delegates the engine check to SelleRiaActivity with the translated language code.
	 */
	private boolean isTTSSupported() {
		return SelleRiaActivity.isLangHasTTSengine(mContext, destLang);
	}
	
	private boolean isSourcePhraseTTSSupported() {
		return SelleRiaActivity.isLangHasTTSengine(mContext, sourceLang);
	}
	
	/**
	 * Shows a short language tag. Chinese codes are first mapped to one of two Language constants,
	 * then everything from the first hyphen on is cut and the rest upper-cased; for example, pt-BR
	 * becomes PT and en stays EN.
	 */
	public void setSourceLangFlagText(TextView sourceLangFlagText) {
		mSourceLangText = sourceLangFlagText;
		
		String lang = sourceLang;
		if (lang.equals("cmn-Hans-CN") ||
        		lang.equals("cmn-Hans-HK")) {
    		lang = Language.CHINESE_SIMPLIFIED_GOOGLE.toString();
    	}
    	if (lang.equals("cmn-Hant-TW") ||
        		lang.equals("yue-Hant-HK")) {
    		lang = Language.CHINESE_TRADITIONAL_GOOGLE.toString();
    	}
		
		// pos > 0 keeps a code that starts with a hyphen whole.
		int pos = lang.indexOf("-");
		if (pos > 0) {
			lang = lang.substring(0, pos);
		}
		mSourceLangText.setText(lang.toUpperCase());
	}
	
	/**
	 * Shows the source text in the font SelleRiaActivity picks for its language, and adds a
	 * long-press menu to copy or share it.
	 */
	public void setSourceLangListPhraseText(TextView sourceLangListPhraseText) {
		mSourceLangListPhrase = sourceLangListPhraseText;
		
		mSourceLangListPhrase.setTypeface(SelleRiaActivity.getTypeFaceForLanguageCode(mContext, sourceLang));
		mSourceLangListPhrase.setText(sourcePhrase);
		mSourceLangListPhrase.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(sourcePhrase);
				builder.setIcon(R.drawable.logo_mini);
				// Menu choices come from mainWindowEditOptions: index 0 copies, index 1 shares,
				// and any other index does nothing.
				builder.setItems(R.array.mainWindowEditOptions, new DialogInterface.OnClickListener() {
										@Override
										@SuppressLint("NewApi")
										public void onClick(DialogInterface dialog, int which) {							        	   												
											switch (which) {
							        	       case 0:	//copy
							        	    	   // Before Honeycomb only the older android.text
							        	    	   // clipboard is available, so the text is set there.
							        	    	   // Newer systems get a plain-text ClipData.
							        	    	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								        	    	   android.text.ClipboardManager clipboard = 
								        	    			   (android.text.ClipboardManager)mContext.
								        	    			   getSystemService(Context.CLIPBOARD_SERVICE);
								        	    	   clipboard.setText(sourcePhrase);
							        	    	   } else {
							        	    		   android.content.ClipboardManager clipboard = 
							        	    				   (android.content.ClipboardManager)mContext.
								        	    			   getSystemService(Context.CLIPBOARD_SERVICE);
							        	    		   clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", sourcePhrase));
							        	    	   }
								        	    	
							        	    	   Toast.makeText(mContext, mContext.getResources().getString(R.string.copySuccessTitle), Toast.LENGTH_LONG).show();
							        	           break;
							        	       case 1:	//send
							        	    	   // Sharing goes through a chooser, using ACTION_SEND
							        	    	   // with the phrase as EXTRA_TEXT.
							        	    	   Intent sendIntent = new Intent();
							        	    	   sendIntent.setAction(Intent.ACTION_SEND);
							        	    	   sendIntent.setType("text/plain");
							        	    	   sendIntent.putExtra(Intent.EXTRA_TEXT, sourcePhrase);
							        	    	   mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.sendDialogTitle)));
							        	           break;
							        	       default:
							        	    	   
							            			break;
							        	   }
											
											return;
										}
									});
				builder.show();
				
				return false;
			}
		});
	}
	
	/**
	 * A tap on the delete area asks for confirmation. It then removes the phrase from favList and
	 * the saved file, deletes its cached audio and drops the row from the visible list.
	 */
	public void setDeleteLayout(FrameLayout deleteLayout) {
		mDeleteLayout = deleteLayout;
		       
		mDeleteLayout.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Taps do nothing while any row is loading or playing.
		    	if (mCanPlayNow) {
			    	new AlertDialog.Builder(mContext)
				    		.setIcon(R.drawable.favorite_menu)
				    		.setTitle(mContext.getResources().getString(R.string.confirmActionTitle))
				    		.setMessage(mContext.getResources().getString(R.string.confirmFavPhraseDelete))
				    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    			@Override
				    			public void onClick(
				    					DialogInterface dialog,
				    					int which) {					    				
				    				// favList is changed and saved first. A failed save only shows
				    				// a toast and reports the exception, and the rest of the
				    				// delete still runs.
				    				SelleRiaActivity.favList.remove(getCurrentPhraseIdxFromFavList());
				    				try {
				    					SelleRiaActivity.writeCurrentFavoriteListV2();
				    				} catch (IOException e) {
				    					Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
				    					SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
				    					if (app != null) {
				    						app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
								        		    new f.b_2()
								        		    .a("Favorite activity playback error events")
								        		    .b("SDcardAccesError")
								        		    .c(e.getLocalizedMessage()).a());
				    					}			
										e.printStackTrace();
				    				}
				    				
				    				// Audio files exist only for languages with an engine, and
				    				// these flags skip the LANG_NOT_SUPPORT paths.
				    				if (isTranslatedPhraseTTSEngineEnabled) {
				    	    			File f = new File(audioFileFullName);
				    	    			if (f != null && f.exists()) {
				    	    				f.delete();        			
				    	    			}
				    	        	}
				    				
				    				if (isSourcePhraseTTSEngineEnabled) {
				    	    			File f = new File(audioSourcePhraseFileFullName);
				    	    			if (f != null && f.exists()) {
				    	    				f.delete();        			
				    	    			}
				    	        	}        	
				    				
				    				// The main screen, when one was found at construction, is
				    				// asked to recheck its phrases against the shortened favList.
				    				if (mMainActivity != null) {
				    					mMainActivity.recheckedAllPhrasesInCurrentList();					    					
									}
				    				// Removal by mPositionInList depends on the adapter keeping
				    				// that position current through setCurrentPosition or
				    				// setCurrentPosInList.
				    				mFavPhraseListLink.remove(mPositionInList);
									mConnectedAdapterLink.notifyDataSetChanged();
				    			}
				    		})
				    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
				    			@Override
				    			public void onClick(
				    					DialogInterface dialog, 
				    					int which) {}
				    		}).show();
		    	}
		    }
		});
	}
	
	/**
	 * Same short-tag rule as setSourceLangFlagText, applied to the translated language.
	 */
	public void setDestLangFlagText(TextView destLangFlagText) {
		mDestLangText = destLangFlagText;
		
		String lang = destLang;
		if (lang.equals("cmn-Hans-CN") ||
        		lang.equals("cmn-Hans-HK")) {
    		lang = Language.CHINESE_SIMPLIFIED_GOOGLE.toString();
    	}
    	if (lang.equals("cmn-Hant-TW") ||
        		lang.equals("yue-Hant-HK")) {
    		lang = Language.CHINESE_TRADITIONAL_GOOGLE.toString();
    	}
		
		int pos = lang.indexOf("-");
		if (pos > 0) {
			lang = lang.substring(0, pos);
		}
		mDestLangText.setText(lang.toUpperCase());
	}
	
	/**
	 * Translated-text counterpart of setSourceLangListPhraseText, with the same font choice and
	 * the same copy and share menu.
	 */
	public void setDestLangListPhraseText(TextView destLangListPhraseText) {
		mDestLangListPhrase = destLangListPhraseText;
		
		mDestLangListPhrase.setTypeface(SelleRiaActivity.getTypeFaceForLanguageCode(mContext, destLang));
		mDestLangListPhrase.setText(destPhrase);		
		mDestLangListPhrase.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(destPhrase);
				builder.setIcon(R.drawable.logo_mini);
				builder.setItems(R.array.mainWindowEditOptions, new DialogInterface.OnClickListener() {
										@Override
										@SuppressLint("NewApi")
										public void onClick(DialogInterface dialog, int which) {							        	   												
											switch (which) {
							        	       case 0:	//copy
							        	    	   if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								        	    	   android.text.ClipboardManager clipboard = 
								        	    			   (android.text.ClipboardManager)mContext.
								        	    			   getSystemService(Context.CLIPBOARD_SERVICE);
								        	    	   clipboard.setText(destPhrase);
							        	    	   } else {
							        	    		   android.content.ClipboardManager clipboard = 
							        	    				   (android.content.ClipboardManager)mContext.
							        	    					getSystemService(Context.CLIPBOARD_SERVICE);
							        	    		   clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", destPhrase));
							        	    	   }
								        	    	
							        	    	   Toast.makeText(mContext, mContext.getResources().getString(R.string.copySuccessTitle), Toast.LENGTH_LONG).show();
							        	           break;
							        	       case 1:	//send
							        	    	   Intent sendIntent = new Intent();
							        	    	   sendIntent.setAction(Intent.ACTION_SEND);
							        	    	   sendIntent.setType("text/plain");
							        	    	   sendIntent.putExtra(Intent.EXTRA_TEXT, destPhrase);
							        	    	   mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.sendDialogTitle)));
							        	           break;
							        	       default:
							        	    	   
							            			break;
							        	   }
											
											return;
										}
									});
				builder.show();
				
				return false;
			}
		});
	}		
	
	/**
	 * Binds the translated play area. A tap starts playback when nothing is active and stops all
	 * playback otherwise, and binding also redraws the icon from this row's flags.
	 */
	public void setStatusTalkTranslatedPhraseLayout(FrameLayout statusTalkLayout) {
		
		mStatusTalkLayout = statusTalkLayout;
		mStatusTalkLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are ignored for languages without an engine and while any row's fetch or
				// start is pending.
				if (isTranslatedPhraseTTSEngineEnabled && mTTSInitComplete) {
					// Children are read from the tapped view: index 0 must be the ImageView and
					// index 1 the ProgressBar.
					mCurrentStatusTalkLayout = (FrameLayout) v;
					mCurrentImagePlay = (ImageView) mCurrentStatusTalkLayout.getChildAt(0);
					mCurrentPhraseProgressBar = (ProgressBar) mCurrentStatusTalkLayout.getChildAt(1);
					
					if (mCanPlayNow) {
						// A stop still queued from an earlier tap is removed, so it cannot undo
						// this start.
						stopPlayPhraseHandler.removeCallbacks(stopPlayPhraseRun);
						
						currentTTS_engine = TTS_Engine;
						mCurrentImagePlay.setVisibility(View.INVISIBLE);
						mCurrentPhraseProgressBar.setVisibility(View.VISIBLE);
						if (mMainActivity != null) {
							SelleRiaActivity.mSpeakingNow = true;
						}
						isCurrentTranslatedPhrasePlayingNow = true;
						
						mPlayingPhraseState = PlayingPhraseState.TRANSLATED_PHRASE;
						playPhraseHandler.post(playPhraseRun);
					}
					else
					{
						// Stop path: it frees playback at once, drops a start that has not run yet
						// and posts the stop runnable.
						mCanPlayNow = true;
						playPhraseHandler.removeCallbacks(playPhraseRun);
						isCurrentTranslatedPhrasePlayingNow = false;
						stopPlayPhraseHandler.post(stopPlayPhraseRun);
					}
				}
			}
		});
		
		// Initial icon is grey when there is no engine and play otherwise. The progress bar then
		// takes its place while a fetch is pending, and pause replaces play while playing.
		mCurrentImagePlay = (ImageView) mStatusTalkLayout.getChildAt(0);
		mCurrentPhraseProgressBar = (ProgressBar) mStatusTalkLayout.getChildAt(1);
		if (!isTranslatedPhraseTTSEngineEnabled) {
			mCurrentImagePlay.setImageResource(R.drawable.listen_off_grey);			
		}
		else {
			mCurrentImagePlay.setImageResource(R.drawable.play_phrase);			
		}
		if (mCurrentTranslatedPhraseItemTTSInitNow) {
			mCurrentPhraseProgressBar.setVisibility(View.VISIBLE);
			mCurrentImagePlay.setVisibility(View.INVISIBLE);
		}
		else
		{
			mCurrentPhraseProgressBar.setVisibility(View.INVISIBLE);
			mCurrentImagePlay.setVisibility(View.VISIBLE);
			if (isCurrentTranslatedPhrasePlayingNow) {
				mCurrentImagePlay.setImageResource(R.drawable.pause_phrase);							
			}
			else
			{
				if (!isTranslatedPhraseTTSEngineEnabled) {
					mCurrentImagePlay.setImageResource(R.drawable.listen_off_grey);			
				}
				else {
					mCurrentImagePlay.setImageResource(R.drawable.play_phrase);			
				}
			}
		}
	}
	
	/**
	 * Source play area, handled like the translated one but with the source flags and views.
	 */
	public void setStatusTalkSourcePhraseLayout(FrameLayout statusTalkSourcePhraseLayout) {
		
		mCurrentStatusTalkSourcePhraseLayout = statusTalkSourcePhraseLayout;
		mCurrentStatusTalkSourcePhraseLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (isSourcePhraseTTSEngineEnabled && mTTSInitComplete) {
					mCurrentStatusTalkSourcePhraseLayout = (FrameLayout) v;
					mCurrentSourcePhraseImagePlay = (ImageView) mCurrentStatusTalkSourcePhraseLayout.getChildAt(0);
					mCurrentSourcePhraseProgressBar = (ProgressBar) mCurrentStatusTalkSourcePhraseLayout.getChildAt(1);
					
					if (mCanPlayNow) {
						stopPlayPhraseHandler.removeCallbacks(stopPlayPhraseRun);
						
						currentTTS_engine = TTS_Engine;
						mCurrentSourcePhraseImagePlay.setVisibility(View.INVISIBLE);
						mCurrentSourcePhraseProgressBar.setVisibility(View.VISIBLE);
						if (mMainActivity != null) {
							SelleRiaActivity.mSpeakingNow = true;
						}
						isCurrentSourcePhrasePlayingNow = true;
						
						mPlayingPhraseState = PlayingPhraseState.SOURCE_PHRASE;
						playPhraseHandler.post(playPhraseRun);
					}
					else
					{
						mCanPlayNow = true;
						playPhraseHandler.removeCallbacks(playPhraseRun);
						isCurrentSourcePhrasePlayingNow = false;
						stopPlayPhraseHandler.post(stopPlayPhraseRun);
					}
				}
			}
		});
		
		mCurrentSourcePhraseImagePlay = (ImageView) mCurrentStatusTalkSourcePhraseLayout.getChildAt(0);
		mCurrentSourcePhraseProgressBar = (ProgressBar) mCurrentStatusTalkSourcePhraseLayout.getChildAt(1);
		if (!isSourcePhraseTTSEngineEnabled) {
			mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.listen_off_grey);			
		}
		else {
			mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);			
		}
		if (mCurrentSourcePhraseItemTTSInitNow) {
			mCurrentSourcePhraseProgressBar.setVisibility(View.VISIBLE);
			mCurrentSourcePhraseImagePlay.setVisibility(View.INVISIBLE);
		}
		else
		{
			mCurrentSourcePhraseProgressBar.setVisibility(View.INVISIBLE);
			mCurrentSourcePhraseImagePlay.setVisibility(View.VISIBLE);
			if (isCurrentSourcePhrasePlayingNow) {
				mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.pause_phrase);							
			}
			else
			{
				if (!isSourcePhraseTTSEngineEnabled) {
					mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.listen_off_grey);			
				}
				else {
					mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);			
				}
			}
		}
	}
	
	private Runnable playPhraseRun;
	private Runnable stopPlayPhraseRun;
	
	/**
	 * Creates this row's engine and wires its three listeners. If the engine constructor throws
	 * IOException, TTS_Engine stays null and no listener is set.
	 */
	private void initNewTTSEngine() {
		try {
        	TTS_Engine = new TextToSpeechNuanceEngine(mContext);
        	TTS_Engine.setMainActivityReference(mMainActivity);
        	// Playback finished: the shared flags are released at once, and the icon reset is
        	// posted through a Handler on the calling thread's looper.
        	TTS_Engine.setOnSpeakCompleteListener(new TextToSpeechNuanceEngine.OnSpeakCompleteListener() {
				@Override
				public boolean onComplete() {
					if (mMainActivity != null) {
						SelleRiaActivity.mSpeakingNow = false;
					}
					mCanPlayNow = true;
					
					Runnable resetRowViewsRun = new Runnable() {						
						@Override
						public void run() {
							
							// Only the half that was playing is reset, then the state returns to
							// UNKNOWN.
							if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE) {
								mCurrentPhraseProgressBar.setVisibility(View.INVISIBLE);
								mCurrentImagePlay.setVisibility(View.VISIBLE);							
								mCurrentImagePlay.setImageResource(R.drawable.play_phrase);		
								isCurrentTranslatedPhrasePlayingNow = false;						
							}
							else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
								mCurrentSourcePhraseProgressBar.setVisibility(View.INVISIBLE);
								mCurrentSourcePhraseImagePlay.setVisibility(View.VISIBLE);
								mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);	
								isCurrentSourcePhrasePlayingNow = false;							
							}
							mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
	                		
	                		mConnectedAdapterLink.notifyDataSetChanged();
						}
					};
					new Handler().post(resetRowViewsRun);		                
					return true;
				}
			});
        	// Fetch failed: the failure goes to the app tracker and the init flag is released. For
        	// a pending fetch, the progress bar is replaced by the idle icon and the file stays
        	// marked missing, so the next tap fetches again.
        	TTS_Engine.setOnErrorListener(new TextToSpeechNuanceEngine.OnErrorListener() {
				@Override
				public boolean onError() {
					SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
					if (app != null) {
						app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
			        		    new f.b_2()
			        		    .a("Favorite activity playback error events")
			        		    .b("SDcardAccesError or InternetError")
			        		    .c("SDcardAccesError or InternetError occured while getting mp3 for phrase").a());
					}
					
					mTTSInitComplete = true;
					if (mMainActivity != null) {
						SelleRiaActivity.mSpeakingNow = false;
					}
					switch (mStatus) {
		            case GET_MP3_FOR_CURRENT_LIST:
		            	if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE) {
		            		mCurrentTranslatedPhraseItemTTSInitNow = false;
		            		
		            		// Keeps the translated half on the fetch path for the next tap.
		            		mAudioFileExist = false;
		            		mCurrentPhraseProgressBar.setVisibility(View.INVISIBLE);
							mCurrentImagePlay.setVisibility(View.VISIBLE);							
							if (!isTranslatedPhraseTTSEngineEnabled) {
								mCurrentImagePlay.setImageResource(R.drawable.listen_off_grey);				
							}
							else {
								mCurrentImagePlay.setImageResource(R.drawable.play_phrase);				
							}
							isCurrentTranslatedPhrasePlayingNow = false;
		            	}
		            	else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
		            		mCurrentSourcePhraseItemTTSInitNow = false;
		            		
		            		// Keeps the source half on the fetch path for the next tap.
		            		mSourceAudioFileExist = false;
		            		mCurrentSourcePhraseProgressBar.setVisibility(View.INVISIBLE);
		            		mCurrentSourcePhraseImagePlay.setVisibility(View.VISIBLE);							
							if (!isSourcePhraseTTSEngineEnabled) {
								mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.listen_off_grey);				
							}
							else {
								mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);				
							}
							isCurrentSourcePhrasePlayingNow = false;
		            	}
		            	mCanPlayNow = true;
						break;
		            	default:
		            		
		            		break;
					}// <-switch (mStatus) end
					                	
					// The error toast, the adapter refresh and the reset to UNKNOWN happen
					// whatever mStatus holds.
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
	                
	                mConnectedAdapterLink.notifyDataSetChanged();
	                mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
					return true;
				}
			});
        	// Fetch finished: the file is marked present and is then either played or left idle,
        	// if playback was released during the fetch.
        	TTS_Engine.setOnInitCompleteListener(new TextToSpeechNuanceEngine.OnInitCompleteListener() {
				@Override
				public boolean onComplete() {
					mTTSInitComplete = true;
					switch (mStatus) {
		                case GET_MP3_FOR_CURRENT_LIST:
		                	if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE) {
		                		mCurrentTranslatedPhraseItemTTSInitNow = false;
		                		
		                		mAudioFileExist = true;
			                	mCurrentPhraseProgressBar.setVisibility(View.INVISIBLE);
			    				mCurrentImagePlay.setVisibility(View.VISIBLE);
			    				// playPhraseRun cleared mCanPlayNow, so finding it true means
			    				// playback was released during the fetch, for example by a stop
			    				// tap. The row then goes idle and false is returned without
			    				// playing.
			    				if (mCanPlayNow) {
			    					mCurrentImagePlay.setImageResource(R.drawable.play_phrase);
			    					
			    					mConnectedAdapterLink.notifyDataSetChanged();
			    					mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
			    					
			    					return false;
			    				}
		                	}
		                	else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
		                		mCurrentSourcePhraseItemTTSInitNow = false;
		                		
		                		mSourceAudioFileExist = true;
			                	mCurrentSourcePhraseProgressBar.setVisibility(View.INVISIBLE);
			    				mCurrentSourcePhraseImagePlay.setVisibility(View.VISIBLE);
			    				if (mCanPlayNow) {
			    					mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);
			    					
			    					mConnectedAdapterLink.notifyDataSetChanged();
			    					mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
			    					
			    					return false;
			    				}
		                	}
		                	
		                	// Otherwise the fetched file is played at once and the icon shows
		                	// pause.
		                	try {
			                	if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE) {
			                		isCurrentTranslatedPhrasePlayingNow = true;
			    				
			    					mCurrentImagePlay.setImageResource(R.drawable.pause_phrase);
									TTS_Engine.playAudio(audioFileFullName);
			                	}
			                	else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
			                		isCurrentSourcePhrasePlayingNow = true;
			    				
			    					mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.pause_phrase);
									TTS_Engine.playAudio(audioSourcePhraseFileFullName);
			                	}
		                	} catch (FileNotFoundException e) {
								// A play failure after a fetch resets whichever half was active,
								// the speaking flag and mCanPlayNow, and then redraws the list.
								Toast.makeText(mContext, mContext.getResources().getString(R.string.errorDisconnectUSB),
										Toast.LENGTH_LONG).show();
								SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
								if (app != null) {
									app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
						        		    new f.b_2()
						        		    .a("Favorite activity playback error events")
						        		    .b("errorDisconnectUSB")
						        		    .c(e.getLocalizedMessage()).a());
								}
								
								if (mPlayingPhraseState != PlayingPhraseState.TRANSLATED_PHRASE) {
									if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
										isCurrentSourcePhrasePlayingNow = false;
										mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);																
									}
								} else {
									isCurrentTranslatedPhrasePlayingNow = false;
									mCurrentImagePlay.setImageResource(R.drawable.play_phrase);
								}

								if (mMainActivity != null) {
									SelleRiaActivity.mSpeakingNow = false;
								}
								mCanPlayNow = true;
								mConnectedAdapterLink.notifyDataSetChanged();
							} catch (IOException e) {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.errorResultNetworkError),
										Toast.LENGTH_LONG).show();
								SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
								if (app != null) {
									app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
						        		    new f.b_2()
						        		    .a("Favorite activity playback error events")
						        		    .b("errorResultNetworkError")
						        		    .c(e.getLocalizedMessage()).a());
								}
								
								if (mPlayingPhraseState != PlayingPhraseState.TRANSLATED_PHRASE) {
									if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE) {
										isCurrentSourcePhrasePlayingNow = false;
										mCurrentSourcePhraseImagePlay.setImageResource(R.drawable.play_phrase);																
									}
								} else {
									isCurrentTranslatedPhrasePlayingNow = false;
									mCurrentImagePlay.setImageResource(R.drawable.play_phrase);
								}
								if (mMainActivity != null) {
									SelleRiaActivity.mSpeakingNow = false;
								}
								mCanPlayNow = true;
								mConnectedAdapterLink.notifyDataSetChanged();
							}
							break;
		                default:			                	
					
		                	break;
					}// <-switch (mStatus) end                	
					             
					// Returns true in every case except the released-during-fetch returns above.
					return true;
				}
			});
        } catch (IOException e) {
		}
	}

	/**
	 * This setter and setCurrentPosInList write the same field.
	 */
	public void setCurrentPosition(int pos) {
		mPositionInList = pos;
	}
	
	public void setConnectedListLink(ArrayList<FavoriteListDefClass> arrLink)
	{
		mFavPhraseListLink = arrLink;
	}
	
	public void setConnectedAdapterLink(FavoriteListAdapter adapterLink)
	{
		mConnectedAdapterLink = adapterLink;
	}

	/**
	 * Binds the category button. Its label shows the current category, and a tap opens a
	 * single-choice list preselected on categoryIdx.
	 */
	public void setCatSpinner(final ToggleButton catButton) {
		mSelectCatSpinner = catButton;
		mSelectCatSpinner.setTypeface(gothicTypeface);
		mSelectCatSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.categoryActivitySelectTitle));
				builder.setIcon(R.drawable.logo_mini);
				builder.setSingleChoiceItems(R.array.CategoryTypeArrayForLocalList, categoryIdx, new DialogInterface.OnClickListener() {
										@Override
										@SuppressLint("NewApi")
										public void onClick(DialogInterface dialog, int which) {
											// Picking the current category again does nothing and
											// leaves the dialog open. A new pick relabels the
											// button, rewrites the favList entry, saves it and
											// asks FavoriteActivity to refilter before closing the
											// dialog.
											if (categoryIdx != which) {
												categoryIdx = which;
												
												mSelectCatSpinner.setTextOn(mCatValues[categoryIdx]);
												mSelectCatSpinner.setTextOff(mCatValues[categoryIdx]);
												mSelectCatSpinner.setText(mCatValues[categoryIdx]);
												
												FavoriteListInfClassV2 fac = new FavoriteListInfClassV2(sourcePhrase, sourceLang, destPhrase, destLang,
														audioFileFullName, audioSourcePhraseFileFullName, categoryIdx);
												SelleRiaActivity.favList.set(getCurrentPhraseIdxFromFavList(), fac);
												try {
													SelleRiaActivity.writeCurrentFavoriteListV2();
												
													// Refiltering happens only after a successful save.
													// On failure the toast is shown and the list view is
													// not refiltered.
													mFavActivity.filterResultAndUpdateView();
												} catch (IOException e) {
													Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
													SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
													if (app != null) {
														app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(
											        		    new f.b_2()
											        		    .a("Favorite activity playback error events")
											        		    .b("SDcardAccesError")
											        		    .c(e.getLocalizedMessage()).a());
													}			
													e.printStackTrace();
												}
												dialog.cancel();
											}
										}
									});
				builder.show();
			}
		});
		
		// The on and off states get the same text, so toggling the button does not change its
		// label.
		mSelectCatSpinner.setTextOn(mCatValues[categoryIdx]);
		mSelectCatSpinner.setTextOff(mCatValues[categoryIdx]);
		mSelectCatSpinner.setText(mCatValues[categoryIdx]);		
	}
	
	public boolean isTranslatedPhraseTTSEnabled() {
		return isTranslatedPhraseTTSEngineEnabled;
	}
	
	/**
	 * Read by any row's stopPlayPhraseRun to find rows still marked as playing.
	 */
	public boolean getPlaying() {
		return isCurrentTranslatedPhrasePlayingNow;
	}
	
	public void setPlayingOff() {
		isCurrentTranslatedPhrasePlayingNow = false;
		
	}
	
	public boolean getSourcePhrasePlaying() {
		return isCurrentSourcePhrasePlayingNow;
	}
	
	public void setSourcePhrasePlayingOff() {
		isCurrentSourcePhrasePlayingNow = false;
		
	}
	
	public void setCurrentPosInList(int currentPosInList)
	{
		mPositionInList = currentPosInList;
	}

	/**
	 * Finds the favList slot whose source text, source language, translated text and translated
	 * language are all equal to this row's; category and paths are not compared. The first match
	 * wins, and -1 means no entry matched.
	 */
	private int getCurrentPhraseIdxFromFavList() {
		for (int i = 0; i < SelleRiaActivity.favList.size(); i++) {
			FavoriteListInfClassV2 fac = SelleRiaActivity.favList.get(i);		
			
			if (sourcePhrase.equals(fac.sourcePhrase) &&
				sourceLang.equals(fac.sourceLang) &&
				destPhrase.equals(fac.destPhrase) &&
				destLang.equals(fac.destLang)) {				
				return i;
			}
		}
		return -1;
	}

	public void setSourcePhraseLayout(LinearLayout sourcePhraseLayout) {
		mSourcePhraseLayout = sourcePhraseLayout;
	}
	
	/**
	 * Hides or shows the category row. It sets the source phrase block's top margin to 0 pixels
	 * when the category is shown and to 10 otherwise. setSourcePhraseLayout must be called first,
	 * because its layout params are read here.
	 */
	public void setCatLayout(LinearLayout catLayout) {
		mCatLayout = catLayout;
		
		mCatLayout.setVisibility(View.GONE);
		mLayoutParams = mSourcePhraseLayout.getLayoutParams();
		if (mShowCat) {
			mCatLayout.setVisibility(View.VISIBLE);
			if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
			    ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = 0;
			    mSourcePhraseLayout.setLayoutParams(mLayoutParams);
			}
		}
		else
		{
			if (mLayoutParams instanceof ViewGroup.MarginLayoutParams) {
			    ((ViewGroup.MarginLayoutParams) mLayoutParams).topMargin = 10;
			    mSourcePhraseLayout.setLayoutParams(mLayoutParams);
			}
		}
		
		// Child 0 of the category layout must be a TextView, and it gets the same gothic font as
		// the category button.
		TextView tv = (TextView) mCatLayout.getChildAt(0);
		tv.setTypeface(gothicTypeface);
	}
	
	/**
	 * Removes every queued start and stop before dropping the handlers and runnables, then stops
	 * this row's engine.
	 */
	public void destroy() {
		playPhraseHandler.removeCallbacksAndMessages(null);
		playPhraseHandler = null;
		stopPlayPhraseHandler.removeCallbacksAndMessages(null);
		stopPlayPhraseHandler = null;
		
		playPhraseRun = null;
		stopPlayPhraseRun = null;
		
		TTS_Engine.stopPlaying();
		TTS_Engine = null;
	}
	
	/**
	 * True when a file or directory exists at the path.
	 */
	private boolean isFileExist(String fileFullName) {
		File f = new File(fileFullName);
		if (f.exists()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Both checks fail for a missing file, so a path whose file is gone counts as unusable.
	 */
	private boolean isFileAcceptable(String fileFullName) {
		File f = new File(fileFullName);
		return (f.canWrite()) && (f.canRead());
	}
	
	/**
	 * UNKNOWN means no play or fetch is in progress for this row.
	 */
	public enum PlayingPhraseState {
		UNKNOWN,
		TRANSLATED_PHRASE,
		SOURCE_PHRASE
	}
}
