/*
 * Callback contract for a speech recognizer, reporting speech start and end, raw audio, input
 * level, partial and per-server results, final results as a Bundle, and errors as
 * AutoRecognitionConstants codes.
 */
package com.selleria.SpeakAndTranslatePro.main;

import android.os.Bundle;

public interface AutoRecognitionListener {
	public abstract void onBeginningOfSpeech();

	
	public abstract void onBufferReceived(byte[] buffer);

	public abstract void onEndOfSpeech();
	
	
	public abstract void onError(int error);

	

	public abstract void onPartialResults(String text,boolean isWholeText);

	public abstract void onPartialServer1Results(Bundle bundle);

	public abstract void onPartialServer2Results(Bundle bundle);

	public abstract void onResults(Bundle bundle);
	

	public abstract void onRmsChanged(float rmsdB);

}
