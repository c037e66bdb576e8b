/*
 * Base for word filters: each subclass decides in isWord whether a word matches, and Type names
 * the four kinds the factory builds.
 */
package org.ixrilix.keyword.selector;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;

public abstract class WordSelector {
    public enum Type { WORD_CLASS, ANAL_GROUP, CATEGORY_WORD, CATEGORY_ARRAY_WORD }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public abstract boolean isWord(Word word);
}
