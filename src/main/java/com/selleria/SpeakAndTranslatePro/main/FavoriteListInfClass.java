/*
 * Holds one favorite phrase as plain serializable data: the source and destination phrases with
 * their language codes, the saved audio file path, and the category index.
 */
package com.selleria.SpeakAndTranslatePro.main;

import java.io.Serializable;

public class FavoriteListInfClass implements Serializable
{
	/**
	 * Fixing the serial version keeps objects readable after unrelated code changes, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public String sourcePhrase;
	public String sourceLang;
	public String destPhrase;
	public String destLang;
	public String audioFileFullName;
	public int categoryIdx;
	
	public FavoriteListInfClass(String sourcePhrase, String sourceLang, 
			String destPhrase, String destLang, String audioFileFullName, int categoryIdx)
	{
		this.sourcePhrase = sourcePhrase;
		this.sourceLang = sourceLang;
		this.destPhrase = destPhrase;
		this.destLang = destLang;
		this.audioFileFullName = audioFileFullName;
		this.categoryIdx = categoryIdx;
	}
}
