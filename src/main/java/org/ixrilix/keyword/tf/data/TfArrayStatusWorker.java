/*
 * Worker thread that counts the values stored under the status object's data key. It takes batches
 * from the shared status until none remain and adds counts to its own map without locking. It then
 * always calls complete, so the status can merge the map and count this worker as finished.
 */
package org.ixrilix.keyword.tf.data;

import com.seomse.commons.utils.ExceptionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 색인단어 통계정보
 *
 */
public class TfArrayStatusWorker implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(TfArrayStatusWorker.class);
    private final TfArrayStatus tfArrayStatus;

    /**
     * Only this worker writes to it while running. The status reads it under its merge lock once
     * complete is called.
     */
    Map<String, TfArrayData> dataMap = new HashMap<>();

    TfArrayStatusWorker(TfArrayStatus tfArrayStatus) {
        this.tfArrayStatus = tfArrayStatus;
    }


    @Override
    public void run() {

        try {
            String dataKey = tfArrayStatus.dataKey;
            String[] classifyCodes = tfArrayStatus.classifyCodes;
            boolean isClassify = tfArrayStatus.isClassify;

            Object object;

            TfArrayData tfArrayData;
            String text;
            while (true) {

                //처리할 색인 데이터 묶음을 가져온다.
                IndexData[] indexDataArray = tfArrayStatus.getIndexDataArray();

                if(indexDataArray == null){
                    break;
                }

                for( IndexData indexData : indexDataArray){

                    // The value under the key is cast to a JSON array of strings. Each element
                    // adds one to that word's count, including repeats within the same document.
                    object = indexData.getData(dataKey);
                    //해당하는 컬럼값이 없을 경우
                    if(object == null){
                        continue;
                    }

                    JSONArray array = (JSONArray)object;
                    for(int i=0; i< array.length(); i++) {

                        text = array.getString(i);
                        tfArrayData = dataMap.get(text);


                        if (tfArrayData == null) {
                            tfArrayData = new TfArrayData();
                            tfArrayData.text = text;
                            if (isClassify) {
                                // The slots start at zero, one per classification code, at the
                                // same index as in classifyCodes.
                                tfArrayData.setClassify(classifyCodes.length);
                            }
                            dataMap.put(text, tfArrayData);
                        }
                        tfArrayData.count++;
                        // A document in several classifications adds one to each matching slot,
                        // e.g. with codes A, B and C and a document in A and C, 0,0,0 becomes
                        // 1,0,1.
                        if (isClassify) {
                            for (int j = 0; j < classifyCodes.length; j++) {
                                if (indexData.containsClassify(classifyCodes[j])) {
                                    tfArrayData.classifyCounts[j]++;
                                }
                            }
                        }
                    }
                }
            }

        }catch (Exception e) {
            // An exception stops this worker's counting, but its partial counts are still merged
            // below.
            log.error(ExceptionUtil.getStackTrace(e));
        }

        tfArrayStatus.complete(this);
    }


    public void clear(){
        dataMap.clear();
    }
}
