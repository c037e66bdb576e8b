/*
 * Counts how often each classification code occurs across batches of index data, optionally
 * limited to inCodeSet and optionally split into trend time slots. createStart launches
 * TermFrequencyClassifyCreator workers that pull batches through getIndexDataArray. Each worker
 * returns its own map to complete, which merges it under a lock and fires the end callback once
 * all workers are done. Workers read the configuration fields directly, so every setter must run
 * before createStart.
 */
package org.ixrilix.keyword.tf;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.keyword.trend.TrendTimesGap;
import org.ixrilix.keyword.trend.TrendTimesMaker;

/**
 * 분류 키워드 빈도수 생성
 *
 */
public class TermFrequencyClassifyCreate {

	private final List<IndexData[]> searchList;
	private final int searchSize;

	public TermFrequencyClassifyCreate(List<IndexData[]> searchList) {
		this.searchList = searchList;
		this.searchSize = searchList.size();
	}


	long[] trendTimes;
	long gap;

	/**
	 * Null means every code is counted.
	 */
	Set<String> inCodeSet = null;


	public void setInCodeSet(Set<String> inCodeSet) {
		this.inCodeSet = inCodeSet;
	}

	/**
	 * Trend mode is off until setTrend(type, start, end) fills trendTimes and gap before
	 * createStart.
	 */
	boolean isTrend = false;

	public void setTrend(boolean trend) {
		this.isTrend = trend;
	}


	/**
	 * Fills the slot times and the slot width that workers use to place each record's time into a
	 * trend slot.
	 */
	public void setTrend(TrendTimes.Type trendType, long startTime, long endTime) {
		isTrend = true;
		TrendTimesGap trendTimesGap = TrendTimesMaker.getInstance().getTimesGap(trendType, startTime, endTime);
		gap = trendTimesGap.getGap();
		trendTimes = trendTimesGap.getTrendTimes();
	}

	private ObjectCallback endCallback = null;
	public void setEndCallback(ObjectCallback endCallback) {
		this.endCallback = endCallback;
	}

	private final Object searchLock = new Object();
	private int searchIndex = 0;

	/**
	 * nullable
	 *
	 * @return	색인 데이터 null 반환시 끝
	 */
	IndexData[] getIndexDataArray() {
		synchronized(searchLock) {
			if(searchIndex >= searchSize) {
				return null;
			}
			return searchList.get(searchIndex++);
		}
	}

	private int threadCount = -1;
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public void createStart() {
		// With no batches, the callback fires at once on the caller's thread and stmtClassifyMap
		// stays null.
		if(searchSize == 0) {
			if(endCallback != null) {
				endCallback.callback(this);
			}
			return;
		}
		if(threadCount < 1) {
			threadCount = ThreadCount.getAutoThreadCount();
		}
		// At most one worker per batch, for example 8 requested over 3 batches gives 3. complete
		// compares against this count.
		if(threadCount > searchSize) {
			threadCount = searchSize;
		}
		for(int i=0; i < threadCount; i++) {
			TermFrequencyClassifyCreator worker = new TermFrequencyClassifyCreator(this);
			Thread thread = new Thread(worker);
			thread.start();
		}
	}


	private int completeCount = 0;
	private final Object completeLock = new Object();
	/**
	 * Stays null until the first worker's map is adopted as is. Later maps are merged into it.
	 */
	private Map<String, TermFrequencyClassify> stmtClassifyMap;

	void complete(Map<String, TermFrequencyClassify> classifyMap) {
		synchronized(completeLock) {

			if(stmtClassifyMap == null) {
				stmtClassifyMap = classifyMap;
			} else {
				Collection<TermFrequencyClassify> classifies = classifyMap.values();
				for(TermFrequencyClassify classify : classifies) {
					TermFrequencyClassify stmt = stmtClassifyMap.get(classify.code);
					if(stmt == null) {
						// A code new to the result takes the worker's object itself.
						stmtClassifyMap.put(classify.code, classify);
						continue;
					}
					stmt.count = stmt.count + classify.count;
					if(isTrend) {
						// All trend arrays have trendTimes.length slots, because every worker
						// sized them from the same array.
						for(int j=0; j < trendTimes.length; j++) {
							stmt.trend[j] = stmt.trend[j] + classify.trend[j];
						}
					}
				}
				// Clearing empties only the worker's map. Objects already placed in
				// stmtClassifyMap stay there.
				classifyMap.clear();
			}

			completeCount++;
			// The end callback runs under the lock, on the thread of the last worker to finish.
			if(completeCount == threadCount) {
				if(endCallback != null) {
					endCallback.callback(this);
				}
			}
		}
	}


	public Map<String, TermFrequencyClassify> getStmtClassifyMap() {
		return stmtClassifyMap;
	}


	public long[] getTrendTimes() {
		return trendTimes;
	}

}
