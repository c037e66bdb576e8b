/*
 * Counts how often selected words occur across batches of index data, spreading the work over
 * several threads and merging their results. Callers configure it through the setters and then
 * call createStart. Each worker pulls batches through getIndexDataArray, builds one word map per
 * selector and hands the maps to complete. complete folds them into the first array it received
 * and, once threadCount workers have reported, passes this object to endCallback so
 * getStmtTermFrequencyWordMaps can be read. Workers read the configuration fields when they run,
 * so the setters must be called before createStart.
 */
package org.ixrilix.keyword.tf;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.StatusScope;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.selector.WordSelector;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.keyword.trend.TrendTimesGap;
import org.ixrilix.keyword.trend.TrendTimesMaker;

public class TermFrequencyWordCreate {

	/**
	 * A value below 1 makes createStart use ThreadCount.getAutoThreadCount() instead.
	 */
	private int threadCount = -1;

	private final List<IndexData[]> searchList;
	private final int searchSize;
	WordSelector[] selectors;

	long gap;	
	long[] trendTimes;

	Set<String>[] stopWordSetArray = null;

	WordCountGet wordCountGet;
	public TermFrequencyWordCreate(List<IndexData[]> searchList, WordSelector[] selectors) {

		this.selectors = selectors;
		this.searchList = searchList;
		searchSize = searchList.size();
	}

	public void setWordCountGet(WordCountGet wordCountGet) {
		this.wordCountGet = wordCountGet;
	}
	
	public void setStopWordSetArray(Set<String>[] stopWordSetArray) {
		this.stopWordSetArray = stopWordSetArray;
	}
	boolean isTrend = false;
	public void setTrend(boolean trend) {
		this.isTrend = trend;
	}
	
	/**
	 * Unlike setTrend(boolean), this overload also fills gap and trendTimes, which workers use to
	 * size each word's trend array and to pick a bucket per document.
	 */
	public void setTrend(TrendTimes.Type trendType, long startTime, long endTime) {	

		isTrend = true;

		TrendTimesGap trendTimesGap = TrendTimesMaker.getInstance().getTimesGap(trendType, startTime, endTime);
			
		gap = trendTimesGap.getGap();
		trendTimes = trendTimesGap.getTrendTimes();
	}

	StatusScope scope = StatusScope.FULL;
	Set<Word> scopeWordSet = null;
	public void setScope(StatusScope scope) {
		this.scope = scope;
	}

	/**
	 * A null or empty array leaves scopeWordSet as it was; while it is null, workers skip the
	 * document-level scope filter.
	 */
	public void setScopeWords(Word[] scopeWords) {
		if(scopeWords == null || scopeWords.length == 0) return;
		scopeWordSet = new HashSet<Word>();
		for(Word w : scopeWords) {
			scopeWordSet.add(w);
		}
	}

	public long[] getTrendTimes() {
		return trendTimes;
	}

	private ObjectCallback endCallback = null;
	public void setEndCallback(ObjectCallback endCallback) {
		this.endCallback = endCallback;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	private final Object searchLock = new Object();
	private int searchIndex = 0;
	/**
	 * The lock hands each batch to exactly one worker; with three batches the calls return items
	 * 0, 1 and 2 and then null, which ends a worker's loop.
	 */
	IndexData[] getIndexDataArray() {
		synchronized (searchLock) {
			if(searchIndex >= searchSize) return null;
			return searchList.get(searchIndex++);
		}
	}

	public void createStart() {

		// Capped at searchSize, but one worker at least, so an empty list still ends with
		// endCallback.
		if(threadCount < 1) threadCount = ThreadCount.getAutoThreadCount();
		if(threadCount > searchSize) threadCount = Math.max(searchSize, 1);

		// By default a word's contribution is the count that matches the current scope.
		if(wordCountGet == null) wordCountGet = new WordCountGetReal(this);

		for(int i=0;i<threadCount;i++) {

			TermFrequencyWordCreator worker = new TermFrequencyWordCreator(this);
			Thread thread = new Thread(worker);
			thread.start();
		}
	}

	private final Object completeLock = new Object();
	private int completeCount = 0;
	private Map<Word, TermFrequencyWord>[] stmtTermFrequencyWordMaps = null;
	/**
	 * Runs once per worker. The first array received becomes the result. For later arrays, a word
	 * new to the result is moved over as the same object, and an existing word gets its count and
	 * trend buckets added. For example, w with count 3 from one worker and 2 from another merges
	 * to 5. The worker's maps are cleared and their slots nulled once merged.
	 */
	void complete(Map<Word, TermFrequencyWord>[] termFrequencyWordMaps) {

		synchronized (completeLock) {

			if(stmtTermFrequencyWordMaps == null) {
				stmtTermFrequencyWordMaps = termFrequencyWordMaps;
			}
			else {
				for(int i=0;i<selectors.length;i++) {

					Map<Word, TermFrequencyWord> stmtTermFrequencyWordMap = stmtTermFrequencyWordMaps[i];
					Map<Word, TermFrequencyWord> workerTermFrequencyWordMap = termFrequencyWordMaps[i];

					Collection<TermFrequencyWord> termFrequencyWords = workerTermFrequencyWordMap.values();

					for(TermFrequencyWord relatedWord : termFrequencyWords) {

						TermFrequencyWord stmtRelatedWord = stmtTermFrequencyWordMap.get(relatedWord.getWord());

						if(stmtRelatedWord == null) {
							stmtTermFrequencyWordMap.put(relatedWord.word, relatedWord);
							continue;
						}

						stmtRelatedWord.count += relatedWord.getCount();

						if(isTrend) {	
							for(int j=0;j<trendTimes.length;j++) {
								stmtRelatedWord.trend[j] += relatedWord.trend[j];
							}
						}
					}

					workerTermFrequencyWordMap.clear();
					termFrequencyWordMaps[i] = null;
				}
			}

			completeCount++;

			// The callback runs inside the lock, so threadCount must not change after createStart
			// or the count may never match.
			if(completeCount == threadCount && endCallback != null) {
				endCallback.callback(this);
			}
		}
	}

	public WordCountGet getWordCountGet() {
		return wordCountGet;
	}


	/**
	 * Stays null until the first worker calls complete.
	 */
	public Map<Word, TermFrequencyWord>[] getStmtTermFrequencyWordMaps() {
		return stmtTermFrequencyWordMaps;
	}

}
