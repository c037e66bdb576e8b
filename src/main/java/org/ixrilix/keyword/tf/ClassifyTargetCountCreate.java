/*
 * Counts how often each source classification code appears in the same index record as each target
 * code, over a list of index data batches, using several threads. createStart launches
 * ClassifyTargetCountCreator workers that pull batches through getIndexDataArray until it returns
 * null. Each worker hands its own map to complete, which merges it under a lock. The end callback
 * fires once every worker has reported. setPadding then adds zero counts for missing pairs before
 * getStmtMap is read.
 */
package org.ixrilix.keyword.tf;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;

/**
 * 분류코드들 중 source, target인 분류코드간 count(분류코드가 동일한 색인데이터에 포함될때마다 Count)
 *
 */
public class ClassifyTargetCountCreate {

	private final List<IndexData[]> searchList;
	private final int searchSize;

	/**
	 * Read by all workers. setPadding later removes entries from this same set object, so the
	 * caller's set changes.
	 */
	final Set<String> sourceSet;
	final Set<String> targetSet;

	public ClassifyTargetCountCreate(List<IndexData[]> searchList, Set<String> sourceSet, Set<String> targetSet) {
		this.searchList = searchList;
		this.searchSize = searchList.size();
		this.sourceSet = sourceSet;
		this.targetSet = targetSet;
	}

	private ObjectCallback endCallback = null;
	public void setEndCallback(ObjectCallback endCallback) {
		this.endCallback = endCallback;
	}

	/**
	 * A value below 1 makes createStart pick a thread count automatically. Set it before
	 * createStart.
	 */
	private int threadCount = -1;
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	/**
	 * With no search data the callback fires right away on the caller's thread, over an empty
	 * result map, and no worker starts.
	 */
	public void createStart() {
		if(searchSize == 0) {
			stmtMap = new HashMap<String, Map<String, CountInt>>();
			if(endCallback != null) {
				endCallback.callback(this);
			}
			return;
		}
		if(threadCount < 1) {
			threadCount = ThreadCount.getAutoThreadCount();
		}
		// No more workers than batches are started, for example 8 requested over 3 batches gives
		// 3. complete relies on threadCount equalling the number of workers started.
		if(threadCount > searchSize) {
			threadCount = searchSize;
		}
		for(int i=0; i < threadCount; i++) {
			ClassifyTargetCountCreator worker = new ClassifyTargetCountCreator(this);
			Thread thread = new Thread(worker);
			thread.start();
		}
	}

	/**
	 * Guards searchIndex so each batch goes to exactly one worker.
	 */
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

	private int completeCount = 0;
	private final Object completeLock = new Object();

	/**
	 * Stays null until the first worker completes, or until the empty case sets it. The first
	 * worker's map is adopted as is, and later maps are folded into it.
	 */
	private Map<String, Map<String, CountInt>> stmtMap = null;

	void complete(ClassifyTargetCountCreator creator) {
		// The end callback runs inside this lock, on the thread of the last worker to finish.
		synchronized(completeLock) {

			if(stmtMap == null) {
				stmtMap = creator.countMap;
			} else {
				Set<String> sourceDataSet = creator.countMap.keySet();
				for(String source : sourceDataSet) {
					Map<String, CountInt> data = creator.countMap.get(source);
					Map<String, CountInt> stmtData = stmtMap.get(source);
					// A source not seen so far takes the worker's inner map whole.
					if(stmtData == null) {
						stmtMap.put(source, data);
						continue;
					}
					Set<String> dataTargetSet = data.keySet();
					for(String dataTarget : dataTargetSet) {
						CountInt count = data.get(dataTarget);
						CountInt stmtCount = stmtData.get(dataTarget);
						if(stmtCount == null) {
							stmtData.put(dataTarget, count);
							continue;
						}
						// Counts for the same pair add up, for example 2 from one worker and 3
						// from another give 5.
						stmtCount.plus(count.getCount());
					}
				}
			}

			completeCount++;
			if(completeCount == threadCount) {
				if(endCallback != null) {
					endCallback.callback(this);
				}
			}
		}
	}

	/**
	 * Call only after the end callback. Before then stmtMap is null whenever there were batches to
	 * count.
	 */
	public void setPadding() {
		// Nothing to pad when every source has a row and there is one target only, which each
		// counted row holds.
		if(sourceSet.size() == stmtMap.size() && targetSet.size() == 1) {
			return;
		}
		Set<String> keys = stmtMap.keySet();
		// After this removal, sourceSet holds only sources with no counted record, and each gets a
		// row of zero counts for every target.
		sourceSet.removeAll(keys);
		for(String source : sourceSet) {
			Map<String, CountInt> data = new HashMap<String, CountInt>();
			for(String target : targetSet) {
				data.put(target, new CountInt());
			}
			stmtMap.put(source, data);
		}
		// Every row, old or new, then gets a zero entry for each target it lacks, so every source
		// row covers every target.
		Collection<Map<String, CountInt>> values = stmtMap.values();
		for(Map<String, CountInt> data : values) {
			for(String target : targetSet) {
				if(data.containsKey(target)) {
					continue;
				}
				data.put(target, new CountInt());
			}
		}
	}


	/**
	 * source 과 target간 count 맵<br>
	 * source:target:count
	 *
	 * @return source 과 target간 count 맵
	 */
	public Map<String, Map<String, CountInt>> getStmtMap() {
		return stmtMap;
	}


}
