package org.ixrilix.common.time;

/**
 * 트랜드 시간 구간
 */
public class TrendTime {

    /**
     * gap 간격의 구간 시작 시간 count 개, 마지막 구간의 시작이 standardTime
     * @param standardTime 마지막 구간 시작 시간
     * @param gap 구간 간격
     * @param count 구간 수
     * @return 구간 시작 시간 배열
     */
    public static long[] getTrendTimes(long standardTime, long gap, int count) {
        // Delegates to the commons TrendTime, so its bucket rules apply here.
        return com.seomse.commons.utils.time.TrendTime.getTrendTimes(standardTime, gap, count);
    }

    /**
     * @return time 을 포함하는 구간 index, 없으면 -1
     */
    public static int getIndex(long time, long[] trendTimes, long gap) {
        // Pass the same gap that built trendTimes, since both calls describe the same buckets.
        return com.seomse.commons.utils.time.TrendTime.getIndex(time, trendTimes, gap);
    }
}
