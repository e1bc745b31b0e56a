/*
 * Mutes and restores the music stream around other work. pause saves the current volume and sets
 * it to 0, resume puts it back, and the isPausing flag makes repeated pause or resume calls
 * harmless. A separate default volume is captured once by set_max_volume and reapplied by
 * restore_saved_volume.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.content.Context;
import android.media.AudioManager;

public class AudioPauser_2_1 {
	
	  private final AudioManager mAudioManager;

	  private boolean isPausing;

	  private int mCurrentVolume;
	  private boolean mFirstStart;
	  private int mSavedDefaultVolume;
	public AudioPauser_2_1(final Context context) {
	    isPausing = false;
	    mFirstStart=true;
	    mAudioManager = ((AudioManager)context.getSystemService(Context.AUDIO_SERVICE));
		
		mAudioManager.setParameters("noise_suppression=on;");
		
		mAudioManager.setSpeakerphoneOn(false);
		mSavedDefaultVolume=0;
				mFirstStart=true;
		
	  }

	  public void pause() {
	    if (!this.isPausing) {
	    	this.mCurrentVolume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    	
	    	this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
	    	this.isPausing = true;
	    }
	  }

	  public void resume() {
	    if (this.isPausing) {
	    	this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.mCurrentVolume, 0);
	    	this.isPausing = false;
	    }
	  }
	public void set_max_volume(){
		if(mFirstStart){
			mFirstStart=false;
			mSavedDefaultVolume=this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}
	public void restore_saved_volume(){
		mAudioManager.setSpeakerphoneOn(false);
		
		// If set_max_volume was never called, mSavedDefaultVolume is still 0, and this mutes the
		// stream.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mSavedDefaultVolume, 0);
	}
	
}
