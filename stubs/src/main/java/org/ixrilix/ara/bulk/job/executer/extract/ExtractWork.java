package org.ixrilix.ara.bulk.job.executer.extract;

import java.util.Map;

/**
 * Stand-in for the definition of an extract job: its config rows.
 */
public class ExtractWork {

    private final Map<String, String> configMap;

    public ExtractWork(Map<String, String> configMap) {
        this.configMap = configMap;
    }

    /**
     * @return the job's config value, null when absent
     */
    public String getConfig(String configCode) {
        return configMap.get(configCode);
    }
}
