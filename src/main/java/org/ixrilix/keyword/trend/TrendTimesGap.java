/*
 * Holds one strategy's result: the bucket start times and the millisecond gap between them.
 */
package org.ixrilix.keyword.trend;

/**
 * 记录时间序列和时间间隔
 *
 */
public class TrendTimesGap {
    private final long[] trendTimes;
    private final long gap;

    /**
     * Package-private, so only this package's strategies create it.
     */
    TrendTimesGap(long[] trendTimes, long gap) {
        this.trendTimes = trendTimes;
        this.gap = gap;
    }

    public long[] getTrendTimes() {
        return trendTimes;
    }

    public long getGap() {
        return gap;
    }
}
