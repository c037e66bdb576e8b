package org.ixrilix.common.util;

/**
 * 작업 스레드 수
 */
public class ThreadCount {

    /**
     * 설정이 없을 때 사용하는 스레드 수 (사용 가능한 프로세서 수)
     * @return thread count
     */
    public static int getAutoThreadCount() {
        // This is the number of processors the JVM sees, which can change while it runs.
        return Runtime.getRuntime().availableProcessors();
    }
}
