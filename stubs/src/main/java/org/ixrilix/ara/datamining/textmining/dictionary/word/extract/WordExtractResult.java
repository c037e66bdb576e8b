package org.ixrilix.ara.datamining.textmining.dictionary.word.extract;

import java.util.List;

/**
 * Stand-in for the words found in a sentence; the plain analyzer splits no compound word, so the
 * extract words and the min words are the same list.
 */
public class WordExtractResult {

    private final List<ExtractWord> extractWordList;

    public WordExtractResult(List<ExtractWord> extractWordList) {
        this.extractWordList = extractWordList;
    }

    public List<ExtractWord> getExtractWordList() {
        return extractWordList;
    }

    public List<ExtractWord> getMinWordList() {
        return extractWordList;
    }
}
