/*
 * Fixed code, name and delete flag, plus two mutable collections filled during
 * CategoryDictionary.load: a set of word codes and an ordered list of direct children.
 */
package org.ixrilix.category.element;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 카테고리 (단어 코드와 하위 카테고리)
 */
public class Category {

    private final String code;
    private final String name;
    private final boolean isDelete;
    /**
     * A HashSet, so duplicate word codes collapse and getWordCodeArray returns them in no fixed
     * order.
     */
    private final Set<String> wordCodeSet = new HashSet<>();
    /**
     * Kept in insertion order; getChildArray and getChildCategoryCodeArray return new arrays in
     * that order, so changing those arrays leaves the category untouched.
     */
    private final List<Category> childList = new ArrayList<>();

    public Category(String code, String name, boolean isDelete) {
        this.code = code;
        this.name = name;
        this.isDelete = isDelete;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void addWordCode(String wordCode) {
        wordCodeSet.add(wordCode);
    }

    public String[] getWordCodeArray() {
        return wordCodeSet.toArray(new String[0]);
    }

    /**
     * Membership test on the word code set, constant time on average.
     */
    public boolean isWordIn(String wordCode) {
        return wordCodeSet.contains(wordCode);
    }

    public void addChild(Category child) {
        childList.add(child);
    }

    public Category[] getChildArray() {
        return childList.toArray(new Category[0]);
    }

    public String[] getChildCategoryCodeArray() {
        String[] codes = new String[childList.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = childList.get(i).getCode();
        }
        return codes;
    }
}
