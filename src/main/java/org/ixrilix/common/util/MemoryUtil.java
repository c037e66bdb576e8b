/*
 * Reports JVM heap used, free, total and max in whole megabytes, where used is total minus free.
 */
package org.ixrilix.common.util;

/**
 * JVM 메모리 정보
 */
public class MemoryUtil {

    private static final long MB = 1024L * 1024L;

    /**
     * @return 메모리 사용 정보 (MB)
     */
    public static String getMemoryInfoToString() {
        Runtime runtime = Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        // Integer division truncates, so 1,572,864 bytes shows as 1MB.
        return "memory used: " + (total - free) / MB + "MB, free: " + free / MB + "MB, total: " + total / MB + "MB, max: " + runtime.maxMemory() / MB + "MB";
    }
}
