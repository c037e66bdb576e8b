/*
 * Splits a query range into exactly 24 buckets, choosing the bucket width from a tier table so
 * that 24 buckets roughly span the range. The anchor bucket normally ends at endTime. When the
 * range ends at the coming midnight, the anchor is moved back to the bucket holding the current
 * moment. TrendTime.getTrendTimes then builds the start times from the anchor and gap.
 */
package org.ixrilix.keyword.trend;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

import org.ixrilix.common.time.TrendTime;

/**
 * 获取趋势图分段查询时间序列
 */
public class TrendTimesTerm24 implements TrendTimes {
    /**
     * 根据查询时间段的长度，间隔从5分钟到24小时进行分段，共24段
     */
    @Override
    public TrendTimesGap getTimesGap(long startTime, long endTime) {
        long range = endTime - startTime;
        long gap;
        // Bounds are half-open up to 12 hours: exactly 2 hours falls into the 10-minute tier. From
        // 24 hours on a bound is included, so whole days keep their tier. Each tier's 24 buckets
        // cover its range, e.g. 2 hours / 5 min = 24, 48 hours / 2 hours = 24.
        if (range < 2 * 3600L * 1000L) {
            gap = 5 * 60L * 1000L;
        } else if (range < 4 * 3600L * 1000L) {
            gap = 10 * 60L * 1000L;
        } else if (range < 6 * 3600L * 1000L) {
            gap = 15 * 60L * 1000L;
        } else if (range < 8 * 3600L * 1000L) {
            gap = 20 * 60L * 1000L;
        } else if (range < 12 * 3600L * 1000L) {
            gap = 30 * 60L * 1000L;
        } else if (range <= 24 * 3600L * 1000L) {
            gap = 60 * 60L * 1000L;
        } else if (range <= 48 * 3600L * 1000L) {
            gap = 2 * 60 * 60L * 1000L;
        } else if (range <= 72 * 3600L * 1000L) {
            gap = 3 * 60 * 60L * 1000L;
        } else if (range <= 96 * 3600L * 1000L) {
            gap = 4 * 60 * 60L * 1000L;
        } else if (range <= 144 * 3600L * 1000L) {
            gap = 6 * 60 * 60L * 1000L;
        } else if (range <= 288 * 3600L * 1000L) {
            gap = 12 * 60 * 60L * 1000L;
        } else {
            gap = 24 * 60 * 60L * 1000L;
        }
        // Start of the bucket that ends exactly at endTime.
        long standardTime = endTime - gap;
        // Start of today in the system time zone; endTime one day after it means the range ends at
        // tonight's midnight.
        long dayTime = LocalDateTime.now().with(LocalTime.MIN).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        if (endTime - 86400000L == dayTime) {
            //结束的时间为今天
            long nowTime = System.currentTimeMillis();
            // Steps back one gap at a time until the bucket holds now, at most 24 steps; e.g. with
            // a 1-hour gap and now at 15:20, the anchor moves from 23:00 to 15:00.
            for (int i = 0; i < 24; i ++) {
                if (standardTime <= nowTime && standardTime + gap > nowTime) {
                    break;
                }
                standardTime -= gap;
            }
        }
        // The count stays 24 whether or not the anchor was moved.
        long[] trendTimes = TrendTime.getTrendTimes(standardTime, gap, 24);
        return new TrendTimesGap(trendTimes, gap);
    }

    /**
     * Prints two fixed epoch-second values, converted to milliseconds and formatted in the
     * system's default time zone.
     */
    public static void main(String[] args) {
        System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1582556400 * 1000L)));
        System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1582570800 * 1000L)));
    }
}
