/*
 * Quartz job that, when enabled, rebuilds the index with the configured thread count, but only if
 * the word dictionary changed since the last rebuild.
 */
package org.ixrilix.keyword.service;

import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.common.config.Config;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.index.ReIndex;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class ReIndexDailyScheduler implements Job {
    /**
     * Static, so it is shared by every job instance; it starts at class load, so dictionary
     * updates made before that trigger no rebuild.
     */
    private static long lastReIndexTime = System.currentTimeMillis();

    @Override
    public void execute(JobExecutionContext context) {
        boolean flag = Config.getBoolean(KeywordConfig.REINDEX_DAILY_SCHEDULE_FLAG.key(), (Boolean) KeywordConfig.REINDEX_DAILY_SCHEDULE_FLAG.defaultValue());
        if ( ! flag) return;

        long lastUpdateTime = WordDictionary.getInstance().getLastWordDicUpdateTime();
        // Compares millisecond timestamps: any update stamped after the last rebuild start
        // triggers a single run.
        if (lastUpdateTime > lastReIndexTime) {
            ReIndex reIndex = ReIndex.getInstance();
            reIndex.setThreadCount(Config.getInteger(KeywordConfig.REINDEX_THREAD_COUNT.key(), (Integer) KeywordConfig.REINDEX_THREAD_COUNT.defaultValue()));

            // The time is taken before indexing, so dictionary updates made during the run are
            // picked up by a later run.
            lastReIndexTime = System.currentTimeMillis();
            reIndex.index();
        }
    }
}
