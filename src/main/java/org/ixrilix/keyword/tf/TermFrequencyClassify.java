/*
 * Tally for one classification code: its code, name, total count and, in trend mode, one count per
 * trend slot. SORT_DESC orders by count, highest first.
 */
package org.ixrilix.keyword.tf;

import java.util.Comparator;

public class TermFrequencyClassify {

	public static final Comparator<TermFrequencyClassify> SORT_DESC = (w1, w2) -> Integer.compare(w2.count, w1.count);

	String code;
	String name;
	int count = 0;
	int[] trend;

	void setTrendCount(int trendCount) {
		trend = new int[trendCount];
		for(int i=0; i < trendCount; i++) {
			trend[i] = 0;
		}
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public int[] getTrend() {
		return trend;
	}

}
