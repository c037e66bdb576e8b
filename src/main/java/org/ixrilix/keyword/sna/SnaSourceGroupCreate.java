/*
 * Groups sources whose keyword targets overlap strongly in both directions. createStart turns each
 * source's target counts into shares of its total, then starts worker threads that take source
 * indexes one at a time from getIndex and fill each source's similarSet. Each worker calls
 * complete when it runs out of work. The last call walks the sources, biggest similarSet first,
 * gathers mutually similar sources into numbered groups of two or more, and hands the array to the
 * end callback.
 */
package org.ixrilix.keyword.sna;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.common.callback.ObjectCallback;

public class SnaSourceGroupCreate {

	final SnaLite[] snaLites;

	private final int threadCount;

	final double percent;

	private final ObjectCallback endCallback;

	/**
	 * percent is the threshold each worker applies to both the score sum and the matched-target
	 * ratio; endCallback receives the finished SnaSourceGroup array.
	 */
	SnaSourceGroupCreate(SnaLite[] snaLites, int threadCount, double percent, ObjectCallback endCallback) {
		this.snaLites = snaLites;
		this.threadCount = threadCount;
		this.percent = percent;
		this.endCallback = endCallback;
	}

	private final Object lock = new Object();
	private int index = 0;

	/**
	 * Hands each position out once across all workers by post-incrementing under the lock, then
	 * returns -1 for every later call so workers know to stop.
	 */
	int getIndex() {
		synchronized (lock) {
			if (index >= snaLites.length)
				return -1;
			return index++;
		}
	}

	public void createStart() {
		// Positions are stored on each SnaLite so similarSet entries and checkIndexSet can refer
		// back into snaLites.
		for (int i=0; i<snaLites.length; i++)
			snaLites[i].index = i;
		for (SnaLite snaLite : snaLites) {
			snaLite.targetScoreMap = new HashMap<>();
			ValueCountInt[] targets = snaLite.targets;
			double countSum = 0D;
			for (ValueCountInt target : targets) {
				countSum += target.getCount();
			}
			// A target's score is its share of the source's total count: counts 3 and 1 give 0.75
			// and 0.25. If every count is zero, each score is 0/0, which is NaN.
			for (ValueCountInt target : targets) {
				snaLite.targetScoreMap.put(target.getValue(), target.getCount() / countSum);
			}
		}
		// The score maps are all built before any worker starts, because workers read other
		// sources' maps.
		for (int i=0; i<threadCount; i++) {
			SnaSourceGroupCreator worker = new SnaSourceGroupCreator(this);
			Thread thread = new Thread(worker);
			thread.start();
		}
	}

	private final Object completeLock = new Object();
	private int completeCount = 0;
	/**
	 * Counts finished workers; only the call that brings the count to threadCount builds the
	 * groups, so grouping starts once every similarSet is filled.
	 */
	void complete() {
		synchronized (completeLock) {
			completeCount++;
			if (completeCount == threadCount) {
				SnaLite[] sortArray = snaLites.clone();
				// The comparator sorts by similarSet size, largest first, with null counting as
				// zero, so the best-connected sources seed groups first.
				Arrays.sort(sortArray, (o1, o2) -> {
					int i1 = o1.similarSet == null ? 0 : o1.similarSet.size();
					int i2 = o2.similarSet == null ? 0 : o2.similarSet.size();
					return Integer.compare(i2, i1);
				});
				int groupNumber = 0;
				Set<Integer> checkIndexSet = new HashSet<>();
				List<SnaSourceGroup> groupList = new ArrayList<>();
				for (SnaLite snaLite : sortArray) {
					if (checkIndexSet.contains(snaLite.index))
						continue;
					if (snaLite.similarSet == null)
						continue;
					List<String> sourceList = new ArrayList<>();
					sourceList.add(snaLite.source);
					setGroup(sourceList, checkIndexSet, snaLite);
					// A seed with no mutual partner leaves a single-entry list, which is dropped
					// without using up a group number.
					if (sourceList.size() > 1) {
						SnaSourceGroup snaSourceGroup = new SnaSourceGroup();
						snaSourceGroup.groupNumber = groupNumber++;
						snaSourceGroup.sources = sourceList.toArray(new String[0]);
						sourceList.clear();
						groupList.add(snaSourceGroup);
					}
				}
				checkIndexSet.clear();
				endCallback.callback(groupList.toArray(new SnaSourceGroup[0]));
				groupList.clear();
			}
		}
	}


	/**
	 * Adds every unchecked neighbour that also lists this source, then recurses into those
	 * neighbours, so a group is the chain of mutually similar sources reachable from the seed.
	 */
	private void setGroup(List<String> sourceList, Set<Integer> checkIndexSet, SnaLite snaLite) {
		List<SnaLite> nextList = null;
		for (int index : snaLite.similarSet) {
			SnaLite compare = snaLites[index];
			if (checkIndexSet.contains(index))
				continue;
			if (compare.similarSet == null)
				continue;
			if (!compare.similarSet.contains(snaLite.index))
				continue;
			// Removing the back link means that, when the neighbour is visited, it does not count
			// this source again; a neighbour left with an empty set is not visited.
			compare.similarSet.remove(snaLite.index);
			if (compare.similarSet.size() > 0) {
				if (nextList == null)
					nextList = new ArrayList<>();
				nextList.add(compare);
			}
			// Marking the index stops the neighbour from joining another group or seeding one
			// later in complete.
			checkIndexSet.add(index);
			sourceList.add(compare.source);
		}
		if (nextList != null) {
			for (SnaLite next : nextList)
				setGroup(sourceList, checkIndexSet, next);
			nextList.clear();
		}
	}
}
