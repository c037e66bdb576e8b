/*
 * Loads one properties file into a static Properties when the class is first used, then serves
 * trimmed values with typed defaults. Every getter goes through getConfig(key), so a missing key,
 * or a file that failed to load, yields the default.
 */
package org.ixrilix.common.config;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 설정
 * 시스템 프로퍼티 config.path 의 파일, 없으면 작업 디렉토리의 config/config.properties 를 읽는다.
 * </pre>
 */
public class Config {

    private static final Logger logger = LoggerFactory.getLogger(Config.class);

    private static final Properties properties = new Properties();

    private static final List<ConfigObserver> observerList = new ArrayList<>();

    static {
        // The config.path system property must be set before this class first loads for it to take
        // effect.
        String path = System.getProperty("config.path", "config/config.properties");
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (Exception e) {
            logger.error("config load fail: " + path + ", " + e.getMessage());
        }
    }

    /**
     * @param key 설정 키
     * @return 설정 값, 없으면 null
     */
    public static String getConfig(String key) {
        String value = properties.getProperty(key);
        // Whitespace around values is trimmed, so "  5 " reads as "5".
        return value == null ? null : value.trim();
    }

    public static String getConfig(String key, String defaultValue) {
        String value = getConfig(key);
        return value == null ? defaultValue : value;
    }

    public static Integer getInteger(String key, Integer defaultValue) {
        String value = getConfig(key);
        // A present but non-numeric value throws NumberFormatException instead of returning the
        // default.
        return value == null ? defaultValue : Integer.valueOf(value);
    }

    public static Long getLong(String key, Long defaultValue) {
        String value = getConfig(key);
        return value == null ? defaultValue : Long.valueOf(value);
    }

    /**
     * true, Y 는 true
     */
    public static Boolean getBoolean(String key, Boolean defaultValue) {
        String value = getConfig(key);
        if (value == null) {
            return defaultValue;
        }
        // The match is case-insensitive; any other present text, such as "no" or "1", gives false,
        // not the default.
        return value.equalsIgnoreCase("true") || value.equalsIgnoreCase("Y");
    }

    public static void addConfigObserver(ConfigObserver observer) {
        // Registration is synchronized on the list itself.
        synchronized (observerList) {
            observerList.add(observer);
        }
    }
}
