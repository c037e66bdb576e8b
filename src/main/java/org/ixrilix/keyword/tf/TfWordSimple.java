/*
 * Counts simple nouns by their text across batches of index data, using the same worker pattern as
 * TermFrequencyWordCreate. createStart starts workers that pull batches through getIndexDataArray.
 * complete merges each worker's map into the first one received and, once all threadCount workers
 * have reported, passes the merged map to endCallback.
 */
package org.ixrilix.keyword.tf;

import java.util.List;
import java.util.Map;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.ara.datamining.data.ValueCountUtil;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;

public class TfWordSimple {

	private final List<IndexData[]> searchList;
	private int threadCount = -1;
	private final int searchSize;
	
	public TfWordSimple(List<IndexData[]> searchList) {
		this.searchList = searchList;
		searchSize = searchList.size();
	}

	private final Object searchLock = new Object();
	private int searchIndex = 0;
	/**
	 * Each batch goes to exactly one worker; the call returns null after the last batch, which
	 * ends that worker's loop.
	 */
	IndexData[] getIndexDataArray() {
		synchronized (searchLock) {
			if(searchIndex >= searchSize) return null;
			return searchList.get(searchIndex++);
		}
	}

	private ObjectCallback endCallback = null;
	public void setEndCallback(ObjectCallback endCallback) {
		this.endCallback = endCallback;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public void createStart() {

		if(threadCount < 1) threadCount = ThreadCount.getAutoThreadCount();
		// At least one worker starts, so an empty search list still ends with endCallback.
		if(threadCount > searchSize) threadCount = Math.max(searchSize, 1);

		for(int i=0;i<threadCount;i++) {

			TfWordSimpleWorker worker = new TfWordSimpleWorker(this);
			Thread thread = new Thread(worker);
			thread.start();
		}
	}
	
	private final Object completeLock = new Object();
	private int completeCount = 0;
	private Map<String, ValueCountInt> stmtWordCountMap = null;
	/**
	 * The first map becomes the result and later maps go through ValueCountUtil.sumMap with it.
	 * Unlike TermFrequencyWordCreate, the callback receives the map itself rather than this
	 * object.
	 */
	void complete(Map<String, ValueCountInt> wordCountMap) {
		
		synchronized (completeLock) {

			if(stmtWordCountMap == null) {
				this.stmtWordCountMap = wordCountMap;
			}
			else {
				ValueCountUtil.sumMap(stmtWordCountMap, wordCountMap);
			}
		
			completeCount++;

			if(completeCount == threadCount && endCallback != null) {
				endCallback.callback(stmtWordCountMap);
			}
		}
		
		
		
	}

}
