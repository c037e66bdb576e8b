package org.ixrilix.ara.datamining.textmining.document.sentence;

import org.ixrilix.ara.datamining.textmining.dictionary.word.extract.WordExtractResult;

/**
 * Stand-in for a sentence of a mined document: its span in the analysis contents (end inclusive)
 * and its words.
 */
public class Sentence {

    private final int startIndex;
    private final int endIndex;
    private final boolean isTitle;
    private final WordExtractResult wordExtractResult;

    public Sentence(int startIndex, int endIndex, boolean isTitle, WordExtractResult wordExtractResult) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.isTitle = isTitle;
        this.wordExtractResult = wordExtractResult;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean isTitle() {
        return isTitle;
    }

    public WordExtractResult getWordExtractResult() {
        return wordExtractResult;
    }
}
