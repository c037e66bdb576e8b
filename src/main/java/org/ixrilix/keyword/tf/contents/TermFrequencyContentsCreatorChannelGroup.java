/*
 * Variant worker that counts by channel group instead of by channel. Each record is added once
 * under the id of every group whose hasChannel accepts its channel key, so one record can count
 * toward several groups. Records whose time falls in no trend bucket are skipped entirely, so
 * totals here cover only in-range records, unlike the plain worker.
 */
package org.ixrilix.keyword.tf.contents;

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

    @Override
    public void run() {
        try {
            final long[] trendTimes = this.termFrequencyContentsCreate.trendTimes;
            final long gap = this.termFrequencyContentsCreate.gap;
            final ChannelGroupHas[] channelGroups = this.termFrequencyContentsCreate.channelGroups;
            while (true) {
                IndexData[] indexDataArray = termFrequencyContentsCreate.getIndexDataArray();
                if (indexDataArray == null) break;
                for (IndexData indexData : indexDataArray) {
                    final int trendIndex = TrendTime.getIndex(indexData.getTime(),trendTimes,gap);
                    if(trendIndex != -1) {
                        for (ChannelGroupHas channelGroup : channelGroups) {
                            String keys[] = indexData.getIndexKeys();
                            if (channelGroup.hasChannel(keys[1])) {
                                this.add(channelGroup.getId(), indexData,trendIndex);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logged rather than thrown, so complete still runs and the finish count stays
            // correct.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        this.termFrequencyContentsCreate.complete(this);
    }
}
