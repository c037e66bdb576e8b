/*
 * Part-of-speech values, matched by exact name against CD_WORD_CLASS in WordDictionary.load.
 */
package org.ixrilix.ara.datamining.textmining.dictionary.word.element;

/**
 * 품사
 */
public enum WordClass {
    NOUN, VERB, ADJECTIVE, UNDEFINED
}
