/*
 * Counts index entries by key, both overall and per trend time slot, by splitting a list of
 * IndexData batches across worker threads. The constructor builds the time slots and one empty map
 * per slot. The optional setters must run before createStart, which starts the workers. Each
 * worker pulls batches through getIndexDataArray, counts into its own maps, then merges them here
 * through complete, and the end callback fires once the last worker has merged.
 */
package org.ixrilix.keyword.tf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.ara.datamining.data.CountIntUtil;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.keyword.trend.TrendTimesGap;
import org.ixrilix.keyword.trend.TrendTimesMaker;

public class TermFrequencyContentsCreate {
	private final List<IndexData[]> searchList;
	private final int searchSize;

	private final Map<String, CountInt> tfMap = new HashMap<String, CountInt>();
	Map<String, CountInt>[] timeTfMaps;

	final long[] trendTimes;
	final long gap;

	private boolean isGroup = false;
	ChannelGroupHas[] channelGroups;

	public TermFrequencyContentsCreate(List<IndexData[]> searchList, TrendTimes.Type trendType, long startTime,
			long endTime) {
		this.searchList = searchList;
		searchSize = searchList.size();

		TrendTimesGap trendTimesGap = TrendTimesMaker.getInstance().getTimesGap(trendType, startTime, endTime);
		gap = trendTimesGap.getGap();
		trendTimes = trendTimesGap.getTrendTimes();

		// One map per trend time, so timeTfMaps[i] holds counts for entries falling into slot i.
		timeTfMaps = new Map[trendTimes.length];
		for (int i = 0; i < trendTimes.length; i++)
			timeTfMaps[i] = new HashMap<String, CountInt>();
	}

	/**
	 * Switches createStart to group workers, which count under each matching group's id instead of
	 * the entry key.
	 */
	public void setGroup(ChannelGroupHas[] channelGroups) {
		isGroup = true;
		this.channelGroups = channelGroups;
	}

	private ObjectCallback endCallback = null;

	public void setEndCallback(ObjectCallback endCallback) {
		this.endCallback = endCallback;
	}

	private int threadCount = -1;

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	private final Object searchLock = new Object();
	private int searchIndex = 0;

	/**
	 * Hands out each batch once across all threads and returns null when none are left, which ends
	 * a worker's loop.
	 */
	IndexData[] getIndexDataArray() {
		synchronized (searchLock) {
			if (searchIndex >= searchSize)
				return null;
			return searchList.get(searchIndex++);
		}
	}

	public void createStart() {
		// With no batches no worker starts, so the callback is invoked here directly.
		if (searchSize == 0) {
			if (endCallback != null)
				endCallback.callback(this);
			return;
		}

		if (threadCount < 1)
			threadCount = ThreadCount.getAutoThreadCount();
		// Caps workers at the batch count, since complete compares against threadCount; e.g. 8
		// requested threads over 3 batches start only 3.
		if (threadCount > searchSize)
			threadCount = searchSize;

		if (isGroup) {
			for (int i = 0; i < threadCount; i++) {
				TermFrequencyContentsCreatorChannelGroup worker = new TermFrequencyContentsCreatorChannelGroup(this);
				Thread thread = new Thread(worker);
				thread.start();
			}
		} else {
			for (int i = 0; i < threadCount; i++) {
				TermFrequencyContentsCreator worker = new TermFrequencyContentsCreator(this);
				Thread thread = new Thread(worker);
				thread.start();
			}
		}
	}

	private int completeCount = 0;
	private final Object completeLock = new Object();

	void complete(TermFrequencyContentsCreator termFrequencyContentsCreator) {
		synchronized (completeLock) {
			CountIntUtil.sumCountMap(tfMap, termFrequencyContentsCreator.tfMap);
			for (int i = 0; i < timeTfMaps.length; i++) {
				CountIntUtil.sumCountMap(timeTfMaps[i], termFrequencyContentsCreator.timeTfMaps[i]);
			}
			completeCount++;

			// Fires only when the merge count reaches threadCount, i.e. after the last worker's
			// maps are added.
			if (completeCount == threadCount && endCallback != null) {
				endCallback.callback(this);
			}

		}
		termFrequencyContentsCreator.clear();
	}

	public Map<String, CountInt> getTfMap() {
		return tfMap;
	}

	public Map<String, CountInt>[] getTimeTfMaps() {
		return timeTfMaps;
	}

	public long[] getTrendTimes() {
		return trendTimes;
	}

}
