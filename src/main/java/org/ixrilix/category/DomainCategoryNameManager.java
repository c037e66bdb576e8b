/*
 * Finds category codes by exact name by scanning every category in CategoryDictionary. It keeps
 * each non-deleted match and its non-deleted direct children; deeper descendants are not followed.
 */
package org.ixrilix.category;

import java.util.LinkedHashSet;
import java.util.Set;

import org.ixrilix.category.element.Category;

/**
 * 카테고리 이름으로 코드 찾기
 */
public class DomainCategoryNameManager {

    private static class Singleton {
        private static final DomainCategoryNameManager instance = new DomainCategoryNameManager();
    }

    public static DomainCategoryNameManager getInstance() {
        return Singleton.instance;
    }

    private DomainCategoryNameManager() {
    }

    /**
     * @param categoryName 카테고리 이름
     * @return 이름이 같은 (삭제되지 않은) 카테고리와 그 하위 카테고리의 코드
     */
    public String[] getCodeArrayInChild(String categoryName) {
        // The insertion-ordered set drops codes reached twice, such as a child that also matches
        // by name. E.g. "A" named "Sports" with a live child "B" and a deleted child "C" gives
        // ["A","B"]; no match gives an empty array.
        Set<String> codeSet = new LinkedHashSet<>();
        for (Category category : CategoryDictionary.getInstance().getCategories()) {
            if (category.isDelete() || !category.getName().equals(categoryName)) {
                continue;
            }
            codeSet.add(category.getCode());
            for (Category child : category.getChildArray()) {
                if (!child.isDelete()) {
                    codeSet.add(child.getCode());
                }
            }
        }
        return codeSet.toArray(new String[0]);
    }
}
