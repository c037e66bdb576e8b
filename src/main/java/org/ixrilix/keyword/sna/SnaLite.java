/*
 * One source word's network entry: its total count and its strongest co-occurring target words,
 * filled by SnaLiteCreate and its workers.
 */
package org.ixrilix.keyword.sna;

import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.ValueCountInt;

public class SnaLite {
    String source;  //중심 단어
    int count;  //총 빈도
    /**
     * Set by SnaLiteTargetSort from targetMap, ordered by count descending and cut to the target
     * limit.
     */
    ValueCountInt[] targets;

    Map<String, ValueCountInt> targetMap;
    Map<String, Double> targetScoreMap;
    Set<Integer> similarSet = null;

    int index;

    public String getSource() {
        return source;
    }

    public int getCount() {
        return count;
    }

    public ValueCountInt[] getTargets() {
        return targets;
    }
}
