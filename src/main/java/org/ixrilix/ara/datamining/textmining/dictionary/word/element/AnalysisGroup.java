package org.ixrilix.ara.datamining.textmining.dictionary.word.element;

/**
 * 단어 분석 그룹
 */
public enum AnalysisGroup {
    /**
     * The only group; Word returns it for every word.
     */
    UNDEFINED
}
