/*
 * Singleton factory that maps each TrendTimes.Type to one shared strategy and hands a time range
 * to the chosen one. The map is filled once in the private constructor and not changed afterwards,
 * so the same strategy objects serve every call.
 */
package org.ixrilix.keyword.trend;

import java.util.HashMap;
import java.util.Map;

/**
 * 趋势图的时间序列生产工厂
 *
 */
public class TrendTimesMaker {
    private static final TrendTimesMaker instance = new TrendTimesMaker();

    public static TrendTimesMaker getInstance() {
        return instance;
    }

    private final Map<TrendTimes.Type, TrendTimes> trendTimesMap;

    private TrendTimesMaker() {
        trendTimesMap = new HashMap<>();
        trendTimesMap.put(TrendTimes.Type.DAY, new TrendTimesDay());
        trendTimesMap.put(TrendTimes.Type.DAY_REAL, new TrendTimesDayReal());
        trendTimesMap.put(TrendTimes.Type.TERM24, new TrendTimesTerm24());
    }

    /**
     * 计算时间序列
     * @param type 时间序列生成策略
     * @param startTime 查询的起始时间
     * @param endTime 查询的截止时间
     * @return 包含时间序列和时间间隔的对象
     */
    public TrendTimesGap getTimesGap(TrendTimes.Type type, long startTime, long endTime) {
        // A null type or one without an entry gives null here, and the next call then throws
        // NullPointerException.
        TrendTimes trendTimes = trendTimesMap.get(type);
        return trendTimes.getTimesGap(startTime, endTime);
    }
}
