package org.ixrilix.common.util;

/**
 * 예외 처리 유틸
 */
public class ExceptionUtil {

    /**
     * 예외의 stack trace 문자열
     * @param e exception
     * @return stack trace
     */
    public static String getStackTrace(Exception e) {
        // Delegates to the commons ExceptionUtil, so its trace format applies.
        return com.seomse.commons.utils.ExceptionUtil.getStackTrace(e);
    }
}
