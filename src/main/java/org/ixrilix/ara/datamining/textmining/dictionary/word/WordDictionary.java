/*
 * Caches the word dictionary table in memory as a lazily created singleton. load() reads every row
 * and builds fresh lookup maps: by word code, by word code plus language, and by spelling. It then
 * swaps them in at the end. Word objects are reused across reloads, so a code keeps the same
 * object and can be compared with ==. Lookups return null when a key is absent.
 */
package org.ixrilix.ara.datamining.textmining.dictionary.word;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.DictionaryWord;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;

/**
 * <pre>
 * 단어 사전 (TB_ARA_WORD_DIC)
 * 코드별 단어는 다시 읽어도 같은 객체를 유지한다.
 * </pre>
 */
public class WordDictionary {

    /**
     * Holder class: the instance, and with it the first table read, is created on the first
     * getInstance call.
     */
    private static class Singleton {
        private static final WordDictionary instance = new WordDictionary();
    }

    public static WordDictionary getInstance() {
        return Singleton.instance;
    }

    private Map<String, Word> wordMap = new HashMap<>();
    private Map<String, Syllable> syllableMap = new HashMap<>();
    private Map<String, DictionaryWord> dictionaryWordMap = new HashMap<>();
    private long lastWordDicUpdateTime = 0L;

    private WordDictionary() {
        load();
    }

    /**
     * 사전 테이블을 다시 읽는다
     */
    public synchronized void load() {
        List<Object[]> rowList = JDBCUtil.getRowList("SELECT CD_WORD, WORD_SYLLABLE, CD_LANG, CD_WORD_CLASS, FG_COMPOUND, FG_ORIGINAL, DT_UPT FROM TB_ARA_WORD_DIC ORDER BY CD_WORD");

        Map<String, Word> newWordMap = new HashMap<>();
        Map<String, DictionaryWord> newDictionaryWordMap = new HashMap<>();
        Map<String, List<DictionaryWord>> syllableListMap = new HashMap<>();
        long updateTime = 0L;

        for (Object[] row : rowList) {
            String wordCode = (String) row[0];
            String syllable = (String) row[1];
            String langCode = (String) row[2];

            // Taking the Word from the previous map keeps its identity; only its class and flags
            // are overwritten. A code listed in several languages shares one Word, and the last
            // row read sets its fields.
            Word word = wordMap.get(wordCode);
            if (word == null) {
                word = new Word(wordCode);
            }
            // valueOf throws IllegalArgumentException if the column text is not exactly a
            // WordClass name.
            word.setWordClass(WordClass.valueOf((String) row[3]));
            word.setCompound("Y".equals(row[4]));
            word.setOriginal("Y".equals(row[5]));
            newWordMap.put(wordCode, word);

            DictionaryWord dictionaryWord = new DictionaryWord(word, langCode, syllable);
            // The key joins code and language with a comma, e.g. "W1" and "ko" give "W1,ko";
            // getDictionaryWord builds the same key.
            newDictionaryWordMap.put(wordCode + "," + langCode, dictionaryWord);
            syllableListMap.computeIfAbsent(syllable, k -> new ArrayList<>()).add(dictionaryWord);

            // Keeps the newest DT_UPT across all rows, in epoch milliseconds.
            updateTime = Math.max(updateTime, ((Timestamp) row[6]).getTime());
        }

        Map<String, Syllable> newSyllableMap = new HashMap<>();
        for (Map.Entry<String, List<DictionaryWord>> entry : syllableListMap.entrySet()) {
            newSyllableMap.put(entry.getKey(), new Syllable(entry.getKey(), entry.getValue().toArray(new DictionaryWord[0])));
        }

        // Each map is replaced only after it is fully built, rather than being filled in place.
        wordMap = newWordMap;
        dictionaryWordMap = newDictionaryWordMap;
        syllableMap = newSyllableMap;
        lastWordDicUpdateTime = updateTime;
    }

    /**
     * @param syllable 음절
     * @return 음절이 같은 단어들, 없으면 null
     */
    public Syllable getSyllable(String syllable) {
        return syllableMap.get(syllable);
    }

    public Word getWord(String wordCode) {
        return wordMap.get(wordCode);
    }

    public DictionaryWord getDictionaryWord(String wordCode, String langCode) {
        return dictionaryWordMap.get(wordCode + "," + langCode);
    }

    /**
     * @return 사전을 읽을 때 가장 최근 단어 변경 시간
     */
    public long getLastWordDicUpdateTime() {
        return lastWordDicUpdateTime;
    }
}
