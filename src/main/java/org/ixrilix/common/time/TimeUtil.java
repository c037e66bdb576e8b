package org.ixrilix.common.time;

/**
 * 시간 표현 유틸
 */
public class TimeUtil {

    /**
     * @param time milli second
     * @return 일, 시, 분, 초 표현
     */
    public static String getTimeValue(long time) {
        // Delegates to the commons TimeUtil; both methods here take milliseconds.
        return com.seomse.commons.utils.time.TimeUtil.getTimeValue(time);
    }

    /**
     * @param time milli second
     * @return second
     */
    public static double getSecond(long time) {
        return com.seomse.commons.utils.time.TimeUtil.getSecond(time);
    }
}
