package com.selleria.SpeakAndTranslatePro.main;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.a.a.a.a.a_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * An instance is meant to be reused: start() runs one session, and processResult, processError or
 * cancel() end it by stopping the threads and releasing the recorder, so a later start() rebuilds
 * them; release() also drops the listener and buffers.
 */
public class AutoRecognitionModule {
	private URL mWsUrl = null;
	/**
	 * Endpoint given to every WebRecSession2 created by sendDataToServer1 and sendDataToServer2;
	 * setServerAddress replaces it.
	 */
	private URL mWsUrl2 = null;
	/**
	 * Volatile because the audio thread reads from it, and may stop, release and null it, while
	 * cancel() on another thread may do the same; the audio loop ends once it sees null.
	 */
	private volatile AudioRecord mRecorder = null;
	/**
	 * Linear store of the 100 ms blocks written by add() after speech is found; word segments are
	 * copied out of it by byte offset and getCompleteRecordedArray returns a prefix of it.
	 */
	private volatile byte[] mRecording;
	/**
	 * Write offset of add() into mRecording; reset to 0 by initAllThreads so each session starts
	 * filling from the front.
	 */
	private int mRecordedLength = 0;
	/**
	 * Becomes true at the first detected start point; after that every filtered block is appended
	 * to mRecording, and externalPause only accepts a pause once it is true.
	 */
	private boolean isSpeechDetected = false;
	private String Lang1 = "ru-RU";
	private String Lang2 = "en-GB";
	/**
	 * Pipeline queues: the audio thread fills encodeDataContainer, FlacThread drains it and fills
	 * the two send queues, and each ServerThread drains its own; every queue is locked on itself
	 * for wait and notifyAll.
	 */
	private volatile Vector<byte[]> sendServer1DataContainer, sendServer2DataContainer,  encodeDataContainer;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, so the constructor
	 * (and start() after release()) must run on a thread with a Looper; every listener callback
	 * except onEndOfSpeech is delivered on that thread.
	 */
	private volatile Handler mThreadHandler;
	/**
	 * The "Getted" flags are set by a producer or by a periodic notifier; the consumer thread
	 * spins until its flag is true and then clears it before processing its snapshot.
	 */
	private volatile boolean mSendServer1DataGetted = false;
	/**
	 * The mMax counters stay -1 until recording ends; then they hold the number of segments
	 * expected, which the consumer compares with its processed count to know it is done.
	 */
	private volatile int mMaxSendedServer1ChunkedBlocks = -1;
	private volatile boolean mSendServer2DataGetted = false;
	private volatile int mMaxSendedServer2ChunkedBlocks = -1;
	private volatile boolean mEncodeFlacDataGetted = false;
	private volatile int mMaxEncodedChunkedBlocks = -1;
	/**
	 * Bytes recorded, set only when recording ends as blocks written times 100 ms block size;
	 * while it is still 0, getCompleteRecordedArray returns an empty array.
	 */
	private volatile int totalReadedVoiceDataCnt = 0;
	private static final short RESOLUTION_IN_BYTES = 2;
	private static final int RESOLUTION = AudioFormat.ENCODING_PCM_16BIT;
	private static final short CHANNELS = 1;

	/**
	 * Latest result of each server, written by its ServerThread just before it posts the matching
	 * runnable; the confidence is kept as text and parsed with Double.valueOf on the handler
	 * thread.
	 */
	private volatile String server1PartitialText, server2PartitialText, server1PartitialConfidence, server2PartitialConfidence;
	
	/**
	 * Index of the last result received from each server, so -1 means none yet; when both are
	 * equal the two servers have answered the same number of segments and the pairs can be
	 * compared.
	 */
	private volatile int server1PartitialResultCnt = -1;
	private volatile int server2PartitialResultCnt = -1;
	/**
	 * Index of the next segment pair the merge loops have not yet compared.
	 */
	private volatile int lastProcessedPartitialResultIdx = 0;
	/**
	 * Which server's text was reported last; a change from one to the other makes the merge loop
	 * rebuild the whole transcript from the newly chosen server.
	 */
	private boolean partitialResultWasForServer1Only = false;
	private boolean partitialResultWasForServer2Only = false;

	/**
	 * Level in dB of the last filtered 100 ms block, read by mRMS_changed_runnable when it runs.
	 */
	private volatile float currentRMSDb = 0;
	/**
	 * Running sums of every segment confidence per server; the final result takes the text and
	 * language of the larger sum, and they also break ties in the partial-result choice.
	 */
	private Double server1GlobalConfidence = 0.0, server2GlobalConfidence = 0.0;
	/**
	 * Set by FlacThread before it posts mShowErrorRunnable, which passes it to processError on the
	 * handler thread.
	 */
	private int mErrorCode;

	private AutoRecognitionListener mListener;
	private int mSampleRate = 16000;
	/**
	 * When false, FlacThread feeds only server 1, the server 1 runnable reports each text as soon
	 * as it arrives, and server 1's finish runnable does not wait for server 2.
	 */
	private boolean mAutoDetect = true;

	private AudioThreadInMono processAudioThreadInMono = null;
	private FlacThread encodeFlacThread = null;
	private ServerThread processServer1Thread = null;
	private ServerThread processServer2Thread = null;
	private Runnable mEncodeFlacThreadNotifier = null,
			mProcessServer1ThreadNotifier = null,
			mProcessServer2ThreadNotifier = null,
			mRMS_changed_runnable = null, 
			mSpeech_detected_runnable = null,
			mPartitial_server1_result_getted_runnable = null,
			mPartitial_server2_result_getted_runnable = null,
			mServer1_process_finished_runnable = null, 
			mServer2_process_finished_runnable = null,
			mShowErrorRunnable;
	/**
	 * Space-separated texts of the segments that came back with confidence above 0.0, one buffer
	 * per language, used as the final result.
	 */
	private StringBuffer server1RecognizedText = null, server2RecognizedText = null;
	
	/**
	 * One recognized segment as stored for merging: its text, or "NOT_DETECTED", and its
	 * confidence.
	 */
	private class PartitialResultDataClass {
		public String partitialText;
		public Double partitialConfidence;
		PartitialResultDataClass (String partitialText, Double partitialConfidence) {
			this.partitialText = partitialText;
			this.partitialConfidence = partitialConfidence;
		}
	};
	
	/**
	 * One entry per processed segment, in arrival order and including failed ones with confidence
	 * 0.0, so index i in both lists refers to the same audio segment.
	 */
	private ArrayList<PartitialResultDataClass> server1PartitialNakContaner = null, server2PartitialNakContaner = null;
	/**
	 * When true, start() empties the testAudioFiles folder on external storage, and the audio and
	 * encoding threads write raw PCM, filtered PCM and per-segment FLAC files there.
	 */
	private boolean TEST_FILE_WRITE = false;
	/**
	 * Set by cancel() and release() and cleared by initAllThreads; every posted runnable checks it
	 * first so work already queued on the handler does nothing after a cancel.
	 */
	private volatile boolean isCanceled = false;
	
	/**
	 * Builds the queues, handler, result stores, runnables and the four threads for the first
	 * session; the threads are created here but started only by startAllThreads.
	 */
	public AutoRecognitionModule() {
		try {
			mWsUrl = new URL("https://www.google.com/speech-api/v1/recognize");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		try {
			mWsUrl2 = new URL(
					"https://www.google.com/speech-api/v2/recognize?output=json");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// 30 seconds of 16 kHz mono 16-bit audio
		mRecording = new byte[30 * 16000 * RESOLUTION_IN_BYTES
				* CHANNELS];
		// The queues, lists and buffers created here are cleared, not replaced, by start(), except
		// after release() nulls them.
		sendServer1DataContainer = new Vector<byte[]>();
		sendServer2DataContainer = new Vector<byte[]>();
		encodeDataContainer = new Vector<byte[]>();
		mThreadHandler = new Handler();

		server1PartitialNakContaner = new ArrayList<PartitialResultDataClass>();
		server2PartitialNakContaner = new ArrayList<PartitialResultDataClass>();

		server1RecognizedText = new StringBuffer();
		server2RecognizedText = new StringBuffer();

		// While not canceled, this sets server 1's flag, wakes its waiting thread, and re-posts
		// itself every 50 ms; the pulse lets ServerThread re-check mMaxSendedServer1ChunkedBlocks
		// after the final total is published, and ServerThread or cancel() removes it.
		mProcessServer1ThreadNotifier = new Runnable() {
			public void run() {
				if (!isCanceled) {
					synchronized (sendServer1DataContainer) {
						mSendServer1DataGetted = true;
						mThreadHandler.postDelayed(this, 50);
						sendServer1DataContainer.notifyAll();
					}
				}
			}
		};

		// Same 50 ms pulse for server 2's queue and flag.
		mProcessServer2ThreadNotifier = new Runnable() {
			public void run() {
				if (!isCanceled) {
					synchronized (sendServer2DataContainer) {
						mSendServer2DataGetted = true;
						mThreadHandler.postDelayed(this, 50);
						sendServer2DataContainer.notifyAll();
					}
				}
			}
		};

		// Same pulse for the encoder, but it also stops re-posting once FlacThread reports it has
		// finished running.
		mEncodeFlacThreadNotifier = new Runnable() {
			public void run() {
				if (!isCanceled && encodeFlacThread.isThreadRunning()) {
					synchronized (encodeDataContainer) {
						mEncodeFlacDataGetted = true;
						mThreadHandler.postDelayed(this, 50);
						encodeDataContainer.notifyAll();
					}
				}
			}
		};
		
		//RMS changed
		mRMS_changed_runnable = new Runnable() {
			// currentRMSDb is read when the runnable runs, not when it is posted, so several
			// queued posts may all report the newest level.
			public void run() {
				if (!isCanceled && mListener != null) {
					mListener.onRmsChanged(currentRMSDb);
				}
			}
		};
		
		//Speech detected
		mSpeech_detected_runnable = new Runnable() {
			public void run() {
				if (!isCanceled && mListener != null) {
					mListener.onBeginningOfSpeech();
				}
			}
		};
		
		//Partitial result 1 getted
		mPartitial_server1_result_getted_runnable = new Runnable() {			
			// Runs on the handler thread after server 1 answers a segment: it stores the result,
			// adds it to the running sum and the transcript, then either reports it directly or
			// merges it with server 2's answers.
			public void run() {
				if (!isCanceled) {
					String resultText = server1PartitialText;
					// The confidence text must parse as a double; ServerThread supplies "0.0" when
					// the server gives no result.
					Double resultConfidence = Double.valueOf(server1PartitialConfidence);
							
					PartitialResultDataClass partialResult = new PartitialResultDataClass(resultText, resultConfidence);
					server1PartitialNakContaner.add(partialResult);
					server1GlobalConfidence += resultConfidence;
							
					server1PartitialResultCnt++;
							
					// Segments with confidence 0.0, including every "NOT_DETECTED" one, add
					// nothing to the final transcript.
					if (resultConfidence > 0.0) {
						server1RecognizedText.append(resultText + " ");
					}
					
					// With two languages, nothing is reported until server 2 has answered as many
					// segments; with one language, each non-empty text is reported at once with
					// the flag false.
					if (mAutoDetect && processServer2Thread != null) {
						if (server1PartitialResultCnt == server2PartitialResultCnt) {
							// The do-while compares every pair from
							// lastProcessedPartitialResultIdx up to the shared count. For example,
							// if server 1 has answered segments 0 to 2 before server 2 answers
							// any, the loop runs only when server 2's third answer arrives and
							// then handles pairs 0, 1 and 2 in turn.
							do {
								String tmpPartitText = null;
								boolean partitialResultWasForServerNOT_1_and_2;
								PartitialResultDataClass server1Result = server1PartitialNakContaner.get(lastProcessedPartitialResultIdx);
								PartitialResultDataClass server2Result = server2PartitialNakContaner.get(lastProcessedPartitialResultIdx);
								lastProcessedPartitialResultIdx++;
								//compare
								if (server1Result.partitialConfidence > server2Result.partitialConfidence || server1GlobalConfidence > server2GlobalConfidence) {
									tmpPartitText = server1Result.partitialText;
									partitialResultWasForServer1Only = true;
									// The flag given to onPartialResults ends up true only when
									// the winning server changes; the text is then the whole
									// rebuilt transcript rather than this segment alone.
									partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer2Only;
									// switched from server 2: rebuild the whole text from server 1 results
									if (partitialResultWasForServer2Only) {
										StringBuffer resultBuffer = new StringBuffer();
										// Joins entries 0 to lastProcessedPartitialResultIdx-1,
										// skipping "NOT_DETECTED" and putting no space after the
										// last index. For ["a", "NOT_DETECTED", "b"] this gives "a
										// b"; if the last entry is skipped, a trailing space
										// remains.
										for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
											String partitialVal = server1PartitialNakContaner.get(k).partitialText;
											if (!partitialVal.equals("NOT_DETECTED")) {
												resultBuffer.append(partitialVal);
												if (k != lastProcessedPartitialResultIdx - 1) {
													resultBuffer.append(" ");
												}
											}
										}
										tmpPartitText = resultBuffer.toString();
										partitialResultWasForServer2Only = false;
										partitialResultWasForServerNOT_1_and_2 = true;
									}
								} 
								else {
									// Mirror of the server 1 branch: report server 2's segment, or
									// rebuild from server 2's list when the previous pair was won
									// by server 1.
									tmpPartitText = server2Result.partitialText;
									partitialResultWasForServer2Only = true;
									partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer1Only;
									// switched from server 1: rebuild the whole text from server 2 results
									if (partitialResultWasForServer1Only) {
										StringBuffer resultBuffer = new StringBuffer();
										for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
											String partitialVal = server2PartitialNakContaner.get(k).partitialText;
											if (!partitialVal.equals("NOT_DETECTED")) {
												resultBuffer.append(partitialVal);
												if (k != lastProcessedPartitialResultIdx - 1) {
													resultBuffer.append(" ");
												}
											}
										}
										tmpPartitText = resultBuffer.toString();
										partitialResultWasForServer1Only = false;
										partitialResultWasForServerNOT_1_and_2 = true;
									}
								}
								
								// Placeholder text is never shown; a rebuilt transcript is
								// reported even when it is empty.
								if (!tmpPartitText.equals("NOT_DETECTED") && mListener != null)
									mListener.onPartialResults(tmpPartitText, partitialResultWasForServerNOT_1_and_2);
							} while (lastProcessedPartitialResultIdx <= server1PartitialResultCnt);
						}
					} else {
						if (mListener != null && resultText != null && !resultText.equals("")) {
							mListener.onPartialResults(resultText, false);
						}
					}
				}
			}
		};
		
		//Partitial result 2 getted
		mPartitial_server2_result_getted_runnable = new Runnable() {			
			// Server 2's counterpart of the server 1 runnable; it checks for equal counts without
			// testing mAutoDetect because server 2 receives segments only in auto-detect mode.
			public void run() {
				if (!isCanceled) {	
					String resultText = server2PartitialText;
					Double resultConfidence = Double.valueOf(server2PartitialConfidence);
						
					PartitialResultDataClass partialResult = new PartitialResultDataClass(resultText, resultConfidence);
					server2PartitialNakContaner.add(partialResult);
					server2GlobalConfidence += resultConfidence;
				
					server2PartitialResultCnt++;
					
					if (resultConfidence > 0.0) {
						server2RecognizedText.append(resultText + " ");
					}
						
					// Whichever server answers the last missing segment runs the merge, so each
					// pair is compared exactly once, by one of the two runnables.
					if (server1PartitialResultCnt == server2PartitialResultCnt) {
						do {
							String tmpPartitText = null;
							boolean partitialResultWasForServerNOT_1_and_2;
							PartitialResultDataClass server1Result = server1PartitialNakContaner.get(lastProcessedPartitialResultIdx);
							PartitialResultDataClass server2Result = server2PartitialNakContaner.get(lastProcessedPartitialResultIdx);
							lastProcessedPartitialResultIdx++;
							//compare
							if (server1Result.partitialConfidence > server2Result.partitialConfidence || server1GlobalConfidence > server2GlobalConfidence) {
								tmpPartitText = server1Result.partitialText;
								partitialResultWasForServer1Only = true;
								partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer2Only;
								// switched from server 2: rebuild the whole text from server 1 results
								if (partitialResultWasForServer2Only) {
									StringBuffer resultBuffer = new StringBuffer();
									for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
										String partitialVal = server1PartitialNakContaner.get(k).partitialText;
										if (!partitialVal.equals("NOT_DETECTED")) {
											resultBuffer.append(partitialVal);
											if (k != lastProcessedPartitialResultIdx - 1) {
												resultBuffer.append(" ");
											}
										}
									}
									tmpPartitText = resultBuffer.toString();
									partitialResultWasForServer2Only = false;
									partitialResultWasForServerNOT_1_and_2 = true;
								}
							} 
							else {
								tmpPartitText = server2Result.partitialText;
								partitialResultWasForServer2Only = true;
								partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer1Only;
								// switched from server 1: rebuild the whole text from server 2 results
								if (partitialResultWasForServer1Only) {
									StringBuffer resultBuffer = new StringBuffer();
									for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
										String partitialVal = server2PartitialNakContaner.get(k).partitialText;
										if (!partitialVal.equals("NOT_DETECTED")) {
											resultBuffer.append(partitialVal);
											if (k != lastProcessedPartitialResultIdx - 1) {
												resultBuffer.append(" ");
											}
										}
									}
									tmpPartitText = resultBuffer.toString();
									partitialResultWasForServer1Only = false;
									partitialResultWasForServerNOT_1_and_2 = true;
								}
							}
						
							if (!tmpPartitText.equals("NOT_DETECTED") && mListener != null)
								mListener.onPartialResults(tmpPartitText, partitialResultWasForServerNOT_1_and_2);
						} while (lastProcessedPartitialResultIdx <= server1PartitialResultCnt);
					}
				}
			}
		};
		
		//Server 1 process partitial finished
		mServer1_process_finished_runnable = new Runnable() {			
			// Gives the final answer for server 1. With two languages it acts only if server 2's
			// thread has already stopped and both have answered the same number of segments, so
			// whichever finish runnable runs second produces the result; without auto-detect it
			// acts at once.
			public void run() {
				if (!isCanceled && (!processServer2Thread.isThreadRunning() && server1PartitialResultCnt == server2PartitialResultCnt || !mAutoDetect)) {
					Bundle bundle = new Bundle();
					String tmpResult = null, tmpLang = null;
					// Set by a send method when both attempts failed with an error other than a
					// malformed response; the session then ends with RESULT_SERVER_ERROR instead
					// of a text.
					if (isGoogleStopWorking) {
						processError(AutoRecognitionConstants.RESULT_SERVER_ERROR);
					} else {
						// Equal sums, for example both 0.0 when nothing was recognized, leave
						// tmpResult null and lead to RESULT_NO_MATCH.
						if (server1GlobalConfidence > server2GlobalConfidence) {
							tmpResult = server1RecognizedText.toString();
							tmpLang = Lang1;
						} else
							if (server2GlobalConfidence > server1GlobalConfidence) {
								tmpResult = server2RecognizedText.toString();
								tmpLang = Lang2;
							}
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_STRING, tmpResult);
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_LANG, tmpLang);
						// processResult and processError both call cancel(), so producing a final
						// answer also stops every thread and the recorder.
						if (tmpResult != null && !tmpResult.equals("")) {
							processResult(bundle);
						} else {
							processError(AutoRecognitionConstants.RESULT_NO_MATCH);
						}
					}
				}
			}
		};
		
		//Server 2 process partitial finished
		mServer2_process_finished_runnable = new Runnable() {			
			// Server 2's finish check; it requires server 1's thread to have stopped, which is the
			// case when server 1 finished first and its own finish runnable returned without
			// acting.
			public void run() {
				if (!isCanceled && !processServer1Thread.isThreadRunning() && server1PartitialResultCnt == server2PartitialResultCnt) {
					Bundle bundle = new Bundle();
					String tmpResult = null, tmpLang = null;
					if (isGoogleStopWorking) {
						processError(AutoRecognitionConstants.RESULT_SERVER_ERROR);
					} else {
						if (server1GlobalConfidence > server2GlobalConfidence) {
							tmpResult = server1RecognizedText.toString();
							tmpLang = Lang1;
						} else
							if (server2GlobalConfidence > server1GlobalConfidence) {
								tmpResult = server2RecognizedText.toString();
								tmpLang = Lang2;
							}
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_STRING, tmpResult);
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_LANG, tmpLang);
						if (tmpResult != null && !tmpResult.equals("")) {
							processResult(bundle);
						} else {
							processError(AutoRecognitionConstants.RESULT_NO_MATCH);
						}
					}
				}
			}
		};
		
		//Show google error
		mShowErrorRunnable = new Runnable() {		
			// Posted by FlacThread so the error reaches the listener, and cancel() runs, on the
			// handler thread rather than on the encoder thread.
			public void run() {
				processError(mErrorCode);
			}
		};

		// A Thread object can be started only once; cancel() nulls these fields and initAllThreads
		// creates new objects for the next session.
		processAudioThreadInMono = new AudioThreadInMono();
		processAudioThreadInMono.setName("MainAudioProcessMicrophoneThread");
		encodeFlacThread = new FlacThread();
		encodeFlacThread.setName("EncodeFlacThread");
		processServer1Thread = new ServerThread();
		processServer1Thread.setName("SendServer1Thread");
		processServer2Thread = new ServerThread();
		processServer2Thread.setName("SendServer2Thread");
	}
	
	private boolean isStereoModeSupported = false;
	private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_RECOGNITION;
	private int mBufferSize;
	
	private double powerDownScore = 0.0, currentPower = 0.0, avgPower = 0.0;
	private volatile boolean isPausedByTheUser = false;
	
	/**
	 * Resets the pause detector, clears the queues and result stores from the previous session,
	 * opens the recorder, and starts the threads only if the recorder was created.
	 */
	public void start() {
		isPausedByTheUser = false;
		powerDownScore = 0.0;
		currentPower = 0.0;
		avgPower = 0.0;
		if (TEST_FILE_WRITE == true) {
			File dir   = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
		  			File.separator + "testAudioFiles");
			if (dir.isDirectory())
			{
			       for (File anotherFileToDelete : dir.listFiles()) {
			    	   if (anotherFileToDelete.exists())
			    		   anotherFileToDelete.delete();
			       }
			}
		}
		// Rebuilt after release() or a new sample rate, sized from mSampleRate rather than the
		// constructor's fixed 16 kHz.
		if (mRecording == null || mRecording.length != 30 * mSampleRate * RESOLUTION_IN_BYTES * CHANNELS) mRecording = new byte[30 * mSampleRate * RESOLUTION_IN_BYTES * CHANNELS];
	
		// Clearing the queues keeps segments left from a canceled session from being encoded or
		// sent in the new one.
		if (sendServer1DataContainer == null) sendServer1DataContainer = new Vector<byte[]>();
		else sendServer1DataContainer.clear();
		if (sendServer2DataContainer == null) sendServer2DataContainer = new Vector<byte[]>();
		else sendServer2DataContainer.clear();
		if (encodeDataContainer == null) encodeDataContainer = new Vector<byte[]>();
		else encodeDataContainer.clear();
		
		// release() nulls the handler, so a new one is created here on the thread calling start().
		if (mThreadHandler == null) mThreadHandler = new Handler();
		
		if (server1PartitialNakContaner == null) server1PartitialNakContaner = new ArrayList<PartitialResultDataClass>();
		else server1PartitialNakContaner.clear();
		if (server2PartitialNakContaner == null) server2PartitialNakContaner = new ArrayList<PartitialResultDataClass>();
		else server2PartitialNakContaner.clear();
		
		if (server1RecognizedText == null) server1RecognizedText = new StringBuffer();
		else server1RecognizedText.delete(0, server1RecognizedText.length());
		if (server2RecognizedText == null) server2RecognizedText = new StringBuffer();
		else server2RecognizedText.delete(0, server2RecognizedText.length());
		
		// On any failure this calls processError, whose cancel() leaves mRecorder null, so the
		// check below skips starting the threads.
		createAndStartAudioRecorder();
		
		//start recording
		if (mRecorder != null) {
			// initAllThreads must run before startAllThreads because cancel() and FlacThread null
			// the thread objects and some runnables that startAllThreads hands out.
			initAllThreads();
			startAllThreads();
		}
	}

	/**
	 * Language code sent with every server 1 request and returned as RESULT_FINAL_LANG when server
	 * 1's confidence sum wins.
	 */
	public void setLang1(String lang) {
		Lang1 = lang;
	}

	/**
	 * Language code sent with every server 2 request and returned as RESULT_FINAL_LANG when server
	 * 2's sum wins.
	 */
	public void setLang2(String lang) {
		Lang2 = lang;
	}
	
	/**
	 * Replaces the endpoint used by both send methods; a malformed URL is printed and the previous
	 * endpoint stays.
	 */
	public void setServerAddress(String url) {
		try {
			mWsUrl2 = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * FlacThread copies the mode when startAllThreads runs, while the runnables read the field
	 * each time, so a change is meant to be made between sessions.
	 */
	public void setAutoDetectMode(boolean mode) {
		mAutoDetect = mode;
	}

	/**
	 * Copies the first totalReadedVoiceDataCnt bytes of the speech buffer. When the count reaches
	 * the buffer length, one byte less is copied: at 16 kHz a full 960000-byte buffer gives 959999
	 * bytes. After release() it returns null.
	 */
	public byte[] getCompleteRecordedArray() {
		int recordedCnt = totalReadedVoiceDataCnt;
		byte[] result;
		if (mRecording != null) {
			if (totalReadedVoiceDataCnt >= mRecording.length) {
				recordedCnt = mRecording.length - 1;
			}
			result = new byte[recordedCnt];
			System.arraycopy(mRecording, 0, result, 0, recordedCnt);
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * Resets every per-session counter and flag to its starting value, then recreates any runnable
	 * or thread a previous session nulled, so a second start() behaves like the first.
	 */
	private void initAllThreads() {
		mRecordedLength = 0;
		isSpeechDetected = false;
		mSendServer1DataGetted = false;
		mMaxSendedServer1ChunkedBlocks = -1;
		mSendServer2DataGetted = false;
		mMaxSendedServer2ChunkedBlocks = -1;
		mEncodeFlacDataGetted = false;
		mMaxEncodedChunkedBlocks = -1;
		totalReadedVoiceDataCnt = 0;
		server1PartitialResultCnt = -1;
		server2PartitialResultCnt = -1;
		lastProcessedPartitialResultIdx = 0;
		partitialResultWasForServer1Only = false;
		partitialResultWasForServer2Only = false;
		currentRMSDb = 0;
		server1GlobalConfidence = 0.0;
		server2GlobalConfidence = 0.0;
		isGoogleStopWorking = false;
		isCanceled = false;
		powerDownScore = 0.0;
		currentPower = 0.0;
		avgPower = 0.0;
		isPausedByTheUser = false;	

		// These recreations match the constructor's runnables, but only fields that are null are
		// replaced.
		if (mProcessServer1ThreadNotifier == null) {
			mProcessServer1ThreadNotifier = new Runnable() {
				public void run() {
					if (!isCanceled) {
						synchronized (sendServer1DataContainer) {
							mSendServer1DataGetted = true;
							mThreadHandler.postDelayed(this, 50);
							sendServer1DataContainer.notifyAll();
						}
					}
				}
			};
		}
			
		if (mProcessServer2ThreadNotifier == null) {	
			mProcessServer2ThreadNotifier = new Runnable() {
				public void run() {
					if (!isCanceled) {
						synchronized (sendServer2DataContainer) {
							mSendServer2DataGetted = true;
							mThreadHandler.postDelayed(this, 50);
							sendServer2DataContainer.notifyAll();
						}
					}
				}
			};
		}
		
		// FlacThread nulls mEncodeFlacThreadNotifier when it exits, so from the second session on
		// this branch always rebuilds it.
		if (mEncodeFlacThreadNotifier == null) {	
			mEncodeFlacThreadNotifier = new Runnable() {
				public void run() {
					if (!isCanceled && encodeFlacThread.isThreadRunning()) {
						synchronized (encodeDataContainer) {
							mEncodeFlacDataGetted = true;
							mThreadHandler.postDelayed(this, 50);
							encodeDataContainer.notifyAll();
						}
					}
				}
			};
		}
		
		//RMS changed
		if (mRMS_changed_runnable == null) {	
			mRMS_changed_runnable = new Runnable() {
				public void run() {
					if (!isCanceled && mListener != null) {
						mListener.onRmsChanged(currentRMSDb);
					}
				}
			};
		}
		
		//Speech detected
		if (mSpeech_detected_runnable == null) {
			mSpeech_detected_runnable = new Runnable() {
				public void run() {
					if (!isCanceled && mListener != null) {
						mListener.onBeginningOfSpeech();
					}
				}
			};
		}
		
		//Partitial result 1 getted
		if (mPartitial_server1_result_getted_runnable == null) {
			mPartitial_server1_result_getted_runnable = new Runnable() {			
				public void run() {
					if (!isCanceled) {
						String resultText = server1PartitialText;
						Double resultConfidence = Double.valueOf(server1PartitialConfidence);
								
						PartitialResultDataClass partialResult = new PartitialResultDataClass(resultText, resultConfidence);
						server1PartitialNakContaner.add(partialResult);
						server1GlobalConfidence += resultConfidence;
								
						server1PartitialResultCnt++;
								
						if (resultConfidence > 0.0) {
							server1RecognizedText.append(resultText + " ");
						}
						
						if (mAutoDetect && processServer2Thread != null) {
							if (server1PartitialResultCnt == server2PartitialResultCnt) {
								do {
									String tmpPartitText = null;
									boolean partitialResultWasForServerNOT_1_and_2;
									PartitialResultDataClass server1Result = server1PartitialNakContaner.get(lastProcessedPartitialResultIdx);
									PartitialResultDataClass server2Result = server2PartitialNakContaner.get(lastProcessedPartitialResultIdx);
									lastProcessedPartitialResultIdx++;
									//compare
									if (server1Result.partitialConfidence > server2Result.partitialConfidence || server1GlobalConfidence > server2GlobalConfidence) {
										tmpPartitText = server1Result.partitialText;
										partitialResultWasForServer1Only = true;
										partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer2Only;
										// switched from server 2: rebuild the whole text from server 1 results
										if (partitialResultWasForServer2Only) {
											StringBuffer resultBuffer = new StringBuffer();
											for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
												String partitialVal = server1PartitialNakContaner.get(k).partitialText;
												if (!partitialVal.equals("NOT_DETECTED")) {
													resultBuffer.append(partitialVal);
													if (k != lastProcessedPartitialResultIdx - 1) {
														resultBuffer.append(" ");
													}
												}
											}
											tmpPartitText = resultBuffer.toString();
											partitialResultWasForServer2Only = false;
											partitialResultWasForServerNOT_1_and_2 = true;
										}
									} 
									else {
										tmpPartitText = server2Result.partitialText;
										partitialResultWasForServer2Only = true;
										partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer1Only;
										// switched from server 1: rebuild the whole text from server 2 results
										if (partitialResultWasForServer1Only) {
											StringBuffer resultBuffer = new StringBuffer();
											for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
												String partitialVal = server2PartitialNakContaner.get(k).partitialText;
												if (!partitialVal.equals("NOT_DETECTED")) {
													resultBuffer.append(partitialVal);
													if (k != lastProcessedPartitialResultIdx - 1) {
														resultBuffer.append(" ");
													}
												}
											}
											tmpPartitText = resultBuffer.toString();
											partitialResultWasForServer1Only = false;
											partitialResultWasForServerNOT_1_and_2 = true;
										}
									}
									
									if (!tmpPartitText.equals("NOT_DETECTED") && mListener != null)
										mListener.onPartialResults(tmpPartitText, partitialResultWasForServerNOT_1_and_2);
								} while (lastProcessedPartitialResultIdx <= server1PartitialResultCnt);
							}
						} else {
							if (mListener != null && resultText != null && !resultText.equals("")) {
								mListener.onPartialResults(resultText, false);
							}
						}
					}
				}
			};
		}
		
		//Partitial result 2 getted
		if (mPartitial_server2_result_getted_runnable == null) {
			mPartitial_server2_result_getted_runnable = new Runnable() {			
				public void run() {
					if (!isCanceled) {	
						String resultText = server2PartitialText;
						Double resultConfidence = Double.valueOf(server2PartitialConfidence);
							
						PartitialResultDataClass partialResult = new PartitialResultDataClass(resultText, resultConfidence);
						server2PartitialNakContaner.add(partialResult);
						server2GlobalConfidence += resultConfidence;
					
						server2PartitialResultCnt++;
						
						if (resultConfidence > 0.0) {
							server2RecognizedText.append(resultText + " ");
						}
							
						if (server1PartitialResultCnt == server2PartitialResultCnt) {
							do {
								String tmpPartitText = null;
								boolean partitialResultWasForServerNOT_1_and_2;
								PartitialResultDataClass server1Result = server1PartitialNakContaner.get(lastProcessedPartitialResultIdx);
								PartitialResultDataClass server2Result = server2PartitialNakContaner.get(lastProcessedPartitialResultIdx);
								lastProcessedPartitialResultIdx++;
								//compare
								if (server1Result.partitialConfidence > server2Result.partitialConfidence || server1GlobalConfidence > server2GlobalConfidence) {
									tmpPartitText = server1Result.partitialText;
									partitialResultWasForServer1Only = true;
									partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer2Only;
									// switched from server 2: rebuild the whole text from server 1 results
									if (partitialResultWasForServer2Only) {
										StringBuffer resultBuffer = new StringBuffer();
										for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
											String partitialVal = server1PartitialNakContaner.get(k).partitialText;
											if (!partitialVal.equals("NOT_DETECTED")) {
												resultBuffer.append(partitialVal);
												if (k != lastProcessedPartitialResultIdx - 1) {
													resultBuffer.append(" ");
												}
											}
										}
										tmpPartitText = resultBuffer.toString();
										partitialResultWasForServer2Only = false;
										partitialResultWasForServerNOT_1_and_2 = true;
									}
								} 
								else {
									tmpPartitText = server2Result.partitialText;
									partitialResultWasForServer2Only = true;
									partitialResultWasForServerNOT_1_and_2 = partitialResultWasForServer1Only;
									// switched from server 1: rebuild the whole text from server 2 results
									if (partitialResultWasForServer1Only) {
										StringBuffer resultBuffer = new StringBuffer();
										for (int k = 0; k < lastProcessedPartitialResultIdx; k++) {
											String partitialVal = server2PartitialNakContaner.get(k).partitialText;
											if (!partitialVal.equals("NOT_DETECTED")) {
												resultBuffer.append(partitialVal);
												if (k != lastProcessedPartitialResultIdx - 1) {
													resultBuffer.append(" ");
												}
											}
										}
										tmpPartitText = resultBuffer.toString();
										partitialResultWasForServer1Only = false;
										partitialResultWasForServerNOT_1_and_2 = true;
									}
								}
							
								if (!tmpPartitText.equals("NOT_DETECTED") && mListener != null)
									mListener.onPartialResults(tmpPartitText, partitialResultWasForServerNOT_1_and_2);
							} while (lastProcessedPartitialResultIdx <= server1PartitialResultCnt);
						}
					}
				}
			};
		}
		
		//Server 1 process partitial finished
		if (mServer1_process_finished_runnable == null) {
			mServer1_process_finished_runnable = new Runnable() {			
				public void run() {
					if (!isCanceled && (!processServer2Thread.isThreadRunning() && server1PartitialResultCnt == server2PartitialResultCnt || !mAutoDetect)) {
						Bundle bundle = new Bundle();
						String tmpResult = null, tmpLang = null;
						if (server1GlobalConfidence > server2GlobalConfidence) {
							tmpResult = server1RecognizedText.toString();
							tmpLang = Lang1;
						} else
							if (server2GlobalConfidence > server1GlobalConfidence) {
								tmpResult = server2RecognizedText.toString();
								tmpLang = Lang2;
							}
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_STRING, tmpResult);
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_LANG, tmpLang);
						if (tmpResult != null && !tmpResult.equals("")) {
							processResult(bundle);
						} else {
							processError(AutoRecognitionConstants.RESULT_NO_MATCH);
						}
					}
				}
			};
		}
		
		//Server 2 process partitial finished
		if (mServer2_process_finished_runnable == null) {
			mServer2_process_finished_runnable = new Runnable() {			
				public void run() {
					if (!isCanceled && !processServer1Thread.isThreadRunning() && server1PartitialResultCnt == server2PartitialResultCnt) {
						Bundle bundle = new Bundle();
						String tmpResult = null, tmpLang = null;
						if (server1GlobalConfidence > server2GlobalConfidence) {
							tmpResult = server1RecognizedText.toString();
							tmpLang = Lang1;
						} else
							if (server2GlobalConfidence > server1GlobalConfidence) {
								tmpResult = server2RecognizedText.toString();
								tmpLang = Lang2;
							}
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_STRING, tmpResult);
						bundle.putString(AutoRecognitionConstants.RESULT_FINAL_LANG, tmpLang);
						if (tmpResult != null && !tmpResult.equals("")) {
							processResult(bundle);
						} else {
							processError(AutoRecognitionConstants.RESULT_NO_MATCH);
						}
					}
				}
			};
		}
		
		//init audio thread
		if (processAudioThreadInMono == null) {
			processAudioThreadInMono = new AudioThreadInMono();
			processAudioThreadInMono.setName("MainAudioProcessMicrophoneThread");
		}

		// init flac encoding thread
		if (encodeFlacThread == null) {
			encodeFlacThread = new FlacThread();
			encodeFlacThread.setName("EncodeFlacThread");
		}
		
		//init server process 1 thread
		if (processServer1Thread == null) {
			processServer1Thread = new ServerThread();
			processServer1Thread.setName("SendServer1Thread");
		}
		
		//init server process 2 thread
		if (processServer2Thread == null) {
			processServer2Thread = new ServerThread();
			processServer2Thread.setName("SendServer2Thread");
		}
	}
	
	/**
	 * Configures each thread before starting it; server 2's thread is started even without
	 * auto-detect, and then it stays waiting on its queue until stopThread interrupts it.
	 */
	private void startAllThreads() {
		isPausedByTheUser  = false;

		//start audio thread
		if (processAudioThreadInMono != null) {
			// mBufferSize comes from createAndStartAudioRecorder, so the recorder must be created
			// before this call.
			processAudioThreadInMono.setSampleRateAndBufferSize(mSampleRate, mBufferSize);
			processAudioThreadInMono.setTestFileToUse(TEST_FILE_WRITE);
			processAudioThreadInMono.start();
		}

		// start flac encoding thread
		if (encodeFlacThread != null) {
			encodeFlacThread.setAutoDetect(mAutoDetect);
			encodeFlacThread.setSampleRate(mSampleRate);
			encodeFlacThread.start();
		}
		
		//start server process 1 thread
		if (processServer1Thread != null) {
			processServer1Thread.setPartitial_server_result_getted_runnable(mPartitial_server1_result_getted_runnable);
			processServer1Thread.setServer_process_finished_runnable(mServer1_process_finished_runnable);
			processServer1Thread.setProcessServerThreadNotifier(mProcessServer1ThreadNotifier);
			// serverNum selects the language, the send method and which mMax counter and flag the
			// thread reads: 0 for server 1, 1 for server 2.
			processServer1Thread.setServerNum(0);
			processServer1Thread.setChunkDataContainer(sendServer1DataContainer);
			processServer1Thread.start();
		}
		
		//start server process 2 thread
		if (processServer2Thread != null) {
			processServer2Thread.setPartitial_server_result_getted_runnable(mPartitial_server2_result_getted_runnable);
			processServer2Thread.setServer_process_finished_runnable(mServer2_process_finished_runnable);
			processServer2Thread.setProcessServerThreadNotifier(mProcessServer2ThreadNotifier);
			processServer2Thread.setServerNum(1);
			processServer2Thread.setChunkDataContainer(sendServer2DataContainer);
			processServer2Thread.start();
		}
	}
	
	/**
	 * Sets isCanceled first so runnables already running or queued do nothing, then removes every
	 * pending post, stops the threads and releases the recorder. The audio and encoder stopThread
	 * calls block until those threads end, while ServerThread.stopThread only interrupts, so a
	 * request in progress still finishes and its posted result is ignored.
	 */
	public void cancel() {	
		isCanceled = true;
		
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(mEncodeFlacThreadNotifier);
			mThreadHandler.removeCallbacks(mProcessServer1ThreadNotifier);
			mThreadHandler.removeCallbacks(mProcessServer2ThreadNotifier);
			mThreadHandler.removeCallbacks(mRMS_changed_runnable);
			mThreadHandler.removeCallbacks(mSpeech_detected_runnable);
			mThreadHandler.removeCallbacks(mPartitial_server1_result_getted_runnable);
			mThreadHandler.removeCallbacks(mPartitial_server2_result_getted_runnable);
			mThreadHandler.removeCallbacks(mServer1_process_finished_runnable);
			mThreadHandler.removeCallbacks(mServer2_process_finished_runnable);
			mThreadHandler.removeCallbacksAndMessages(null);
		}
		
		//stop audio thread
		if (processAudioThreadInMono != null) {
			processAudioThreadInMono.stopThread();
			processAudioThreadInMono = null;
		}

		//stop flac encoding thread
		if (encodeFlacThread != null) {
			encodeFlacThread.stopThread();
			encodeFlacThread = null;
		}
		
		//stop server process 1 thread
		if (processServer1Thread != null) {
			processServer1Thread.stopThread();
			processServer1Thread = null;
		}
		
		//stop server process 2 thread
		if (processServer2Thread != null) {
			processServer2Thread.stopThread();
			processServer2Thread = null;
		}
		
		if (mRecorder != null) {
			// stop() is skipped on a recorder that is already stopped, but release() runs in
			// either case.
			if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
				mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}
	
	/**
	 * Like cancel(), but also drops the listener, the speech buffer, the result stores and the
	 * handler; start() recreates them, so start() must again be called on a thread with a Looper.
	 */
	public void release() {
		isCanceled = true;

		mListener = null;
		mRecording = null;

		server1RecognizedText = null;
		server2RecognizedText = null;
		server1PartitialNakContaner = null;
		server2PartitialNakContaner = null;
		
		if (mThreadHandler != null) {
			mThreadHandler.removeCallbacks(mEncodeFlacThreadNotifier);
			mThreadHandler.removeCallbacks(mProcessServer1ThreadNotifier);
			mThreadHandler.removeCallbacks(mProcessServer2ThreadNotifier);
			mThreadHandler.removeCallbacks(mRMS_changed_runnable);
			mThreadHandler.removeCallbacks(mSpeech_detected_runnable);
			mThreadHandler.removeCallbacks(mPartitial_server1_result_getted_runnable);
			mThreadHandler.removeCallbacks(mPartitial_server2_result_getted_runnable);
			mThreadHandler.removeCallbacks(mServer1_process_finished_runnable);
			mThreadHandler.removeCallbacks(mServer2_process_finished_runnable);
			mThreadHandler.removeCallbacksAndMessages(null);
			mThreadHandler = null;
		}

		//stop audio thread
		if (processAudioThreadInMono != null) {
			processAudioThreadInMono.stopThread();
			processAudioThreadInMono = null;
		}
		
		//stop flac encoding thread
		if (encodeFlacThread != null) {
			encodeFlacThread.stopThread();
			encodeFlacThread = null;
		}
		
		//stop server process 1 thread
		if (processServer1Thread != null) {
			processServer1Thread.stopThread();
			processServer1Thread = null;
		}
		
		//stop server process 2 thread
		if (processServer2Thread != null) {
			processServer2Thread.stopThread();
			processServer2Thread = null;
		}
		
		// Unlike cancel(), the recorder is released here only when it is in the initialized state.
		if (mRecorder != null && mRecorder.getState() == AudioRecord.STATE_INITIALIZED) {
			if (mRecorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * Takes effect at the next start(), setting the recorder rate, the 100 ms block size, the FFT
	 * size and the size of mRecording (30 seconds at the new rate).
	 */
	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}
	
	/**
	 * Releases any previous recorder, then opens a VOICE_RECOGNITION recorder at mSampleRate with
	 * the minimum buffer size and starts it. Every failure is reported as RESULT_AUDIO_ERROR
	 * through processError, whose cancel() leaves mRecorder null.
	 */
	@SuppressLint("NewApi")
	public void createAndStartAudioRecorder() {		
		if (mRecorder != null && mRecorder.getState() != AudioRecord.STATE_UNINITIALIZED) {
			if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {				
				mRecorder.stop();
			}
			mRecorder.release();
			mRecorder = null;
		}
			if (mRecorder == null) {
				if (!isStereoModeSupported) {
					// Mono 16-bit path; getMinBufferSize returns ERROR_BAD_VALUE when the device
					// does not accept the rate or format.
					mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);
					if (mBufferSize == AudioRecord.ERROR_BAD_VALUE) {
						processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
						return;
					} else {
						try {
							mRecorder = new AudioRecord(DEFAULT_AUDIO_SOURCE, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
							// A constructed AudioRecord can still be uninitialized, for example
							// when the microphone is in use, so its state is checked before use.
							if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
								processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
								return;
							}
						} catch (IllegalArgumentException e) {
							processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
							return;
						}
					}
				} else {
					mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_STEREO,
							AudioFormat.ENCODING_PCM_16BIT);
					if (mBufferSize == AudioRecord.ERROR_BAD_VALUE) {
						isStereoModeSupported = false;
						mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
						if (mBufferSize == AudioRecord.ERROR_BAD_VALUE) {
							processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
							return;
						} else {
							mRecorder = new AudioRecord(DEFAULT_AUDIO_SOURCE, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
									AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
							if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
								processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
								return;
							}
						}
					} else if (mBufferSize == AudioRecord.ERROR) {
						processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
						return;
					} else {						
						mRecorder = new AudioRecord(DEFAULT_AUDIO_SOURCE, mSampleRate, AudioFormat.CHANNEL_IN_STEREO,
								AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
						if (mRecorder == null) {
							processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
							return;
						} else {
							if (mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
								processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
								return;
							}
						}
					}
				}
			// After recording starts, the audio thread's read() calls deliver samples; a recorder
			// that did not enter the recording state is treated as an audio error.
			mRecorder.startRecording();
			if (mRecorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				processError(AutoRecognitionConstants.RESULT_AUDIO_ERROR);
			}		
		}	
	}

	/**
	 * The listener hears the error before cancel() tears the session down.
	 */
	private void processError(int errorCode) {
		if (mListener != null) {
			mListener.onError(errorCode);
		}
		cancel();
	}

	private void processResult(Bundle bundle) {
		if (mListener != null) {
			mListener.onResults(bundle);
		}
		cancel();
	}
	
	/**
	 * Runs the detector: it reads PCM, filters it in FFT-sized frames, cuts the filtered output
	 * into 100 ms blocks, tracks a noise floor, and uses a start and stop state machine to find
	 * word segments, which it queues for encoding; it also ends the session on long silence, a
	 * drop in power, a user pause or a full buffer.
	 */
	public class AudioThreadInMono extends Thread {	
		File dir = null;
		FileOutputStream fout = null, filtfout = null;
		
		AudioRecord lRecorder;
		byte[] lBuffer;
		int lBufferSize;
		/**
		 * Defaults until setSampleRateAndBufferSize runs; the rate sets the 100 ms block size and,
		 * for the three listed rates, the FFT frame length.
		 */
		int lSampleRate = 8000;
		int   lFftSize = 1024;
		
		/**
		 * The three most recent 100 ms blocks, newest at index 0, kept so that the audio just
		 * before a detected start can be added to mRecording.
		 */
		Vector<byte[]> prev100MsChunksNakContainer;
		/**
		 * At 16 kHz a 100 ms block is 1600 samples or 3200 bytes.
		 */
		int bufferSizeFor100msInBytes = 0, bufferSizeFor100msInShort = 0;
		/**
		 * Count of 100 ms blocks added to mRecording; multiplied by the block size it gives the
		 * byte offsets used for word start and stop.
		 */
		int numberOfBlocksWrittenInGlobalAudioArray = 0;
		/**
		 * Noise floor estimate: the smallest three-times-RMS seen in this session; it starts very
		 * large so the first block sets it.
		 */
		double mMintreshold = 1000000000;
		
		/**
		 * The state machine is either waiting for a word (stopPointIsFounded) or inside one
		 * (startPointIsFounded); startWordIdx and stopWordIdx are byte offsets into mRecording,
		 * with -1 meaning unset.
		 */
		boolean stopPointIsFounded = true, startPointIsFounded = false;
		int startWordIdx = -1, stopWordIdx = -1;
		double currentMinSNR = 0;
		double prevMinSNR = 0;
		int total100msChunkProcessedCnt = 0;
		int numberOfEncodedDataBlocks = 0;
		boolean isImpulseNoise = false;
		/**
		 * Number of consecutive quiet samples across block boundaries; 1600 samples at 16 kHz
		 * equal 100 ms.
		 */
		long noSignalCnt = 0;
		byte[] currentMassFor100msInBytes = null;
		short[] currentMassFor100msInShorts = null;
		float[] fft_filter_data = null;
		byte[] currentMassForFFTInBytes = null;
		int fft_getted_cnt = 0;
		int readedBufferShortsCnt = 0;
		/**
		 * Multipliers on the noise floor: noSignalKoef sets the level below which a sample counts
		 * as quiet, start_Koef the level a block's threshold must exceed to start a word.
		 */
		double noSignalKoef = 2;
		double start_Koef = 5;
		int readedBufferBytesCnt = 0;
		byte[] voiceArray = null;
		boolean isUserStopTalking = false;
		boolean isTestFileUsed = false;
		
		/**
		 * 3 means stop; the detector sets it itself when the session ends, and stopThread sets it
		 * from outside.
		 */
		volatile int threadState = 0;
		
		volatile boolean isRunning = false;
		public boolean isThreadRunning() {
			return isRunning;
		}
		
		/**
		 * Busy-waits on the outer processAudioThreadInMono field, so it must be called while that
		 * field still refers to this thread, as cancel() and release() do before nulling it.
		 */
		public void stopThread() {
			threadState = 3;
			while (processAudioThreadInMono.isAlive()) {}
		}
		
		@Override
		public void start() {
			threadState = 0;
			super.start();
		}
		
		public void setSampleRateAndBufferSize(int sampleRate, int bufferSize) {
			lSampleRate = sampleRate;
			lBufferSize = bufferSize;
			// Frame lengths of 8192, 1024 and 2048 samples for 44.1, 8 and 16 kHz, about 0.19,
			// 0.13 and 0.13 s; any other rate keeps the previous size, 1024 by default.
			switch (lSampleRate) {				
				case 44100:
					lFftSize = 8192;
				    break;
				case 8000:
					lFftSize = 1024;
				    break;
				case 16000:
					lFftSize = 2048;
				    break;
				default:
					break;
			}
		}
		
		public void setTestFileToUse(boolean yes) {
			isTestFileUsed = yes;
		}
		
		/**
		 * Sizes the buffers from the rate set before start(); every filtered 100 ms block goes
		 * through the same steps: level, noise floor, impulse test, quiet count, start test, stop
		 * test, segment queueing and end-of-session checks.
		 */
		@Override
		public void run() {
			
			//prepare buffer structure
			bufferSizeFor100msInBytes = (lSampleRate/10) * RESOLUTION_IN_BYTES;
			bufferSizeFor100msInShort = (lSampleRate/10);
			prev100MsChunksNakContainer = new Vector<byte[]>(); //for getting StartPoint for audio record
			
			lBuffer = new byte[lBufferSize];
			currentMassFor100msInBytes = new byte[bufferSizeFor100msInBytes];
			currentMassFor100msInShorts = new short[bufferSizeFor100msInShort];
			fft_filter_data = new float[lFftSize];
			currentMassForFFTInBytes = new byte[lFftSize * RESOLUTION_IN_BYTES];
			
			// Debug output only: raw and filtered PCM files in testAudioFiles.
			if (isTestFileUsed) {
				voiceArray = new byte[bufferSizeFor100msInBytes];
				dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
	  			File.separator + "testAudioFiles");
				dir.mkdirs();
				File file = new File(dir, "RawAudioFromMicrophoneRaw.pcm");
				File vol = new File(dir, "RawAudioFromMicrophoneFiltered.pcm");

				try {
					fout = new FileOutputStream(file);
					filtfout = new FileOutputStream(vol);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			
			isRunning = true;
			// Stops when stopThread or the detector sets state 3, or when the recorder is nulled
			// by cancel() or by the detector's own end of session.
			while (threadState != 3 && mRecorder != null) {
				int bufferReadResult = mRecorder.read(lBuffer, 0, lBuffer.length);
				
				// A read error or an empty read ends the loop; the thread then cleans up without
				// reporting an error.
				if (bufferReadResult == AudioRecord.ERROR_INVALID_OPERATION
						|| bufferReadResult == AudioRecord.ERROR_BAD_VALUE
						|| bufferReadResult > lBufferSize || bufferReadResult == 0) {
					// handle error
					break;
				}
					
				for (int idx = 0; idx < bufferReadResult; idx++) {
					if (isTestFileUsed) {
						  voiceArray[readedBufferBytesCnt++] = lBuffer[idx];	
						  if (readedBufferBytesCnt == bufferSizeFor100msInBytes) {
							  readedBufferBytesCnt = 0;
							  if (isTestFileUsed && fout != null) {  
								  try {
									fout.write(voiceArray);
								  } catch (IOException e) {
									e.printStackTrace();
								  }
							  }
						  }
					}
					// Collects bytes until one FFT frame is full, e.g. 2048 samples or 4096 bytes
					// at 16 kHz.
					currentMassForFFTInBytes[fft_getted_cnt++] = lBuffer[idx];
					if (fft_getted_cnt == lFftSize * RESOLUTION_IN_BYTES) {
						fft_getted_cnt = 0;
						
						//берем данные для передачи на обработку фильтром
						int idxForFFTTempArray = 0;
						// Combines each little-endian byte pair into one sample for the filter.
						for (int idxForFFTFilterArr = 0; idxForFFTFilterArr < lFftSize * RESOLUTION_IN_BYTES; idxForFFTFilterArr+=2) { 
							fft_filter_data[idxForFFTTempArray++] = getShort(currentMassForFFTInBytes[idxForFFTFilterArr], 
									currentMassForFFTInBytes[idxForFFTFilterArr + 1]);
						}
						
						fftFilterNew(fft_filter_data, lSampleRate, lFftSize);						
						
						// Frames and 100 ms blocks do not line up (2048 against 1600 samples at 16
						// kHz), so readedBufferShortsCnt carries a partly filled block over to the
						// next frame.
						for (int idxForFFTFilter = 0; idxForFFTFilter < lFftSize; idxForFFTFilter++) {
							// Once the power-drop test has ended speech, the rest of the filtered
							// frame is discarded.
							if (isUserStopTalking) break;
							// Adding 0.5 before the cast rounds positive values half up, while
							// negatives move toward zero: 2.6 becomes 3, -1.7 becomes -1.
							currentMassFor100msInShorts[readedBufferShortsCnt++] = (short)(fft_filter_data[idxForFFTFilter] + 0.5f);
							
							if (readedBufferShortsCnt == bufferSizeFor100msInShort) {
								readedBufferShortsCnt = 0;
								
								int idxForByteArr = 0;
								// Stores the filtered block back as little-endian bytes, low byte
								// first, for the speech buffer and the encoder.
								for (int idxForCompressByte = 0; idxForCompressByte < bufferSizeFor100msInShort; idxForCompressByte++) {
									currentMassFor100msInBytes[idxForByteArr++] = (byte)currentMassFor100msInShorts[idxForCompressByte]; //lower data store in message array
									currentMassFor100msInBytes[idxForByteArr++] = (byte)(currentMassFor100msInShorts[idxForCompressByte] >> 8); //higher data store in message array
								}
								
								//compute RMS value
								double rms;
								
								if (isTestFileUsed && filtfout != null) { 
								  try {
									filtfout.write(currentMassFor100msInBytes);
								  } catch (IOException e) {
									e.printStackTrace();
								  }
								}
								
								// Example: an RMS of 100 gives 40 dB and a block threshold of 300;
								// a silent block (RMS 0) gives negative infinity dB.
								double sum = 0;
								for (int idxForRMS100ms = 0; idxForRMS100ms < bufferSizeFor100msInShort; idxForRMS100ms++) {
									sum += (currentMassFor100msInShorts[idxForRMS100ms] *
											currentMassFor100msInShorts[idxForRMS100ms]);
								}
								rms = Math.sqrt(sum / bufferSizeFor100msInShort);
								double mcurrentTreshold = 3 * rms;
								currentRMSDb = (float) (20*Math.log10(rms));
								if (mThreadHandler != null) mThreadHandler.post(mRMS_changed_runnable);
								// The floor only moves down. Floors of 40, 5 and 0.6 set
								// noSignalKoef to 15, 100 and 100 (with 0.6 clamped to 1); a floor
								// of 120 sets start_Koef 5 and noSignalKoef 2; 500 sets start_Koef
								// 5 and noSignalKoef 1.
								if (mcurrentTreshold < mMintreshold) {
									mMintreshold = mcurrentTreshold;
									if (mMintreshold < 50) {
										noSignalKoef = 15;
										if (mMintreshold < 10) {
											noSignalKoef = 100;
											if (mMintreshold < 1) {
												mMintreshold = 1;
											}
										}
									} else {
										if (mMintreshold < 200) {
											start_Koef = 5;
											noSignalKoef = 2;
										} else {
											start_Koef = 5;
											noSignalKoef = 1;
										}
									}
								}
								// Threshold over floor, e.g. 3000 / 300 = 10; the start test uses
								// the value from the previous block.
								currentMinSNR = mcurrentTreshold/mMintreshold;
								
								// Once speech has been found, every block is stored before the
								// start and stop tests, so offsets computed below already include
								// this block.
								if (isSpeechDetected) {	
									add(currentMassFor100msInBytes);
									numberOfBlocksWrittenInGlobalAudioArray++;
								}
								
								// A block counts as impulse noise when fewer than 8% of its
								// samples rise above floor times noSignalKoef, fewer than 128 of
								// 1600 at 16 kHz; only positive samples can pass this signed test.
								int loudSampleCnt = 0;
								for (int idxToCountImpulse = 0; idxToCountImpulse < bufferSizeFor100msInShort; idxToCountImpulse++) {
									if (currentMassFor100msInShorts[idxToCountImpulse] > mMintreshold * noSignalKoef) loudSampleCnt ++;
								}
								double impNoiseLimit = 0.08; //to control problem with noise impulse handling
								
								if ((double)loudSampleCnt / bufferSizeFor100msInShort < impNoiseLimit) {							
									isImpulseNoise = true; //set impulse noise
								} else {							
									isImpulseNoise = false;
								}
								
								// Every sample below the quiet level (negative samples are always
								// below it) adds one to the run, and any louder sample resets it
								// to zero; in an impulse-noise block every sample counts as quiet.
								for (int idxToDetectSilense = 0; idxToDetectSilense < bufferSizeFor100msInShort; idxToDetectSilense++) {
									if (currentMassFor100msInShorts[idxToDetectSilense] < mMintreshold * noSignalKoef || isImpulseNoise) {									
										++noSignalCnt;
									} else {
										noSignalCnt = 0;
									}
								}
								
								//start detect  Force stop talking
								if (stopPointIsFounded && isPausedByTheUser) {
									isPausedByTheUser = false;
									noSignalCnt = 0;
									mMaxEncodedChunkedBlocks = numberOfEncodedDataBlocks;
									if (mEncodeFlacThreadNotifier != null && mThreadHandler != null)
										mThreadHandler.postDelayed(mEncodeFlacThreadNotifier, 50);
									
									// onEndOfSpeech is called directly on this audio thread, not
									// through the handler.
									if (mListener != null) mListener.onEndOfSpeech();
									totalReadedVoiceDataCnt = numberOfBlocksWrittenInGlobalAudioArray * bufferSizeFor100msInBytes;
									threadState = 3;
								}
								//end detect  Force stop talking
								
								if (stopPointIsFounded && !isImpulseNoise && (mcurrentTreshold > mMintreshold * start_Koef)) {
									// If the previous block was already above three times the
									// floor, the word is taken to have begun earlier: on the first
									// detection the saved blocks are stored too, and the start
									// goes back 2 blocks, or 3 and a quarter when that block was
									// above 15 times. At 16 kHz with 10 blocks written: 8 * 3200 =
									// 25600, or 7 * 3200 - 800 = 21600.
									if (prevMinSNR > 3 && total100msChunkProcessedCnt > 1) {
										if (!isSpeechDetected) {
											isSpeechDetected = true;
											int limit = prev100MsChunksNakContainer.size();
											for (int t = 0; t < limit; t++) {
												add(prev100MsChunksNakContainer.get(t));
											}
											add(currentMassFor100msInBytes);
											numberOfBlocksWrittenInGlobalAudioArray += (prev100MsChunksNakContainer.size() + 1);
											if (mThreadHandler != null) mThreadHandler.post(mSpeech_detected_runnable);
										}
										startWordIdx = (numberOfBlocksWrittenInGlobalAudioArray - 2) * bufferSizeFor100msInBytes;
										if (prevMinSNR > 15 && numberOfBlocksWrittenInGlobalAudioArray > 3) {
											startWordIdx = (numberOfBlocksWrittenInGlobalAudioArray - 3) * bufferSizeFor100msInBytes - bufferSizeFor100msInBytes/4; //startAt25%
										}
										startPointIsFounded = true;
										stopPointIsFounded = false;
									} else {
										// Otherwise the start is one block before the current one
										// when possible: with 5 blocks written at 16 kHz, (5 - 1)
										// * 3200 - 3200 = 9600.
										if (!isSpeechDetected) {
											isSpeechDetected = true;
											add(currentMassFor100msInBytes);
											if (mThreadHandler != null) mThreadHandler.post(mSpeech_detected_runnable);
											numberOfBlocksWrittenInGlobalAudioArray++;
										}
										startWordIdx = (numberOfBlocksWrittenInGlobalAudioArray - 1) * bufferSizeFor100msInBytes;
										if (numberOfBlocksWrittenInGlobalAudioArray > 1) {
											startWordIdx = (numberOfBlocksWrittenInGlobalAudioArray - 1) * bufferSizeFor100msInBytes - bufferSizeFor100msInBytes;
										}
										startPointIsFounded = true;
										stopPointIsFounded = false;
									}
								}
								
								// Inside a word, 300 ms of quiet samples or a user pause closes
								// it. The stop lies half a block into the block before last: with
								// 12 blocks at 16 kHz, 10 * 3200 + 1600 = 33600, and against a
								// start of 9600 the length is 33600 - 1600 - 9600 = 22400 bytes,
								// enough to keep.
								if (startPointIsFounded) { 
									isImpulseNoise = false; //reset impulse noise 
									if (noSignalCnt >= 3 * bufferSizeFor100msInShort || isPausedByTheUser) {
										stopWordIdx = (numberOfBlocksWrittenInGlobalAudioArray - 2) * bufferSizeFor100msInBytes + bufferSizeFor100msInBytes/2;
										int deltaTime = 0;
										if (numberOfBlocksWrittenInGlobalAudioArray > 1) {
											deltaTime = (stopWordIdx - bufferSizeFor100msInBytes/2) - startWordIdx;
										} else deltaTime = stopWordIdx - startWordIdx;
										// words shorter than 300ms are dropped
										if (deltaTime < bufferSizeFor100msInBytes * 3) {
											stopWordIdx = -1;
											startWordIdx = -1;
										}		
										stopPointIsFounded = true;
										startPointIsFounded = false;
									}
								}
								
								//queue the word for encoding when it is found
								if (startWordIdx >= 0 && stopWordIdx > 0) {				
									
									// The segment is copied so the encoder owns its bytes, then
									// queued under the queue's lock and the encoder is woken; the
									// offsets are cleared for the next word.
									byte[] wordBytes = new byte[stopWordIdx - startWordIdx];
									//copy array			
									System.arraycopy(mRecording, startWordIdx, wordBytes, 0, wordBytes.length);
									synchronized (encodeDataContainer) {
										encodeDataContainer.add(wordBytes);
										mEncodeFlacDataGetted = true;
										numberOfEncodedDataBlocks++;
										encodeDataContainer.notifyAll();
									}
									startWordIdx = -1;
									stopWordIdx = -1;
									//start detect  Force stop talking
									if (isPausedByTheUser) {
										isPausedByTheUser = false;
										noSignalCnt = 0;
										mMaxEncodedChunkedBlocks = numberOfEncodedDataBlocks;
										if (mEncodeFlacThreadNotifier != null && mThreadHandler != null)
											mThreadHandler.postDelayed(mEncodeFlacThreadNotifier, 50);
										
										if (mListener != null) mListener.onEndOfSpeech();
										totalReadedVoiceDataCnt = numberOfBlocksWrittenInGlobalAudioArray * bufferSizeFor100msInBytes;
										if (mRecorder != null) {
											mRecorder.stop();
											mRecorder.release();
											mRecorder = null;
										}
										threadState = 3;
									}
								//end detect  Force stop talking
								}
								
								if (isSpeechDetected) {
									//start detect  Are you stop talking??
									if (numberOfBlocksWrittenInGlobalAudioArray % 10 == 0 && noSignalCnt > 3 * bufferSizeFor100msInShort) {
										isUserStopTalking = isPausing(mRecording, (numberOfBlocksWrittenInGlobalAudioArray) * bufferSizeFor100msInBytes, bufferSizeFor100msInBytes);
									}
									//end detect  Are you stop talking?
									if (noSignalCnt >= 15 * bufferSizeFor100msInShort || isUserStopTalking) { //> 1,5 sec, finish record
										noSignalCnt = 0;
										mMaxEncodedChunkedBlocks = numberOfEncodedDataBlocks;
										if (mEncodeFlacThreadNotifier != null && mThreadHandler != null)
											mThreadHandler.postDelayed(mEncodeFlacThreadNotifier, 50);
										
										if (mListener != null) mListener.onEndOfSpeech();
										totalReadedVoiceDataCnt = numberOfBlocksWrittenInGlobalAudioArray * bufferSizeFor100msInBytes;
										
										if (mRecorder != null) {
											mRecorder.stop();
											mRecorder.release();
											mRecorder = null;
										}
										threadState = 3;
									} 
								}
								
								// 299 blocks is just under the 300 blocks (30 s) mRecording holds
								// at the session's rate; the session ends with whatever segments
								// were already queued.
								if (numberOfBlocksWrittenInGlobalAudioArray >= 300 - 1) { // > 30sec finish record, cannot continue record because буфер переполнен
									mMaxEncodedChunkedBlocks = numberOfEncodedDataBlocks;
									if (mEncodeFlacThreadNotifier != null && mThreadHandler != null)
										mThreadHandler.postDelayed(mEncodeFlacThreadNotifier, 50);
									
									if (mListener != null) mListener.onEndOfSpeech();
									totalReadedVoiceDataCnt = numberOfBlocksWrittenInGlobalAudioArray * bufferSizeFor100msInBytes;
									numberOfBlocksWrittenInGlobalAudioArray = 0;
									
									if (mRecorder != null) {
										mRecorder.stop();
										mRecorder.release();
										mRecorder = null;
									}
									
									threadState = 3;
								}
										
								//save parameters
								prev100MsChunksNakContainer.add(0, currentMassFor100msInBytes.clone());
								if (prev100MsChunksNakContainer.size() > 3) prev100MsChunksNakContainer.remove(3);
								prevMinSNR = currentMinSNR;
								total100msChunkProcessedCnt++;
							}
						}
					}
				}
			}

			// The debug files are closed only when they were opened.
			if (isTestFileUsed && filtfout != null) {      
				try {
					fout.close();
					filtfout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Returns every detector field to its starting value when the loop ends.
			lBuffer = null;
			currentMassFor100msInBytes = null;
			currentMassFor100msInShorts = null;
			fft_filter_data = null;
			currentMassForFFTInBytes = null;
			prev100MsChunksNakContainer.clear();
			prev100MsChunksNakContainer = null;
			isRunning = false;
			fout = null;
			filtfout = null;
			bufferSizeFor100msInBytes = 0;
			bufferSizeFor100msInShort = 0;
			numberOfBlocksWrittenInGlobalAudioArray = 0;
			mMintreshold = 1000000000;
			stopPointIsFounded = true;
			startPointIsFounded = false;
			startWordIdx = -1;
			stopWordIdx = -1;
			currentMinSNR = 0;
			prevMinSNR = 0;
			total100msChunkProcessedCnt = 0;
			numberOfEncodedDataBlocks = 0;
			isImpulseNoise = false;
			noSignalCnt = 0;
			fft_getted_cnt = 0;
			readedBufferShortsCnt = 0;
			noSignalKoef = 2;
			start_Koef = 5;
			readedBufferBytesCnt = 0;
			voiceArray = null;
			isUserStopTalking = false;
			isTestFileUsed = false;
		}
	}
	
	// combines two little-endian bytes into a 16-bit sample
	private static short getShort(byte low, byte high) {	
		return (short)((low & 0xff) | (high << 8));
	}

	/**
	 * Waits for segments from the audio thread, encodes each with RawDataToFlacConvert at the
	 * session rate, and queues the encoded bytes for server 1 and, in auto-detect mode, server 2.
	 * It finishes once it has handled mMaxEncodedChunkedBlocks segments, after which it publishes
	 * that total to both server threads.
	 */
	public class FlacThread extends Thread {
		
		volatile int threadState = 0;
		byte[] byteForEncoding, encodedBytes;
		Vector<byte[]> localContainer = null;
		int currentContainerSize = 0, processedBlocksCnt = 0;
		boolean lAutoDetect = true;
		volatile boolean isRunning = false;
		int lSamplerate = 16000;
		
		public void setSampleRate(int sampleRate) {
			lSamplerate = sampleRate;
		}
		
		public boolean isThreadRunning() {
			return isRunning;
		}
		
		public void setAutoDetect(boolean autoDetect) {
			lAutoDetect = autoDetect;
		}
		
		/**
		 * Interrupts the wait and blocks until the thread ends.
		 */
		public void stopThread() {
			threadState = 3;
			interrupt();
			while (isAlive()) {}
		}
		
		@Override
		public void start() {
			threadState = 0;
			super.start();
		}
		
		@SuppressLint("DefaultLocale")
		@Override
		public void run() {
			isRunning = true;
			while (threadState != 3) {
				// Spins while no queue exists rather than waiting.
				if (encodeDataContainer == null) continue;
				synchronized (encodeDataContainer) {
					try {
						// Woken either by the audio thread queuing a segment or by the 50 ms
						// encoder pulse.
						encodeDataContainer.wait();
						// Takes a snapshot and empties the queue under the lock, so the audio
						// thread can keep adding while encoding runs outside it.
						localContainer = (Vector<byte[]>)encodeDataContainer.clone();
						encodeDataContainer.clear();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				if (threadState == 3) break;
					
			// If recording ended with everything already handled, for example a session whose only
			// sounds were under 300 ms and so set the total to 0, the else branch tells the
			// servers the same total and ends.
			if (processedBlocksCnt != mMaxEncodedChunkedBlocks) {
				if (localContainer != null) {
					
					// Spins until the audio thread or the pulse sets the flag, then clears it for
					// the next round.
					while (!mEncodeFlacDataGetted) {}
					mEncodeFlacDataGetted = false;
					
					currentContainerSize = localContainer.size();
					for (int idx = 0; idx < currentContainerSize; idx++) {
						byteForEncoding = localContainer.get(idx);
						//init raw flac array converter
						RawDataToFlacConvert rawBytesToFlac = new RawDataToFlacConvert(lSamplerate);
						
						// A new converter is created for every segment, so each FLAC result stands
						// alone.
						try {
							rawBytesToFlac.rawChunkedPCMToFlacConvert(byteForEncoding, true);
						  
							if (threadState == 3) break;
						  
						  encodedBytes = rawBytesToFlac.getEncodedBytes();
						  
						//test write data as binary file
						  if (TEST_FILE_WRITE) {
							FileOutputStream fout = null;
							File dir, file;
							dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + 
					  			    File.separator+ "testAudioFiles"+File.separator + "flacEncodedSamples");
							dir.mkdirs();
							file = new File(dir, String.format("RawAudioFromMicrophone%d.flac", processedBlocksCnt));
							try {
									fout = new FileOutputStream(file);
								  try {
									  fout.write(encodedBytes);
								  } catch (IOException e) {
									  e.printStackTrace();
								  }
								  } catch (FileNotFoundException e) {
									  e.printStackTrace();
								  }
									  finally {
									  try {
										  fout.close();
									  } catch (IOException e) {
										  e.printStackTrace();
									  }
							  }
					  }
						
						// Each encoded segment goes to server 1's queue and wakes its thread right
						// away.
						synchronized (sendServer1DataContainer) {
							sendServer1DataContainer.add(encodedBytes);
							mSendServer1DataGetted = true;
							sendServer1DataContainer.notifyAll();
				        }
						
						  if (threadState == 3) break;
						  
						  // Server 2 receives segments only in auto-detect mode.
						  if (lAutoDetect) {
							  synchronized (sendServer2DataContainer) {
									sendServer2DataContainer.add(encodedBytes);
									mSendServer2DataGetted = true;
									sendServer2DataContainer.notifyAll();
						        }
							  
							  if (threadState == 3) break;
						  } 
						  
						} catch (IOException e) {
							e.printStackTrace();
							threadState = 3;
							processedBlocksCnt = -1;
							mErrorCode = AutoRecognitionConstants.RESULT_CONVERT_ERROR;
							mThreadHandler.post(mShowErrorRunnable);
						}
						processedBlocksCnt++;
					}	
					
					// After the last expected segment, both server totals are set to the number
					// encoded and their pulses start, so a ServerThread waiting with nothing new
					// to send still wakes to finish.
					if (processedBlocksCnt == mMaxEncodedChunkedBlocks) {
						mMaxSendedServer1ChunkedBlocks = processedBlocksCnt;
						mMaxSendedServer2ChunkedBlocks = processedBlocksCnt;
						if (mProcessServer1ThreadNotifier != null && mThreadHandler != null)
							mThreadHandler.postDelayed(mProcessServer1ThreadNotifier, 50);
						if (lAutoDetect) {
							if (mProcessServer2ThreadNotifier != null && mThreadHandler != null)
								mThreadHandler.postDelayed(mProcessServer2ThreadNotifier, 50);
						}

						processedBlocksCnt = 0;
						
						if (mEncodeFlacThreadNotifier != null && mThreadHandler != null)
							mThreadHandler.removeCallbacks(mEncodeFlacThreadNotifier);
						threadState = 3;
					}
					localContainer = null;
				}
			} else {
				mMaxSendedServer1ChunkedBlocks = processedBlocksCnt;
				mMaxSendedServer2ChunkedBlocks = processedBlocksCnt;
				if (mProcessServer1ThreadNotifier != null && mThreadHandler != null)
					mThreadHandler.postDelayed(mProcessServer1ThreadNotifier, 50);
				if (lAutoDetect) {
					if (mProcessServer2ThreadNotifier != null && mThreadHandler != null)
						mThreadHandler.postDelayed(mProcessServer2ThreadNotifier, 50);
				}

				processedBlocksCnt = 0;
				
				if (mEncodeFlacThreadNotifier != null && mThreadHandler != null)
					mThreadHandler.removeCallbacks(mEncodeFlacThreadNotifier);
				threadState = 3;
				break;
			}
			
			}
			byteForEncoding = null;
			encodedBytes = null;
			localContainer = null;
			// Nulled on exit, so initAllThreads has to create it again for the next session.
			mEncodeFlacThreadNotifier = null;
			isRunning = false;
			currentContainerSize = 0;
			processedBlocksCnt = 0;
		}
	}
	
	/**
	 * Sends queued FLAC segments for one language, stores each answer in the shared partial
	 * fields, and posts the matching merge runnable; when its processed count matches the total
	 * published by FlacThread, it stops and posts its finish runnable.
	 */
	public class ServerThread extends Thread {
		int serverNum = 0, processedBlocksCnt = 0;
		byte[] byteForSending;
		Vector<byte[]> sendServerDataContainer;
		Vector<byte[]> localContainer = null;
		int currentContainerSize = 0;
		volatile int threadState = 0;
		Runnable processServerThreadNotifier, partitial_server_result_getted_runnable, server_process_finished_runnable;
		volatile boolean isRunning = false;
		
		public boolean isThreadRunning() {
			return isRunning;
		}
		
		/**
		 * Only sets the state and interrupts; unlike the other threads it does not wait for the
		 * thread to end.
		 */
		public void stopThread() {
			threadState = 3;
			interrupt();
		}
		
	    @Override
		public void start() {
			threadState = 0;
			super.start();
		}	
		
		public void setChunkDataContainer(Vector<byte[]> container) {
			sendServerDataContainer = container;
		}

		public void setServerNum(int serverNumber) {
			serverNum = serverNumber;
		}

		public void setProcessServerThreadNotifier(Runnable r) {
			processServerThreadNotifier = r;
		}

		public void setPartitial_server_result_getted_runnable(Runnable r) {
			partitial_server_result_getted_runnable =  r;
		}

		public void setServer_process_finished_runnable(Runnable r) {
			server_process_finished_runnable = r;
		}
		
		@Override
		public void run() {
			isRunning = true;			
			while (threadState != 3) {
				if (sendServerDataContainer == null) continue;
				synchronized (sendServerDataContainer) {
					try {
						// Woken by FlacThread queuing data or by this server's 50 ms pulse.
						sendServerDataContainer.wait();
						localContainer = (Vector<byte[]>)sendServerDataContainer.clone();
						sendServerDataContainer.clear();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			    }
				
				if (threadState == 3) break;
				
				int maxSendedBlocks;
				// The total is -1 until FlacThread publishes it, so before that
				// processedBlocksCnt, which starts at 0, cannot match.
				if (serverNum == 0) maxSendedBlocks = mMaxSendedServer1ChunkedBlocks;
				else maxSendedBlocks = mMaxSendedServer2ChunkedBlocks;
				
				WebSessionResult serverResultHolder = null;
				
				if (processedBlocksCnt != maxSendedBlocks) {		
					if (localContainer != null && localContainer.size() != 0) {
						boolean mServerDataGetted = (serverNum == 0 ? mSendServer1DataGetted : mSendServer2DataGetted);
						
						while (!mServerDataGetted) {}
						
						if (serverNum == 0) mSendServer1DataGetted = false;
						else mSendServer2DataGetted = false;
						
						currentContainerSize = localContainer.size();
						for (int idx = 0; idx < currentContainerSize; idx++) {
							byteForSending = localContainer.get(idx);
							
							if (byteForSending != null) {
								// Requests run one at a time on this thread, in the order the
								// segments were encoded.
								if (serverNum == 0) serverResultHolder = sendDataToServer1(byteForSending);
								else serverResultHolder = sendDataToServer2(byteForSending);
								
								if (threadState == 3) break;
							
								// Without a usable answer the segment is still counted, as
								// "NOT_DETECTED" with confidence "0.0", so both servers keep the
								// same number of entries per segment.
								String resultText = "NOT_DETECTED";
								String resultConfidence = "0.0";
								if (serverResultHolder != null
										&& serverResultHolder.getConfidiances().size() > 0
										&& serverResultHolder.getUtterances().size() > 0) {
									resultText = serverResultHolder.getUtterances().get(0);
									resultConfidence = serverResultHolder.getConfidiances().get(0);
								} 
								 
								if (serverNum == 0) {
									server1PartitialText = resultText;
									server1PartitialConfidence = resultConfidence;
								} else {
									server2PartitialText = resultText;
									server2PartitialConfidence = resultConfidence;
								}
								
								// The posted runnable reads these fields when it runs on the
								// handler thread.
								if (mThreadHandler != null) mThreadHandler.post(partitial_server_result_getted_runnable);
							
								processedBlocksCnt++; 
							}
							
							byteForSending = null;
						}
						localContainer = null;
						
						// isRunning is cleared before the finish runnable is posted, so the other
						// server's finish check sees this thread as stopped.
						if (processedBlocksCnt == (serverNum == 0 ? mMaxSendedServer1ChunkedBlocks : mMaxSendedServer2ChunkedBlocks)) {
							if (processServerThreadNotifier != null && mThreadHandler != null)
								mThreadHandler.removeCallbacks(processServerThreadNotifier);
							
							processedBlocksCnt = 0;
							threadState = 3;
							isRunning = false;
							
							if (mThreadHandler != null) mThreadHandler.post(server_process_finished_runnable);
						}
					}
				} else {
					// Reached when a wake-up finds every expected segment already sent, for
					// example a total of 0.
					if (processServerThreadNotifier != null && mThreadHandler != null)
						mThreadHandler.removeCallbacks(processServerThreadNotifier);
					
					processedBlocksCnt = 0;
					threadState = 3;
					isRunning = false;
					
					if (mThreadHandler != null) mThreadHandler.post(server_process_finished_runnable);
					
					break;
				}
			}
			
			if (localContainer != null) {
				localContainer.clear();
			}
			localContainer = null;
			
			byteForSending = null;
			isRunning = false;
			processedBlocksCnt = 0;
			currentContainerSize = 0;
			serverNum = 0;
		}
	}

	/**
	 * Sends one FLAC segment for Lang1 as a single final chunk in a new WebRecSession2 and returns
	 * its result, or null on failure. An IOException other than the malformed-response message
	 * triggers one retry with the second key, and a second such failure sets isGoogleStopWorking,
	 * which the finish runnables turn into RESULT_SERVER_ERROR.
	 */
	private WebSessionResult sendDataToServer1(byte[] byteForSending) {
		WebSessionResult rResult = null;
		
		try {
			WebRecSession2 session;
			session = new WebRecSession2(mWsUrl2, Lang1, mSampleRate, false, "YOUR_SPEECH_API_KEY_1");
			session.create(byteForSending.length);
			session.sendChunk(byteForSending, true);
			rResult = session.getResult();
		} catch (IOException e) {
			e.printStackTrace();
			//do again with the other key
			if (!"Server response is not well-formed".equals(e.getLocalizedMessage())) {
				try {
					WebRecSession2 session;
					session = new WebRecSession2(mWsUrl2, Lang1, mSampleRate, false, "YOUR_SPEECH_API_KEY_2");
					session.create(byteForSending.length);
					session.sendChunk(byteForSending, true);
					rResult = session.getResult();
				} catch (IOException e1) {
					e1.printStackTrace();
					if (!"Server response is not well-formed".equals(e1.getLocalizedMessage())) isGoogleStopWorking = true;
				}
			}
		}
		return rResult;
	}

	private boolean isGoogleStopWorking = false;
	/**
	 * Same request and retry rules as sendDataToServer1, but with Lang2.
	 */
	private WebSessionResult sendDataToServer2(byte[] byteForSending) {
		WebSessionResult rResult = null;
		try {
			WebRecSession2 session;
			session = new WebRecSession2(mWsUrl2, Lang2, mSampleRate, false, "YOUR_SPEECH_API_KEY_1");
			session.create(byteForSending.length);
			session.sendChunk(byteForSending, true);
			rResult = session.getResult();
		} catch (IOException e) {
			e.printStackTrace();
			if (!"Server response is not well-formed".equals(e.getLocalizedMessage())) {
				try {
					//do again with the other key
					WebRecSession2 session;
					session = new WebRecSession2(mWsUrl2, Lang2, mSampleRate, false, "YOUR_SPEECH_API_KEY_2");
					session.create(byteForSending.length);
					session.sendChunk(byteForSending, true);
					rResult = session.getResult();
				} catch (IOException e1) {
					e1.printStackTrace();
					if (!"Server response is not well-formed".equals(e1.getLocalizedMessage())) isGoogleStopWorking = true;
				}
			}
		}
		return rResult;
	}
	
	/**
	 * Appends a block only if it fits; a block that would overflow is dropped without notice. At
	 * 16 kHz the 960000-byte buffer holds 300 blocks of 3200 bytes.
	 */
	private void add(byte[] bytes) {
		if (mRecording.length >= (mRecordedLength + bytes.length)) {
		    System.arraycopy(bytes, 0, mRecording, mRecordedLength, bytes.length);
		    mRecordedLength += bytes.length;
		}
	}
	
	/**
	 * onRmsChanged, onBeginningOfSpeech, onPartialResults, onResults and onError arrive on the
	 * handler thread, while onEndOfSpeech arrives on the audio thread.
	 */
	public void setRecognitionListener(AutoRecognitionListener l) {
		mListener = l;
	}
	
	// high-pass filter: zeroes the spectrum below the cut-off frequency
	private void fftFilterNew(float[] samples, int sampleRate, int fftSize) {
    	
    	// Cut-off in Hz; the index arithmetic below turns it into a number of spectrum entries to
    	// clear.
    	int  cutOffFrequency = 80;

    	// sampleRate / fftSize is integer division: 16000/2048 = 7, 80/7 rounds to 11, and adding 1
    	// gives 12. For 44100/8192 = 5 the index is 17.
    	int cutOffFrequencyIdx = (int)Math.round((double)cutOffFrequency / (sampleRate / fftSize)) + 1;
    	
    	a_2 fft = new a_2(fftSize, sampleRate);
    	fft.a(samples);
    	float[] amplitudes = fft.f();
    	float[] phases = fft.e();
    	
    	amplitudes[0] = 0.0f;
    	phases[0] = 0.0f;
    	
    	int limiter = 0;
    	// Entries 1 to cutOffFrequencyIdx are cleared together with as many counted back from fftSize -
    	// 1; for fftSize 2048 that is 1..12 and 2047..2036.
    	for (int idxForFilterReset = 1; idxForFilterReset < cutOffFrequencyIdx + 1; idxForFilterReset++) {
    		amplitudes[idxForFilterReset] = 0.0f;        		
    		amplitudes[fftSize - limiter - 1] = 0.0f;	
    		
    		phases[idxForFilterReset] = 0.0f;
    		phases[fftSize - limiter - 1] = 0.0f;        		
    		limiter++;
    	}
    	
    	fft.a(phases, amplitudes, samples);
    }
	
	/**
	 * Returns true when the last second's power has dropped to under a seventh of the running
	 * average, which is updated as (2 * average + current) / 3. Example: a first call with 900
	 * gives 0 / 900 = 0 and an average of 300; a next call with 30 gives 300 / 30 = 10, so true.
	 * Zero current power gives infinity (true) after sound, and NaN (false) if both are zero.
	 */
	private boolean isPausing(byte[] audioBytes, int currentByteRecorded, int chunkSize) {
		currentPower = getPowerForLastSecond(audioBytes, currentByteRecorded, chunkSize);
		powerDownScore = avgPower/currentPower; 
		avgPower = (2*avgPower + currentPower)/3;
		
		if (powerDownScore > 7) {
			return true;
		} else return false;
	}
	
	//power
	private double getPowerForLastSecond(byte[] audioBytes, int currentIdx, int chunkSize) {
		// Ten blocks back from the current offset, i.e. the last second: at 16 kHz with 20 blocks
		// written it sums samples from byte 32000 up to 64000.
		int limitIdx = chunkSize * 10;
		int idxForReadingBytes = currentIdx - limitIdx;
		double power = 0;
		
		while (idxForReadingBytes < currentIdx) {
			short res = getShort(audioBytes[idxForReadingBytes],
					audioBytes[idxForReadingBytes + 1]);
			power += (res * res);
			idxForReadingBytes = idxForReadingBytes + 2;
		}
		
		return power;
	}

	/**
	 * Returns false and changes nothing before speech has been detected; otherwise the audio
	 * thread acts on the flag at its next 100 ms block, closing any open word and ending the
	 * session.
	 */
	public boolean externalPause() {
		if (isSpeechDetected) {
			isPausedByTheUser = true;
			return true;
		} else return false;
	}
	
}
