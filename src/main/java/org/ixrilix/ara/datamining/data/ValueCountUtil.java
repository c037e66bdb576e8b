/*
 * Merges count maps keyed by string, adding each source count into the matching target entry in
 * place; source objects are read but never stored in the target.
 */
package org.ixrilix.ara.datamining.data;

import java.util.HashMap;
import java.util.Map;

/**
 * ValueCountInt 맵 유틸
 */
public class ValueCountUtil {

    /**
     * source 의 카운트를 target 에 더한다
     */
    public static void sumMap(Map<String, ValueCountInt> target, Map<String, ValueCountInt> source) {
        for (Map.Entry<String, ValueCountInt> entry : source.entrySet()) {
            ValueCountInt valueCount = target.get(entry.getKey());
            // On the first sight of a key a new object is made and only its value is copied, e.g.
            // target {a:2} and source {a:3, b:1} give {a:5, b:1}.
            if (valueCount == null) {
                valueCount = new ValueCountInt();
                valueCount.setValue(entry.getValue().getValue());
                target.put(entry.getKey(), valueCount);
            }
            valueCount.plus(entry.getValue().getCount());
        }
    }

    /**
     * 2단계 맵 (source -> target -> count) 을 target 에 더한다
     */
    public static void sumParentsMap(Map<String, Map<String, ValueCountInt>> target, Map<String, Map<String, ValueCountInt>> source) {
        for (Map.Entry<String, Map<String, ValueCountInt>> entry : source.entrySet()) {
            // A missing outer key gets a fresh HashMap, then the inner maps merge the same way as
            // in sumMap.
            sumMap(target.computeIfAbsent(entry.getKey(), k -> new HashMap<>()), entry.getValue());
        }
    }
}
