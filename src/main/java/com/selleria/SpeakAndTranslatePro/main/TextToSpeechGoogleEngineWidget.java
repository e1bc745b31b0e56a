/*
 * Plays an audio URI through a single MediaPlayer. When playback ends or fails, the player is
 * released, TTSResult.mp3 is deleted from the folder chosen in the constructor, and the
 * speak-complete listener is told. playAudio refuses to start unless mErrorState is
 * NORMAL_WORKING. The listener must be set before playback finishes, because both player callbacks
 * call it directly.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TextToSpeechGoogleEngineWidget {

	public static enum ErrorState {
		NORMAL_WORKING, CONNECTING_ERROR, FILE_NOT_FOUND_ERROR, FILE_WRITE_ERROR;
	}

	public interface OnInitCompleteListener {
		public boolean onComplete();
	}

	public interface OnSpeakCompleteListener {
		public boolean onComplete();
	}

	public interface OnErrorListener {
		public boolean onError();
	}

	private MediaPlayer player = null;

	/**
	 * playAudio checks this first: the two file states raise FileNotFoundException and
	 * CONNECTING_ERROR raises IOException. Nothing in this class moves it away from
	 * NORMAL_WORKING.
	 */
	public ErrorState mErrorState = ErrorState.NORMAL_WORKING;
	Context mContext;
	private OnSpeakCompleteListener mOnSpeakCompleteListener;
	private String rootPath;

	public void setOnSpeakCompleteListener(OnSpeakCompleteListener onSpeakCompleteListener) {
		mOnSpeakCompleteListener = onSpeakCompleteListener;
	}

	/* Resolve the folder holding the temporary TTS audio file */
	public TextToSpeechGoogleEngineWidget(Context con) throws IOException {
		mContext = con;
		// getExternalFilesDir returns null when shared storage is unavailable, and the app-private
		// "tempSpeakAndTranslate" directory is used instead. Only that branch creates the folder
		// up front; the external path is created later by the mkdirs call in deleteAudioFile.
		if (con.getExternalFilesDir(null) != null) {
			rootPath = con.getExternalFilesDir(null).getAbsolutePath() + File.separator + "tempSpeakAndTranslate" + File.separator + "SavedTTSAudioFilesPro";
		} else {
			File rootFile = con.getDir("tempSpeakAndTranslate", Context.MODE_PRIVATE);
			rootPath = "SavedTTSAudioFilesPro" + File.separator;
			File targetFile = new File(rootFile, rootPath);
			if (!targetFile.exists())
				targetFile.mkdirs();
			rootPath = rootFile.getAbsolutePath() + File.separator + "SavedTTSAudioFilesPro" + File.separator;
		}

	}

	public void playAudio(String audioUrl) throws FileNotFoundException, IOException {
		if (mErrorState != ErrorState.NORMAL_WORKING) {
			if (mErrorState == ErrorState.FILE_NOT_FOUND_ERROR || mErrorState == ErrorState.FILE_WRITE_ERROR) {
				throw new FileNotFoundException();
			} else {
				throw new IOException();
			}
		}

		// A player still playing from an earlier call is stopped and released first, so its
		// callbacks cannot act on the new one.
		stopPlaying();
		player = MediaPlayer.create(mContext, Uri.parse(audioUrl));
		// MediaPlayer.create returns null when the URI cannot be opened or prepared, and that case
		// is reported as a missing file.
		if (player == null) throw new FileNotFoundException();
		player.setVolume(1f, 1f);

		player.start();
		// Both listeners release the player, so a later stopPlaying call on the same field finds a
		// released player.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				player.release();
				TextToSpeechGoogleEngineWidget.this.deleteAudioFile();
				mOnSpeakCompleteListener.onComplete();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				player.release();
				TextToSpeechGoogleEngineWidget.this.deleteAudioFile();
				mOnSpeakCompleteListener.onComplete();
				return true;
			}
		});
	}

	private void deleteAudioFile() {
		File rootPathFile = new File(rootPath);
		rootPathFile.mkdirs();
		// Only this fixed name is removed, so the audio being played is expected to have been
		// saved under it.
		File fileToDelete = new File(rootPathFile, "TTSResult" + ".mp3");
		if (fileToDelete.exists()) {
			fileToDelete.delete();
		}

	}

	public void stopPlaying() {
		try {
			// Calling isPlaying on a player already released by a callback throws
			// IllegalStateException, which the empty catch absorbs. A player that is paused or
			// prepared but not playing is neither stopped nor released here.
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
			}
		} catch (Exception e) {
		}
	}
}
