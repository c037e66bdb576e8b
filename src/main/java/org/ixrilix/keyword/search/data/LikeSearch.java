/*
 * Runs a like search over a SearchData's records on several threads and reports one combined
 * LikeSearchData to a callback. search starts LikeSearcher threads; each repeatedly takes the next
 * slice of records from getDataRange until it gets null, then calls complete. complete merges each
 * searcher's hits under a lock and, when the count of finished searchers reaches threadCount,
 * hands the result to the callback. Shard size and thread count must be set before search.
 */
package org.ixrilix.keyword.search.data;

import com.seomse.commons.data.BeginEnd;
import com.seomse.commons.data.BeginEndImpl;

import java.util.ArrayList;
import java.util.List;

import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikeSearch {


    private static final Logger logger = LoggerFactory.getLogger(LikeSearch.class);

    private int threadCount = -1;
    final SearchData searchData;

    private final ObjectCallback callback;

    final IndexData[] dataArray;

    final String likeKeyword;

    public LikeSearch (SearchData searchData,String likeKeyword, ObjectCallback callback){
        this.searchData = searchData;
        this.callback = callback;
        this.likeKeyword = likeKeyword;

        dataArray = searchData.dataArray;

    }

    private int shardSize = 10;

    public void setShardSize(int shardSize) {
        this.shardSize = shardSize;
    }

    public void setThreadCount(int threadCount){
        this.threadCount = threadCount;
    }


    public void search(){
        if(threadCount <1 ){
            threadCount = ThreadCount.getAutoThreadCount();
        }

        // Ceiling division: 25 records with shard size 10 give 2 full shards plus a remainder, so
        // 3 shards; threads are capped at this count so none starts with nothing to take.
        int shardCount = (dataArray.length/shardSize);
        if(dataArray.length%shardSize !=0){
            shardCount++;
        }

        if(threadCount > shardCount){
            threadCount = shardCount;
        }

        // no data to search: no searcher would ever report completion
        if(threadCount == 0){
            LikeSearchData likeSearchData = new LikeSearchData(likeKeyword);
            likeSearchData.likeIndexDataArray = LikeSearchData.EMPTY_DATA_ARRAY;
            callback.callback(likeSearchData);
            return;
        }

        for(int i=0; i<threadCount; i++){
            LikeSearcher likeSearcher = new LikeSearcher(this);
            Thread t = new Thread(likeSearcher);
            t.start();
        }
    }



    private final Object dataLock = new Object();
    private int lastEnd= 0;

    /**
     * 다음 검색 구간 조회
     * @return 검색 구간, 더 이상 없으면 null
     */
    BeginEnd getDataRange(){

        // A lastEnd of -1 marks that the last range has been given out. With 20 records and size
        // 10 the calls return 0-10, 10-20, then an empty 20-20 range, and only then null.
        synchronized (dataLock){
            if(lastEnd == -1){
                return null;
            }
            int begin = lastEnd;
            int end = begin + shardSize;
            if(end > dataArray.length){
                end = dataArray.length;
                lastEnd = -1;
            }else{
                lastEnd = end;
            }

            return new BeginEndImpl(begin, end);

        }

    }


    private final Object completeLock = new Object();
    private int completeCount = 0;

    List<LikeIndexData> likeIndexDataList = new ArrayList<>();

    /**
     * Called once per searcher from its finally block, so the count reaches threadCount even when
     * a searcher fails. Hits arrive in completion order; LikeSearchData sorts them later.
     */
    void complete(LikeSearcher likeSearcher){
        synchronized (completeLock){
            completeCount++;
            if(likeSearcher.searchList!= null){
                likeIndexDataList.addAll(likeSearcher.searchList);
                likeSearcher.searchList.clear();
            }

            if(completeCount == threadCount){
                LikeSearchData likeSearchData = new LikeSearchData(likeKeyword);

                likeSearchData.likeIndexDataArray = likeIndexDataList.toArray(new LikeIndexData[0]);
                likeIndexDataList.clear();
                callback.callback(likeSearchData);
            }

        }
    }






}
