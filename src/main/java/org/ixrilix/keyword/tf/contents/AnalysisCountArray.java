/*
 * Holds fixed-length integer counts per string key and merges maps of them by element-wise
 * addition.
 */
package org.ixrilix.keyword.tf.contents;

import java.util.Map;
import java.util.Set;

public class AnalysisCountArray {
	final int[] counts;
	AnalysisCountArray(int length){
		this.counts = new int[length];
		for(int i = 0; i < length; i++){
			this.counts[i] = 0;
		}
	}
	public int[] getCounts(){
		return counts;
	}
	
	static void sum(Map<String, AnalysisCountArray> orgMap,  Map<String, AnalysisCountArray> addMap){
		Set<String> keys = addMap.keySet();
		for(String key : keys){
			AnalysisCountArray addArray = addMap.get(key);
			AnalysisCountArray orgArray = orgMap.get(key);
			if(orgArray == null){
				// A missing key takes the added object itself, so both maps then share it and
				// later sums change both.
				orgMap.put(key, addArray);
			}else{
				sum(orgArray, addArray);
			}
		}
	}
	/**
	 * Adds in place over orgArray's length, so addArray must be at least as long; {1,2} plus {3,4}
	 * leaves {4,6}.
	 */
	static void sum(AnalysisCountArray orgArray, AnalysisCountArray addArray){
		int[] orgCount = orgArray.counts;
		int[] addCount = addArray.counts;
		int max = orgCount.length;
		for(int i = 0; i < max; i++){
			orgCount[i] += addCount[i];
		}
	}
}
