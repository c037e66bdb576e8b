/*
 * Worker that takes source entries from SnaLiteCreate one at a time, orders each entry's targets
 * by count descending and keeps at most targetCount of them, then reports to completeSort even
 * after an error.
 */
package org.ixrilix.keyword.sna;

import java.util.Arrays;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.common.util.ExceptionUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnaLiteTargetSort implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(SnaLiteTargetSort.class);

    private final SnaLiteCreate create;
    SnaLiteTargetSort(SnaLiteCreate create) {
        this.create = create;
    }

    @Override
    public void run() {
        try {
            while (true) {
                SnaLite snaLite = create.getSnaLite();
                if (snaLite == null) break;

                ValueCountInt[] relations = snaLite.targetMap.values().toArray(new ValueCountInt[0]);
                Arrays.sort(relations, ValueCountInt.SORT_DESC);
                // With a targetCount of 10, 12 relations keep the top 10, while 7 relations are
                // kept whole.
                if (relations.length > create.targetCount) {
                    snaLite.targets = new ValueCountInt[create.targetCount];
                    System.arraycopy(relations, 0, snaLite.targets, 0, snaLite.targets.length);
                }
                else snaLite.targets = relations;

                // The map is emptied once targets are built, so targetMap holds no data afterward.
                snaLite.targetMap.clear();
            }
        } catch (Exception e) {
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        create.completeSort();
    }

}
