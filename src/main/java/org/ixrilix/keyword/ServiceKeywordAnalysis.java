/*
 * Singleton that builds and starts the shared KeywordAnalysis the first time getInstance is
 * called. The constructor reads the thread count, word selectors, modules, trend type, index
 * thread count and TF rank from Config. It also wires in an UnknownKeywordStore with its
 * background add service and registers the analysis with KeywordMetaDataConnector. Finally it
 * calls setIndex with a callback. That callback marks the index as initialized, runs the queued
 * init callbacks, optionally starts the periodic index service, and schedules the daily
 * index-delete and reindex Quartz jobs. Code that must wait for the index registers through
 * addInitCallback.
 */
package org.ixrilix.keyword;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.category.DomainCategoryNameManager;
import org.ixrilix.common.callback.Callback;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.time.RunningTime;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.common.util.MemoryUtil;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.KeywordIndexLoad;
import org.ixrilix.keyword.selector.WordSelector;
import org.ixrilix.keyword.selector.WordSelectorFactory;
import org.ixrilix.keyword.service.IndexDeleteDailyScheduler;
import org.ixrilix.keyword.service.KeywordIndexService;
import org.ixrilix.keyword.service.ReIndexDailyScheduler;
import org.ixrilix.keyword.service.UnknownKeywordAddService;
import org.ixrilix.keyword.trend.TrendTimes;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceKeywordAnalysis {
    private static final Logger logger = LoggerFactory.getLogger(ServiceKeywordAnalysis.class);

    private static class Singleton {
        private static final ServiceKeywordAnalysis instance = new ServiceKeywordAnalysis();
    }

    public static ServiceKeywordAnalysis getInstance() {
        return Singleton.instance;
    }

    private final KeywordAnalysis keywordAnalysis = new KeywordAnalysis();
    /**
     * Volatile so that isIndexInit() sees the value set inside the index callback without taking
     * initLock; the write itself happens under the lock.
     */
    private volatile boolean isIndexInit = false;

    private ServiceKeywordAnalysis() {
        logger.trace("ServiceKeywordAnalysis instance create");
        DomainCategoryNameManager.getInstance();

        UnknownKeywordStore unknownKeywordStore = new UnknownKeywordStore();

        int analysisThreadCount = Config.getInteger(KeywordConfig.ANALYSIS_THREAD_COUNT.key(), (Integer) KeywordConfig.ANALYSIS_THREAD_COUNT.defaultValue());
        // The default -1, or any negative value, selects the automatic thread count.
        if(analysisThreadCount < 0) analysisThreadCount = ThreadCount.getAutoThreadCount();
        keywordAnalysis.setAnalysisThreadCount(analysisThreadCount);
        keywordAnalysis.setUnknownKeywordStore(unknownKeywordStore);

        // The service gets the same store instance that the analysis writes unknown keywords into.
        UnknownKeywordAddService service = new UnknownKeywordAddService(unknownKeywordStore);
        service.setSleepTime(180000);
        service.start();

        KeywordMetaDataConnector keywordMetaDataConnector = KeywordMetaDataConnector.getInstance();
        // Registering here flushes any stop-word sets the synchronizer delivered before this
        // point.
        keywordMetaDataConnector.setKeywordAnalysis(keywordAnalysis);

        String selectorsValue = Config.getConfig(KeywordConfig.WORD_SELECTORS.key(), (String) KeywordConfig.WORD_SELECTORS.defaultValue());
        JSONArray selectorArray = new JSONArray(selectorsValue);
        WordSelector[] selectors = new WordSelector[selectorArray.length()];

        // Example: [{"type":"T","value":"V","id":"x"}] produces one selector made by
        // WordSelectorFactory.newSelector("T","V"), with id "x".
        for (int i = 0; i < selectors.length; i++) {
            JSONObject obj = selectorArray.getJSONObject(i);
            String type = obj.getString("type");
            String value = obj.getString("value");

            selectors[i] = WordSelectorFactory.newSelector(type, value);

            if(obj.has("id")) selectors[i].setId(obj.getString("id"));
        }

        keywordAnalysis.setSelectors(selectors);

        String modulesValue = Config.getConfig(KeywordConfig.ANALYSIS_MODULE.key(), (String) KeywordConfig.ANALYSIS_MODULE.defaultValue());

        // A null value, the default, skips this block. Otherwise a list such as "A, B" is split on
        // commas, trimmed and resolved with valueOf. Any unknown name drops into the catch, which
        // sets ALL_MODULE.
        if(modulesValue != null) {
            try {

                String[] modulesKeys = modulesValue.split(",");
                KeywordAnalysis.Module[] modules = new KeywordAnalysis.Module[modulesKeys.length];

                for (int i = 0; i < modules.length; i++) {
                    modules[i] = KeywordAnalysis.Module.valueOf(modulesKeys[i].trim());
                }

                keywordAnalysis.setModules(modules);

            } catch (Exception e) {
                logger.error(ExceptionUtil.getStackTrace(e));
                keywordAnalysis.setModules(KeywordAnalysis.ALL_MODULE);
            }
        }

        TrendTimes.Type trendType;

        // An unrecognized trend name is logged and replaced by TERM24.
        try {
            trendType = TrendTimes.Type.valueOf(Config.getConfig(KeywordConfig.TREND_TYPE.key(), (String) KeywordConfig.TREND_TYPE.defaultValue()));
        } catch (Exception e) {
            logger.error(ExceptionUtil.getStackTrace(e));

            trendType = TrendTimes.Type.TERM24;
        }

        keywordAnalysis.setTrendType(trendType);
        // Unlike the analysis thread count, this value is passed through as read, including -1.
        keywordAnalysis.setIndexThreadCount(Config.getInteger(KeywordConfig.INDEX_THREAD_COUNT.key(), (Integer) KeywordConfig.INDEX_THREAD_COUNT.defaultValue()));

        keywordAnalysis.setRank(Config.getInteger(KeywordConfig.WORD_TF_RANK.key(), (Integer) KeywordConfig.WORD_TF_RANK.defaultValue()));

        RunningTime runningTime = new RunningTime();

        String path = Config.getConfig(KeywordConfig.INDEX_PATH.key(), (String) KeywordConfig.INDEX_PATH.defaultValue());
        String extension = Config.getConfig(KeywordConfig.INDEX_EXTENSION.key(), (String) KeywordConfig.INDEX_EXTENSION.defaultValue());

        if(!extension.startsWith(".")) {
            extension = "." + extension;
        }

        // The index callback. It flips the init flag, notifies observers, logs the indexing time
        // and memory, starts the index service and registers the daily jobs.
        ObjectCallback indexCallback = obj-> {
                // The flag is set under initLock, the same lock addInitCallback takes. A
                // concurrent registration is therefore either queued before the flag flips or run
                // directly afterwards.
                synchronized (initLock) {
                    isIndexInit = true;

                    // Observers run on their own thread so their work neither holds initLock nor
                    // delays the rest of this callback. Once the flag is true, no new entries are
                    // added to the list, so this thread reads it alone.
                    new Thread(()-> {
                        for (Callback callback : initObserverList) {
                            callback.callback();
                        }

                        initObserverList.clear();
                    }).start();
                }


                logger.debug("indexing time: " + TimeUtil.getTimeValue(runningTime.getRunningTime()));

                System.gc();

                try {
                    logger.info(MemoryUtil.getMemoryInfoToString());
                } catch (Exception e) {
                    logger.error(ExceptionUtil.getStackTrace(e));
                }

                // The flag defaults to true.
                if(Config.getBoolean(KeywordConfig.INDEX_SERVICE_FLAG.key(), (Boolean)KeywordConfig.INDEX_SERVICE_FLAG.defaultValue())) startIndexService();


                try {
                    // Both jobs go to StdSchedulerFactory's default scheduler, which that factory
                    // returns as the same instance on each call.
                    Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();

                    JobDetail job = JobBuilder
                            .newJob(IndexDeleteDailyScheduler.class)
                            .build();

                    int hour = Config.getInteger(KeywordConfig.INDEX_DAILY_SCHEDULE_HOUR.key(), (Integer)KeywordConfig.INDEX_DAILY_SCHEDULE_HOUR.defaultValue());
                    // "0 0 H * * ?" fires once a day at minute 0 of hour H. With the default of 3,
                    // that is 03:00.
                    CronTrigger cronTrigger = TriggerBuilder.newTrigger()
                            .withSchedule(CronScheduleBuilder.cronSchedule("0 0 " + hour + " * * ?"))
                            .build();

                    scheduler.scheduleJob(job, cronTrigger);
                    scheduler.start();

                    scheduler = StdSchedulerFactory.getDefaultScheduler();
                    job = JobBuilder
                            .newJob(ReIndexDailyScheduler.class)
                            .build();

                    // The reindex job uses its own hour, which defaults to 1, giving 01:00.
                    hour = Config.getInteger(KeywordConfig.REINDEX_DAILY_SCHEDULE_HOUR.key(), (Integer)KeywordConfig.REINDEX_DAILY_SCHEDULE_HOUR.defaultValue());
                    cronTrigger = TriggerBuilder.newTrigger()
                            .withSchedule(CronScheduleBuilder.cronSchedule("0 0 " + hour + " * * ?"))
                            .build();

                    scheduler.scheduleJob(job, cronTrigger);
                    scheduler.start();
                } catch (SchedulerException e) {
                    logger.error(ExceptionUtil.getStackTrace(e));
                }
        };

        // Loading uses the JSON load type; the callback above runs from inside setIndex.
        keywordAnalysis.setIndex(path, extension, KeywordIndexLoad.LoadType.JSON, indexCallback);

    }

    /**
     * Each call builds and starts a new KeywordIndexService on the shared analysis.
     */
    void startIndexService() {
        KeywordIndexService keywordIndexService = new KeywordIndexService(keywordAnalysis);
        keywordIndexService.setSleepTime(Config.getLong(KeywordConfig.INDEX_SERVICE_CYCLE_TIME.key(), (Long)KeywordConfig.INDEX_SERVICE_CYCLE_TIME.defaultValue()));
        keywordIndexService.start();
    }

    public KeywordAnalysis getKeywordAnalysis() {
        return keywordAnalysis;
    }

    public boolean isIndexInit() {
        return isIndexInit;
    }

    private final List<Callback> initObserverList = new ArrayList<>();
    private final Object initLock = new Object();

    /**
     * After the index is initialized, the callback runs at once on a new thread. Before that, it
     * is queued and runs once the index callback fires.
     */
    public void addInitCallback(Callback callback) {
        synchronized (initLock) {
            if(isIndexInit) {
                new Thread(callback::callback).start();
            } else {
                initObserverList.add(callback);
            }
        }
    }
}
