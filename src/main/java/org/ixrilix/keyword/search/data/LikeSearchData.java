/*
 * Holds like-search hits as LikeIndexData and presents them as SearchData, sorted newest first on
 * first access. getDataArray and getLikeDataArray both sort first, so the plain record array and
 * the hit array line up index by index.
 */
package org.ixrilix.keyword.search.data;

import java.util.Arrays;

import org.ixrilix.keyword.index.IndexData;

/**
 * <pre>
 *  설명 : 라이크 검색 데이터 객체
 * </pre>
 * ClassName  : LikeSearchData
 */
public class LikeSearchData extends SearchData{

    public static final LikeIndexData[] EMPTY_DATA_ARRAY = new LikeIndexData[0];

    LikeIndexData[] likeIndexDataArray;

    private final String likeKeyword;

    LikeSearchData(String likeKeyword){
        this.likeKeyword = likeKeyword;
    }


    @Override
    protected void sort() {

        // The unlocked check skips the lock once sorting is done; the recheck inside stops two
        // threads that both saw false from sorting twice. Above 100000 entries the parallel sort
        // is used.
        if(isSort){
            return;
        }
        synchronized (lock){
            if(isSort){
                return;
            }
            if(likeIndexDataArray.length > 100000){
                Arrays.parallelSort(likeIndexDataArray, LikeIndexData.SORT_TIME_DESC);
            }else{
                Arrays.sort(likeIndexDataArray, LikeIndexData.SORT_TIME_DESC);
            }
            isSort = true;
        }
    }

    @Override
    public IndexData[] getDataArray() {
        sort();
        // Built lazily from the sorted like data, so its order matches getLikeDataArray; it is
        // set only once filled, so another caller never gets a half-filled array.
        if(dataArray == null ){
            IndexData[] array = new IndexData[likeIndexDataArray.length];
            for(int i=0; i<array.length; i++){
                array[i] = likeIndexDataArray[i].getIndexData();
            }
            dataArray = array;
        }

        return dataArray;

    }

    public LikeIndexData[] getLikeDataArray(){
        sort();
        return likeIndexDataArray;

    }

    public String getLikeKeyword() {
        return likeKeyword;
    }


    /**
     * Returns a copy of entries from start up to but not including end, with end cut to the
     * length: with 25 entries, subData(20, 30) gives 5 and subData(25, 30) gives none. It reads
     * the array without calling sort.
     */
    public LikeIndexData[] subData(int start, int end){

        if(start>=likeIndexDataArray.length){
            return EMPTY_DATA_ARRAY;
        }

        if(end > likeIndexDataArray.length){
            end = likeIndexDataArray.length;
        }

        LikeIndexData[] array = new LikeIndexData[end-start];
        int index = 0;
        for(int i=start; i<end; i++){
            array[index++] = likeIndexDataArray[i];
        }
        return array;

    }

    @Override
    public int length() {
        return likeIndexDataArray.length;
    }
}
