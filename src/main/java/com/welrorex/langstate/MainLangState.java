/*
 * Three language-selection states whose toString returns the lowercase tags "automatic", "lang1"
 * and "lang2" rather than the constant names.
 */
package com.welrorex.langstate;

public enum MainLangState {

	AUTOMATIC("automatic"), LANG1("lang1"), LANG2("lang2");
	

	private final String currentState;
	
	MainLangState(String currentState){
		this.currentState = currentState;
		
	}
	
	
    @Override
    public String toString() {
    	
        return this.currentState;
    }
}
