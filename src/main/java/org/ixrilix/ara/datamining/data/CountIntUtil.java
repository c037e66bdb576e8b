package org.ixrilix.ara.datamining.data;

import java.util.Map;

/**
 * CountInt 맵 유틸
 */
public class CountIntUtil {

    /**
     * source 의 카운트를 target 에 더한다
     */
    public static void sumCountMap(Map<String, CountInt> target, Map<String, CountInt> source) {
        for (Map.Entry<String, CountInt> entry : source.entrySet()) {
            // A missing key gets its own new counter first, so target never shares a CountInt
            // object with source.
            target.computeIfAbsent(entry.getKey(), k -> new CountInt()).plus(entry.getValue().getCount());
        }
    }
}
