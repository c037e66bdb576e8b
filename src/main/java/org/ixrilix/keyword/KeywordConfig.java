/*
 * Each constant pairs a configuration key with the default used when the key is unset. Callers
 * pass key() to a Config getter and cast defaultValue() to the type that getter expects. The cast
 * must match the boxed type written here: INDEX_SERVICE_CYCLE_TIME holds a Long (300000L) and is
 * read with Config.getLong and a (Long) cast, so casting it to Integer would throw
 * ClassCastException. A null default, as for ENGINE_CODE, ANALYSIS_MODULE and STOP_WORD_CATEGORY,
 * means "not set", and callers test for null.
 */
package org.ixrilix.keyword;

public enum KeywordConfig {
    ENGINE_CODE("keyword.engine.code", null),
    SERVICE_FLAG("keyword.service.flag", false),
    /**
     * A negative value such as this -1 is replaced by ThreadCount.getAutoThreadCount() when the
     * analysis is built.
     */
    ANALYSIS_THREAD_COUNT("keyword.analysis.thread.count", -1),
    ANALYSIS_MODULE("keyword.analysis.module", null),
    TREND_TYPE("keyword.trend.type", "TERM24"),
    /**
     * The value is parsed as a JSON array of objects. Each object needs string "type" and "value"
     * fields and may have an "id". The default "[]" yields no selectors.
     */
    WORD_SELECTORS("keyword.word.selectors", "[]"),
    WORD_TF_RANK("keyword.word.tf.rank", 100),
    INDEX_PATH("keyword.index.path", "/opt/wigo/data/keyword/index"),
    /**
     * A value without a leading dot gets one prepended, so "md" becomes ".md".
     */
    INDEX_EXTENSION("keyword.index.extension", "md"),
    INDEX_THREAD_COUNT("keyword.index.thread.count",-1),
    INDEX_SERVICE_FLAG("keyword.index.service.flag",true),
    INDEX_SERVICE_CYCLE_TIME("keyword.index.service.cycle.time", 300000L),
    INDEX_DAILY_SCHEDULE_FLAG("keyword.index.daily.schedule.flag", false),
    /**
     * Used as the hour field of the cron "0 0 H * * ?", so it must lie in 0–23.
     */
    INDEX_DAILY_SCHEDULE_HOUR("keyword.index.daily.schedule.hour", 3),
    INDEX_DAILY_SAVE_DAY("keyword.index.daily.save.day", 62),
    INDEX_FILE_SPLIT_COUNT("keyword.index.split.count", 200),
    INDEX_FILE_STANDARD_LENGTH("keyword.index.file.standard.length", 7000000L),
    REINDEX_DAILY_SCHEDULE_FLAG("keyword.reindex.daily.schedule.flag", false),
    REINDEX_DAILY_SCHEDULE_HOUR("keyword.reindex.daily.schedule.hour", 1),
    REINDEX_THREAD_COUNT("keyword.reindex.thread.count",-1),
    MODULE_SNA_URL("keyword.module.sna.url", "http://127.0.0.1:5000/keyword/module/sna"),
    MODULE_LDA_URL("keyword.module.lda.url", "http://127.0.0.1:5000/keyword/module/lda"),
    MIN_SYLLABLE_LENGTH("keyword.min.syllable.length", 2),
    SEARCH_WORD_USE_FLAG("keyword.search.word.use.flag", false),
    STOP_WORD_CATEGORY("keyword.stop.word.category", null),
    SNA_EMBEDDING_USE_WORD_COUNT("keyword.sna.embedding.use.word.count", 5000),
    SNA_USE_COUNT("keyword.sna.use.count", 200),
    SNA_SOURCE_COUNT("keyword.sna.source.count", 100),
    SNA_TARGET_COUNT("keyword.sna.target.count", 30),
    DETAIL_FLAG("keyword.detail.flag", false),
    UNKNOWN_ADD_FLAG("keyword.unknown.add.flag", false),
    SEARCH_CLEAN_SERVICE_CYCLE_TIME("keyword.search.data.clean.service.cycle.time", 300000L),
    ANALYSIS_TIME_OUT("keyword.analysis.time.out",600000L),
    HASHTAG_TYPE("keyword.hashtag.type", "ALL");

    private final String key;
    /**
     * Declared as Object, so readers must cast it to the boxed type stored for that constant.
     */
    private final Object defaultValue;

    KeywordConfig(String key, Object defaultValue) {

        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String key() {
        return this.key;
    }
    public Object defaultValue() {
        return this.defaultValue;
    }
}
