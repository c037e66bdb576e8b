/*
 * Fixed-length array of int counters, one slot per index, plus static helpers that add one array,
 * or one map of arrays, into another in place.
 */
package org.ixrilix.keyword.tf;

import java.util.Map;
import java.util.Set;

/**
 * 감성 및 주제별 Count 배열
 *
 */
public class AnalysisCountArray {

	final int[] counts;

	public AnalysisCountArray(int length) {
		counts = new int[length];
		for(int i=0; i < length; i++) {
			counts[i] = 0;
		}
	}

	public void plus(int index) {
		counts[index]++;
	}

	/**
	 * 감성 및 주제별 Count 배열
	 *
	 * @return 감성 및 주제별 Count 배열
	 */
	public int[] getCounts() {
		return counts;
	}

	/**
	 * Folds sumMap into sourceMap. A key new to sourceMap receives the sumMap object itself,
	 * shared rather than copied. A key already present is added slot by slot.
	 */
	public static void sum(Map<String, AnalysisCountArray> sourceMap, Map<String, AnalysisCountArray> sumMap) {
		Set<String> sumKeySet = sumMap.keySet();
		for(String sumKey : sumKeySet) {
			AnalysisCountArray sum = sumMap.get(sumKey);
			AnalysisCountArray source = sourceMap.get(sumKey);
			if(source == null) {
				sourceMap.put(sumKey, sum);
				continue;
			}
			sum(source, sum);
		}
	}

	/**
	 * Adds target into source in place. Target must be at least as long as source, or
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static void sum(AnalysisCountArray source, AnalysisCountArray target) {
		int length = source.counts.length;
		for(int i=0; i < length; i++) {
			source.counts[i] = source.counts[i] + target.counts[i];
		}
	}

}
