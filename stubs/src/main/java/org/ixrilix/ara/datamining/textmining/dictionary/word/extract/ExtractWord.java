package org.ixrilix.ara.datamining.textmining.dictionary.word.extract;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.DictionaryWord;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;

/**
 * Stand-in for one dictionary word found in a sentence, with its start in the sentence.
 */
public class ExtractWord {

    private final DictionaryWord dictionaryWord;
    private final int startIndex;

    public ExtractWord(DictionaryWord dictionaryWord, int startIndex) {
        this.dictionaryWord = dictionaryWord;
        this.startIndex = startIndex;
    }

    public Word getWord() {
        return dictionaryWord.getWord();
    }

    public String getWordCode() {
        return dictionaryWord.getWordCode();
    }

    public WordClass getWordClass() {
        return dictionaryWord.getWord().getWordClass();
    }

    /**
     * the stand-in dictionary has one syllable a word, in every language
     */
    public String getSyllableValue(String langCode) {
        return dictionaryWord.getSyllable();
    }

    public String getSyllableValue() {
        return dictionaryWord.getSyllable();
    }

    public int getStartIndex() {
        return startIndex;
    }
}
