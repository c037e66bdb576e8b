package org.ixrilix.common.config;

import java.util.Map;

/**
 * 설정 변경 감지
 */
@FunctionalInterface
public interface ConfigObserver {

    /**
     * @param changeMap 변경된 설정 key, value
     */
    void updateConfig(Map<String, String> changeMap);
}
