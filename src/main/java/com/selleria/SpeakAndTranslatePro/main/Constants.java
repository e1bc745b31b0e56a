/*
 * Static constants shared by the package: server ids, thresholds, task timings, a chunk size and
 * short message codes.
 */
package com.selleria.SpeakAndTranslatePro.main;

public class Constants {
	
	
	
	
	
	
	 /**
	  * SERVER_1 and SERVER_2 hold the same values as SERVER_1_RESULT and SERVER_2_RESULT, so the
	  * two sets compare equal.
	  */
	 public static final int SERVER_1=1;
	  public static final int SERVER_2=2;
	  public static final Double MIN_RES_CONFIDIENCE=0.09;
	  public static final int SERVER_1_RESULT=1;
	  public static final int SERVER_2_RESULT=2;
	 /**
	  * The value starts with a space, and any exact match against it must include that space.
	  */
	 public static final String SPEECH_BEGINNED=" com.example.pr_selleria.SPEECH_BEGINNED";
	 public static final short ENABLE_SPEAK_BTN=2;
	 public static final short DISABLE_SPEAK_BTN=1;
	 public static final short MIN_TRESHOLD=2000;
	 public static final short VOICE_START_TRESHOLD=1000;
	 public static final short VOICE_TRESHOLD=1500;  
	 public final static int TASK_DELAY_SEND=100;
	 public final static int TASK_INTERVAL_SEND=300;
	 public final static int CHUNK_SIZE=2048;
	 
	 public final static short START_ALL_TASKS=777;
	 public final static short LANG_DETECTED=778;
	 
	 public static final short TRANSLATE_COMPLETE=7777;
	 
	 public static final short INIT_COMPLETE=3333;
	


	 public static final short SPEECH_REPEAT=111;
}
