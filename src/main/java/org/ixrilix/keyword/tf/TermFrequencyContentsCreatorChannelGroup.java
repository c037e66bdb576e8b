/*
 * Variant worker that counts an entry once under every channel group whose hasChannel accepts its
 * second key. One entry can add to several group ids, and an entry matching no group adds nothing.
 * It reuses the parent's maps, completion and clearing; only the counting loop differs.
 */
package org.ixrilix.keyword.tf;

import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.common.time.TrendTime;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermFrequencyContentsCreatorChannelGroup extends TermFrequencyContentsCreator {
	private final static Logger logger = LoggerFactory.getLogger(TermFrequencyContentsCreatorChannelGroup.class);

	TermFrequencyContentsCreatorChannelGroup(TermFrequencyContentsCreate termFrequencyContentsCreate) {
		super(termFrequencyContentsCreate);
	}

	public void run() {
		try {
			long[] trendTimes = termFrequencyContentsCreate.trendTimes;
			final long gap = termFrequencyContentsCreate.gap;

			ChannelGroupHas[] channelGroups = termFrequencyContentsCreate.channelGroups;

			while (true) {
				IndexData[] indexDatas = termFrequencyContentsCreate.getIndexDataArray();
				if (indexDatas == null)
					break;
				for (IndexData indexData : indexDatas) {
					// Checked group by group; e.g. two matching groups give two increments from
					// one entry.
					for (ChannelGroupHas channelGroup : channelGroups) {
						String[] keys = indexData.getIndexKeys();
						if (channelGroup.hasChannel(keys[1])) {
							CountInt countInt = tfMap.get(channelGroup.getId());
							if (countInt == null) {
								countInt = new CountInt();
								tfMap.put(channelGroup.getId(), countInt);
							}
							countInt.plus();

							// Time slot lookup as in the parent; -1 skips the per-slot count but
							// not the overall one.
							int index = TrendTime.getIndex(indexData.getTime(), trendTimes, gap);
							if (index != -1) {
								CountInt countInt2 = timeTfMaps[index].get(channelGroup.getId());
								if (countInt2 == null) {
									countInt2 = new CountInt();
									timeTfMaps[index].put(channelGroup.getId(), countInt2);
								}
								countInt2.plus();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}
		// Reached even after an exception, keeping the owner's completion count in step with the
		// started workers.
		termFrequencyContentsCreate.complete(this);
	}
}
