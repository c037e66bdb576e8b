/*
 * Builds word selectors either from a type name and a data string, or from a type and already
 * converted data. The string form turns the data into the object each type needs and passes it to
 * the typed form, which creates the selector and sets that data on it.
 */
package org.ixrilix.keyword.selector;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.AnalysisGroup;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;
import org.ixrilix.category.CategoryDictionary;
import org.ixrilix.category.element.Category;

public class WordSelectorFactory {
    public static WordSelector newSelector(String typeValue, String dataValue) {
        // valueOf is case-sensitive and throws IllegalArgumentException for any name outside
        // WordSelector.Type, so "word_class" fails where "WORD_CLASS" passes.
        WordSelector.Type type = WordSelector.Type.valueOf(typeValue);
        Object data;

        switch (type) {
            case WORD_CLASS:
                data = WordClass.valueOf(dataValue);
                break;
            case ANAL_GROUP:
                data = AnalysisGroup.valueOf(dataValue);
                break;
            case CATEGORY_WORD: {
                CategoryDictionary categoryDictionary = CategoryDictionary.getInstance();
                // The category is resolved once, here, and the selector keeps that object for all
                // later matching.
                data = categoryDictionary.getCategory(dataValue);
                break;
            }
            case CATEGORY_ARRAY_WORD: {
                // The raw comma-separated codes are passed on unchanged; CategoryArrayWordSelector
                // splits and resolves them.
                data = dataValue;
                break;
            }
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        return newSelector(type, data);
    }

    /**
     * The data must already have the type the case casts to (WordClass, AnalysisGroup, Category,
     * or a String of codes); any other type throws ClassCastException.
     */
    public static WordSelector newSelector(WordSelector.Type type, Object data) {

        switch (type) {
            case WORD_CLASS: {
                WordClassSelector wordClassSelector = new WordClassSelector();
                wordClassSelector.setWordClass((WordClass) data);

                return wordClassSelector;
            }
            case ANAL_GROUP: {
                AnalGroupSelector analGroupSelector = new AnalGroupSelector();
                analGroupSelector.setAnalysisGroup((AnalysisGroup) data);

                return analGroupSelector;
            }
            case CATEGORY_WORD: {
                CategoryWordSelector categoryWordSelector = new CategoryWordSelector();
                categoryWordSelector.setCategory((Category) data);

                return categoryWordSelector;
            }
            case CATEGORY_ARRAY_WORD: {
                CategoryArrayWordSelector categoryArrayWordSelector = new CategoryArrayWordSelector();
                categoryArrayWordSelector.setCategory((String) data);

                return categoryArrayWordSelector;
            }
        }

        throw new IllegalStateException("Unexpected value: " + type);
    }
}
