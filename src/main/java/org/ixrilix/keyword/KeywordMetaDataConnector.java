/*
 * Passes stop-word and stop-word-syllable sets to the KeywordAnalysis. Sets that arrive before an
 * analysis is registered are buffered and handed over on registration. After that, each set goes
 * straight through.
 */
package org.ixrilix.keyword;

import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeywordMetaDataConnector {
    private static final Logger logger = LoggerFactory.getLogger(KeywordMetaDataConnector.class);

    private static class Singleton {
        private static final KeywordMetaDataConnector instance =  new KeywordMetaDataConnector();
    }

    public static KeywordMetaDataConnector getInstance() {
        return KeywordMetaDataConnector.Singleton.instance;
    }

    /**
     * Stays null until setKeywordAnalysis runs; while null, the setters buffer into the temp
     * fields.
     */
    private KeywordAnalysis keywordAnalysis = null;
    private Set<String> tempStopWordSet = null;
    private Set<String> tempStopWordSyllableSet = null;


    private KeywordMetaDataConnector() { }

    void setStopWordSet(Set<String> stopWordSet) {
        if(stopWordSet == null) logger.debug("stop word size: 0");
        else logger.debug("stop word size: " + stopWordSet.size());

        if(keywordAnalysis==null) tempStopWordSet = stopWordSet;
        else keywordAnalysis.setStopwordSet(stopWordSet);
    }

    void setStopWordSyllableSet(Set<String> stopWordSyllableSet) {
        if(stopWordSyllableSet == null) logger.debug("stop word syllable size: 0");
        else logger.debug("stop word syllable size: " + stopWordSyllableSet.size());

        if(keywordAnalysis==null) tempStopWordSyllableSet = stopWordSyllableSet;
        else keywordAnalysis.setStopwordSyllableSet(stopWordSyllableSet);
    }

    /**
     * Requires a non-null analysis. It pushes whatever is buffered, which may be null if no sync
     * has run yet.
     */
    void setKeywordAnalysis(KeywordAnalysis keywordAnalysis) {
        this.keywordAnalysis = keywordAnalysis;

        keywordAnalysis.setStopwordSet(tempStopWordSet);
        keywordAnalysis.setStopwordSyllableSet(tempStopWordSyllableSet);

        // The buffers are cleared because every later update bypasses them.
        tempStopWordSet = null;
        tempStopWordSyllableSet = null;
    }
}
