/*
 * Quartz job that, when enabled in config, removes index data older than a configured number of
 * days and then requests garbage collection.
 */
package org.ixrilix.keyword.service;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.ixrilix.common.config.Config;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.index.IndexUtil;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class IndexDeleteDailyScheduler implements Job {

    @Override
    public void execute(JobExecutionContext context) {
        boolean flag = Config.getBoolean(KeywordConfig.INDEX_DAILY_SCHEDULE_FLAG.key(), (Boolean) KeywordConfig.INDEX_DAILY_SCHEDULE_FLAG.defaultValue());
        if ( ! flag) return;

        int minusDays = Config.getInteger(KeywordConfig.INDEX_DAILY_SAVE_DAY.key(), (Integer) KeywordConfig.INDEX_DAILY_SAVE_DAY.defaultValue());

        LocalDateTime now = LocalDateTime.now();
        LocalDateTime ago = now.minusDays(minusDays);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        String agoYmd = ago.format(formatter);
        // Formats the day minusDays back as a yyyyMMdd number and adds one to that number; a
        // setting of zero days yields today's number plus one.
        int ymdInt = Integer.parseInt(agoYmd) + 1;

        IndexUtil.remove(ymdInt);
        System.gc();
    }
}
