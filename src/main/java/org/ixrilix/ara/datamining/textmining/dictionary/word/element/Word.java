package org.ixrilix.ara.datamining.textmining.dictionary.word.element;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * <pre>
 * 사전 단어
 * 사전은 코드별로 하나의 객체를 유지하므로 == 로 비교할 수 있다.
 * </pre>
 */
public class Word {

    /**
     * 사전 행에는 분석 그룹이 없으므로 모든 단어는 UNDEFINED 그룹이다
     */
    private static final Set<AnalysisGroup> ANALYSIS_GROUP_SET = Collections.unmodifiableSet(EnumSet.of(AnalysisGroup.UNDEFINED));

    /**
     * Final because the dictionary keys and reuses Word objects by this code.
     */
    private final String wordCode;
    private WordClass wordClass = WordClass.UNDEFINED;
    private boolean isCompound = false;
    /**
     * These defaults hold only for Words created outside WordDictionary. load sets class and both
     * flags on every row.
     */
    private boolean isOriginal = true;

    public Word(String wordCode) {
        this.wordCode = wordCode;
    }

    public String getWordCode() {
        return wordCode;
    }

    public WordClass getWordClass() {
        return wordClass;
    }

    public void setWordClass(WordClass wordClass) {
        this.wordClass = wordClass;
    }

    /**
     * @return 복합명사 여부
     */
    public boolean isCompound() {
        return isCompound;
    }

    public void setCompound(boolean isCompound) {
        this.isCompound = isCompound;
    }

    /**
     * @return 원형 여부
     */
    public boolean isOriginal() {
        return isOriginal;
    }

    public void setOriginal(boolean isOriginal) {
        this.isOriginal = isOriginal;
    }

    public Set<AnalysisGroup> getAnalysisGroupSet() {
        // Every word returns the same unmodifiable set, so callers cannot add groups.
        return ANALYSIS_GROUP_SET;
    }
}
