/*
 * Tally for one dictionary word: the word, its syllable text, its total count and optional
 * per-slot trend counts. SORT_DESC orders by count, highest first.
 */
package org.ixrilix.keyword.tf;

import java.util.Comparator;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;

public class TermFrequencyWord {

	public static final Comparator<TermFrequencyWord> SORT_DESC = (w1, w2) -> Integer.compare(w2.count, w1.count);

	Word word;
	String syllable;
	int count = 0;
	int[] trend;

	/**
	 * trend stays null until this runs, so call it before trend is read or indexed.
	 */
	void setTrendCount(int trendCount) {
		trend = new int[trendCount];
		for(int i=0; i < trendCount; i++) {
			trend[i] = 0;
		}
	}

	public Word getWord() {
		return word;
	}

	public String getSyllable() {
		return syllable;
	}

	public int getCount() {
		return count;
	}

	public int[] getTrend() {
		return trend;
	}

}
