/*
 * Immutable entry tying a shared Word to one language code and its spelling; the word code is read
 * through the Word, and WordDictionary keys these entries by code and language.
 */
package org.ixrilix.ara.datamining.textmining.dictionary.word.element;

/**
 * 언어별 사전 단어 (단어와 그 음절)
 */
public class DictionaryWord {

    private final Word word;
    private final String langCode;
    private final String syllable;

    public DictionaryWord(Word word, String langCode, String syllable) {
        this.word = word;
        this.langCode = langCode;
        this.syllable = syllable;
    }

    public Word getWord() {
        return word;
    }

    public String getWordCode() {
        return word.getWordCode();
    }

    public String getLangCode() {
        return langCode;
    }

    public String getSyllable() {
        return syllable;
    }
}
