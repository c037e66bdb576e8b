/*
 * Caches the category tables as a lazily created singleton. load() runs three queries in order: it
 * creates every category, links children to parents, then attaches word codes. All of this goes
 * into a new map that replaces the old one at the end. Rows naming an unknown parent or category
 * are skipped.
 */
package org.ixrilix.category;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.category.element.Category;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;

/**
 * 카테고리 사전 (TB_ARA_CATEGORY, TB_ARA_CATEGORY_WORD)
 */
public class CategoryDictionary {

    private static class Singleton {
        private static final CategoryDictionary instance = new CategoryDictionary();
    }

    public static CategoryDictionary getInstance() {
        return Singleton.instance;
    }

    private Map<String, Category> categoryMap = new HashMap<>();

    private CategoryDictionary() {
        load();
    }

    /**
     * 카테고리 테이블을 다시 읽는다
     */
    public synchronized void load() {
        Map<String, Category> newCategoryMap = new HashMap<>();
        List<Object[]> rowList = JDBCUtil.getRowList("SELECT CD_CATEGORY, NM_CATEGORY, FG_DEL FROM TB_ARA_CATEGORY");
        for (Object[] row : rowList) {
            newCategoryMap.put((String) row[0], new Category((String) row[0], (String) row[1], "Y".equals(row[2])));
        }

        // Rows are ordered by child code, so each parent's children are added in code order.
        for (Object[] row : JDBCUtil.getRowList("SELECT CD_CATEGORY, CD_PARENT_CATEGORY FROM TB_ARA_CATEGORY WHERE CD_PARENT_CATEGORY IS NOT NULL ORDER BY CD_CATEGORY")) {
            Category parent = newCategoryMap.get((String) row[1]);
            // A parent code with no category row is skipped rather than failing.
            if (parent != null) {
                parent.addChild(newCategoryMap.get((String) row[0]));
            }
        }

        for (Object[] row : JDBCUtil.getRowList("SELECT CD_CATEGORY, CD_WORD FROM TB_ARA_CATEGORY_WORD")) {
            Category category = newCategoryMap.get((String) row[0]);
            if (category != null) {
                category.addWordCode((String) row[1]);
            }
        }
        categoryMap = newCategoryMap;
    }

    /**
     * @param categoryCode 카테고리 코드
     * @return 카테고리, 없으면 null
     */
    public Category getCategory(String categoryCode) {
        return categoryMap.get(categoryCode);
    }

    /**
     * Returns the values view of the map current at call time; a later load() swaps in a new map,
     * leaving an earlier view on the old one.
     */
    Collection<Category> getCategories() {
        return categoryMap.values();
    }
}
