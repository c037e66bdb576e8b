package org.ixrilix.keyword.trend;

import org.ixrilix.common.time.TrendTime;

/**
 * 获取天或者小时的趋势图序列
 */
public class TrendTimesDayReal implements TrendTimes {

    /**
     * 不小于1天按天，小于1天按小时，最后一条数据到截止时间为止
     */
    @Override
    public TrendTimesGap getTimesGap(long startTime, long endTime) {
        long time = endTime - startTime;
        long gap;
        if (time < 86400000L) {
            gap = 3600000L;
        } else {
            gap = 86400000L;
        }
        // Example: 25 hours gives gap of one day, trendCount 1, rest 1 hour, then trendCount 2.
        int trendCount = (int)(time / gap);
        long rest = time % gap;
        if (rest != 0L) {
            trendCount++;
        }
        // Anchoring at endTime - rest makes the final bucket start at endTime - rest and cover
        // only the remaining part up to endTime; with no rest the final bucket is a whole gap.
        long[] trendTimes = TrendTime.getTrendTimes(endTime - (rest == 0L ? gap : rest), gap, trendCount);
        return new TrendTimesGap(trendTimes, gap);
    }
}
