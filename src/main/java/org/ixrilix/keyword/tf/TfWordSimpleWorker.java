/*
 * Worker that drains batches from TfWordSimple and sums occurrence counts of noun words into a
 * private map keyed by word text. Words with the same text share one entry. Exceptions are logged,
 * and the map built so far is still passed to complete.
 */
package org.ixrilix.keyword.tf;

import java.util.HashMap;
import java.util.Map;

import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexWord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TfWordSimpleWorker implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TfWordSimpleWorker.class);

	private final TfWordSimple tfWordSimple;
	
	TfWordSimpleWorker(TfWordSimple tfWordSimple) {
		this.tfWordSimple = tfWordSimple;
	}

	@Override
	public void run() {

		Map<String, ValueCountInt> wordCountMap = new HashMap<String, ValueCountInt>();
		
		try {

			while(true) {

				IndexData[] indexDataArray = tfWordSimple.getIndexDataArray();
				if(indexDataArray == null) break;

				for(IndexData indexData: indexDataArray) {

					IndexWord[] indexWords = indexData.getIndexWords();

					for(IndexWord indexWord : indexWords) {
						
						// Only non-compound words of class NOUN are counted.
						if(indexWord.getWord().getWordClass() != WordClass.NOUN || indexWord.getWord().isCompound()) continue;
						
						// The key is the text, not the Word, so two entries with the same text and
						// counts 2 and 3 sum to 5.
						ValueCountInt syllableCount = wordCountMap.get(indexWord.getText());
						if(syllableCount == null)
						{
							syllableCount = new ValueCountInt();
							syllableCount.setValue(indexWord.getText());
							wordCountMap.putIfAbsent(indexWord.getText(), syllableCount);

						}
						syllableCount.plus(indexWord.getCount());				
					}					
				}		
			}
		}
		catch(Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}

		tfWordSimple.complete(wordCountMap);
	}

}
