/*
 * Selects a word when any of several categories, or any of their direct children, holds the word's
 * code; deleted categories and children are skipped.
 */
package org.ixrilix.keyword.selector;

import java.util.ArrayList;
import java.util.List;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.category.CategoryDictionary;
import org.ixrilix.category.element.Category;

public class CategoryArrayWordSelector extends WordSelector {
    private Category[] categoryArray;

    CategoryArrayWordSelector() { }

    /**
     * Splits a comma-separated list such as "a,b,c", looks each code up in the shared dictionary
     * and drops codes it can't find; codes are not trimmed, so surrounding spaces stay part of the
     * lookup key.
     */
    void setCategory(String arrayValue) {
        CategoryDictionary categoryDictionary = CategoryDictionary.getInstance();
        List<Category> list = new ArrayList<Category>();
        String[] categoryCodes = arrayValue.split(",");
        for (String categoryCode : categoryCodes) {
            Category category = categoryDictionary.getCategory(categoryCode);
            if (category != null) list.add(category);
        }
        categoryArray = list.toArray(new Category[0]);
        list.clear();
    }

    void setCategory(Category[] categoryArray) {
        this.categoryArray = categoryArray;
    }

    @Override
    public boolean isWord(Word word) {
        // Only one level of children is checked. A deleted parent is skipped along with all its
        // children.
        for (Category category : categoryArray) {
            if (category.isDelete()) continue;

            if (category.isWordIn(word.getWordCode())) return true;

            Category[] childArray = category.getChildArray();
            for (Category child : childArray) {
                if (child.isDelete()) continue;

                if (child.isWordIn(word.getWordCode())) return true;
            }
        }

        return false;
    }
}
