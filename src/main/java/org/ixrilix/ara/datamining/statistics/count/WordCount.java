/*
 * Lists the JSON key strings for a word count record; key() returns the lowercase form, e.g. COUNT
 * gives "count".
 */
package org.ixrilix.ara.datamining.statistics.count;

/**
 * 단어 카운트 형식
 */
public class WordCount {

    /**
     * json 키
     */
    public enum Keys {
        CODE("code"), SYLLABLE("syllable"), COUNT("count");

        private final String key;

        Keys(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }
}
