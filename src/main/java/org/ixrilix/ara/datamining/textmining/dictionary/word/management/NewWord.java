/*
 * Inserts a new row into the word dictionary. Callers set the class, detail, user, department,
 * sequence name and optional code prefix, then call add. add draws the next sequence value and
 * builds the word code from it. An unset class, detail, user or department goes in as null. The
 * cached WordDictionary does not see the new word until its load() runs again.
 */
package org.ixrilix.ara.datamining.textmining.dictionary.word.management;

import java.util.List;

import org.ixrilix.common.data.database.jdbc.JDBCUtil;

/**
 * 단어 사전 (TB_ARA_WORD_DIC) 에 새 단어 등록, 코드는 접두어 + 시퀀스 다음 값
 */
public class NewWord {

    private String wordClass;
    private String wordClassDetail;
    private String userId;
    private String deptId;
    private String sequenceName;
    /**
     * Defaults to empty, so without a prefix the word code is just the sequence number.
     */
    private String codePrefix = "";

    public void setWordClass(String wordClass) {
        this.wordClass = wordClass;
    }

    public void setWordClassDetail(String wordClassDetail) {
        this.wordClassDetail = wordClassDetail;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public void setSequenceName(String sequenceName) {
        this.sequenceName = sequenceName;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }

    /**
     * @param syllable 단어 음절
     * @return 등록한 단어 코드
     */
    public String add(String syllable) {
        List<String> list = JDBCUtil.getList("SELECT NEXT VALUE FOR " + sequenceName);
        // E.g. prefix "W" and sequence value 15 give "W15"; getList returns the value as text.
        String wordCode = codePrefix + list.get(0);
        JDBCUtil.execute("INSERT INTO TB_ARA_WORD_DIC (CD_WORD, WORD_SYLLABLE, CD_WORD_CLASS, CD_WORD_CLASS_DETAIL, ID_USER, ID_DEPT) VALUES (?, ?, ?, ?, ?, ?)"
                , wordCode, syllable, wordClass, wordClassDetail, userId, deptId);
        return wordCode;
    }
}
