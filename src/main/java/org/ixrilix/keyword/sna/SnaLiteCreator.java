/*
 * Worker that pulls document batches from SnaLiteCreate until none remain, sums the counts of the
 * kept words in each document, and adds pairwise relations to its own relationMap. When done, even
 * after an exception, it passes that map to completeSum to be merged.
 */
package org.ixrilix.keyword.sna;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexWord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnaLiteCreator implements Runnable {
    private static final Logger logger = LoggerFactory.getLogger(SnaLiteCreator.class);

    private final SnaLiteCreate create;
    SnaLiteCreator(SnaLiteCreate create) {
        this.create = create;
    }

    /**
     * Maps each source word to its target words and relation counts; only this worker writes it
     * until completeSum.
     */
    Map<String, Map<String , ValueCountInt>> relationMap = new HashMap<>();

    @Override
    public void run() {
        try {
            Set<String> inSet = create.inSet;
            while (true) {
                IndexData[] indexDataArray = create.getIndexDataArray();
                if (indexDataArray == null) break;

                for (IndexData indexData : indexDataArray) {
                    IndexWord[] indexWords = indexData.getIndexWords();

                    Map<String , ValueCountInt> map = new HashMap<>();
                    for (IndexWord indexWord : indexWords) {
                        // Compound words and words outside the ranked set are skipped; with a null
                        // inSet every non-compound word counts.
                        if (indexWord.getWord().isCompound()) continue;
                        if (inSet != null && ! inSet.contains(indexWord.getText())) continue;

                        ValueCountInt valueCountInt = map.get(indexWord.getText());
                        if (valueCountInt == null) {
                            valueCountInt = new ValueCountInt();
                            valueCountInt.setValue(indexWord.getText());
                            map.put(indexWord.getText(), valueCountInt);
                        }

                        valueCountInt.plus(indexWord.getCount());
                    }
                    // A document with fewer than two kept words has no pairs and adds nothing.
                    if (map.size() > 1) {
                        addRelation(map.values().toArray(new ValueCountInt[0]));
                        map.clear();
                    }

                }
            }
        } catch (Exception e) {
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        create.completeSum(this);
    }

    /**
     * For each ordered pair of distinct words in one document, adds the smaller of their two
     * counts to the source's entry for the target. Counts a=3 and b=5 add 3 to a's entry for b and
     * 3 to b's entry for a; with a third word c=1, each pair that includes c adds 1.
     */
    private void addRelation(ValueCountInt[] valueCountIntArray) {
        for (int i = 0; i < valueCountIntArray.length; i++) {

            Map<String, ValueCountInt> sourceMap = relationMap.computeIfAbsent(valueCountIntArray[i].getValue(), k1 -> new HashMap<>());
            int count = valueCountIntArray[i].getCount();
            ValueCountInt valueCountInt;
            for (int k = 0; k < valueCountIntArray.length; k++) {
                if (i == k) continue;

                ValueCountInt target =  valueCountIntArray[k];

                int relationCount;
                if (count > target.getCount()) relationCount = target.getCount();
                else relationCount = count;

                valueCountInt = sourceMap.get(target.getValue());
                if (valueCountInt == null) {
                    valueCountInt = new ValueCountInt();
                    valueCountInt.setValue(target.getValue());
                    valueCountInt.plus(relationCount);

                    sourceMap.put(target.getValue(), valueCountInt);
                }
                else valueCountInt.plus(relationCount);

            }
        }
    }

}
