/*
 * Worker for LikeSearch: takes record ranges from it until none are left, reads each record's
 * analysed text and collects the positions of the like keyword. Records with at least one hit
 * become LikeIndexData in searchList, which the owning LikeSearch drains when this worker reports
 * completion.
 */
package org.ixrilix.keyword.search.data;

import com.seomse.commons.data.BeginEnd;
import com.seomse.commons.utils.ExceptionUtil;
import com.seomse.commons.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikeSearcher implements Runnable{

    private static final Logger logger = LoggerFactory.getLogger(LikeSearcher.class);

    private final LikeSearch likeSearch;

    LikeSearcher(LikeSearch likeSearch){
        this.likeSearch = likeSearch;
    }

    /**
     * Stays null until the first hit, so a worker that finds nothing hands complete a null list.
     */
    List<LikeIndexData> searchList = null;

    @Override
    public void run() {
        try {
            String likeKeyword = likeSearch.likeKeyword;
            IndexData[] dataArray = likeSearch.dataArray;

            while (true){
                BeginEnd beginEnd = likeSearch.getDataRange();
                if(beginEnd == null){
                    return;
                }


                int end = beginEnd.getEnd();

                for(int i=beginEnd.getBegin(); i<end; i++){

                    IndexData data = dataArray[i];
                    // Each record's text is read from one line of its index file, parsed as JSON;
                    // the detail object must hold an analysis_contents string, or an exception
                    // ends this worker.
                    JSONObject obj = new JSONObject(FileUtil.getLine(data.getIndexFilePath(), data.getIndexFileLine()));
                    obj = obj.getJSONObject(IndexData.Keys.DETAIL.key());
                    String analysisContents = obj.getString("analysis_contents");

                    // 본문 내 라이크 키워드 출현 위치 수집
                    List<Integer> indexList = null;
                    int index;
                    int nextIndex = 0;
                    // Search resumes after the whole keyword, so hits never overlap: "aa" in
                    // "aaaa" is found at 0 and 2. An empty keyword finds nothing.
                    while( !likeKeyword.isEmpty() && (index = analysisContents.indexOf(likeKeyword, nextIndex)) != -1){
                        if(indexList == null){
                            indexList = new ArrayList<>();
                        }

                        indexList.add(index);
                        nextIndex = index + likeKeyword.length();
                    }
                    if(indexList !=null){
                        if(searchList == null){
                            searchList = new ArrayList<>();
                        }
                        // Offsets are copied in the order found, so they ascend.
                        int[] indexArray = new int[indexList.size()];
                        for(int j=0; j<indexArray.length; j++){
                            indexArray[j] =  indexList.get(j);
                        }

                        searchList.add(new LikeIndexData(data, indexArray));
                        indexList.clear();
                    }

                }

            }
        } catch (Exception e) {
            // Any failure stops this worker's loop; ranges not yet taken are left to the other
            // workers, and hits found so far are still passed on in finally.
            logger.error(ExceptionUtil.getStackTrace(e));
        }finally {
            likeSearch.complete(this);
        }

    }
}
