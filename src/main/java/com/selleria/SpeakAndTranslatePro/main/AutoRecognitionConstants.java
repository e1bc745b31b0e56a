package com.selleria.SpeakAndTranslatePro.main;

public class AutoRecognitionConstants {

	/**
	    * No match error code that may be passed to the callback as a possible
	    * integer argument representing results in method
	    * {@link AutoRecognitionListener#onError(int)}.
	    */
	    public static final int RESULT_NO_MATCH = 1;
	    
	    /**
	    * Client error code that may be passed to the callback as a possible
	    * integer argument representing results in method
	    * {@link AutoRecognitionListener#onError(int)}.
	    */
	    public static final int RESULT_CLIENT_ERROR=2;
	    
	    /**
	     * Server error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	        
	    public static final int RESULT_SERVER_ERROR=3;

	    /**
  * Network error code that may be passed to the callback as a possible
  * integer argument representing results in method
  * {@link AutoRecognitionListener#onError(int)}.
  */
	    public static final int RESULT_NETWORK_ERROR=4;

	    /**
	     * Network init error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	    public static final int RESULT_NETWORK_INIT_ERROR=6;

	    
	    /**
	     * Voice choose error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	    public static final int RESULT_VOICE_CHOOSE_ERROR=8;
	    
	    /**
	     * Convert error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	    public static final int RESULT_CONVERT_ERROR=7;
	    
	    /**
	     * Audio error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	 
	    public static final int RESULT_AUDIO_ERROR=5;
	    
	    /**
	     * Both server error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	 
	    public static final int BOTH_SERVER_ERROR=9;
	    
	    /**
	     * Audio module creation error code.
	     */
	    public static final int AUDIO_MODULE_CREATE_ERROR=11;
	    
	    /**
	     * The client not licensed error code that may be passed to the callback as a possible
	     * integer argument representing results in method
	     * {@link AutoRecognitionListener#onError(int)}.
	     */
	 
	    public static final int NOT_LICENSED=10;
	    
	    
	    
	    
	    
	    /**
	* The key of the final recognition result string
	 * in the result bundle.
	 */
	 
	    public static final String RESULT_FINAL_STRING="RESULT_FINAL_STRING";
	 
	    	    /**
	   * The key of the recognition language which produces the final result string
	 * in the result bundle.
	 */
	 
	    public static final String RESULT_FINAL_LANG="RESULT_FINAL_LANG";
	    
	    
	    
	    /**
	 * The key of the partial recognition result string
	 * in the result bundle.
	 */
	 
	    public static final String RESULT_PARTITIAL_STRING="RESULT_PARTITIAL_STRING";
	    
	    
	    
	    
	    	    /**
	    * The key of the partial recognition language
	 * in the result bundle.
	 */
	 
	    public static final String RESULT_PARTITIAL_LANG="RESULT_PARTITIAL_LANG";
	    
	    
	    
	    

	    	    /**
	    * The key of the partial recognition result's confidence
	 * in the result bundle.
	 */
	 
	    public static final String RESULT_PARTITIAL_CONFIDENCE="RESULT_PARTITIAL_CONFIDENCE";
	    
	    
	    
	    private AutoRecognitionConstants(){};

	
	
	
}
