/*
 * Holds one word's total count and, when classification is on, one count per classification code,
 * and merges one word map into another. The slots in classifyCounts line up by index with the
 * status object's classification codes.
 */
package org.ixrilix.keyword.tf.data;

import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * 단어 데이터 정보
 *
 */
public class TfArrayData {
    /**
     * Orders from highest count to lowest, e.g. counts 3, 9, 5 sort to 9, 5, 3.
     */
    public static final Comparator<TfArrayData> SORT_DESC = (c1, c2)-> Integer.compare(c2.count, c1.count);

    /**
     * 단어
     */
    String text;

    /**
     * 단어 카운트
     */
    int count = 0;

    /**
     * 분류 카운트가 있을 경우에 사용됨
     */
    int[] classifyCounts = null;

    void setClassify(int length){
        classifyCounts = new int[length];
        for (int i=0; i< length; i++){
            classifyCounts[i]= 0;
        }
    }

    public String getText() {
        return text;
    }

    public int getCount() {
        return count;
    }

    public int[] getClassifyCounts() {
        return classifyCounts;
    }

    /**
     * Adds every entry of targetMap into sourceMap, which is changed in place. A key missing from
     * sourceMap takes the target's object itself, so later sums also change that object. Otherwise
     * the count and each classify slot are added, e.g. count 4 plus 3 gives 7.
     */
    public static void sum(Map<String, TfArrayData> sourceMap, Map<String, TfArrayData> targetMap) {
        Set<String> keys = targetMap.keySet();
        for (String key : keys) {

            TfArrayData source = sourceMap.get(key);
            TfArrayData target = targetMap.get(key);
            if (source == null) {
                sourceMap.put(key, target);
                continue;
            }

            source.count += target.count;
            if(source.classifyCounts != null) {
                for (int i = 0; i < source.classifyCounts.length; i++) {
                    source.classifyCounts[i] += target.classifyCounts[i];
                }
            }
        }
    }
}
