/*
 * Background service that, on each cycle, calls setIndex with null arguments on the keyword
 * analysis, skipping the cycle while a reindex is running.
 */
package org.ixrilix.keyword.service;

import org.ixrilix.common.service.Service;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.index.ReIndex;

public class KeywordIndexService extends Service {
    private final KeywordAnalysis keywordAnalysis;

    public KeywordIndexService(KeywordAnalysis keywordAnalysis) {
        this.keywordAnalysis = keywordAnalysis;
        setSleepToStart(true);
        setState(State.START);
    }

    @Override
    public void work() {
        if (ReIndex.getInstance().isRun()) return;

        keywordAnalysis.setIndex(null, null);
    }
}
