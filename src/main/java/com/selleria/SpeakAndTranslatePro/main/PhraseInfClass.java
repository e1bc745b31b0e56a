/*
 * Holds one translation's source phrase and language and its destination phrase and language,
 * serializable as a unit.
 */
package com.selleria.SpeakAndTranslatePro.main;

import java.io.Serializable;

public class PhraseInfClass implements Serializable {

	/**
	 * Fixed at 1 so saved data stays readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	//source phrase information
	public String sourcePhrase; 
	public String sourceLang;
	//destination information
	public String destPhrase;
	public String destLang;
	
	public PhraseInfClass(String src_phrase, String src_lang, String dst_phrase, String dst_lang){
		this.sourcePhrase = src_phrase;
		this.sourceLang = src_lang;
		this.destPhrase = dst_phrase;
		this.destLang = dst_lang;
	}
	
}
