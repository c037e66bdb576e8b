/*
 * Groups one spelling with every dictionary word that uses it; the constructor is package-private,
 * so instances are built only inside this package, and the array is handed out as stored.
 */
package org.ixrilix.ara.datamining.textmining.dictionary.word;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.DictionaryWord;

/**
 * 같은 음절로 쓰는 사전 단어들
 */
public class Syllable {

    private final String syllable;
    private final DictionaryWord[] dictionaryWords;

    Syllable(String syllable, DictionaryWord[] dictionaryWords) {
        this.syllable = syllable;
        this.dictionaryWords = dictionaryWords;
    }

    public String getSyllable() {
        return syllable;
    }

    public DictionaryWord[] getDictionaryWords() {
        return dictionaryWords;
    }
}
