/*
 * Thread base for the loaders that KeywordIndexLoad starts; each holds that load and the wait flag
 * the load sets and clears.
 */
package org.ixrilix.keyword.index;

/**
 * 키워드 인덱스 로더
 */
public abstract class KeywordIndexLoader extends Thread{

    protected KeywordIndexLoad indexLoad;
    protected boolean isWait = false;

    KeywordIndexLoader(KeywordIndexLoad keywordIndexLoad) {
        this.indexLoad = keywordIndexLoad;
    }
}
