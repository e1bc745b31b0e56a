/*
 * Holds the same favorite data as FavoriteListInfClass, plus a path for audio of the source
 * phrase. It is a separate serializable type, so stored objects of the two classes cannot be read
 * as one another.
 */
package com.selleria.SpeakAndTranslatePro.main;

import java.io.Serializable;

public class FavoriteListInfClassV2 implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String sourcePhrase;
	public String sourceLang;
	public String destPhrase;
	public String destLang;
	public String audioFileFullName;
	public int categoryIdx;
	public String audioSourcePhraseFileFullName;
	
	/**
	 * The argument order differs from the fields: the source-phrase audio path comes before
	 * categoryIdx, which is last.
	 */
	public FavoriteListInfClassV2(String sourcePhrase, String sourceLang, 
			String destPhrase, String destLang, String audioFileFullName, String audioSourcePhraseFileFullName,
			int categoryIdx)
	{
		this.sourcePhrase = sourcePhrase;
		this.sourceLang = sourceLang;
		this.destPhrase = destPhrase;
		this.destLang = destLang;
		this.audioFileFullName = audioFileFullName;
		this.categoryIdx = categoryIdx;
		this.audioSourcePhraseFileFullName = audioSourcePhraseFileFullName;
	}
}
