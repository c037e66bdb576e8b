package org.ixrilix.ara.datamining.textmining.dictionary.word.element;

/**
 * 세부 품사 (일반명사, 고유명사, 동사, 형용사)
 */
public enum WordClassDetail {
    /**
     * NewWord takes the detail as a String, so stored values are not checked against this enum.
     */
    NNG, NNP, VV, VA
}
