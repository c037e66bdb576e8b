/*
 * Worker that decides, for each source index it takes from the shared SnaSourceGroupCreate, which
 * other sources it resembles. It reports to complete when getIndex is exhausted. Each index is
 * handed out once, so each similarSet is written by one thread only.
 */
package org.ixrilix.keyword.sna;

import java.util.HashSet;
import java.util.Map;

import org.ixrilix.ara.datamining.data.ValueCountInt;

public class SnaSourceGroupCreator implements Runnable {

	private final SnaSourceGroupCreate groupCreate;

	SnaSourceGroupCreator(SnaSourceGroupCreate groupCreate) {
		this.groupCreate = groupCreate;
	}

	@Override
	public void run() {
		SnaLite[] snaLites = groupCreate.snaLites;
		double percent = groupCreate.percent;
		while (true) {
			int index = groupCreate.getIndex();
			if (index == -1)
				break;
			SnaLite snaLite = snaLites[index];
			ValueCountInt[] targets = snaLite.getTargets();
			for (int i=0; i<snaLites.length; i++) {
				if (i==index)
					continue;
				SnaLite compare = snaLites[i];
				Map<String, Double> targetScoreMap = compare.targetScoreMap;
				double scoreSum = 0;
				int count = 0;
				// The test runs one way: this source's targets are looked up in the other source's
				// score map. Example: for targets a, b, c and d, where the other source scores a
				// at 0.5 and b at 0.3, scoreSum is 0.8 and the ratio is 2/4 = 0.5, so a percent of
				// 0.5 passes both tests.
				for (ValueCountInt target : targets) {
					Double score = targetScoreMap.get(target.getValue());
					if (score != null) {
						scoreSum += score;
						count++;
					}
				}
				if (scoreSum >= percent && (double)count / targets.length >= percent) {
					if (snaLite.similarSet == null)
						snaLite.similarSet = new HashSet<>();
					snaLite.similarSet.add(i);
				}
			}
		}
		groupCreate.complete();
	}
}
