package org.ixrilix.meta;

import java.sql.Timestamp;

import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.category.CategoryDictionary;
import org.ixrilix.common.data.database.jdbc.JDBCUtil;
import org.ixrilix.engine.IxrilixEngine;
import org.ixrilix.sync.Synchronization;
import org.ixrilix.sync.Synchronizer;

/**
 * Stand-in for the engine's meta data sync: a meta update reloads the word and category
 * dictionaries from the database and runs the @Synchronization synchronizers.
 */
public class MetaDataSync {

    /**
     * @return true when the word dictionary table changed since the dictionary was loaded
     */
    public static boolean isUpdateState() {
        Timestamp updateTime = (Timestamp) JDBCUtil.getRowList("SELECT MAX(DT_UPT) FROM TB_ARA_WORD_DIC").get(0)[0];
        return updateTime != null && updateTime.getTime() > WordDictionary.getInstance().getLastWordDicUpdateTime();
    }

    public static synchronized void metaUpdate() {
        WordDictionary.getInstance().load();
        CategoryDictionary.getInstance().load();
        sync();
    }

    /**
     * runs every @Synchronization Synchronizer
     */
    public static void sync() {
        for (Object synchronizer : IxrilixEngine.newInstances(Synchronization.class)) {
            ((Synchronizer) synchronizer).sync();
        }
    }
}
