/*
 * Translation contract with four overloads that cover one or many texts against one or many source
 * and target languages; DEFAULT is a shared TranslateV2 instance.
 */
package com.google.api;

import com.memetix.mst.language.Language;

public interface GoogleTranslate {
    public static final GoogleTranslate DEFAULT = new TranslateV2();

    String execute(String text, Language from, Language to) throws GoogleAPIException;

    String[] execute(String text, Language from, Language[] to) throws GoogleAPIException;

    String[] execute(String[] texts, Language from, Language to) throws GoogleAPIException;

    String[] execute(String[] texts, Language[] from, Language[] to) throws GoogleAPIException;
}
