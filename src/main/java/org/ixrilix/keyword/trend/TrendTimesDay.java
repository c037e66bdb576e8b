package org.ixrilix.keyword.trend;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;

import org.ixrilix.common.time.TrendTime;

/**
 * 获取24小时或者多天的趋势图时间序列
 */
public class TrendTimesDay implements TrendTimes {
    /**
     * 当时间段小于等于1天时按小时，大于1天按天
     * 例如 00:00的数据为 00:00:00 - 00:59:59
     * 10月1日的数据为 10月1日00:00:00 - 10月1日23:59:59
     */
    @Override
    public TrendTimesGap getTimesGap(long startTime, long endTime) {
        long gap;
        // A range of exactly 86400000 ms (one day) still uses hourly buckets; anything longer
        // switches to daily buckets.
        if (endTime - startTime <= 86400000L) {
            //小于等于1天 => 1小时
            gap = 3600000L;
        } else {
            //大于1天 => 1天
            gap = 86400000L;
        }

        long standardTime = endTime - gap;
        long dayTime = LocalDateTime.now().with(LocalTime.MIN).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int trendCount;
        // Only applies when endTime is exactly midnight tomorrow in the system time zone and
        // buckets are hourly, i.e. the query covers today.
        if (endTime - 86400000L == dayTime && gap == 3600000L) {
            //24小时模式，且结束的时间为今天
            long nowTime = System.currentTimeMillis();
            int index = 0;
            //向前移动，直到当前时间落在该时间段内
            for (int i = 0; i < 24 && (standardTime > nowTime || standardTime + gap <= nowTime); i ++) {
                standardTime -= gap;
                index = i + 1;
            }
            // Drops the hours after now, one per step back. If the loop never runs, index stays 0
            // and the count stays 24.
            trendCount = 24 - index;
        } else if (gap == 3600000L){
            //24小时的时间
            trendCount = 24;
        } else {
            //所有的时间段
            trendCount = (int)((endTime - startTime) / 86400000L);
        }

        long[] trendTimes = TrendTime.getTrendTimes(standardTime, gap, trendCount);
        return new TrendTimesGap(trendTimes, gap);
    }
}
