/*
 * Selects a word when one category, or any of its direct children that is not deleted, holds the
 * word's code.
 */
package org.ixrilix.keyword.selector;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.category.element.Category;

public class CategoryWordSelector extends WordSelector {
    private Category category;

    CategoryWordSelector() { }

    void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public boolean isWord(Word word) {
        // A deleted category matches nothing, even when one of its children that is not deleted
        // holds the word.
        if (category.isDelete()) return false;

        if (category.isWordIn(word.getWordCode())) return true;

        Category[] childArray = category.getChildArray();
        for (Category child : childArray) {
            if (child.isDelete()) continue;

            if (child.isWordIn(word.getWordCode())) return true;
        }

        return false;
    }
}
