/*
 * Background service whose each cycle calls regDictionary on the unknown keyword store given at
 * construction; the constructor puts the service in the START state.
 */
package org.ixrilix.keyword.service;

import org.ixrilix.common.service.Service;
import org.ixrilix.keyword.UnknownKeywordStore;

public class UnknownKeywordAddService extends Service {
    private final UnknownKeywordStore unknownKeywordStore;

    public UnknownKeywordAddService(UnknownKeywordStore unknownKeywordStore) {
        this.unknownKeywordStore = unknownKeywordStore;

        setSleepToStart(true);
        setState(State.START);
    }

    @Override
    public void work() {
        unknownKeywordStore.regDictionary();
    }
}
