/*
 * Holds one stored search result: the matched IndexData records, the key it is stored under and
 * when it was last read. The records are sorted newest first once, on the first getDataArray call,
 * and kept sorted after.
 */
package org.ixrilix.keyword.search.data;

import java.util.Arrays;

import org.ixrilix.keyword.index.IndexData;

/**
 * <pre>
 *  설명 : 검색 데이터 객체
 * </pre>
 * ClassName  : SearchData
 */
public class SearchData {

    protected String key;

    protected long lastAccessTime = 0;

    protected volatile IndexData[] dataArray;

    protected final Object lock = new Object();

    protected volatile boolean isSort = false;

    public String getKey() {
        return key;
    }

    public long getLastAccessTime(){
        return lastAccessTime;
    }
    protected void sort(){
        if(isSort){
            return;
        }
        // isSort is volatile, so a thread that sees true outside the lock also sees the sorted
        // array.
        synchronized (lock){
            if(isSort){
                return;
            }
            if(dataArray.length > 100000){
                Arrays.parallelSort(dataArray, IndexData.SORT_TIME_DESC);
            }else{
                Arrays.sort(dataArray, IndexData.SORT_TIME_DESC);
            }
            isSort = true;
        }
    }

    public IndexData[] getDataArray() {
        sort();
        return dataArray;
    }

    public int length() {
        return dataArray.length;
    }
}
