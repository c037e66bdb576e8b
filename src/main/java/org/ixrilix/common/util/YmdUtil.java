package org.ixrilix.common.util;

import java.util.List;

/**
 * yyyyMMdd 날짜 유틸
 */
public class YmdUtil {

    /**
     * 시작일부터 종료일까지(포함) 모든 yyyyMMdd
     * @param startYmd 시작일
     * @param endYmd 종료일
     * @return ymd list
     */
    public static List<String> getYmdList(String startYmd, String endYmd) {
        // Both ends are included, so 20240105 to 20240106 gives two entries.
        return com.seomse.commons.utils.time.YmdUtil.getYmdList(startYmd, endYmd);
    }
}
