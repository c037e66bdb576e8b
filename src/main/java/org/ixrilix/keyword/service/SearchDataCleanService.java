/*
 * Background service that periodically removes stored search data not accessed within one cycle
 * time. The same configured value sets both the sleep between runs and the idle limit.
 */
package org.ixrilix.keyword.service;

import org.ixrilix.common.config.Config;
import org.ixrilix.common.service.Service;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.search.data.SearchData;
import org.ixrilix.keyword.search.data.SearchDataStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchDataCleanService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(SearchDataCleanService.class);

    private final SearchDataStore searchDataStore;
    /**
     * Milliseconds, since it is subtracted from System.currentTimeMillis.
     */
    private final long time;

    public SearchDataCleanService(SearchDataStore searchDataStore) {
        this.searchDataStore = searchDataStore;

        this.time = Config.getLong(KeywordConfig.SEARCH_CLEAN_SERVICE_CYCLE_TIME.key(), (Long) KeywordConfig.SEARCH_CLEAN_SERVICE_CYCLE_TIME.defaultValue());
        setSleepTime(this.time);
        setSleepToStart(true);
        setState(State.START);
    }

    @Override
    public void work() {
        long currentTime = System.currentTimeMillis();
        SearchData[] searchDataArray = searchDataStore.getDataArray();
        if (searchDataArray == null) return;
        // Entries last accessed before this cutoff are removed; with a cycle of 600000 and a
        // current time of 1000000, anything accessed before 400000 goes.
        long validTime = currentTime - this.time;
        for (SearchData searchData : searchDataArray) {
            if (searchData.getLastAccessTime() < validTime) {
                logger.trace("search data delete: " + searchData.getKey());
                searchDataStore.removeData(searchData.getKey());
            }
        }
    }
}
