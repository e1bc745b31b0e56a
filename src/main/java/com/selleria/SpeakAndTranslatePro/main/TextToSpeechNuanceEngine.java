/*
 * Turns text into speech by POSTing it over HTTPS to a remote text-to-speech servlet, saving the
 * returned MPEG audio to a file and playing that file with MediaPlayer. Two AsyncTask inner
 * classes do the network work. PlayAudioFromMainActivity writes a fixed TTSResult.mp3, and
 * playAudioFromText blocks on it before playing. PlayAudioFromList writes to a path the caller
 * gives and reports through the init and error listeners, while playAudio plays a path it is
 * handed. Both tasks step through a table of credential bundles on I/O failure, using a static
 * index shared by every instance. Background tasks record mErrorState, which the play methods read
 * to choose the exception they throw.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.google.android.gms.b.f;
import com.memetix.mst.language.Language;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HttpsURLConnection;

public class TextToSpeechNuanceEngine {
    /**
     * Shared by both tasks. It is set to null after each disconnect, so the catch and give-up
     * paths only disconnect a connection that is still open.
     */
    private HttpsURLConnection connection=null;
    private URL mUrl;
    private String urlAsString;
    /**
     * The constructor sets this from the external storage root, and PlayAudioFromMainActivity
     * later replaces it with getCurrentDirToSaveFiles. deleteAudioFile builds its path from this
     * field, so a deletion targets whichever folder was set last.
     */
    private String rootPath;
    Context mContext;
    /**
     * A new MediaPlayer is stored here on each play. The completion and error listeners release
     * the object held in this field at the moment they run.
     */
    private MediaPlayer player=null;

    /**
     * Kept so stopPlaying can cancel the list task. The main-activity task is stored too, but
     * stopPlaying does not cancel it.
     */
    private PlayAudioFromList playTaskList=null;
    private PlayAudioFromMainActivity playTaskMainActivity = null;

    /**
     * Sent as the "id" query parameter. The constructor overwrites it with the stored or newly
     * generated value, and setUniqUserId can replace it afterwards.
     */
    private String uniqUserId="19332aaf2390";
    private final static String UNIQUE_ID = "UNIQUE_ID";
    /**
     * The preference is read with "female" as its default. Any other stored value selects the male
     * voices map.
     */
    private final static String VOICE_GENDER = "VOICE_GENDER";
    /**
     * When true, the tasks send the looked-up value as "voice" and take it from the gender maps.
     * When false, they send it as "ttsLang" from the language-code map. No method here changes it.
     */
    private boolean isUsingVoiceGender=true;
    /**
     * Static, and reassigned by each constructor. The play methods read VOICE_GENDER from it on
     * every request, so a changed preference takes effect on the next call.
     */
    private static SharedPreferences sPref=null;

    public void setUniqUserId(String newUniqUserId)
    {
        uniqUserId=newUniqUserId;
    }

    /**
     * Static, so the next request, from any instance, starts at the account that last answered or
     * was last tried. It starts at 1, which keeps index 0 out of the first pass.
     */
    private static int curTTSEngineNum=1;
    /**
     * Sizes the bundle array and bounds the retry loop: a task gives up once failedAttemptsCnt
     * reaches ACCAUNTS_CNT + 1, which is 16.
     */
    private final static int ACCAUNTS_CNT=15;
    /**
     * Each Bundle carries the "SpeechKitAppId" and "SpeechKitApplicationKey" strings that the
     * tasks read by index curTTSEngineNum.
     */
    private Bundle[] workingTTSEnginesInf = null;

    private OnSpeakCompleteListener mOnSpeakCompleteListener=null;
    private OnInitCompleteListener mOnInitCompleteListener=null;
    private OnErrorListener mOnErrorListener=null;
    private SelleRiaActivity mMainActivity;

    /**
     * The play methods map FILE_NOT_FOUND_ERROR and FILE_WRITE_ERROR to FileNotFoundException. Any
     * other non-normal state, in practice CONNECTING_ERROR, becomes IOException.
     */
    public static enum ErrorState{
        NORMAL_WORKING,
        CONNECTING_ERROR,
        FILE_NOT_FOUND_ERROR,
        FILE_WRITE_ERROR
    }
    /**
     * Reset to NORMAL_WORKING at the start of each request, then written from the task's
     * background thread and read on the caller's thread.
     */
    public ErrorState mErrorState = ErrorState.NORMAL_WORKING;
    /**
     * Declares IOException because new URL can throw MalformedURLException. The constructor also
     * loads or creates the user id, builds the static maps once, and fills the credential table.
     */
    public TextToSpeechNuanceEngine(Context context) throws IOException {
        mContext=context;
        rootPath=Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+"tempSpeakAndTranslate"+ File.separator+"SavedTTSAudioFilesPro";

        // This standard system property disables HTTP connection reuse for the whole process, so
        // each request below opens a new connection.
        System.setProperty("http.keepAlive", "false");
        
        // Only a starting value. Each task builds its own full URL with query parameters and
        // reassigns urlAsString and mUrl.
        urlAsString = "https://tts.nuancemobility.net:443/NMDPTTSCmdServlet/tts?";
        mUrl = new URL(urlAsString);

        // Uses the default shared preferences, the same store that the VOICE_GENDER lookups read.
        sPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        uniqUserId = sPref.getString(UNIQUE_ID, "notsetted");

        // "notsetted" marks a missing id. A fresh id is 12 characters drawn from a 62-character
        // alphabet (10 digits, 26 lowercase, 26 uppercase) and is saved so that later
        // constructions reuse it.
        if (uniqUserId.equals("notsetted"))
        {
            String ALLOWED_CHARACTERS ="0123456789abcdefghijklmnpoqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
            int leng=ALLOWED_CHARACTERS.length();
            Random random = new Random();
            String returningString = new String();

            // Builds the id one random character at a time. Each pick is random.nextInt(62), which
            // yields an index from 0 to 61.
            for(int i=0; i<12; i++)
            {
                char curChar=ALLOWED_CHARACTERS.charAt(random.nextInt(leng));
                returningString=returningString+curChar;
            }

            uniqUserId=returningString;

            // commit writes synchronously. Its boolean result is not checked, so a failed write
            // means a new id is generated the next time.
            SharedPreferences.Editor ed=sPref.edit();
            ed.putString(UNIQUE_ID, uniqUserId);
            ed.commit();
        }

        // The maps are static. The first constructor in a process builds them, and later instances
        // skip these steps and share the same maps.
        if(mNuanceTTSLanguagesMap==null)
        {
            mNuanceTTSLanguagesMap=createNuanceTTSLanguagesMap();
        }
        if(mNuanceTTSFemaleVoicesMap==null)
        {
            mNuanceTTSFemaleVoicesMap=createNuanceTTSFemaleVoicesMap();
        }
        if(mNuanceTTSMaleVoicesMap==null)
        {
            mNuanceTTSMaleVoicesMap=createNuanceTTSMaleVoicesMap();
        }

        // Every slot gets an empty Bundle before any key is put into it, so getString on any index
        // from 0 to 14 finds a Bundle.
        workingTTSEnginesInf=new Bundle[ACCAUNTS_CNT];
        for(int i=0;i<ACCAUNTS_CNT;i++)
        {
            workingTTSEnginesInf[i]=new Bundle();
        }

        // Index 0 is the account that the tasks reach only after the other fourteen have each
        // failed once in a request.
        workingTTSEnginesInf[0].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_0");
        workingTTSEnginesInf[0].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_0");

        workingTTSEnginesInf[1].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_1");
        workingTTSEnginesInf[1].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_1");

        workingTTSEnginesInf[2].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_2");
        workingTTSEnginesInf[2].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_2");

        workingTTSEnginesInf[3].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_3");
        workingTTSEnginesInf[3].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_3");

        workingTTSEnginesInf[4].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_4");
        workingTTSEnginesInf[4].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_4");

        workingTTSEnginesInf[5].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_5");
        workingTTSEnginesInf[5].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_5");

        workingTTSEnginesInf[6].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_6");
        workingTTSEnginesInf[6].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_6");

        workingTTSEnginesInf[7].putString("SpeechKitAppId", "YOUR_SPEECHKIT_APP_ID_7");
        workingTTSEnginesInf[7].putString("SpeechKitApplicationKey", "YOUR_SPEECHKIT_APP_KEY_7");

        workingTTSEnginesInf[8].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_8");
        workingTTSEnginesInf[8].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_8");

        workingTTSEnginesInf[9].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_9");
        workingTTSEnginesInf[9].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_9");

        workingTTSEnginesInf[10].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_10");
        workingTTSEnginesInf[10].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_10");

        workingTTSEnginesInf[11].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_11");
        workingTTSEnginesInf[11].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_11");

        workingTTSEnginesInf[12].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_12");
        workingTTSEnginesInf[12].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_12");

        workingTTSEnginesInf[13].putString("SpeechKitAppId","YOUR_SPEECHKIT_APP_ID_13");
        workingTTSEnginesInf[13].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_13");

        workingTTSEnginesInf[14].putString("SpeechKitAppId", "YOUR_SPEECHKIT_APP_ID_14");
        workingTTSEnginesInf[14].putString("SpeechKitApplicationKey","YOUR_SPEECHKIT_APP_KEY_14");
    }

    /**
     * The speak-complete listener is called from the MediaPlayer callbacks and from playAudio
     * without a null check, so it must be set before playback starts.
     */
    public void setOnSpeakCompleteListener(OnSpeakCompleteListener listener){
        mOnSpeakCompleteListener=listener;
    }
    /**
     * onPostExecute calls the error listener whenever this one is null. Both listeners should be
     * set before init_playAudioFromText.
     */
    public void setOnInitCompleteListener(OnInitCompleteListener listener){
        mOnInitCompleteListener=listener;
    }
    public void setOnErrorListener(OnErrorListener listener){
        mOnErrorListener=listener;
    }

    /**
     * Starts PlayAudioFromMainActivity and waits up to 15 seconds for it. If the wait runs out,
     * get throws TimeoutException while the task keeps running. On success, the saved file is
     * played, and the speak-complete listener fires when playback ends or fails.
     */
    public void playAudioFromText(String textToVocalize, String lang) throws
            InterruptedException, ExecutionException,TimeoutException,FileNotFoundException,IOException {

        // The state is cleared first, so a failure flag left by the previous request does not
        // decide this call's exception.
        mErrorState=ErrorState.NORMAL_WORKING;
        playTaskMainActivity=new PlayAudioFromMainActivity();
        String curVoice;
        // lang must be a key produced by Language.toString(). An unknown key makes get return null
        // for curVoice.
        if(isUsingVoiceGender)
        {
            if( sPref.getString(VOICE_GENDER, "female").equals("female"))
            {
                curVoice=mNuanceTTSFemaleVoicesMap.get(lang);
            }
            else
            {
                curVoice=mNuanceTTSMaleVoicesMap.get(lang);
            }
        }
        else
        {
            curVoice=mNuanceTTSLanguagesMap.get(lang);
        }

        // Parameters are positional: index 0 is the text and index 1 is the voice or language
        // code, as doInBackground reads them.
        playTaskMainActivity.execute(textToVocalize, curVoice);
        String curResult = playTaskMainActivity.get(15, TimeUnit.SECONDS);

        // A null result means the task failed. mErrorState tells whether the cause was the local
        // file or the network.
        if (curResult == null) {

            if (mErrorState == ErrorState.FILE_NOT_FOUND_ERROR || mErrorState == ErrorState.FILE_WRITE_ERROR) {
                throw new FileNotFoundException();
            } else {

                // When getCurAppLink returns null, the report is skipped, but the IOException is
                // still thrown.
                SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                if(curApp != null)
                {
                    curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                            .a("TTS engine errors")
                            .b("Something was wrong in PlayAudioFromMainActivity task")
                            .c("Cannot create MediaPlayer in playAudioFromText function")
                            .a());
                }

                throw new IOException();
            }
        }
        else
        {
            player=new MediaPlayer();
            // The platform lets the caller close the descriptor once setDataSource returns, so the
            // stream is closed before prepare.
            FileInputStream fis=new FileInputStream(curResult);
            player.setDataSource(fis.getFD());
            fis.close();


            // prepare is synchronous. For a local file it returns when the player is ready, and
            // start then begins playback.
            player.prepare();
            player.setVolume(1f, 1f);
            player.start();
            // On completion the player is released, TTSResult.mp3 under rootPath is deleted, and
            // the caller is told playback ended.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    player.release();
                    deleteAudioFile();
                    mOnSpeakCompleteListener.onComplete();
                }
            });
            // Returning true marks the error as handled, which stops MediaPlayer from also calling
            // the completion listener. The cleanup would otherwise run twice.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    player.release();
                    deleteAudioFile();
                    mOnSpeakCompleteListener.onComplete();
                    return true;
                }
            });
        }
    }

    /**
     * Returns without waiting. The task writes the audio to curSavedTmpResultFile, and
     * onPostExecute on the main thread calls either the init-complete or the error listener.
     */
    public void init_playAudioFromText(String textToVocalize, String lang, String curSavedTmpResultFile){
        mErrorState=ErrorState.NORMAL_WORKING;
        playTaskList=new PlayAudioFromList();
        String curVoice;
        if(isUsingVoiceGender)
        {
            if( sPref.getString(VOICE_GENDER, "female").equals("female"))
            {
                curVoice=mNuanceTTSFemaleVoicesMap.get(lang);
            }
            else
            {
                curVoice=mNuanceTTSMaleVoicesMap.get(lang);
            }
        }
        else
        {
            curVoice=mNuanceTTSLanguagesMap.get(lang);
        }
        // Parameters are positional: text, then the voice or language code, then the output file
        // path, matching params[0..2] in PlayAudioFromList.
        playTaskList.execute(textToVocalize, curVoice, curSavedTmpResultFile);
    }

    /**
     * curResult is the path of an already written audio file. mErrorState still holds the outcome
     * of the last task, so this should run after that task has finished.
     */
    public void playAudio(String curResult) throws FileNotFoundException,IOException{

        // If SelleRiaActivity.mSpeakingNow is false, nothing is played. The speak-complete
        // listener is still called, so a caller waiting for it can carry on.
        if(!SelleRiaActivity.mSpeakingNow)
        {
            mOnSpeakCompleteListener.onComplete();
        }
        else {
            // A failure recorded by the last task turns into an exception here instead of an
            // attempt to play a missing or partial file.
            if (mErrorState != ErrorState.NORMAL_WORKING ) {

                if (mErrorState == ErrorState.FILE_NOT_FOUND_ERROR || mErrorState == ErrorState.FILE_WRITE_ERROR) {
                    throw new FileNotFoundException();
                } else {

                    SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                    if(curApp != null)
                    {
                        curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                                .a("TTS engine errors")
                                .b("Something was wrong in PlayAudioFromMainActivity task")
                                .c("Cannot create MediaPlayer in playAudio function")
                                .a());
                    }

                    throw new IOException();
                }
            }
            else
            {
                // deleteAudioFile in the listeners below removes rootPath/TTSResult.mp3, so a file
                // at any other path given here stays on disk after playback.
                player=new MediaPlayer();
                FileInputStream fis=new FileInputStream(curResult);
                player.setDataSource(fis.getFD());
                fis.close();


                player.prepare();
                player.setVolume(1f, 1f);
                player.start();
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        player.release();
                        deleteAudioFile();
                        mOnSpeakCompleteListener.onComplete();
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        player.release();
                        deleteAudioFile();
                        mOnSpeakCompleteListener.onComplete();
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Creates the folder if it is missing and then deletes TTSResult.mp3 in it. Calling this when
     * no file exists only leaves an empty folder.
     */
    private void deleteAudioFile()
    {
        File audioDir = new File(rootPath);  //part to get the temp files dir
        if(!audioDir.exists())
           audioDir.mkdirs();

        File voiceFile = new File(audioDir, "TTSResult.mp3");
        if(voiceFile.exists())
            voiceFile.delete();
    }

    /**
     * Only PlayAudioFromList is cancelled, with interruption allowed. The player is stopped and
     * released only while it is playing.
     */
    public void stopPlaying()
    {
        if(playTaskList !=null && playTaskList.getStatus()==AsyncTask.Status.RUNNING)
        {
            playTaskList.cancel(true);
        }
        // isPlaying and stop can throw IllegalStateException on a player that a completion or
        // error callback has already released. Any such exception is swallowed here.
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * The boolean results of these callbacks are not read by the code in this class.
     */
    public interface OnSpeakCompleteListener{
        boolean onComplete();
    }
    public interface OnInitCompleteListener{
        boolean onComplete();
    }
    public interface OnErrorListener{
        boolean onError();
    }

    public void setMainActivityReference(SelleRiaActivity mainActivity)
    {
        mMainActivity=mainActivity;
    }

    /**
     * Picks the folder for temporary TTS audio, trying three places in order: the app's external
     * files folder, a folder under the external storage root, and a private app folder. It creates
     * the folder as needed and returns the path with a trailing separator, so a file name can be
     * appended directly.
     */
    public static String getCurrentDirToSaveFiles(Context context)
    {
        boolean externalStorageAvailable = false;
        File externalRoot;
        String state = Environment.getExternalStorageState();

        // Any state other than mounted, such as removed or unmounted, also leaves the flag false,
        // which sends control to the private-folder branch.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Read-only media is not used
            externalStorageAvailable = false;
        }

        String dirPath;

        if(externalStorageAvailable) {
            externalRoot = Environment.getExternalStorageDirectory();
            // getExternalFilesDir can return null when shared storage is not ready. That case goes
            // straight to the private folder.
            File appDir = context.getExternalFilesDir(null);
            if (appDir != null) {
                dirPath = appDir.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedTTSAudioFilesPro" + File.separator;

                File candidateDir = new File(dirPath);
                if (!candidateDir.exists()) {
                    candidateDir.mkdirs();
                }

                // Example: if the app's external folder exists but cannot be written, the external
                // root path is tried next. If that also fails its read or write check, the private
                // folder is used without any further check.
                if (!candidateDir.canWrite() || !candidateDir.canRead()) {

                    dirPath = externalRoot.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedTTSAudioFilesPro" + File.separator;

                    candidateDir = new File(dirPath);
                    if (!candidateDir.exists()) {
                        candidateDir.mkdirs();
                    }

                    if (!candidateDir.canWrite() || !candidateDir.canRead()) {
                        File privateDir = context.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
                        File newDir = new File(privateDir, "SavedTTSAudioFilesPro" + File.separator);
                        if (!newDir.exists()) {
                            newDir.mkdirs();
                        }
                        dirPath = privateDir.getAbsolutePath() + File.separator + "SavedTTSAudioFilesPro" + File.separator;
                    }
                }
            } else {
                // getDir creates the private "tempSpeakAndTranslate" folder if needed, and the
                // subfolder is created under it.
                appDir = context.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
                File newDir = new File(appDir, "SavedTTSAudioFilesPro" + File.separator);
                if (!newDir.exists()) {
                    newDir.mkdirs();
                }
                dirPath = appDir.getAbsolutePath() + File.separator + "SavedTTSAudioFilesPro" + File.separator;
            }
        }else{
            File appDir = context.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
            File newDir = new File(appDir, "SavedTTSAudioFilesPro" + File.separator);
            if (!newDir.exists()) {
                newDir.mkdirs();
            }
            dirPath = appDir.getAbsolutePath() + File.separator + "SavedTTSAudioFilesPro" + File.separator;
        }
        return dirPath;
    }

    /**
     * Fetches speech for the text into a caller-chosen file on a background thread. It returns the
     * file path on success and null on a file error, network exhaustion or cancellation.
     */
    public class PlayAudioFromList extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {

            Bundle curAccauntInf;
            String curSpeechKitAppId;
            String curSpeechKitKey;
            String textToVocalize=params[0];
            String curVoice = params[1];
            String curSavedTmpResultFile=params[2];
            // The output path comes from the caller, so the same file can be prepared in advance
            // and played later through playAudio.
            File resultFile=new File(curSavedTmpResultFile);

            boolean keepTrying=true;
            int failedAttemptsCnt=0;

            BufferedInputStream in;

            FileOutputStream fout;

            // The file is opened, and thereby created or emptied, before any network call. A bad
            // path fails fast with FILE_NOT_FOUND_ERROR and no request is sent.
            try {
                fout = new FileOutputStream(resultFile);
            } catch (FileNotFoundException e) {

                mErrorState=ErrorState.FILE_NOT_FOUND_ERROR;

                SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                if(curApp != null)
                {
                    curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                            .a("TTS engine errors")
                            .b("Cannot create FileOutputStream in PlayAudioFromList task")
                            .c(e.getLocalizedMessage())
                            .a());
                }

                return null;
            }

            // Try the accounts one after another until one of them answers
            while(keepTrying)
            {
                // The account is read afresh on each pass, so a failure below that advances
                // curTTSEngineNum makes the next pass use new credentials.
                curAccauntInf=workingTTSEnginesInf[curTTSEngineNum];
                curSpeechKitAppId=curAccauntInf.getString("SpeechKitAppId");
                curSpeechKitKey=curAccauntInf.getString("SpeechKitApplicationKey");

                try {
                    // Every query value is URL-encoded as UTF-8. A null voice here makes encode
                    // throw, and that exception is not an IOException.
                    if (isUsingVoiceGender) {
                        urlAsString = "https://tts.nuancemobility.net:443/NMDPTTSCmdServlet/tts?appId=" +
                                URLEncoder.encode(curSpeechKitAppId, "utf-8") +
                                "&appKey=" + URLEncoder.encode(curSpeechKitKey, "utf-8") +
                                "&id=" + URLEncoder.encode(uniqUserId, "utf-8") +
                                "&voice=" + URLEncoder.encode(curVoice, "utf-8");
                    } else {
                        urlAsString = "https://tts.nuancemobility.net:443/NMDPTTSCmdServlet/tts?appId=" +
                                URLEncoder.encode(curSpeechKitAppId, "utf-8") +
                                "&appKey=" + URLEncoder.encode(curSpeechKitKey, "utf-8") +
                                "&id=" + URLEncoder.encode(uniqUserId, "utf-8") +
                                "&ttsLang=" + URLEncoder.encode(curVoice, "utf-8");
                    }

                    mUrl = new URL(urlAsString);
                    // A new connection is opened per attempt because the URL carries the current
                    // account's credentials.
                    connection = (HttpsURLConnection) mUrl.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    // The body is the raw text in UTF-8, and Accept asks for MPEG audio, which is
                    // streamed into the result file.
                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    connection.setRequestProperty("Accept", "audio/mpeg");

                    // getOutputStream connects. A network failure here throws IOException and goes
                    // to the catch, which moves on to the next account.
                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(textToVocalize);
                    writer.flush();
                    writer.close();
                    os.close();

                    // After this check, getInputStream throws IOException when the server answers
                    // with an HTTP error status. A rejected account therefore also sends control
                    // to the catch and rotation below.
                    if(isCancelled())
                    {
                        connection.disconnect();
                        connection=null;
                        fout.close();
                        return null;
                    }

                    in = new BufferedInputStream(connection.getInputStream());
                    // Each answer is written to the file opened afresh, so bytes left by an
                    // earlier account whose answer broke off are dropped.
                    fout.close();
                    fout = new FileOutputStream(resultFile);

                    // The response is copied in 512-byte chunks, with cancellation checked before
                    // each read. A cancel stops within one chunk.
                    byte [] byteArray = new byte[512];
                    int len;
                    while(true) {
                        if (isCancelled())
                        {
                            connection.disconnect();
                            connection=null;
                            fout.close();
                            return null;
                        }
                        len = in.read(byteArray, 0, 512);
                        // End of stream is the only success signal: keepTrying becomes false while
                        // failedAttemptsCnt stays at 15 or less.
                        if (len == -1) {
                            keepTrying=false;
                            break;
                        }
                        try {
                            fout.write(byteArray, 0, len);
                        } catch (IOException e) {

                            // A local write error is not retried with another account. The task
                            // returns null at once with FILE_WRITE_ERROR, and the play methods
                            // then throw FileNotFoundException.
                            mErrorState = ErrorState.FILE_WRITE_ERROR;

                            SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                            if(curApp != null)
                            {
                                curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                                        .a("TTS engine errors")
                                        .b("Cannot write chunk of mp3 file with fout.write function in PlayAudioFromList task")
                                        .c(e.getLocalizedMessage())
                                        .a());
                            }

                            try {
                                fout.close();
                            } catch (IOException closeError) {
                            }
                            connection.disconnect();
                            connection=null;
                            return null;
                        }
                    }

                    // Reached only after a full download. Once the connection is closed, the outer
                    // loop exits because keepTrying is false.
                    in.close();

                    connection.disconnect();
                    connection=null;

                } catch (IOException e) {
                    // The connection may still be null if the failure came before openConnection
                    // returned, hence the check.
                    if(connection != null) {
                        connection.disconnect();
                        connection = null;
                    }

                    // Index 0 is kept out of the normal rotation. The wrap below goes back to 1,
                    // not 0, and index 0 is used only once failedAttemptsCnt reaches
                    // ACCAUNTS_CNT. Starting at 1, failures visit 2 to 14, wrap to 1, and switch
                    // to 0 after the 15th failure; a 16th failure ends the loop.
                    curTTSEngineNum++;

                    if (curTTSEngineNum >= ACCAUNTS_CNT) {
                        curTTSEngineNum = 1;
                    }

                    failedAttemptsCnt++;

                    if (failedAttemptsCnt == ACCAUNTS_CNT) {
                        curTTSEngineNum = 0;
                    }
                }

                // Checked after every pass. After a success the count is at most 15, so this block
                // only runs on the sixteenth failure.
                if (failedAttemptsCnt >= ACCAUNTS_CNT + 1) {
                    if(connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                    keepTrying=false;
                    mErrorState = ErrorState.CONNECTING_ERROR;

                    SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                    if(curApp != null)
                    {
                        curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                                .a("TTS engine errors")
                                .b("Something was wrong when getting mp3 chunks from server in PlayAudioFromList task")
                                .a());
                    }
                }
            }
            // Closes the file in both outcomes. An error on close is ignored, and on success the
            // bytes already written stay on disk.
            if(fout!=null)
            {
                try {
                    fout.close();
                    fout=null;
                } catch (IOException e) {
                }
            }
            // Checked before the counter, so a cancel returns null even though the download may
            // have finished.
            if(isCancelled())
            {
                return null;
            }
            // keepTrying is false in both outcomes by now, so the attempt counter is what tells
            // failure apart from success.
            if (failedAttemptsCnt >= ACCAUNTS_CNT + 1) {
                return null;
            } else {
                return curSavedTmpResultFile;
            }
        }

        /**
         * Runs on the main thread. With a null result the error listener is called, so that
         * listener must be set whenever this task is used.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            if(mOnInitCompleteListener==null || isCancelled() || result == null)
            {
                mOnErrorListener.onError();
            }
            else {
                mOnInitCompleteListener.onComplete();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Fetches speech for the text into TTSResult.mp3 in the folder chosen by
     * getCurrentDirToSaveFiles. It returns the absolute path on success and null on failure, for
     * playAudioFromText to wait on.
     */
    public class PlayAudioFromMainActivity extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... params) {

            Bundle curAccauntInf;
            String curSpeechKitAppId;
            String curSpeechKitKey;
            String textToVocalize=params[0];
            String curVoice = params[1];

            // This overwrites the shared rootPath, so the later deleteAudioFile call removes this
            // same TTSResult.mp3.
            rootPath=getCurrentDirToSaveFiles(mContext);
            File appDirectory = new File(rootPath);

            // The name is fixed, so each request overwrites the file from the previous one.
            File resultFile = new File( appDirectory, "TTSResult"+".mp3");

            boolean keepTrying=true;
            int failedAttemptsCnt=0;

            BufferedInputStream in;

            FileOutputStream fout;

            // As in PlayAudioFromList, opening the file first turns a bad folder into
            // FILE_NOT_FOUND_ERROR before any request is made.
            try {
                fout = new FileOutputStream(resultFile);
            } catch (FileNotFoundException e) {

                mErrorState=ErrorState.FILE_NOT_FOUND_ERROR;

                SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                if(curApp != null)
                {
                    curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                            .a("TTS engine errors")
                            .b("Cannot create FileOutputStream in PlayAudioFromMainActivity task")
                            .c(e.getLocalizedMessage())
                            .a());
                }

                return null;
            }

            // Try the accounts one after another until one of them answers
            while(keepTrying)
            {
                // Starts from the shared static index, so this task continues the rotation where
                // the last request of either kind left it.
                curAccauntInf=workingTTSEnginesInf[curTTSEngineNum];
                curSpeechKitAppId=curAccauntInf.getString("SpeechKitAppId");
                curSpeechKitKey=curAccauntInf.getString("SpeechKitApplicationKey");

                try {
                    if (isUsingVoiceGender) {
                        urlAsString = "https://tts.nuancemobility.net:443/NMDPTTSCmdServlet/tts?appId=" +
                                URLEncoder.encode(curSpeechKitAppId, "utf-8") +
                                "&appKey=" + URLEncoder.encode(curSpeechKitKey, "utf-8") +
                                "&id=" + URLEncoder.encode(uniqUserId, "utf-8") +
                                "&voice=" + URLEncoder.encode(curVoice, "utf-8");
                    } else {
                        urlAsString = "https://tts.nuancemobility.net:443/NMDPTTSCmdServlet/tts?appId=" +
                                URLEncoder.encode(curSpeechKitAppId, "utf-8") +
                                "&appKey=" + URLEncoder.encode(curSpeechKitKey, "utf-8") +
                                "&id=" + URLEncoder.encode(uniqUserId, "utf-8") +
                                "&ttsLang=" + URLEncoder.encode(curVoice, "utf-8");
                    }

                    mUrl = new URL(urlAsString);
                    connection = (HttpsURLConnection) mUrl.openConnection();

                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setUseCaches(false);

                    connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                    connection.setRequestProperty("Accept", "audio/mpeg");

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(textToVocalize);
                    writer.flush();
                    writer.close();
                    os.close();

                    // Returning null here makes the result null, which playAudioFromText treats as
                    // a failed request.
                    if(isCancelled())
                    {
                        return null;
                    }

                    in = new BufferedInputStream(connection.getInputStream());
                    // Each answer is written to the file opened afresh, so bytes left by an
                    // earlier account whose answer broke off are dropped.
                    fout.close();
                    fout = new FileOutputStream(resultFile);

                    byte [] byteArray = new byte[512];
                    int len;
                    while(true) {
                        if (isCancelled())
                        {
                            return null;
                        }
                        len = in.read(byteArray, 0, 512);
                        if (len == -1) {
                            keepTrying=false;
                            break;
                        }
                        try {
                            fout.write(byteArray, 0, len);
                        } catch (IOException e) {

                            // A write error ends the task with FILE_WRITE_ERROR and no retry, and
                            // playAudioFromText then throws FileNotFoundException.
                            mErrorState = ErrorState.FILE_WRITE_ERROR;

                            SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                            if(curApp != null)
                            {
                                curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                                        .a("TTS engine errors")
                                        .b("Cannot write chunk of mp3 file with fout.write function in PlayAudioFromMainActivity task")
                                        .c(e.getLocalizedMessage())
                                        .a());
                            }

                            try {
                                fout.close();
                            } catch (IOException closeError) {
                            }
                            connection.disconnect();
                            connection=null;
                            return null;
                        }
                    }

                    in.close();

                    connection.disconnect();
                    connection=null;

                } catch (IOException e) {
                    if(connection != null) {
                        connection.disconnect();
                        connection = null;
                    }

                    // Same rotation as in PlayAudioFromList: the index wraps from 15 back to 1,
                    // switches to 0 after 15 failures, and a 16th failure ends the loop.
                    curTTSEngineNum++;

                    if (curTTSEngineNum >= ACCAUNTS_CNT) {
                        curTTSEngineNum = 1;
                    }

                    failedAttemptsCnt++;

                    if (failedAttemptsCnt == ACCAUNTS_CNT) {
                        curTTSEngineNum = 0;
                    }
                }

                // After this block runs, CONNECTING_ERROR is left in mErrorState, and
                // playAudioFromText turns it into IOException.
                if (failedAttemptsCnt >= ACCAUNTS_CNT + 1) {
                    if(connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                    keepTrying=false;
                    mErrorState = ErrorState.CONNECTING_ERROR;

                    SpeakAndTranslateApp curApp=SelleRiaActivity.getCurAppLink();
                    if(curApp != null)
                    {
                        curApp.getTracker(SpeakAndTranslateApp.TrackerName.APP_TRACKER).a(new f.b_2()
                                .a("TTS engine errors")
                                .b("Something was wrong when getting mp3 chunks from server in PlayAudioFromMainActivity task")
                                .a());
                    }
                }
            }
            if(fout!=null)
            {
                try {
                    fout.close();
                    fout=null;
                } catch (IOException e) {
                }
            }
            if (failedAttemptsCnt >= ACCAUNTS_CNT + 1) {
                return null;
            } else {
                // The path is absolute, so FileInputStream in playAudioFromText opens it no matter
                // what the working folder is.
                return resultFile.getAbsolutePath();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * Same three-step folder choice as getCurrentDirToSaveFiles, but with a
     * "SavedFavTTSAudioFilesPro" subfolder, so these files are kept apart from the temporary TTS
     * audio.
     */
    public static String getCurrentDirToSaveFilesForFav(Context context)
    {
        boolean externalStorageAvailable = false;
        File externalRoot;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // Read-only media is not used
            externalStorageAvailable = false;
        }

        String dirPath;

        if(externalStorageAvailable) {
            externalRoot = Environment.getExternalStorageDirectory();
            File appDir = context.getExternalFilesDir(null);
            if (appDir != null) {
                // If the external app folder cannot be read or written, the external root and then
                // the private folder are tried, as in the method above.
                dirPath = appDir.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;

                File candidateDir = new File(dirPath);
                if (!candidateDir.exists()) {
                    candidateDir.mkdirs();
                }

                if (!candidateDir.canWrite() || !candidateDir.canRead()) {

                    dirPath = externalRoot.getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;

                    candidateDir = new File(dirPath);
                    if (!candidateDir.exists()) {
                        candidateDir.mkdirs();
                    }

                    if (!candidateDir.canWrite() || !candidateDir.canRead()) {
                        File privateDir = context.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
                        File newDir = new File(privateDir, "SavedFavTTSAudioFilesPro" + File.separator);
                        if (!newDir.exists()) {
                            newDir.mkdirs();
                        }
                        dirPath = privateDir.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
                    }
                }
            } else {
                appDir = context.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
                File newDir = new File(appDir, "SavedFavTTSAudioFilesPro" + File.separator);
                if (!newDir.exists()) {
                    newDir.mkdirs();
                }
                dirPath = appDir.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
            }
        }else{
            File appDir = context.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
            File newDir = new File(appDir, "SavedFavTTSAudioFilesPro" + File.separator);
            if (!newDir.exists()) {
                newDir.mkdirs();
            }
            dirPath = appDir.getAbsolutePath() + File.separator + "SavedFavTTSAudioFilesPro" + File.separator;
        }
        return dirPath;
    }

    /**
     * Reads the whole PCM file into memory and writes the standard 44-byte header followed by the
     * samples. IOException is caught and printed rather than passed on.
     */
    private void properWAV(File pcmFile, File wavFile) {
        // Wraps raw 16-bit mono 8000 Hz PCM data in a RIFF/WAVE header.
        FileOutputStream fos;
        try {
            long totalDataLen;
            long channels = 1;
            // 16 bits times 8000 samples per second times 1 channel, divided by 8, is 16000 bytes
            // per second.
            long byteRate = 16 * 8000 * 1 / 8;
            // 16 bits times 1 channel, divided by 8, gives 2 bytes per sample frame.
            int nBlockAlign = (int) (16 * channels / 8);
            // The data length comes from the array, so an unreadable file gives an empty or
            // zero-filled data chunk, not an exception.
            byte[] rawData = getBytesFromFile(pcmFile);
            int subChunk2Size = rawData.length;
            totalDataLen = subChunk2Size * channels * 16 / 8 + 36;

            fos = new FileOutputStream(wavFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream out = new DataOutputStream(bos);

            // writeBytes writes the low byte of each char, which gives the plain ASCII tags that
            // the format needs.
            out.writeBytes("RIFF");
            out.write(intToByteArray((int) totalDataLen), 0, 4);
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            // Every multi-byte field goes through the little-endian helpers below, as the RIFF
            // layout needs. Each call writes exactly 4 or 2 bytes.
            out.write(intToByteArray(16), 0, 4);                  // Subchunk1Size is 16
            out.write(shortToByteArray((short) 1), 0, 2);               // AudioFormat is PCM
            out.write(shortToByteArray((short) channels), 0, 2);
            out.write(intToByteArray(8000), 0, 4);
            out.write(intToByteArray((int) byteRate), 0, 4);            // Byte Rate
            out.write(shortToByteArray((short) nBlockAlign), 0, 2);     // Block Align
            out.write(shortToByteArray((short) 16), 0, 2);
            // The data tag and its 4-byte length complete the 44 header bytes, and the samples
            // follow unchanged.
            out.writeBytes("data");
            out.write(intToByteArray(subChunk2Size), 0, 4);
            out.write(rawData);

            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Little-endian, lowest byte first. For example, 8000 is 0x1F40 and becomes {0x40, 0x1F, 0x00,
     * 0x00}.
     */
    private static byte[] intToByteArray(int data) {
        return new byte[] {
                (byte)(data & 0xff),
                (byte)((data >> 8) & 0xff),
                (byte)((data >> 16) & 0xff),
                (byte)((data >> 24) & 0xff)        };
    }

    /**
     * The short is widened to int with its sign, but each byte is masked to 8 bits. For example,
     * 16 gives {0x10, 0x00} and -1 gives {0xFF, 0xFF}.
     */
    public static byte[] shortToByteArray(short data) {
        return new byte[]{
                (byte)(data & 0xff),
                (byte)((data >>> 8) & 0xff)    };
    }

    /**
     * Sizes the array from f.length(), which is 0 for a missing file, so a missing file gives an
     * empty array. On a read error the stack trace is printed and the array is returned with
     * whatever bytes were filled.
     */
    byte[] getBytesFromFile(File f) {
        byte[] ret = new byte[(int) f.length()];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
            buf.read(ret, 0, ret.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Static and keyed by Language.toString(). They stay null until the first constructor builds
     * them, so the lookups depend on an instance having been created.
     */
    private static Map<String, String> mNuanceTTSLanguagesMap = null;
    private static Map<String, String> mNuanceTTSFemaleVoicesMap = null;
    private static Map<String, String> mNuanceTTSMaleVoicesMap = null;

    /**
     * Maps each language key to a locale-style code, sent as "ttsLang" when isUsingVoiceGender is
     * false.
     */
    private HashMap<String,String> createNuanceTTSLanguagesMap()
    {
        // A capacity of 40 rounds up to a table of 64 buckets with a resize threshold of 48 at the
        // default 0.75 load factor, so the 33 puts below never trigger a resize.
        HashMap<String,String> result=new HashMap<String, String>(40);
        result.put(Language.ARABIC.toString(), "ar_WW");
        result.put(Language.INDONESIAN.toString(), "id_ID");
        result.put(Language.BASQUE_GOOGLE.toString(), "eu_ES");
        result.put(Language.CATALAN.toString(), "ca_ES");
        // The Chinese variants are put under both the _GOOGLE and the plain constants with the
        // same codes, so either spelling of the key finds a value.
        result.put(Language.CHINESE_SIMPLIFIED_GOOGLE.toString(), "zh_CN");
        result.put(Language.CHINESE_TRADITIONAL_GOOGLE.toString(), "zh_TW");
        result.put(Language.CHINESE_SIMPLIFIED.toString(), "zh_CN");
        result.put(Language.CHINESE_TRADITIONAL.toString(), "zh_TW");
        result.put(Language.CZECH.toString(), "cs_CZ");
        result.put(Language.DANISH.toString(), "da_DK");
        result.put(Language.DUTCH.toString(), "nl_NL");
        result.put(Language.ENGLISH.toString(), "en_UK");
        result.put(Language.FINNISH.toString(), "fi_FI");
        result.put(Language.FRENCH.toString(), "fr_FR");
        result.put(Language.GALICIAN_GOOGLE.toString(), "gl_ES");
        result.put(Language.GERMAN.toString(), "de_DE");
        result.put(Language.GREEK.toString(), "el_GR");
        result.put(Language.HEBREW.toString(), "heb-ISR");
        result.put(Language.HINDI.toString(), "hi_IN");
        result.put(Language.HUNGARIAN.toString(), "hu_HU");
        result.put(Language.ITALIAN.toString(), "it_IT");
        result.put(Language.JAPANESE.toString(), "jp_JP");
        result.put(Language.KOREAN.toString(), "ko_KR");
        result.put(Language.NORWEGIAN.toString(), "no_NO");
        result.put(Language.POLISH.toString(), "pl_PL");
        result.put(Language.PORTUGUESE.toString(), "pt_PT");
        result.put(Language.ROMANIAN.toString(), "ro_RO");
        result.put(Language.RUSSIAN.toString(), "ru_RU");
        result.put(Language.SLOVAK.toString(), "sk_SK");
        result.put(Language.SPANISH.toString(), "es_ES");
        result.put(Language.SWEDISH.toString(), "sv_SE");
        result.put(Language.THAI.toString(), "th_TH");
        result.put(Language.TURKISH.toString(), "tr_TR");
        return result;
    }
    /**
     * Same 33 language constants as the other maps, each mapped to a voice name sent as "voice"
     * when the preference is female or unset.
     */
    private HashMap<String,String> createNuanceTTSFemaleVoicesMap()
    {
        HashMap<String,String> result=new HashMap<String, String>(40);
        result.put(Language.ARABIC.toString(), "Laila");
        result.put(Language.INDONESIAN.toString(), "Damayanti");
        result.put(Language.BASQUE_GOOGLE.toString(), "Miren");
        result.put(Language.CATALAN.toString(), "Montserrat");
        result.put(Language.CHINESE_SIMPLIFIED_GOOGLE.toString(), "Tian-Tian");
        result.put(Language.CHINESE_TRADITIONAL_GOOGLE.toString(), "Mei-Jia");
        result.put(Language.CHINESE_SIMPLIFIED.toString(), "Tian-Tian");
        result.put(Language.CHINESE_TRADITIONAL.toString(), "Mei-Jia");
        result.put(Language.CZECH.toString(), "Iveta");
        result.put(Language.DANISH.toString(), "Ida");
        result.put(Language.DUTCH.toString(), "Claire");
        result.put(Language.ENGLISH.toString(), "Kate");
        result.put(Language.FINNISH.toString(), "Satu");
        result.put(Language.FRENCH.toString(), "Aurelie");
        result.put(Language.GALICIAN_GOOGLE.toString(), "Carmela");
        result.put(Language.GERMAN.toString(), "Petra-ML");
        result.put(Language.GREEK.toString(), "Melina");
        result.put(Language.HEBREW.toString(), "Carmit");
        result.put(Language.HINDI.toString(), "Lekha");
        result.put(Language.HUNGARIAN.toString(), "Mariska");
        result.put(Language.ITALIAN.toString(), "Federica");
        result.put(Language.JAPANESE.toString(), "Kyoko");
        result.put(Language.KOREAN.toString(), "Sora");
        result.put(Language.NORWEGIAN.toString(), "Nora");
        result.put(Language.POLISH.toString(), "Zosia");
        result.put(Language.PORTUGUESE.toString(), "Joana");
        result.put(Language.ROMANIAN.toString(), "Ioana");
        result.put(Language.RUSSIAN.toString(), "Katya");
        result.put(Language.SLOVAK.toString(), "Laura");
        result.put(Language.SPANISH.toString(), "Angelica");
        result.put(Language.SWEDISH.toString(), "Alva");
        result.put(Language.THAI.toString(), "Kanya");
        result.put(Language.TURKISH.toString(), "Yelda");
        return result;
    }
    /**
     * Used when VOICE_GENDER holds anything but "female". Keys match the female map one for one,
     * so switching gender never turns a found language into a missing one.
     */
    private HashMap<String,String> createNuanceTTSMaleVoicesMap()
    {
        HashMap<String,String> result=new HashMap<String, String>(40);
        result.put(Language.ARABIC.toString(), "Tarik");
        // For several languages this map repeats the female map's value, so the gender setting
        // makes no difference to what is sent for them.
        result.put(Language.INDONESIAN.toString(), "Damayanti");
        result.put(Language.BASQUE_GOOGLE.toString(), "Miren");
        result.put(Language.CATALAN.toString(), "Jordi");
        result.put(Language.CHINESE_SIMPLIFIED_GOOGLE.toString(), "Tian-Tian");
        result.put(Language.CHINESE_TRADITIONAL_GOOGLE.toString(), "Mei-Jia");
        result.put(Language.CHINESE_SIMPLIFIED.toString(), "Tian-Tian");
        result.put(Language.CHINESE_TRADITIONAL.toString(), "Mei-Jia");
        result.put(Language.CZECH.toString(), "Iveta");
        result.put(Language.DANISH.toString(), "Magnus");
        result.put(Language.DUTCH.toString(), "Xander");
        result.put(Language.ENGLISH.toString(), "Daniel");
        result.put(Language.FINNISH.toString(), "Satu");
        result.put(Language.FRENCH.toString(), "Thomas");
        result.put(Language.GALICIAN_GOOGLE.toString(), "Carmela");
        result.put(Language.GERMAN.toString(), "Yannick");
        result.put(Language.GREEK.toString(), "Nikos");
        result.put(Language.HEBREW.toString(), "Carmit");
        result.put(Language.HINDI.toString(), "Lekha");
        result.put(Language.HUNGARIAN.toString(), "Mariska");
        result.put(Language.ITALIAN.toString(), "Luca");
        result.put(Language.JAPANESE.toString(), "Otoya");
        result.put(Language.KOREAN.toString(), "Sora");
        result.put(Language.NORWEGIAN.toString(), "Henrik");
        result.put(Language.POLISH.toString(), "Zosia");
        result.put(Language.PORTUGUESE.toString(), "Felipe");
        result.put(Language.ROMANIAN.toString(), "Ioana");
        result.put(Language.RUSSIAN.toString(), "Yuri");
        result.put(Language.SLOVAK.toString(), "Laura");
        result.put(Language.SPANISH.toString(), "Jorge");
        result.put(Language.SWEDISH.toString(), "Oskar");
        result.put(Language.THAI.toString(), "Kanya");
        result.put(Language.TURKISH.toString(), "Cem");
        return result;
    }

}
