/*
 * Buffers keywords passed to add and later registers the missing ones as dictionary nouns.
 * Keywords are buffered only while the unknown-add flag is true. regDictionary takes the buffered
 * set under the lock and adds each word absent from both the in-memory dictionary and
 * TB_ARA_WORD_DIC through one shared NewWord. It then runs a pending meta update and sends
 * "META0001" to every other engine that has the keyword service flag set to 'Y'.
 */
package org.ixrilix.keyword;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.Syllable;
import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClassDetail;
import org.ixrilix.ara.datamining.textmining.dictionary.word.management.NewWord;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.engine.EngineUtil;
import org.ixrilix.engine.IxrilixEngine;
import org.ixrilix.meta.MetaDataSync;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnknownKeywordStore {
    private static final Logger logger = LoggerFactory.getLogger(UnknownKeywordStore.class);

    private final Object lock = new Object();
    private final Set<String> unknownKeywordSet = new HashSet<>();
    /**
     * Configured once in the constructor as an NNG noun with code prefix "SD", then reused for
     * every word added.
     */
    private final NewWord newWord;

    UnknownKeywordStore() {
        newWord = new NewWord();
        newWord.setWordClass(WordClass.NOUN.toString());
        newWord.setWordClassDetail(WordClassDetail.NNG.toString());
        newWord.setUserId("keyword_engine");
        newWord.setDeptId("engine");
        newWord.setSequenceName("SEQ_ARA_WORD_SD");
        newWord.setCodePrefix("SD");
    }

    void add(String keyword) {
        // The flag is read on every call; while it is false, keywords are discarded.
        if(Config.getBoolean(KeywordConfig.UNKNOWN_ADD_FLAG.key(), (Boolean)KeywordConfig.UNKNOWN_ADD_FLAG.defaultValue())) {
            synchronized (lock) {
                unknownKeywordSet.add(keyword);
            }
        }
    }

    public void regDictionary() {
        // Returns early when nothing is buffered, which skips both the meta update and the engine
        // notification.
        if(unknownKeywordSet.size() == 0) return;

        String[] keywords;

        synchronized (lock) {
            // The set is copied and cleared under the lock, so add can keep filling a fresh set
            // during the slower dictionary and database work.
            keywords = unknownKeywordSet.toArray(new String[0]);
            unknownKeywordSet.clear();
        }

        Syllable dicSyllable;

        final WordDictionary wordDic = WordDictionary.getInstance();

        for(String keyword : keywords) {
            keyword = keyword.trim();

            String[] syllables;

            // A keyword without spaces is checked as is. Example: "big  data" splits into
            // ["big","data"] and also checks the joined form "bigdata".
            if(keyword.indexOf(' ') == -1) {
                syllables = new String[1];
                syllables[0] = keyword;
            } else {
                syllables = keyword.split(" +");
                keyword = keyword.replace(" ", "");

                dicSyllable = wordDic.getSyllable(keyword);

                // single quotes are doubled so the keyword stays a SQL string literal
                if(dicSyllable == null && !JDBCUtil.isRowData("SELECT CD_WORD FROM TB_ARA_WORD_DIC WHERE WORD_SYLLABLE='" + keyword.replace("'", "''") + "'")) {
                    newWord.add(keyword);
                }
            }

            // Each part is added only when it is missing from both the in-memory dictionary and
            // the table.
            for(String syllable : syllables) {
                dicSyllable = wordDic.getSyllable(syllable);

                if(dicSyllable == null && !JDBCUtil.isRowData("SELECT CD_WORD FROM TB_ARA_WORD_DIC WHERE WORD_SYLLABLE='" + syllable.replace("'", "''") + "'")) {
                    String code = newWord.add(syllable);

                    logger.debug("word dictionary add: " + syllable + ", " + code);
                }
            }

        }

        // Runs the meta update only when MetaDataSync reports that one is pending.
        if(MetaDataSync.isUpdateState()) {
            MetaDataSync.metaUpdate();
        }

        // Collects every engine that has the keyword service flag set to 'Y'.
        List<String> keywordEngineCodeList = JDBCUtil.getList("SELECT CD_ENGINE FROM TB_IXRILIX_ENGINE_CONFIG WHERE CD_CONFIG ='keyword.service.flag' and VAL_CONFIG ='Y'");

        // With a single row nothing is sent, even when that row belongs to another engine.
        if (keywordEngineCodeList.size() > 1) {
            IxrilixEngine ixrilixEngine = IxrilixEngine.getInstance();

            keywordEngineCodeList.remove(ixrilixEngine.getCode());

            StringBuilder stringBuilder = new StringBuilder();
            for(String engineCode : keywordEngineCodeList) {
                stringBuilder.append(",").append(engineCode);
            }

            // At least one code remains after this engine's is removed, so substring(1) always has
            // a leading comma to drop.
            logger.debug("meta update order: " + stringBuilder.substring(1));

            stringBuilder.setLength(0);

            for(String engineCode : keywordEngineCodeList) {
                try {
                    // Each engine is pinged before the message is sent. A failure is logged, and
                    // the loop moves on to the next engine.
                    if(EngineUtil.ping(engineCode)) EngineUtil.sendToReceiveMessage(engineCode, "META0001");
                } catch (Exception e) {
                    logger.error(ExceptionUtil.getStackTrace(e));
                }
            }
        }

        keywordEngineCodeList.clear();
    }
}
