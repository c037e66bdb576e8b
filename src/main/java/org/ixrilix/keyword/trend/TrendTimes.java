package org.ixrilix.keyword.trend;

/**
 * 计算趋势图时间序列
 *
 */
public interface TrendTimes {
    /**
     * 计算时间序列和时间间隔
     * @param startTime 起始时间
     * @param endTime 结束时间
     * @return 包含时间序列和时间间隔的对象
     */
    TrendTimesGap getTimesGap(long startTime, long endTime);

    /**
     * Selects the strategy in TrendTimesMaker; each constant maps to one implementation registered
     * in its constructor.
     */
    enum Type {
        /**
         * 24小时或天的数据
         */
        DAY,
        /**
         * 天或小时的数据
         */
        DAY_REAL,
        /**
         * 24段的数据
         */
        TERM24
    }
}
