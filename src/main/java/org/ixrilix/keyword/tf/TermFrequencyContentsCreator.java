/*
 * Worker that counts each IndexData in the batches it pulls under the entry's second index key,
 * both overall and in the trend slot its time falls into. The counts go into maps private to this
 * worker, so no locking is needed while counting. When the batches run out, the owner's complete
 * merges these maps and then calls clear.
 */
package org.ixrilix.keyword.tf;

import java.util.HashMap;
import java.util.Map;

import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.common.time.TrendTime;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermFrequencyContentsCreator implements Runnable {
	private final static Logger logger = LoggerFactory.getLogger(TermFrequencyContentsCreator.class);

	protected final TermFrequencyContentsCreate termFrequencyContentsCreate;

	protected Map<String, CountInt> tfMap = new HashMap<String, CountInt>();
	protected Map<String, CountInt>[] timeTfMaps;

	TermFrequencyContentsCreator(TermFrequencyContentsCreate termFrequencyContentsCreate) {
		this.termFrequencyContentsCreate = termFrequencyContentsCreate;
		// Sized from the owner's trend times so slot indexes line up with the owner's timeTfMaps
		// during merging.
		timeTfMaps = new Map[termFrequencyContentsCreate.trendTimes.length];
		for (int i = 0; i < timeTfMaps.length; i++)
			timeTfMaps[i] = new HashMap<String, CountInt>();
	}

	public void run() {
		try {
			long[] trendTimes = termFrequencyContentsCreate.trendTimes;
			long gap = termFrequencyContentsCreate.gap;

			while (true) {
				IndexData[] indexDatas = termFrequencyContentsCreate.getIndexDataArray();
				if (indexDatas == null)
					break;
				for (IndexData indexData : indexDatas) {
					String[] keys = indexData.getIndexKeys();
					CountInt countInt = tfMap.get(keys[1]);
					if (countInt == null) {
						countInt = new CountInt();
						tfMap.put(keys[1], countInt);
					}
					countInt.plus();

					// An index of -1 means the time falls in no slot, so only the overall count is
					// kept.
					int index = TrendTime.getIndex(indexData.getTime(), trendTimes, gap);
					if (index != -1) {
						CountInt countInt2 = timeTfMaps[index].get(keys[1]);
						if (countInt2 == null) {
							countInt2 = new CountInt();
							timeTfMaps[index].put(keys[1], countInt2);
						}
						countInt2.plus();
					}
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}

		// Reached after the loop or after a logged exception, so the owner's completion count
		// still advances.
		termFrequencyContentsCreate.complete(this);
	}

	/**
	 * Empties and drops the maps once they are merged; the worker's counts are unusable
	 * afterwards.
	 */
	void clear() {
		tfMap.clear();
		tfMap = null;
		for (Map<String, CountInt> stringCountIntMap : timeTfMaps) {
			stringCountIntMap.clear();
		}
		timeTfMaps = null;
	}
}
