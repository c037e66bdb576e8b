/*
 * Selects a word whose word class equals the configured one, which the factory sets after
 * construction; until then the class is UNDEFINED.
 */
package org.ixrilix.keyword.selector;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;

public class WordClassSelector extends WordSelector {
    WordClassSelector() { }

    private WordClass wordClass = WordClass.UNDEFINED;

    void setWordClass(WordClass wordClass) {
        this.wordClass = wordClass;
    }

    @Override
    public boolean isWord(Word word) {
        return word.getWordClass() == wordClass;
    }
}
