/*
 * Builds stop-word sets from the category named by the stop-word category config and pushes them
 * through KeywordMetaDataConnector. The word codes of that category and of its non-deleted direct
 * children form one set. Their "KO" dictionary syllables form the other. Only one level of
 * children is read. When the config is unset, the category is missing or deleted, or a set comes
 * out empty, null is pushed instead, which clears that set.
 */
package org.ixrilix.keyword;

import java.util.HashSet;
import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.DictionaryWord;
import org.ixrilix.category.CategoryDictionary;
import org.ixrilix.category.element.Category;
import org.ixrilix.common.config.Config;
import org.ixrilix.sync.Synchronization;
import org.ixrilix.sync.Synchronizer;

@Synchronization
public class KeywordMetaSynchronizer implements Synchronizer {
    @Override
    public void sync() {
        KeywordMetaDataConnector keywordMetaDataConnector = KeywordMetaDataConnector.getInstance();

        String categoryCode = Config.getConfig(KeywordConfig.STOP_WORD_CATEGORY.key());

        // An unset category clears both sets rather than keeping the previous ones.
        if(categoryCode==null) {
            keywordMetaDataConnector.setStopWordSet(null);
            keywordMetaDataConnector.setStopWordSyllableSet(null);
            return;
        }
        CategoryDictionary categoryDictionary = CategoryDictionary.getInstance();

        Category category = categoryDictionary.getCategory(categoryCode);

        if(category == null || category.isDelete()) {
            keywordMetaDataConnector.setStopWordSet(null);
            keywordMetaDataConnector.setStopWordSyllableSet(null);
            return;
        }

        WordDictionary wordDictionary = WordDictionary.getInstance();

        String[] wordCodeArray = category.getWordCodeArray();

        Set<String> stopWordSet = new HashSet<>();
        Set<String> stopWordSyllableSet = new HashSet<>();

        DictionaryWord dictionaryWord;

        // Every code is kept even when no dictionary word exists for it, so the code set can be
        // larger than the syllable set.
        for(String wordCode : wordCodeArray) {
            stopWordSet.add(wordCode);

            dictionaryWord = wordDictionary.getDictionaryWord(wordCode, "KO");
            if(dictionaryWord != null) stopWordSyllableSet.add(dictionaryWord.getSyllable());
        }

        Category[] categories = category.getChildArray();

        // Example: parent codes {A,B} and child codes {B,C}, where only A and C have dictionary
        // words, give the code set {A,B,C} and the syllables of A and C.
        for(Category cate : categories) {
            if(cate.isDelete()) continue;

            wordCodeArray = cate.getWordCodeArray();

            for(String wordCode : wordCodeArray) {
                stopWordSet.add(wordCode);

                dictionaryWord = wordDictionary.getDictionaryWord(wordCode, "KO");
                if(dictionaryWord != null) stopWordSyllableSet.add(dictionaryWord.getSyllable());
            }
        }

        // An empty result is sent as null, so the receiver sees "no stop words" the same way in
        // every case.
        if(stopWordSet.size() > 0) keywordMetaDataConnector.setStopWordSet(stopWordSet);
        else keywordMetaDataConnector.setStopWordSet(null);

        if(stopWordSyllableSet.size() > 0) keywordMetaDataConnector.setStopWordSyllableSet(stopWordSyllableSet);
        else keywordMetaDataConnector.setStopWordSyllableSet(null);
    }
}
