/*
 * Backs one row of a translation list: it holds a source phrase and its translation with their
 * language codes, binds the row's text views, two play buttons and a favorite toggle, and keeps
 * temporary and favorite audio files for both sides. A play click posts runIfNotPlaying, which
 * either replays a cached file, copies the stored favorite file, or asks a
 * TextToSpeechNuanceEngine to fetch audio while mStatus and mPlayingPhraseState record what the
 * request was for. The engine's init-complete and error listeners branch on those two fields to
 * play, save a favorite or roll back. The static fields mCanPlayNow, mTTSInitComplete,
 * currentTTS_engine and the current played views are shared by every row, so one row can stop
 * playback another row started. The view setters, setConnectedAdapterLink and
 * setCurrentListPosition must be called before the user can click, and destroy() clears all posted
 * work.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.b.f;
import com.memetix.mst.language.Language;
import com.selleria.SpeakAndTranslatePro.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class PhraseDefClass 
{
	/**
	 * File name prefixes: every generated name is a directory path, then one of these prefixes,
	 * then System.currentTimeMillis(), then ".dat", e.g. millis 12345 gives "TTSResult12345.dat";
	 * the three different prefixes keep a translated, favorite and favorite-source file apart even
	 * when made in the same millisecond.
	 */
	public static final String createdMp3FileName = "TTSResult";
	public static final String  createdMp3FavFileName = "TTSResultFav";
	public static final String  createdMp3FavSourceFileName = "TTSResultFavSource";
	
	/**
	 * Static, so it holds the engine of whichever row last started a fetch or playback;
	 * runIfPlaying in any row calls stopPlaying on it.
	 */
	public static TextToSpeechNuanceEngine currentTTS_engine;
	/**
	 * Static and shared by all rows: true while nothing is being fetched or played, false from the
	 * moment a play or favorite fetch starts until completion, error or a stop click; click
	 * handlers use it to choose between starting and stopping.
	 */
	public static boolean mCanPlayNow = true;
	
	public enum ErrorState {NORMAL_WORKING, CONNECTING_ERROR, FILE_NOT_FOUND_ERROR, FILE_WRITE_ERROR};
	
	/**
	 * Tells the engine listeners whether the pending request belongs to the translated button or
	 * the source button; it goes back to UNKNOWN after completion or after most error paths.
	 */
	public enum PlayingPhraseState {UNKNOWN, TRANSLATED_PHRASE, SOURCE_PHRASE};
    	 
	/**
	 * Values stored in mStatus for the init-complete and error listeners: 1 fetches audio to play
	 * in the list, 2 fetches the translated side for a favorite, 3 fetches the translated side and
	 * then chains on to the source side, 4 fetches the source side for a favorite.
	 */
	private static final int GET_MP3_FOR_CURRENT_LIST = 1;
	private static final int GET_MP3_FOR_FAVORITE = 2;
	private static final int GET_MP3_FOR_FAVORITE_IN_CHAIN = 3;
	private static final int GET_MP3_FOR_SOURCE_PHRASE_FAVORITE = 4;
	private String mSourcePhrase;
	private String mSourceLang;
	private String mPhrase;
	private String mDestLang;
	private Language mTTSLang;
	private Language mSourceTTSLang;
	private SelleRiaActivity mMainActivity;
	private Context mContext;
	private LinearLayout detailsLayout;
	private TextToSpeechNuanceEngine TTS_Engine;
	/**
	 * Static views of the button that last started playback, kept so a stop click on any row can
	 * hide that spinner and show the icon again.
	 */
	private static ProgressBar mCurrentPlayedProgressBar;
	private static ImageView mCurrentPlayedImageItem;
	private ProgressBar progressBar;
	private ProgressBar progressFavBar;
	private TextView langPhrase;
	private TextView langName;
	private TextView sourceLangPhrase;
	private TextView sourceLangName;
	private FrameLayout mStatusTalkLayout;
	private FrameLayout mSourcePhraseStatusTalkLayout;
	private ImageView mCurrentImageView;
	private ProgressBar mCurrentProgressBar;
	private ImageView mCurrentSourceImageView;
	private ProgressBar mCurrentSourceProgressBar;
	private FrameLayout mCurrentFrameView;
	private FrameLayout mCurrentSourceFrameView;
	/**
	 * Separate handlers for the start and stop runnables, so each click can remove the other one's
	 * pending post before posting its own.
	 */
	private Handler runPlayHandler = new Handler();
	private Handler runNotPlayHandler = new Handler();
	/**
	 * Static and shared: false while an engine fetch is pending, which makes both play clicks and
	 * favorite clicks do nothing until a listener or the cached-file path sets it back to true.
	 */
	private static boolean mTTSInitComplete = true;
	private boolean mLangNotSupported = false;
	/**
	 * Path of the temporary translated audio; mAudioFileExist says whether that file can be
	 * replayed without a new fetch.
	 */
	private String mExistingAudioFileName = null;
	private File mExistingAudioFile = null;
	private boolean mAudioFileExist = false;
	/**
	 * Index of this row in mPhraseListLink; the remove menu entry deletes by this index, so it
	 * must be kept current through setCurrentListPosition.
	 */
	private int mCurrentListPos = 0;
	/**
	 * Directory for temporary audio chosen by the constructor; getFileNameForCurrentPhrase
	 * replaces it with the engine's current directory on each call.
	 */
	private String rootPath = null;
	private boolean mPhraseAlreadyInFav = false;
	private String mExistingFavAudioFileName = null;
	private String rootFavPath = null;
	/**
	 * Holds one of the GET_MP3_ codes for the fetch in progress; 0 until the first fetch, which
	 * matches no case in either listener.
	 */
	private int mStatus = 0;
	private ImageView addInFavView;
	private FrameLayout mFrameAddInFavLayout;
	private FrameLayout mCurrentFrameAddInFavLayout;
	private ImageView mCurrentAddInFavView;
	private ProgressBar mCurrentProgressFavBar;
	
	/**
	 * Posts updateAllTranslatedListElementsRun after any favorite change so the activity can
	 * recheck every row against the favorites list.
	 */
	private Handler updateAllTranslatedListElementsHandler = new Handler();
	
	/**
	 * getAndAddInFavHandler runs the fetch-then-save favorite flow; addInFavHandler runs the
	 * copy-only favorite flow when both audio files are already available.
	 */
	private Handler getAndAddInFavHandler = new Handler();
	private Handler addInFavHandler = new Handler();	
	
	/**
	 * Used by many callbacks without a null check, so it must be set through
	 * setConnectedAdapterLink before any click or engine callback can happen.
	 */
	private LangTranslateDestAdapter mConnectedAdapterLink = null;
	
	/**
	 * Playing and fetching flags for the translated button and the favorite toggle; the layout
	 * setters read them to redraw a frame with pause, spinner or play.
	 */
	private boolean mCurrentItemPlayed = false;
	private boolean mCurrentItemTTSInitNow = false;
	private boolean mCurrentFavTTSInitNow = false;
	
	/**
	 * Category chosen in the favorite dialog and stored with the new favorite entry.
	 */
	private int categoryIdx = 0;
	private boolean mShowDetails = false;
	
	private String mExistingSourceAudioFileName = null;
	private boolean mSourceAudioFileExist = false;
	
	private boolean mSourcePhraseAlreadyInFav = false;
	private String mExistingFavSourceAudioFileName = null;
	
	private boolean mSourceLangNotSupported = false;
	
	private boolean mCurrentSourcePhraseItemPlayed = false;
	private boolean mCurrentSourcePhraseItemTTSInitNow = false;
	
	/**
	 * True only when external storage reports MEDIA_MOUNTED; read-only and every other state leave
	 * it false and send both directories to private storage.
	 */
	boolean mExternalStorageWriteable = false;
	
	/**
	 * Set by the click handlers before posting runIfNotPlaying and read by every engine listener.
	 */
	private PlayingPhraseState mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
	
	/**
	 * The list and info list this row belongs to; only the remove menu entry changes them.
	 */
	private ArrayList<PhraseDefClass> mPhraseListLink;
	private ArrayList<PhraseInfClass> mPhraseInfListLink;
	
	private Runnable runIfNotPlaying;
	private Runnable runIfPlaying;
	private Runnable getAndAddInFavRun;
	private Runnable addInFavRun;
	private Runnable updateAllTranslatedListElementsRun;
	
	/**
	 * Creates a row with no cached translated audio, so the first play click has to fetch or copy
	 * it.
	 */
	public PhraseDefClass(SelleRiaActivity mainActivity, Context context, PhraseInfClass pic)
	{
		this(mainActivity, context, pic, null);
	}
	
	/**
	 * Copies the phrase data from pic, resolves the speech languages, picks the two audio
	 * directories, creates the engine, reads language support and favorite state, builds the five
	 * runnables, and finally records audioFile, when given, as ready translated audio.
	 */
	public PhraseDefClass(SelleRiaActivity mainActivity, Context context, PhraseInfClass pic, File audioFile)
	{
		mShowDetails = false;
		mSourcePhrase = pic.sourcePhrase;
		mSourceLang = pic.sourceLang;
		mPhrase = pic.destPhrase; 
		mDestLang = pic.destLang;
		// The map lookup can give null for a code the map lacks; the Chinese checks below then
		// replace the value for four specific codes.
		mTTSLang = SelleRiaActivity.mSupportedTranslateLanguagesMap.get(mDestLang);
		mSourceTTSLang = SelleRiaActivity.mSupportedTranslateLanguagesMap.get(mSourceLang);
		// Chinese codes are forced to the two Google script variants whatever the map holds:
		// cmn-Hans-CN and cmn-Hans-HK become Simplified, cmn-Hant-TW and yue-Hant-HK become
		// Traditional.
		if (mDestLang.equals("cmn-Hans-CN")||mDestLang.equals("cmn-Hans-HK"))
			mTTSLang = Language.CHINESE_SIMPLIFIED_GOOGLE;
		if (mDestLang.equals("cmn-Hant-TW")||mDestLang.equals("yue-Hant-HK"))
			mTTSLang = Language.CHINESE_TRADITIONAL_GOOGLE;
		if (mSourceLang.equals("cmn-Hans-CN")||mSourceLang.equals("cmn-Hans-HK"))
			mSourceTTSLang = Language.CHINESE_SIMPLIFIED_GOOGLE;
		if (mSourceLang.equals("cmn-Hant-TW")||mSourceLang.equals("yue-Hant-HK"))
			mSourceTTSLang = Language.CHINESE_TRADITIONAL_GOOGLE;
		
		mMainActivity = mainActivity;
		mContext = context;
		
	    File externalRoot = Environment.getExternalStorageDirectory();
		// MEDIA_MOUNTED_READ_ONLY and every other state give the same result, false, so only a
		// writable mount tries the external directories.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			mExternalStorageWriteable = true;
		} 
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
		{
			mExternalStorageWriteable = false;
		} 
		else 
		{
			mExternalStorageWriteable = false;
		}
		
		if (mExternalStorageWriteable)
		{
			File externalFilesDir = mContext.getExternalFilesDir(null);
			if (externalFilesDir != null)
			{
				// First choice is the app-specific external directory; the path ends with a
				// separator so file names can be appended directly, e.g. rootPath +
				// "TTSResult12345.dat".
				rootPath = externalFilesDir.getAbsolutePath()+File.separator+"tempSpeakAndTranslate"+File.separator+"SavedTTSAudioFilesPro"+File.separator;
				File candidateDir = new File(rootPath);
				if (!candidateDir.exists())
					candidateDir.mkdirs();
				// If the directory still can't be read and written after mkdirs, the next fallback
				// is the same subpath under the external storage root, and after that the private
				// directory from getDir.
				if ((!candidateDir.canWrite())||(!candidateDir.canRead()))
				{
					rootPath = externalRoot.getAbsolutePath()+File.separator+"tempSpeakAndTranslate"+File.separator+"SavedTTSAudioFilesPro"+File.separator;
					candidateDir = new File(rootPath);
					if (!candidateDir.exists())
						candidateDir.mkdirs();
					if ((!candidateDir.canWrite())||(!candidateDir.canRead()))
					{
						File privateDir = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
						// rootPath briefly holds only the relative subdirectory so it can be
						// created inside privateDir, then is replaced with the absolute path.
						rootPath = "SavedTTSAudioFilesPro"+File.separator;
						File privateAudioDir = new File(privateDir, rootPath);
						if (!privateAudioDir.exists())
							privateAudioDir.mkdirs();
						rootPath = privateDir.getAbsolutePath()+File.separator+"SavedTTSAudioFilesPro"+File.separator;
					}
				}	
				
				// The favorites directory goes through the same three-step fallback, tested on its
				// own, so it can end up in a different place from rootPath.
				rootFavPath = externalFilesDir.getAbsolutePath()+File.separator+"tempSpeakAndTranslate"+File.separator+"SavedFavTTSAudioFilesPro"+File.separator;
				candidateDir = new File(rootFavPath);
				if (!candidateDir.exists())
					candidateDir.mkdirs();
				if ((!candidateDir.canWrite())||(!candidateDir.canRead()))
				{
					rootFavPath = externalRoot.getAbsolutePath()+File.separator+"tempSpeakAndTranslate"+File.separator+"SavedFavTTSAudioFilesPro"+File.separator;
					candidateDir = new File(rootFavPath);
					if (!candidateDir.exists())
						candidateDir.mkdirs();
					if ((!candidateDir.canWrite())||(!candidateDir.canRead()))
					{
						File privateDir = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
						rootFavPath = "SavedFavTTSAudioFilesPro"+File.separator;
						File privateAudioDir = new File(privateDir, rootFavPath);
						if (!privateAudioDir.exists())
							privateAudioDir.mkdirs();
						rootFavPath = privateDir.getAbsolutePath()+File.separator+"SavedFavTTSAudioFilesPro"+File.separator;
					}
				}
			}
			else
			{
				// No app-specific external directory is available, so both directories go straight
				// to private storage without testing the external root.
				File privateDir = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
				rootPath = "SavedTTSAudioFilesPro"+File.separator;
				File privateAudioDir = new File(privateDir, rootPath);
				if (!privateAudioDir.exists())
					privateAudioDir.mkdirs();
				rootPath = privateDir.getAbsolutePath()+File.separator+"SavedTTSAudioFilesPro"+File.separator;
				
				rootFavPath = "SavedFavTTSAudioFilesPro"+File.separator;
				privateAudioDir = new File(privateDir, rootFavPath);
				if (!privateAudioDir.exists())
					privateAudioDir.mkdirs();
				rootFavPath = privateDir.getAbsolutePath()+File.separator+"SavedFavTTSAudioFilesPro"+File.separator;
			}	
		}
		else
		{
			File privateDir = mContext.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
			rootPath = "SavedTTSAudioFilesPro"+File.separator;
			File privateAudioDir = new File(privateDir, rootPath);
			if (!privateAudioDir.exists())
				privateAudioDir.mkdirs();
			rootPath = privateDir.getAbsolutePath()+File.separator+"SavedTTSAudioFilesPro"+File.separator;
			
			rootFavPath = "SavedFavTTSAudioFilesPro"+File.separator;
			privateAudioDir = new File(privateDir, rootFavPath);
			if (!privateAudioDir.exists())
				privateAudioDir.mkdirs();
			rootFavPath = privateDir.getAbsolutePath()+File.separator+"SavedFavTTSAudioFilesPro"+File.separator;
		}
		
		// The engine must exist before the runnables and listeners use it; the support check and
		// the favorite lookup set the flags the layout setters later draw from.
		initNewTTSEngine();
		
		initPlayVisibleIfTTSAvailable();
		
		checkCurrentPhraseInFavList();
		
		// Start runnable: for the side named by mPlayingPhraseState it plays cached audio, copies
		// the favorite's stored file and plays it, or starts an engine fetch whose init-complete
		// listener will play it.
		runIfNotPlaying = new Runnable() 
		{	         
	         public void run() 
	         {
	        	 // Locks every row: mCanPlayNow false makes other play clicks act as stop, and
	        	 // mTTSInitComplete false blocks play and favorite clicks until the request ends.
	        	 mCanPlayNow = false;
	        	 currentTTS_engine = TTS_Engine;
	        	 mTTSInitComplete = false;
	        	 
	        	 if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
	        	 {
		        	 mCurrentItemTTSInitNow = true;
		        	 // No cached translated file: a new temporary name is made first, so both the
		        	 // favorite copy and the fetch write to a fresh path.
		        	 if (!mAudioFileExist) 
		        	 {
		        		 mExistingAudioFileName = getFileNameForCurrentPhrase();
		        		 deleteTemporaryMP3File();
			        	 // A favorite already holds this phrase's translated audio, so copying it
			        	 // locally avoids a fetch.
			        	 if (mPhraseAlreadyInFav)
			        	 {
			        		 int idx = 0;
			        		 try
			        		 {
				        		 // Finds the first favorite whose four fields equal this row's; if
				        		 // none matches, the name set earlier by
				        		 // checkCurrentPhraseInFavList is used unchanged.
				        		 for (idx=0; idx < SelleRiaActivity.favList.size(); idx++)
					        	 {
					        		 FavoriteListInfClassV2 flic = SelleRiaActivity.favList.get(idx);
					        		 if (mSourcePhrase.equals(flic.sourcePhrase)&&mSourceLang.equals(flic.sourceLang)&&mPhrase.equals(flic.destPhrase)&&mDestLang.equals(flic.destLang))
					        		 {
					        			 mExistingFavAudioFileName = flic.audioFileFullName;
					        			 break;
					        		 }
					        	 }
					        	 // An IOException from the copy or from playAudio goes to the
					        	 // catch below, which falls back to fetching the audio.
					        	 Utils.copyFileToFile(mExistingFavAudioFileName, mExistingAudioFileName);
						        	 
								 // The copy succeeded, so the state is set as if a fetch had
								 // completed, the button shows pause, and the file plays at once.
								 mTTSInitComplete = true;
								 mCurrentItemTTSInitNow = false;
								 mAudioFileExist = true;
								 mCurrentProgressBar.setVisibility(View.INVISIBLE);
								 mCurrentImageView.setVisibility(View.VISIBLE);
								 mCurrentImageView.setImageResource(R.drawable.pause_phrase);
								 mCurrentItemPlayed = true;
					        	 
								 TTS_Engine.playAudio(mExistingAudioFileName);
			        		 }
				        	 catch(IOException e)
				        	 {
				        		 e.printStackTrace();
				        		 mCanPlayNow = false;
				        		 currentTTS_engine = TTS_Engine;			
				        		 mTTSInitComplete = false;
				        		 mCurrentItemTTSInitNow = true;
				        		 // Fallback fetch; the init-complete listener with
				        		 // GET_MP3_FOR_CURRENT_LIST and TRANSLATED_PHRASE will play the
				        		 // file once it is written.
				        		 mStatus = GET_MP3_FOR_CURRENT_LIST;
				        		 	
				        		 TTS_Engine.init_playAudioFromText(mPhrase,mTTSLang.toString(), mExistingAudioFileName);
				        	 }
			        	 }
			        	 else
			        	 {
			        		 mStatus = GET_MP3_FOR_CURRENT_LIST;
				        	 TTS_Engine.init_playAudioFromText(mPhrase,mTTSLang.toString(), mExistingAudioFileName);
			        	 }
		        	 }
		        	 else
		        	 {
		        		 // Cached file path: because run() set mCanPlayNow to false above, the
		        		 // else branch is the one that runs here, showing pause and playing the
		        		 // file.
		        		 try
		        		 {
		        			 mTTSInitComplete = true;
			        		 mCurrentItemTTSInitNow = false;
			        		 mAudioFileExist = true;
			        		 mCurrentProgressBar.setVisibility(View.INVISIBLE);
							 mCurrentImageView.setVisibility(View.VISIBLE);
							 if (mCanPlayNow)
								 mCurrentImageView.setImageResource(R.drawable.play_phrase);
							 else
							 {
								 mCurrentImageView.setImageResource(R.drawable.pause_phrase);
								 mCurrentItemPlayed = true;
					        	 
								 TTS_Engine.playAudio(mExistingAudioFileName);
							 }
		        		 }
		        		 catch(FileNotFoundException e)
		        		 {
		        			 Toast.makeText(mContext, mContext.getResources().getString(R.string.errorDisconnectUSB), Toast.LENGTH_LONG).show();
			   		  	     
		        			 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
		   		        	 if (app != null)
		   		        	 {
	   		        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	   		     				.a("LocalHistory playback error events")
	   		     				.b("errorDisconnectUSB")
	   		     				.c(e.getLocalizedMessage())
	   		     				.a());
		   		        	 }
		   		        	 mCurrentImageView.setImageResource(R.drawable.play_phrase);
		   		        	 SelleRiaActivity.mSpeakingNow = false;
		   		        	 mCanPlayNow = true;
		   		        	 mCurrentItemPlayed = false;
		        		 }
		        		 catch(IOException e)
			        	 {
			        		 Toast.makeText(mContext, mContext.getResources().getString(R.string.errorResultNetworkError), Toast.LENGTH_LONG).show();
		   		  	     
			        		 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
		   		        	 if (app != null)
		   		        	 {
	   		        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	   		     				.a("LocalHistory playback error events")
	   		     				.b("errorResultNetworkError")
	   		     				.c(e.getLocalizedMessage())
	   		     				.a());
		   		        	 }
		   		        	 mCurrentImageView.setImageResource(R.drawable.play_phrase);
		   		        	 SelleRiaActivity.mSpeakingNow = false;
		   		        	 mCanPlayNow = true;
		   		        	 mCurrentItemPlayed = false;
			        	 }
		        	 }
	        	 } //if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
	        	 else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
	        	 {
		        	 mCurrentSourcePhraseItemTTSInitNow = true;
		        	 if (!mSourceAudioFileExist)
		        	 {
		        		 mExistingSourceAudioFileName = getFileNameForCurrentPhrase();
		        		 deleteTemporarySourceMP3File();
			        	 if (mSourcePhraseAlreadyInFav)
			        	 {
			        		 try
			        		 {
				        		 int idx = 0;
				        		 for (idx=0; idx < SelleRiaActivity.favList.size(); idx++)
					        	 {
					        		 FavoriteListInfClassV2 flic = SelleRiaActivity.favList.get(idx);
					        		 if (mSourcePhrase.equals(flic.sourcePhrase)&&mSourceLang.equals(flic.sourceLang)&&mPhrase.equals(flic.destPhrase)&&mDestLang.equals(flic.destLang))
					        		 {
					        			 mExistingFavSourceAudioFileName = flic.audioSourcePhraseFileFullName;
					        			 break;
					        		 }
					        	 }
					        	 Utils.copyFileToFile(mExistingFavSourceAudioFileName, mExistingSourceAudioFileName);
						        	 
								 mTTSInitComplete = true;
								 mCurrentSourcePhraseItemTTSInitNow = false;
								 mSourceAudioFileExist = true;
								 mCurrentSourceProgressBar.setVisibility(View.INVISIBLE);
								 mCurrentSourceImageView.setVisibility(View.VISIBLE);
								 mCurrentSourceImageView.setImageResource(R.drawable.pause_phrase);
								 mCurrentSourcePhraseItemPlayed = true;
									 
								 TTS_Engine.playAudio(mExistingSourceAudioFileName);
			        		 }
				        	 catch(IOException e)
				        	 {
				        		 e.printStackTrace();
				        		 mCanPlayNow = false;
				        		 currentTTS_engine = TTS_Engine;			
				        		 mTTSInitComplete = false;
				        		 mCurrentSourcePhraseItemTTSInitNow = true;
				        		 // The source side also uses GET_MP3_FOR_CURRENT_LIST; the
				        		 // listeners tell the two sides apart through mPlayingPhraseState.
				        		 mStatus = GET_MP3_FOR_CURRENT_LIST;
				        		 	
				        		 TTS_Engine.init_playAudioFromText(mSourcePhrase,mSourceTTSLang.toString(), mExistingSourceAudioFileName);
				        	 }
			        	 }	
			        	 else
			        	 {
			        		 mStatus = GET_MP3_FOR_CURRENT_LIST;
				        	 TTS_Engine.init_playAudioFromText(mSourcePhrase,mSourceTTSLang.toString(), mExistingSourceAudioFileName);
			        	 }
		        	 }
		        	 else
		        	 {
		        		 try
		        		 {
			        		 mTTSInitComplete = true;
			        		 mCurrentSourcePhraseItemTTSInitNow = false;
			        		 mSourceAudioFileExist = true;
			        		 mCurrentSourceProgressBar.setVisibility(View.INVISIBLE);
							 mCurrentSourceImageView.setVisibility(View.VISIBLE);
							 if (mCanPlayNow)
								 mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
							 else
							 {
								 mCurrentSourceImageView.setImageResource(R.drawable.pause_phrase);
								 mCurrentSourcePhraseItemPlayed = true;
						        	 
								 TTS_Engine.playAudio(mExistingSourceAudioFileName);
							 }
		        		 }
		        		 catch(FileNotFoundException e)
		        		 {
		        			 Toast.makeText(mContext, mContext.getResources().getString(R.string.errorDisconnectUSB), Toast.LENGTH_LONG).show();
			   		  	     
		        			 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
		   		        	 if (app != null)
		   		        	 {
	   		        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	   		     				.a("LocalHistory playback error events")
	   		     				.b("errorDisconnectUSB")
	   		     				.c(e.getLocalizedMessage())
	   		     				.a());
		   		        	 }
		   		        	 mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
		   		        	 SelleRiaActivity.mSpeakingNow = false;
		   		        	 mCanPlayNow = true;
		   		        	 mCurrentSourcePhraseItemPlayed = false;
		        		 }
		        		 catch(IOException e)
			        	 {
			        		 Toast.makeText(mContext, mContext.getResources().getString(R.string.errorResultNetworkError), Toast.LENGTH_LONG).show();
		   		  	     
			        		 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
		   		        	 if (app != null)
		   		        	 {
	   		        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	   		     				.a("LocalHistory playback error events")
	   		     				.b("errorResultNetworkError")
	   		     				.c(e.getLocalizedMessage())
	   		     				.a());
		   		        	 }
		   		        	 mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
		   		        	 SelleRiaActivity.mSpeakingNow = false;
		   		        	 mCanPlayNow = true;
		   		        	 mCurrentSourcePhraseItemPlayed = false;
			        	 }
		        	 }
	        	 } //if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
	         }
	     };
	     
	     // Stop runnable: it unlocks playback, clears the playing flag of the row that is playing
	     // when it is not this one, stops the shared engine, and refreshes the adapter so icons
	     // redraw.
	     runIfPlaying = new Runnable() 
		 {	         
	         public void run() 
	         {
	        	 mCanPlayNow = true;
	        	 // If this row was not the one playing, the first row in the adapter's static
	        	 // phraseList that reports playing has its flag cleared, so its icon draws as
	        	 // play.
	        	 if (mCurrentItemPlayed)
	        	 {
	        		 mCurrentItemPlayed = false;
	        	 }
	        	 else
	        	 {
		        	 if (LangTranslateDestAdapter.phraseList != null)
		        	 {
		        		 for (PhraseDefClass pdc: LangTranslateDestAdapter.phraseList)
		        		 {
		        			 if (pdc.isPlayedNow())
		        			 {
		        				 pdc.stopPlayed();
		        				 break;
		        			 }
		        		 }
		        	 }
	        	 }
	        	 
	        	 if (mCurrentSourcePhraseItemPlayed)
	        	 {
	        		 mCurrentSourcePhraseItemPlayed = false;
	        	 }
	        	 else
	        	 {
		        	 if (LangTranslateDestAdapter.phraseList != null)
		        	 {
		        		 for (PhraseDefClass pdc: LangTranslateDestAdapter.phraseList)
		        		 {
		        			 if (pdc.isSourcePhrasePlayedNow())
		        			 {
		        				 pdc.stopSourcePhrasePlayed();
		        				 break;
		        			 }
		        		 }
		        	 }
	        	 }
	        	 
	        	 // Stops the engine of whichever row last started, which may be another row's
	        	 // engine.
	        	 if (currentTTS_engine != null)
	        	 {
	        		 currentTTS_engine.stopPlaying();
	        	 }
	        	 SelleRiaActivity.mSpeakingNow = false;
	        	 
	        	 if (mConnectedAdapterLink!=null)
	        		 mConnectedAdapterLink.notifyDataSetChanged();
	         }
	     };
	     
	     // Fetch-then-save favorite flow. Each side counts as ready when its temporary file exists
	     // or its language has no speech support. Java binds && tighter than ||, so the outer test
	     // reads (translated file present) or (translated language unsupported).
	     getAndAddInFavRun = new Runnable() 
		 {	         
	         public void run() 
	         {
	        	 if ((mAudioFileExist)&&(mExistingAudioFileName != null)&&(isFileAlreadyExist(mExistingAudioFileName))||(mLangNotSupported))
	        	 {
	        		 // Translated side ready, source side missing and supported: the source side
	        		 // has to be fetched; if both sides are ready nothing happens here, since the
	        		 // click handler sends that case to addInFavRun.
	        		 if (((mAudioFileExist)||(mLangNotSupported))&&((!mSourceAudioFileExist)||(mExistingSourceAudioFileName == null)||(!isFileAlreadyExist(mExistingSourceAudioFileName)))&&(!mSourceLangNotSupported))
	        		 {
	        			 // Before fetching the source, a translated file not yet in favorites is
	        			 // copied to a new favorite name; a failed copy is only printed.
	        			 if ((!mPhraseAlreadyInFav)&&(!mLangNotSupported))
	        			 {
	        				 rootFavPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(mContext);
	        				 
	        				 mExistingFavAudioFileName = rootFavPath+createdMp3FavFileName+String.valueOf(System.currentTimeMillis())+".dat";
	        				 try
	        				 {
	        					 Utils.copyFileToFile(mExistingAudioFileName, mExistingFavAudioFileName);
	        				 }
	        				 catch (IOException e)
	        				 {
	        					 e.printStackTrace();
	        				 }
	        			 }
	        			 
		 				 rootFavPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(mContext);
	
		        		 mExistingFavSourceAudioFileName = rootFavPath+createdMp3FavSourceFileName+String.valueOf(System.currentTimeMillis())+".dat";
		        		 mExistingSourceAudioFileName = getFileNameForCurrentPhrase();
		        		 deleteTemporarySourceMP3File();
		        		 
	    	        	 // GET_MP3_FOR_SOURCE_PHRASE_FAVORITE makes the init-complete listener
	    	        	 // copy the fetched file back to the temporary source name and add the
	    	        	 // favorite entry.
	    	        	 mStatus = GET_MP3_FOR_SOURCE_PHRASE_FAVORITE;
		        		 
		        		 TTS_Engine.init_playAudioFromText(mSourcePhrase,mSourceTTSLang.toString(), mExistingFavSourceAudioFileName);
	        		 }
	        	 }
	        	 else
	        	 {
	        		 rootFavPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(mContext);
	        		 
	        		 mExistingFavAudioFileName = rootFavPath+createdMp3FavFileName+String.valueOf(System.currentTimeMillis())+".dat";
	        		 mExistingAudioFileName = getFileNameForCurrentPhrase();
	        		 deleteTemporaryMP3File();
	        		 mStatus = GET_MP3_FOR_FAVORITE;
	        		 
	        		 // If the source side is ready, its temporary file is copied to a favorite
	        		 // name now and mStatus stays GET_MP3_FOR_FAVORITE; otherwise
	        		 // GET_MP3_FOR_FAVORITE_IN_CHAIN makes the listener post this runnable again
	        		 // once the translated file exists.
	        		 if ((mSourceAudioFileExist)&&(mExistingSourceAudioFileName != null)&&(isFileAlreadyExist(mExistingSourceAudioFileName))||(mSourceLangNotSupported))
	        		 {
	        			 if ((!mSourcePhraseAlreadyInFav)&&(!mSourceLangNotSupported))
	        			 {
		        			 rootFavPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(mContext);
		        		 
		        			 mExistingFavSourceAudioFileName = rootFavPath+createdMp3FavSourceFileName+String.valueOf(System.currentTimeMillis())+".dat";
		    	        	 try
		    				 {
		    	        		 Utils.copyFileToFile(mExistingSourceAudioFileName, mExistingFavSourceAudioFileName);
		    				 }
		    				 catch (IOException e)
		    				 {
		    					e.printStackTrace();
		    				 }
	        			 }
	        		 }
	        		 else
	        		 {
	        			 mStatus = GET_MP3_FOR_FAVORITE_IN_CHAIN;
	        		 }
	        		 
	        		 TTS_Engine.init_playAudioFromText(mPhrase,mTTSLang.toString(), mExistingFavAudioFileName);
	        	 }
	         }
	     };
	     
	     // Copy-only favorite flow, used when neither side needs a fetch: it makes favorite names,
	     // copies the temporary files, adds the entry and refreshes the list.
	     addInFavRun = new Runnable() 
		 {	         
	         public void run() 
	         {
	        	 mCurrentAddInFavView.setVisibility(View.VISIBLE);
				 mCurrentProgressFavBar.setVisibility(View.INVISIBLE);
	
	        	 // An unsupported side gets the marker "LANG_NOT_SUPPORT" instead of a path; the
	        	 // delete code in the favorite click handler skips that side.
	        	 if (!mLangNotSupported)
	        	 {
		        	 rootFavPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(mContext);
		        	 
		 		     mExistingFavAudioFileName = rootFavPath+createdMp3FavFileName+String.valueOf(System.currentTimeMillis())+".dat";
	        	 }
	        	 else
	        	 {
					 mExistingFavAudioFileName = "LANG_NOT_SUPPORT";
	        	 }
 				 
	        	 if (!mSourceLangNotSupported)
	        	 {
 					rootFavPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFilesForFav(mContext);
 		        	 
 		        	mExistingFavSourceAudioFileName = rootFavPath+createdMp3FavSourceFileName+String.valueOf(System.currentTimeMillis())+".dat";
 		        	
	        	 }
	        	 else
	        	 {
	        		 mExistingFavSourceAudioFileName = "LANG_NOT_SUPPORT";
	        	 }
	        	 // Either copy failing goes to the catch, which leaves both favorite flags false
	        	 // and the icon off; the entry is added only after both copies succeed.
	        	 try
	        	 {
	        		 if (!mLangNotSupported)
	        			 Utils.copyFileToFile(mExistingAudioFileName, mExistingFavAudioFileName);
	        		 if (!mSourceLangNotSupported)
	        			 Utils.copyFileToFile(mExistingSourceAudioFileName, mExistingFavSourceAudioFileName);
	        		 
		     		 addNewFavItem(mSourcePhrase,mSourceLang, mPhrase, mDestLang, mExistingFavAudioFileName, mExistingFavSourceAudioFileName, categoryIdx);
					 
					 mCurrentAddInFavView.setImageResource(R.drawable.favorites_on);
					 mPhraseAlreadyInFav = true;
					 mSourcePhraseAlreadyInFav = true;

					 //send event to update
					 if (updateAllTranslatedListElementsHandler != null)
						 updateAllTranslatedListElementsHandler.post(updateAllTranslatedListElementsRun); 
	        	 }
	        	 catch (IOException e)
	        	 {
					 Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
					  	     
					 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
		        	 if (app != null)
		        	 {
	        				app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	        				.a("LocalHistory playback error events")
	        				.b("SDcardAccesError")
	        				.c(e.getLocalizedMessage())
	        				.a());
		        	 }
		        	 mCurrentAddInFavView.setImageResource(R.drawable.favorites_off);
		        	 mPhraseAlreadyInFav = false;
		        	 mSourcePhraseAlreadyInFav = false;
		        	 
		        	 e.printStackTrace();
	        	 }
	         }
	     };
	     
	     // Asks the main activity to recheck every row in the current list, so other rows that
	     // show the same phrase update their favorite icons.
	     updateAllTranslatedListElementsRun = new Runnable() 
		 {	         
	         public void run() 
	         {
	        	 mMainActivity.recheckedAllPhrasesInCurrentList();
	         }
	     };
	     
		// A file passed in marks the translated audio as ready, so the first play click plays it
		// without a fetch; source audio always starts as not ready.
		if (audioFile != null)
		{
			mExistingAudioFile = audioFile;
			mExistingAudioFileName = mExistingAudioFile.getAbsolutePath();
			mAudioFileExist = true;
		}
		else
		{
			mAudioFileExist = false;
		}
		mSourceAudioFileExist = false;
     }
	
	/**
	 * Stores the bar and hides it; setProgressFavBarLink below does the same for the favorite bar.
	 */
	public void setProgressBarLink(ProgressBar mProgressBar)
	{
		progressBar = mProgressBar;
		progressBar.setVisibility(View.INVISIBLE);
	}
	
	public void setProgressFavBarLink(ProgressBar mProgressFavBar)
	{
		progressFavBar = mProgressFavBar;
		progressFavBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets the two not-supported flags from SelleRiaActivity.isLangHasTTSengine; a null language
	 * code leaves its flag at its previous value, false after construction.
	 */
	public void initPlayVisibleIfTTSAvailable()
	{
		if (mDestLang != null)
		{
			if (!SelleRiaActivity.isLangHasTTSengine(mContext, mDestLang))
				mLangNotSupported = true;
			else
				mLangNotSupported = false;
		}
		
		if (mSourceLang != null)
		{
			if (!SelleRiaActivity.isLangHasTTSengine(mContext, mSourceLang))
				mSourceLangNotSupported = true;
			else
				mSourceLangNotSupported = false;
		}
	}
	
	/**
	 * Binds the four text views: both phrase texts get a typeface for their language, the
	 * translated text and language label toggle the details panel, and long presses open copy,
	 * share and, for the translation, remove menus.
	 */
	public void initTextViewElements(TextView textView, TextView textViewLang, TextView textViewSource, TextView textViewSourceLang)
	{
		langPhrase = textView;
		langName = textViewLang;
		langPhrase.setTypeface(SelleRiaActivity.getTypeFaceForLanguageCode(mContext, mDestLang));
		langPhrase.setText(mPhrase);
		langPhrase.setOnClickListener(new View.OnClickListener()
		{
			   public void onClick(View v)
			   {	
				   // Toggles the details panel and the label's bottom drawable; setDetailsLayout
				   // and setConnectedAdapterLink must have been called before the first click.
				   if (mShowDetails)
				   {
					   mShowDetails = false;
					   detailsLayout.setVisibility(View.GONE);
					   langName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.details_normal));
				   }
				   else
				   {
					   mShowDetails = true;
					   detailsLayout.setVisibility(View.VISIBLE);
					   langName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.details_pressed));
				   }
				   mConnectedAdapterLink.notifyDataSetChanged();
			   }
		});
		
		langPhrase.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    builder.setTitle(mPhrase);
			    builder.setIcon(R.drawable.logo_mini);
			    builder.setItems(R.array.mainWindowEditOptionsMain, new DialogInterface.OnClickListener()
			    {

					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which)
			        {
			            switch(which)
			            {
			                // Before Honeycomb the legacy android.text.ClipboardManager imported
			                // above is used; from Honeycomb on, the android.content version with a
			                // ClipData is used.
			                case 0: //copy
			                	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			                	{
			                		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			                		clipboard.setText(mPhrase);
			                    }
			                	else
			                	{
			                		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			                		ClipData clip = ClipData.newPlainText("Copied Text", mPhrase);
			                		clipboard.setPrimaryClip(clip);
			                    }
			                    Toast.makeText(mContext, mContext.getResources().getString(R.string.copySuccessTitle), Toast.LENGTH_LONG).show();
			            	    break;
			                case 1: //share
			                	Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				                sendIntent.setType("text/plain");
				                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, mPhrase);
				                mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.sendDialogTitle)));
			            		break;
			                // Removes this row by mCurrentListPos from the row list, then the
			                // first matching entry from the info list, then refreshes the adapter;
			                // later rows' stored positions are not updated here.
			                case 2: //remove
			                	mPhraseListLink.remove(mCurrentListPos);
			                	int i = 0;
			                	PhraseInfClass pic;
			                	for(i = 0; i < mPhraseInfListLink.size(); i++)
							    {
								    pic = mPhraseInfListLink.get(i);
								    // These tests use ==, so an entry matches only when its four
								    // fields are the same String objects, not merely equal text.
								    if (pic.sourcePhrase == mSourcePhrase&&pic.sourceLang == mSourceLang&&pic.destPhrase == mPhrase&&pic.destLang == mDestLang)
								    {
								    	 mPhraseInfListLink.remove(i);
								    	 break;
								    }
							    }
			                	
			                	mConnectedAdapterLink.notifyDataSetChanged();
			                    break;
			            } 
			        }
			    });
				builder.show();
				
				// Returning false leaves the long press unconsumed, so Android may still deliver
				// the click when the finger lifts.
				return false;
			}
		});
		
		// The label is the speech language's string up to the first hyphen, in upper case: "pt-BR"
		// becomes "PT"; with no hyphen, or a hyphen at index 0, the whole string is kept.
		String tmpStr = mTTSLang.toString();
		int idx = tmpStr.indexOf("-");
		if (idx > 0)
			tmpStr = tmpStr.substring(0,idx);
		
		langName.setText(tmpStr.toUpperCase());
		
		langName.setOnClickListener(new View.OnClickListener()
		{
			   public void onClick(View v)
			   {	
				   if (mShowDetails)
				   {
					   mShowDetails = false;
					   detailsLayout.setVisibility(View.GONE);
					   langName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.details_normal));
				   }
				   else
				   {
					   mShowDetails = true;
					   detailsLayout.setVisibility(View.VISIBLE);
					   langName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.details_pressed));
				   }
				   mConnectedAdapterLink.notifyDataSetChanged();
			   }
		});
		
		if (mShowDetails)
			langName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.details_pressed));
		else
			langName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, mContext.getResources().getDrawable(R.drawable.details_normal));
		
		sourceLangPhrase = textViewSource;
		sourceLangName = textViewSourceLang;
		sourceLangPhrase.setTypeface(SelleRiaActivity.getTypeFaceForLanguageCode(mContext, mSourceLang));
		sourceLangPhrase.setText(mSourcePhrase);
		
		sourceLangPhrase.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			    builder.setTitle(mSourcePhrase);
			    builder.setIcon(R.drawable.logo_mini);
			    // The source menu uses a different array and handles only copy and share, so a
			    // third item, if the array has one, does nothing.
			    builder.setItems(R.array.mainWindowEditOptions, new DialogInterface.OnClickListener()
			    {

					@SuppressLint("NewApi")
					public void onClick(DialogInterface dialog, int which)
			        {
			            switch(which)
			            {
			                case 0: //copy
			                	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			                	{
			                		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			                		clipboard.setText(mSourcePhrase);
			                    }
			                	else
			                	{
			                		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
			                		ClipData clip = ClipData.newPlainText("Copied Text", mSourcePhrase);
			                		clipboard.setPrimaryClip(clip);
			                    }
			                    Toast.makeText(mContext, mContext.getResources().getString(R.string.copySuccessTitle), Toast.LENGTH_LONG).show();
			            	    break;
			                case 1: //share
			                	Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
				                sendIntent.setType("text/plain");
				                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, mSourcePhrase);
				                mContext.startActivity(Intent.createChooser(sendIntent, mContext.getResources().getString(R.string.sendDialogTitle)));
			            		break;
			            } 
			        }
			    });
				builder.show();
				
				return false;
			}
		});
		
		// The source label reads the map directly rather than mSourceTTSLang, so the Chinese
		// overrides in the constructor don't change it; it ends with a colon.
		tmpStr = SelleRiaActivity.mSupportedTranslateLanguagesMap.get(mSourceLang).toString();
		idx = tmpStr.indexOf("-");
		if (idx > 0)
			tmpStr = tmpStr.substring(0,idx);
		
		sourceLangName.setText(tmpStr.toUpperCase()+":");
	}

	/**
	 * Binds the translated play button. A click acts when no recording was started and nothing is
	 * speaking, or when a playback is running, in which case it means stop.
	 */
	public void setStatusTalkLayout(FrameLayout frame)
	{
		mStatusTalkLayout = frame;
		mStatusTalkLayout.setOnClickListener(new View.OnClickListener()
		{
			   public void onClick(View v)
			   {	
				   if ((!mMainActivity.mStartPressed&&!SelleRiaActivity.mSpeakingNow)||(!mCanPlayNow))
				   {
					   // Clicks on an unsupported language or while any fetch is pending
					   // (mTTSInitComplete false) are ignored.
					   if (!mLangNotSupported&&(mTTSInitComplete))
					   {
						   // The frame's child 0 must be the icon and child 1 the progress bar;
						   // this layout order is assumed in every layout setter.
						   mCurrentFrameView = (FrameLayout)v;
						   
						   mCurrentImageView = (ImageView)mCurrentFrameView.getChildAt(0);
						   mCurrentProgressBar = (ProgressBar)mCurrentFrameView.getChildAt(1);
						   
						   if (mCanPlayNow)
						   {
							   // Start: a pending stop is cancelled, a spinner replaces the icon,
							   // these views become the shared current views, and the start
							   // runnable is posted for the translated side.
							   runNotPlayHandler.removeCallbacks(runIfPlaying);
							   
					        	currentTTS_engine = TTS_Engine;
					        	 
								mCurrentImageView.setVisibility(View.INVISIBLE);
								mCurrentProgressBar.setVisibility(View.VISIBLE);
							   
								mCurrentPlayedImageItem = mCurrentImageView;
								mCurrentPlayedProgressBar = mCurrentProgressBar;	
		        			
								SelleRiaActivity.mSpeakingNow = true;				   
					        	 
					        	mPlayingPhraseState = PlayingPhraseState.TRANSLATED_PHRASE;
					        	runPlayHandler.post(runIfNotPlaying);
						   }
						   else
						   {
							   // Stop: a pending start is cancelled, the views of the button that
							   // last started are restored, and the stop runnable is posted.
							   runPlayHandler.removeCallbacks(runIfNotPlaying);
							   
							   mCurrentPlayedProgressBar.setVisibility(View.INVISIBLE);
							   mCurrentPlayedImageItem.setVisibility(View.VISIBLE);
							  
							  runNotPlayHandler.post(runIfPlaying);
						   }
					   }
				   }
			   }
		});
		
		// Each time a frame is attached, its icon is redrawn from this row's flags: grey when
		// unsupported, spinner while fetching, pause while playing, otherwise play.
		mCurrentImageView = (ImageView)mStatusTalkLayout.getChildAt(0);
		mCurrentProgressBar = (ProgressBar)mStatusTalkLayout.getChildAt(1);
		
		if (mLangNotSupported)
		{
			mCurrentImageView.setImageResource(R.drawable.listen_off_grey);
		}
		else
		{
			mCurrentImageView.setImageResource(R.drawable.play_phrase);
		}
		
		if (mCurrentItemTTSInitNow)
		{
			mCurrentProgressBar.setVisibility(View.VISIBLE);
			mCurrentImageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			mCurrentImageView.setVisibility(View.VISIBLE);
			mCurrentProgressBar.setVisibility(View.INVISIBLE);
			
			if (mCurrentItemPlayed)
			{
				mCurrentImageView.setImageResource(R.drawable.pause_phrase);
			}
			else
			{
				if (mLangNotSupported)
				{
					mCurrentImageView.setImageResource(R.drawable.listen_off_grey);
				}
				else
				{
					mCurrentImageView.setImageResource(R.drawable.play_phrase);
				}
			}
		}
	}
	
	/**
	 * Same behaviour as setStatusTalkLayout for the source button, except that the stop path
	 * checks its handlers, runnables and views for null first.
	 */
	public void setSourcePhraseStatusTalkLayout(FrameLayout frame)
	{
		mSourcePhraseStatusTalkLayout = frame;
		mSourcePhraseStatusTalkLayout.setOnClickListener(new View.OnClickListener()
		{
			   public void onClick(View v)
			   {	
				   if ((!mMainActivity.mStartPressed&&!SelleRiaActivity.mSpeakingNow)||(!mCanPlayNow))
				   {
					   if (!mSourceLangNotSupported&&(mTTSInitComplete))
					   {
						   mCurrentSourceFrameView = (FrameLayout)v;
						   
						   mCurrentSourceImageView = (ImageView)mCurrentSourceFrameView.getChildAt(0);
						   mCurrentSourceProgressBar = (ProgressBar)mCurrentSourceFrameView.getChildAt(1);
						   
						   if (mCanPlayNow)
						   {
							   runNotPlayHandler.removeCallbacks(runIfPlaying);
							   
					        	currentTTS_engine = TTS_Engine;
					        	 
								mCurrentSourceImageView.setVisibility(View.INVISIBLE);
								mCurrentSourceProgressBar.setVisibility(View.VISIBLE);
							   
								mCurrentPlayedImageItem = mCurrentSourceImageView;
								mCurrentPlayedProgressBar = mCurrentSourceProgressBar;	
		        			
								SelleRiaActivity.mSpeakingNow = true;				   
					        	 
					        	mPlayingPhraseState = PlayingPhraseState.SOURCE_PHRASE;
					        	runPlayHandler.post(runIfNotPlaying);
						   }
						   else
						   {
							   if (runPlayHandler != null&&runIfNotPlaying != null)
								   runPlayHandler.removeCallbacks(runIfNotPlaying);
							   
							   if (mCurrentPlayedProgressBar != null)
							   {
								   mCurrentPlayedProgressBar.setVisibility(View.INVISIBLE);
								   mCurrentPlayedImageItem.setVisibility(View.VISIBLE);
							   }
							  
							   if (runNotPlayHandler != null&&runIfPlaying != null)
								   runNotPlayHandler.post(runIfPlaying);
						   }
					   }
				   }
			   }
		});
		
		mCurrentSourceImageView = (ImageView)mSourcePhraseStatusTalkLayout.getChildAt(0);
		mCurrentSourceProgressBar = (ProgressBar)mSourcePhraseStatusTalkLayout.getChildAt(1);
		
		if (mSourceLangNotSupported)
		{
			mCurrentSourceImageView.setImageResource(R.drawable.listen_off_grey);
		}
		else
		{
			mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
		}
		
		if (mCurrentSourcePhraseItemTTSInitNow)
		{
			mCurrentSourceProgressBar.setVisibility(View.VISIBLE);
			mCurrentSourceImageView.setVisibility(View.INVISIBLE);
		}
		else
		{
			mCurrentSourceImageView.setVisibility(View.VISIBLE);
			mCurrentSourceProgressBar.setVisibility(View.INVISIBLE);
			
			if (mCurrentSourcePhraseItemPlayed)
			{
				mCurrentSourceImageView.setImageResource(R.drawable.pause_phrase);
			}
			else
			{
				if (mSourceLangNotSupported)
				{
					mCurrentSourceImageView.setImageResource(R.drawable.listen_off_grey);
				}
				else
				{
					mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
				}
			}
		}
	}

    /**
     * Creates this row's engine and registers three listeners: speech finished, error, and fetch
     * complete. The last two branch on mStatus and mPlayingPhraseState.
     */
    private void initNewTTSEngine()
    {
		try
		{
			TTS_Engine = new TextToSpeechNuanceEngine(mContext);
			
			TTS_Engine.setMainActivityReference(mMainActivity);
			
			TTS_Engine.setOnSpeakCompleteListener(new TextToSpeechNuanceEngine.OnSpeakCompleteListener() 
			{

				@Override
				public boolean onComplete() 
				{
		    		 // Playback finished: the button named by mPlayingPhraseState returns to play,
		    		 // the shared flags unlock, and the state goes back to UNKNOWN.
		    		 if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
		    		 {
			    		 mCurrentProgressBar.setVisibility(View.INVISIBLE);
						 mCurrentImageView.setVisibility(View.VISIBLE);
						 mCurrentImageView.setImageResource(R.drawable.play_phrase);	
						 mCurrentItemPlayed = false;
		    		 }
		    		 else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
		    		 {
		    			 mCurrentSourceProgressBar.setVisibility(View.INVISIBLE);
						 mCurrentSourceImageView.setVisibility(View.VISIBLE);
						 mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);	
						 mCurrentSourcePhraseItemPlayed = false;
		    		 }
						 
					 SelleRiaActivity.mSpeakingNow = false;
					 mCanPlayNow = true;
					 mConnectedAdapterLink.notifyDataSetChanged();
					 mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
					 return true;
				}
			});
			
			TTS_Engine.setOnErrorListener(new TextToSpeechNuanceEngine.OnErrorListener() 
			{
				
				@Override
				public boolean onError() 
				{
					SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
	        	    if (app != null)
	        	    {
	        	    	app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	        				.a("LocalHistory playback error events")
					   		.b("SDcardAccesError or InternetError")
					   		.c("SDcardAccesError or InternetError occured while getting mp3 for phrase")
					       	.a());
	        	    }
	        	    // Any engine error unlocks play and favorite clicks before the status-specific
	        	    // cleanup runs.
	        	    mTTSInitComplete = true;
					SelleRiaActivity.mSpeakingNow = false;
	        	    switch (mStatus)
	        	    {
	        	    	case GET_MP3_FOR_CURRENT_LIST:
	        	    		// A list fetch failed: the partial temporary file is deleted. If
	        	    		// mCanPlayNow is already true, a stop click came in meanwhile, so the
	        	    		// method returns false without a toast; otherwise mCanPlayNow is set
	        	    		// true and the error toast follows.
	        	    		if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
	        	    		{
		        	    		mCurrentItemTTSInitNow = false;
			        	    	mAudioFileExist = false;
			        	    	
			        	    	mCurrentProgressBar.setVisibility(View.INVISIBLE);
			        	    	mCurrentImageView.setVisibility(View.VISIBLE);
			        	    	if (mExistingAudioFileName != null)
			        	    	{
			        	    		File file = new File(mExistingAudioFileName);
			        	    		if (file.exists())
			        	    			 file.delete();
			        	    	}
			        	    	if (mCanPlayNow)
			        	    	{
		        	    			mCurrentImageView.setImageResource(R.drawable.play_phrase);
			        	    		mConnectedAdapterLink.notifyDataSetChanged();
			        	    		mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
			        	    		return false;
			        	    	}
	        	    		}
	        	    		else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
	        	    		{
		        	    		mCurrentSourcePhraseItemTTSInitNow = false;
			        	    	mSourceAudioFileExist = false;
			        	    	
			        	    	mCurrentSourceProgressBar.setVisibility(View.INVISIBLE);
			        	    	mCurrentSourceImageView.setVisibility(View.VISIBLE);
			        	    	if (mExistingSourceAudioFileName != null)
			        	    	{
			        	    		File file = new File(mExistingSourceAudioFileName);
			        	    		if (file.exists())
			        	    			 file.delete();
			        	    	}
			        	    	if (mCanPlayNow)
			        	    	{
			        	    		mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
			        	    		mConnectedAdapterLink.notifyDataSetChanged();
			        	    		mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
			        	    		return false;
			        	    	}
	        	    		}
	    		        	mCanPlayNow = true;
	    		            break;
	    	             
	    	        	// Any favorite fetch failed: both favorite flags are cleared, the icon
	    	        	// turns off, and both favorite files, partial or already copied, are
	    	        	// deleted.
	    	        	case GET_MP3_FOR_SOURCE_PHRASE_FAVORITE:
	    	        	case GET_MP3_FOR_FAVORITE:
	    	        	case GET_MP3_FOR_FAVORITE_IN_CHAIN:
	    	        		mCanPlayNow = true;
    	    		
	    	        		mCurrentFavTTSInitNow = false;
	    	        		mPhraseAlreadyInFav = false;
	    	        		mSourcePhraseAlreadyInFav = false;
		        	    	
	    	        		mCurrentAddInFavView.setVisibility(View.VISIBLE);
	    	        		mCurrentProgressFavBar.setVisibility(View.INVISIBLE);
	    	        		mCurrentAddInFavView.setImageResource(R.drawable.favorites_off);
	    	        		
	    	        		if (mExistingFavAudioFileName != null)
	    	        		{
	    	        			 File file = new File(mExistingFavAudioFileName);
	    	        			 if (file.exists())
	    	        				 file.delete();
	    	        		}
	    	        		
	    	        		if (mExistingFavSourceAudioFileName != null)
	    	        		{
	    	        			 File file = new File(mExistingFavSourceAudioFileName);
	    	        			 if (file.exists())
	    	        				 file.delete();
	    	        		}
	    	        		
	    		        	break;
	    	        }
					Toast.makeText(mContext, mContext.getResources().getString(R.string.error), Toast.LENGTH_LONG).show();				 
							 
					mConnectedAdapterLink.notifyDataSetChanged();
					mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
					 
					return true;
				}
			});
					
			TTS_Engine.setOnInitCompleteListener(new TextToSpeechNuanceEngine.OnInitCompleteListener() 
			{
				
				@Override
				public boolean onComplete() 
				{
					// Fetch complete: unlocks clicks, then handles the file according to what
					// mStatus says it was fetched for.
					mTTSInitComplete = true;
					switch (mStatus)
					{
						case GET_MP3_FOR_CURRENT_LIST:
							if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
			        	    {
				   		       mCurrentItemTTSInitNow = false;
					       	   mAudioFileExist = true;
						       mCurrentProgressBar.setVisibility(View.INVISIBLE);
							   mCurrentImageView.setVisibility(View.VISIBLE);
					       
							   // mCanPlayNow true here means a stop click arrived during the
							   // fetch, so the file is kept as cached but not played, and the
							   // listener returns false.
							   if (mCanPlayNow)
							   {
								   mCurrentImageView.setImageResource(R.drawable.play_phrase);
								   mConnectedAdapterLink.notifyDataSetChanged();
								   mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
			        	    	   return false;
							   }
			        	    }
							else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
			        	    {
				   		       mCurrentSourcePhraseItemTTSInitNow = false;
					       	   mSourceAudioFileExist = true;
					       	   mCurrentSourceProgressBar.setVisibility(View.INVISIBLE);
					       	   mCurrentSourceImageView.setVisibility(View.VISIBLE);
					       
							   if (mCanPlayNow)
							   {
								   mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
								   mConnectedAdapterLink.notifyDataSetChanged();
								   mPlayingPhraseState = PlayingPhraseState.UNKNOWN;
			        	    	   return false;
							   }
			        	    }
								   
				           // Normal case: the requested side shows pause and its temporary file is
				           // played; a missing file or other I/O error resets the button and
				           // unlocks playback.
				           try
				           {
				        	   if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
				        	   {
				        		   mCurrentItemPlayed = true;
				        		   mCurrentImageView.setImageResource(R.drawable.pause_phrase);
						
				        		   TTS_Engine.playAudio(mExistingAudioFileName);
				        	   }
				        	   else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
				        	   {
				        		   mCurrentSourcePhraseItemPlayed = true;
				        		   mCurrentSourceImageView.setImageResource(R.drawable.pause_phrase);
						
				        		   TTS_Engine.playAudio(mExistingSourceAudioFileName);
				        	   }
				           }
				           catch(FileNotFoundException e)
				           {
				        	   Toast.makeText(mContext, mContext.getResources().getString(R.string.errorDisconnectUSB), Toast.LENGTH_LONG).show();
					  	     
				        	   SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
				        	   if (app != null)
				        	   {
				        		   app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
					        			  .a("LocalHistory playback error events")
					        			  .b("errorDisconnectUSB")
					        			  .c(e.getLocalizedMessage())
					        			  .a());
				        	   }
				        	   if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
				        	   {
					        	   mCurrentItemPlayed = false;
					        	   mCurrentImageView.setImageResource(R.drawable.play_phrase);
				        	   }
				        	   else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
				        	   {
					        	   mCurrentSourcePhraseItemPlayed = false;
					        	   mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
				        	   }
				        	   SelleRiaActivity.mSpeakingNow = false;
				        	   mCanPlayNow = true;
				        	   mConnectedAdapterLink.notifyDataSetChanged();
				           }
				           catch(IOException e)
				           {
				        	   Toast.makeText(mContext, mContext.getResources().getString(R.string.errorResultNetworkError), Toast.LENGTH_LONG).show();
					  	     
				        	   SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
				        	   if (app != null)
				        	   {
				        		   app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
					        			  .a("LocalHistory playback error events")
					        			  .b("errorResultNetworkError")
					        			  .c(e.getLocalizedMessage())
					        			  .a());
				        	   }
				        	   if (mPlayingPhraseState == PlayingPhraseState.TRANSLATED_PHRASE)
				        	   {
					        	   mCurrentItemPlayed = false;
					        	   mCurrentImageView.setImageResource(R.drawable.play_phrase);
				        	   }
				        	   else if (mPlayingPhraseState == PlayingPhraseState.SOURCE_PHRASE)
				        	   {
					        	   mCurrentSourcePhraseItemPlayed = false;
					        	   mCurrentSourceImageView.setImageResource(R.drawable.play_phrase);
				        	   }
				        	   SelleRiaActivity.mSpeakingNow = false;
				        	   mCanPlayNow = true;
				        	   mConnectedAdapterLink.notifyDataSetChanged();
				           }
				           break;
							            	              	
						// Translated audio was fetched into the favorite file: it is copied to a
						// new temporary name so the row can replay it, the entry is added with
						// both favorite names, and the icon turns on.
						case GET_MP3_FOR_FAVORITE:
							  mCanPlayNow = true;
				    		
					   		  mCurrentFavTTSInitNow = false;
					          mCurrentAddInFavView.setVisibility(View.VISIBLE);
					          mCurrentProgressFavBar.setVisibility(View.INVISIBLE);
					          try
					          {
					        	  mExistingAudioFileName = getFileNameForCurrentPhrase();
					        	  deleteTemporaryMP3File();
					        	  Utils.copyFileToFile(mExistingFavAudioFileName, mExistingAudioFileName);
					        	  
					        	  addNewFavItem(mSourcePhrase,mSourceLang, mPhrase, mDestLang, mExistingFavAudioFileName, mExistingFavSourceAudioFileName, categoryIdx);
					        	  mCurrentAddInFavView.setImageResource(R.drawable.favorites_on);
					        	  mPhraseAlreadyInFav = true;
					        	  
					        	  //send event to update
						       	  if (updateAllTranslatedListElementsHandler != null)
						       		  updateAllTranslatedListElementsHandler.post(updateAllTranslatedListElementsRun);
								        	 
					          }
					          catch (IOException e)
					          {
								  Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
								  	     
								  SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
					        	  if (app != null)
					        	  {
				        				app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
				        				.a("LocalHistory playback error events")
				        				.b("SDcardAccesError")
				        				.c(e.getLocalizedMessage())
				        				.a());
					        	  }
		        	    	}
					        break;
							        	 
						// First half of the chained flow: the fetched favorite file is copied to
						// the temporary name and marked ready and saved, then getAndAddInFavRun
						// runs again and now takes its branch that fetches the source side.
						case GET_MP3_FOR_FAVORITE_IN_CHAIN:
							try
				        	{	
								mAudioFileExist = true;
								mExistingAudioFileName = getFileNameForCurrentPhrase();
					        	deleteTemporaryMP3File();
					        	Utils.copyFileToFile(mExistingFavAudioFileName, mExistingAudioFileName);
					        	
					        	mPhraseAlreadyInFav = true;
					        	
					        	if (getAndAddInFavHandler != null)
					        		getAndAddInFavHandler.post(getAndAddInFavRun);
					        	
				        	}
				        	catch (IOException e)
				        	{
				        		mCanPlayNow = true;
				        		mCurrentFavTTSInitNow = false;
				        		mCurrentAddInFavView.setVisibility(View.VISIBLE);
				        		mCurrentProgressFavBar.setVisibility(View.INVISIBLE);
				        		Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
				        	      
				        		SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
				        		if (app != null)
				        		{
				        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
				        			.a("LocalHistory playback error events")
				        			.b("SDcardAccesError")
				        			.c(e.getLocalizedMessage())
				        			.a());
				        		}
				        	}
				        	
				        	break;
						// Source audio was fetched into the favorite source file: it is copied to
						// a new temporary source name and the favorite entry is added with both
						// names.
						case GET_MP3_FOR_SOURCE_PHRASE_FAVORITE:
							mCanPlayNow = true;
							
							mCurrentFavTTSInitNow = false;
					   		mCurrentAddInFavView.setVisibility(View.VISIBLE);
						    mCurrentProgressFavBar.setVisibility(View.INVISIBLE);
				
						    try
						    {
						    	mExistingSourceAudioFileName = getFileNameForCurrentPhrase();
						    	deleteTemporarySourceMP3File();
						    	Utils.copyFileToFile(mExistingFavSourceAudioFileName, mExistingSourceAudioFileName);
						    			
						    	addNewFavItem(mSourcePhrase,mSourceLang, mPhrase, mDestLang, mExistingFavAudioFileName, mExistingFavSourceAudioFileName, categoryIdx);
						    	mCurrentAddInFavView.setImageResource(R.drawable.favorites_on);
						    	mSourcePhraseAlreadyInFav = true;
						    			
						    	//send event to update
						    	if (updateAllTranslatedListElementsHandler != null)
						    		updateAllTranslatedListElementsHandler.post(updateAllTranslatedListElementsRun);
								        	 
						    }
						    catch (IOException e)
						    {
								Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
								  	     
								SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
					        	if (app != null)
					        	{
				        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
				        			.a("LocalHistory playback error events")
				        			.b("SDcardAccesError")
				        			.c(e.getLocalizedMessage())
				        			.a());
					        	}
		        	    	}
					        break;
					}
					return true;
				}
			});
		}
		catch(IOException e)
		{
		}

    }
    

	
	/**
	 * Deletes the file named by mExistingAudioFileName only when translated audio is flagged as
	 * ready, the rootPath directory exists and a name is set; a missing file is skipped.
	 */
	public void deleteTemporaryMP3File()
	{
		if ((mAudioFileExist)&&(new File(rootPath).exists())&&(mExistingAudioFileName != null))
    	{
			File file = new File(mExistingAudioFileName);
    		if (file.exists())
	    			 file.delete();
    	}
	}

	/**
	 * Same rule as deleteTemporaryMP3File, for the source audio fields.
	 */
	public void deleteTemporarySourceMP3File()
	{
		if ((mSourceAudioFileExist)&&(new File(rootPath).exists())&&(mExistingSourceAudioFileName != null))
    	{
			File file = new File(mExistingSourceAudioFileName);
    		if (file.exists())
	    			 file.delete();
    	}
	} 

	/**
	 * Changes the phrase used for favorite matching and source speech; the bound source text view
	 * is not updated here.
	 */
	public void setSourcePhrase(String phrase)
	{
		mSourcePhrase = phrase;	
	}
	
	public void setCurrentListPosition(int pos)
	{
		mCurrentListPos = pos;
	}
	
	
	/**
	 * Loads favorite state from the first favorite entry whose four fields equal this row's.
	 * Source audio counts as saved whenever the entry's source name is non-null, which includes
	 * the "LANG_NOT_SUPPORT" marker. With no match both flags are cleared and the stored names
	 * stay as they were.
	 */
	public void checkCurrentPhraseInFavList()
	{
		int i = 0;
		for(i = 0; i < SelleRiaActivity.favList.size(); i++)
		{
			FavoriteListInfClassV2 flic = SelleRiaActivity.favList.get(i);
			if (mSourcePhrase.equals(flic.sourcePhrase)&&mSourceLang.equals(flic.sourceLang)&&mPhrase.equals(flic.destPhrase)&&mDestLang.equals(flic.destLang))
			{
				mPhraseAlreadyInFav = true;
				mSourcePhraseAlreadyInFav = flic.audioSourcePhraseFileFullName != null;
				mExistingFavAudioFileName = flic.audioFileFullName;
				mExistingFavSourceAudioFileName = flic.audioSourcePhraseFileFullName;
				return;
			}
		}
		
		mPhraseAlreadyInFav = false;
		mSourcePhraseAlreadyInFav = false;
	}
	
	/**
	 * Appends the entry in memory, then writes the whole list; if the write fails the entry stays
	 * in memory, but this row's flags and icon go back to "not in favorites". mCurrentAddInFavView
	 * must already be set.
	 */
	private void addNewFavItem(String sourcePhrase, String sourceLang, String destPhrase, String destLang, String audioFileFullName, String sourcePhraseAudioFileFullName, int categoryIdx)
	{
		 SelleRiaActivity.favList.add(new FavoriteListInfClassV2(sourcePhrase, sourceLang, destPhrase, destLang, audioFileFullName, sourcePhraseAudioFileFullName, categoryIdx));
		 try
		 {
			 SelleRiaActivity.writeCurrentFavoriteListV2();
		 }
		 catch (IOException e)
		 {
			 Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
			  	     
			 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
     		 if (app != null)
     		 {
        		app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
     			.a("LocalHistory playback error events")
     			.b("SDcardAccesError")
     			.c(e.getLocalizedMessage())
     			.a());
     		}
			 mCurrentAddInFavView.setImageResource(R.drawable.favorites_off);
			 mPhraseAlreadyInFav = false;
			 mSourcePhraseAlreadyInFav = false;
			 e.printStackTrace();
		 }
	}
	
	/**
	 * Binds the favorite toggle. A click while a fetch is pending does nothing. When the phrase is
	 * already a favorite, the click removes it; otherwise it asks for a category and then saves.
	 */
	public void setAddInFavLayout(FrameLayout frame)
	{
		mFrameAddInFavLayout = frame;
		mFrameAddInFavLayout.setOnClickListener(new View.OnClickListener()
		{
			   public void onClick(View v)
			   {
				   mCurrentFrameAddInFavLayout = (FrameLayout)v;
				   
				   mCurrentAddInFavView = (ImageView)mCurrentFrameAddInFavLayout.getChildAt(0);
				   mCurrentProgressFavBar = (ProgressBar)mCurrentFrameAddInFavLayout.getChildAt(1);
				   
				   
		        	 if (mTTSInitComplete)
		        	 {
		        		 if (mPhraseAlreadyInFav)
		        		 {
		        			 // Removes the first matching entry, saves the list, and deletes its
		        			 // stored files; with no match (-1) only the flags and icon are reset.
		        			 int idx = getCurrentPhraseIdxFromFavList();
		        			 if (idx >= 0)
		        			 {
		        				 SelleRiaActivity.favList.remove(idx);
		        				 try
		        				 {
		        					SelleRiaActivity.writeCurrentFavoriteListV2();
		        				}
		        				catch (IOException e)
		        				{
		        					 Toast.makeText(mContext, mContext.getResources().getString(R.string.SDcardAccesError), Toast.LENGTH_LONG).show();
		        				  	     
		        					 SpeakAndTranslateApp app = SelleRiaActivity.getCurAppLink();
		        		        	 if (app != null)
		        		        	 {
	        		        			app.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
	        		     				.a("LocalHistory playback error events")
	        		     				.b("SDcardAccesError")
	        		     				.c(e.getLocalizedMessage())
	        		     				.a());
		        		        	 }
		        					e.printStackTrace();
		        				}
		        				 // An unsupported side stores "LANG_NOT_SUPPORT" instead of a path,
		        				 // so no file is deleted for it.
		        				 if (!mLangNotSupported)
		        				 {
		        					 File file = new File(mExistingFavAudioFileName);
				        			 if (file != null)
				        			 {
				        				 if (file.exists())
				        					 file.delete();
				        			 }
		        				 }
		        				 // The source file is deleted only when the source language is
		        				 // supported and a name is stored.
		        				 if ((!mSourceLangNotSupported)&&(mExistingFavSourceAudioFileName != null))
		        					 new File(mExistingFavSourceAudioFileName).delete();
		        			 }
		        			 mCurrentAddInFavView.setImageResource(R.drawable.favorites_off);
		        			 mPhraseAlreadyInFav = false;
		        			 mSourcePhraseAlreadyInFav = false;
		        			 
		        			 //send event to update
		        			 if (updateAllTranslatedListElementsHandler != null)
		        				 updateAllTranslatedListElementsHandler.post(updateAllTranslatedListElementsRun); 	 
		        		 }
		        		 else
		        		 {
		        			 
		        			 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				        	 builder.setTitle(R.string.categoryActivitySelectTitle);
					         builder.setIcon(R.drawable.logo_mini);
					         // Item 0 is preselected, but nothing is saved until the user taps an
					         // item; dismissing the dialog saves nothing.
					         builder.setSingleChoiceItems(R.array.CategoryTypeArrayForLocalList, 0, new DialogInterface.OnClickListener() 
					         {
	
					        	 public void onClick(DialogInterface dialog, int which) 
					        	 {					        		 
					        		 categoryIdx = which;
					        		
					        		 // Both sides ready or unsupported: only copying is needed.
					        		 // Otherwise playback is locked and getAndAddInFavRun fetches
					        		 // the missing side or sides.
					        		 if (((mAudioFileExist)||(mLangNotSupported))&&((mSourceAudioFileExist)||(mSourceLangNotSupported)))
					        		 {
					        			 mCurrentAddInFavView.setVisibility(View.INVISIBLE);
						    	   		 mCurrentProgressFavBar.setVisibility(View.VISIBLE);
						    	   		 
						    	   		 addInFavHandler.post(addInFavRun);
					        		 }
					        		 else
					        		 {
					        			 mCurrentAddInFavView.setVisibility(View.INVISIBLE);
					        			 mCurrentProgressFavBar.setVisibility(View.VISIBLE);
					        			 mCanPlayNow = false;
					        			 currentTTS_engine = TTS_Engine;								        		
					        			 mTTSInitComplete = false;
							    		 mCurrentFavTTSInitNow = true;
							    		 getAndAddInFavHandler.post(getAndAddInFavRun);
					        		 }
					        		 
					        		 dialog.cancel();					        		 
					        	 }
					         });
					         
					         builder.show();
		        		 } //if (mPhraseAlreadyInFav)
		        	 } //if (mTTSInitComplete)
			   }
		});
		
		// When a frame is attached, the toggle shows a spinner while a favorite fetch runs,
		// otherwise on or off from mPhraseAlreadyInFav.
		mCurrentAddInFavView = (ImageView)mFrameAddInFavLayout.getChildAt(0);
		mCurrentProgressFavBar = (ProgressBar)mFrameAddInFavLayout.getChildAt(1);
		
		if (mCurrentFavTTSInitNow)
   		{
			mCurrentAddInFavView.setVisibility(View.INVISIBLE);
			mCurrentProgressFavBar.setVisibility(View.VISIBLE);
   		}
		else
		{
			mCurrentAddInFavView.setVisibility(View.VISIBLE);
			mCurrentProgressFavBar.setVisibility(View.INVISIBLE);
				
			if (mPhraseAlreadyInFav)
			{
				mCurrentAddInFavView.setImageResource(R.drawable.favorites_on);
			}
			else
			{
				mCurrentAddInFavView.setImageResource(R.drawable.favorites_off);
			}
		}
	}
	
	/**
	 * True only if a file or directory exists at path.
	 */
	private boolean isFileAlreadyExist(String path)
	{
		File file = new File(path);
		if (file.exists())
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Index of the first favorite whose four fields equal this row's, or -1 if none matches.
	 */
	private int getCurrentPhraseIdxFromFavList()
	{
		int i = 0;
		for(i = 0; i < SelleRiaActivity.favList.size(); i++)
		{
			FavoriteListInfClassV2 flic = SelleRiaActivity.favList.get(i);
			if (mSourcePhrase.equals(flic.sourcePhrase)&&mSourceLang.equals(flic.sourceLang)&&mPhrase.equals(flic.destPhrase)&&mDestLang.equals(flic.destLang))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Must be called before clicks and engine callbacks, which call notifyDataSetChanged on this
	 * adapter.
	 */
	public void setConnectedAdapterLink(LangTranslateDestAdapter langTranslateDestAdapter)
	{
		mConnectedAdapterLink = langTranslateDestAdapter;
	}

	/**
	 * setConnectedListLink and setConnectedInfListLink set the lists the remove menu entry deletes
	 * from; both must be set before that entry is used.
	 */
	public void setConnectedListLink(ArrayList<PhraseDefClass> phraseList)
	{
		mPhraseListLink = phraseList;		
	}

	public void setConnectedInfListLink(ArrayList<PhraseInfClass> phraseInfList)
	{
		mPhraseInfListLink = phraseInfList;		
	}
	
	/**
	 * isPlayedNow and stopPlayed let another row's stop runnable find and clear this row's playing
	 * flag.
	 */
	public boolean isPlayedNow()
	{
		return mCurrentItemPlayed;
	}
	
	public void stopPlayed()
	{
		mCurrentItemPlayed = false;
	}
	
	/**
	 * isSourcePhrasePlayedNow and stopSourcePhrasePlayed let another row find and clear this row's
	 * source playing flag.
	 */
	public boolean isSourcePhrasePlayedNow()
	{
		return mCurrentSourcePhraseItemPlayed;
	}
	
	public void stopSourcePhrasePlayed()
	{
		mCurrentSourcePhraseItemPlayed = false;
	}

	/**
	 * Stores the details panel and shows or hides it from mShowDetails, so a reattached row keeps
	 * its expanded state.
	 */
	public void setDetailsLayout(LinearLayout layout)
	{
		detailsLayout = layout;
		if (mShowDetails)
			detailsLayout.setVisibility(View.VISIBLE);
		else
			detailsLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Drops every pending post and nulls the runnables and handlers; call it once, after the row's
	 * views can no longer deliver clicks, since the click handlers use the handlers without null
	 * checks.
	 */
	public void destroy()
	{
		runIfNotPlaying = null;
		runIfPlaying = null;
		
		runPlayHandler.removeCallbacksAndMessages(null);
	    runPlayHandler = null;
	    
	    runNotPlayHandler.removeCallbacksAndMessages(null);
		runNotPlayHandler = null;
		
		getAndAddInFavRun = null;
		addInFavRun = null;
		updateAllTranslatedListElementsRun = null;
		
		if (updateAllTranslatedListElementsHandler != null)
			updateAllTranslatedListElementsHandler.removeCallbacksAndMessages(null);
		updateAllTranslatedListElementsHandler = null;
		
		getAndAddInFavHandler.removeCallbacksAndMessages(null);
		getAndAddInFavHandler = null;
		
		addInFavHandler.removeCallbacksAndMessages(null);
		addInFavHandler = null;
	}
	
	 /**
	  * Reads the engine's current save directory into rootPath on each call and appends
	  * "TTSResult", the current millis and ".dat"; two calls in the same millisecond give the same
	  * name.
	  */
	 private String getFileNameForCurrentPhrase()
	 {
		rootPath = TextToSpeechNuanceEngine.getCurrentDirToSaveFiles(mContext);
		return rootPath+createdMp3FileName+String.valueOf(System.currentTimeMillis())+".dat";
	 }
}
