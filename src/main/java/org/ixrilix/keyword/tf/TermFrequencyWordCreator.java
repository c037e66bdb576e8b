/*
 * Worker that drains batches from the shared TermFrequencyWordCreate and counts selected words
 * into its own map per selector, so no locking is needed while counting. A document may be skipped
 * when it has no scope word in the title or body part. Each selected word is then filtered by
 * stopwords and scope, and the WordCountGet value is added to its count and to the document's
 * trend bucket. Exceptions are logged, and the maps built so far are still handed to complete.
 */
package org.ixrilix.keyword.tf;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.time.TrendTime;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.StatusScope;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexWord;
import org.ixrilix.keyword.selector.WordSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TermFrequencyWordCreator implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(TermFrequencyWordCreator.class);

	private final TermFrequencyWordCreate termFrequencyWordCreate;
	
	TermFrequencyWordCreator(TermFrequencyWordCreate termFrequencyWordCreate) {
		this.termFrequencyWordCreate = termFrequencyWordCreate;
	}

	@Override
	public void run() {

		WordCountGet wordCountGet = termFrequencyWordCreate.wordCountGet;
		Set<String>[] stopWordSetArray = termFrequencyWordCreate.stopWordSetArray;
		WordSelector[]  selectors = termFrequencyWordCreate.selectors;
		Map<Word, TermFrequencyWord>[] termFrequencyWordMaps = new Map[selectors.length];

		long[] trendTimes = termFrequencyWordCreate.trendTimes;
		long gap = termFrequencyWordCreate.gap;

		Set<Word> scopeWordSet = null;
		boolean isScopeCheck = false;

		// The document filter applies only for a non-FULL scope with scope words set; under FULL
		// no document is skipped.
		if(termFrequencyWordCreate.scope != StatusScope.FULL && termFrequencyWordCreate.scopeWordSet != null) {
			isScopeCheck = true;
			scopeWordSet = termFrequencyWordCreate.scopeWordSet;
		}

		try {

			for(int i=0;i<selectors.length;i++) {
				termFrequencyWordMaps[i] = new HashMap<Word, TermFrequencyWord>();
			}
			while(true) {

				IndexData[] indexDataArray = termFrequencyWordCreate.getIndexDataArray();
				if(indexDataArray == null) break;

				for(int i=0;i<selectors.length;i++) {

					WordSelector selector = selectors[i];
					Map<Word, TermFrequencyWord> relatedWordMap = termFrequencyWordMaps[i];

					for(IndexData indexData: indexDataArray) {

						IndexWord[] indexWords = indexData.getIndexWords();

						if(isScopeCheck) {

							// With scope TITLE, a document whose scope word has titleCount 0 and
							// bodyCount 2 finds no match here and is skipped.
							boolean isValid = false;

							for(IndexWord indexWord : indexWords) {
								if(scopeWordSet.contains(indexWord.getWord())) {
									if(termFrequencyWordCreate.scope== StatusScope.TITLE) {
										if(indexWord.getTitleCount() > 0) {
											isValid = true;
											break;
										}									
									}
									else if(termFrequencyWordCreate.scope == StatusScope.BODY) {
										if(indexWord.getBodyCount() > 0) {
											isValid = true;
											break;
										}									
									}
								}
							}

							if(!isValid) continue;

						}


						int trendIndex = -1;
						// The bucket is computed once per document because all its words share its
						// time; it stays -1 when trend is off.
						if(termFrequencyWordCreate.isTrend) trendIndex = TrendTime.getIndex(indexData.getTime(), trendTimes, gap);

						loop:for(IndexWord indexWord : indexWords) {

							if(selector.isWord(indexWord.getWord())) {

								//stopword를 선별한다.

								if(stopWordSetArray != null) {
									for(Set<String> stopWordSet : stopWordSetArray) {									
										// Any stopword set holding the word code skips the word
										// for this selector; continue loop moves on to the next
										// index word.
										if(stopWordSet.contains(indexWord.getWord().getWordCode())) continue loop;
									}	
								}



								// Under TITLE or BODY a word counts only if it occurs in that
								// part; under FULL every occurrence counts.
								if(termFrequencyWordCreate.scope == StatusScope.TITLE) {
									if(indexWord.getTitleCount() < 1) continue;								
								}
								else if(termFrequencyWordCreate.scope == StatusScope.BODY) {
									if(indexWord.getBodyCount() < 1) continue;								
								}

								TermFrequencyWord termFrequencyWord = relatedWordMap.get(indexWord.getWord());
								if(termFrequencyWord == null) {

									termFrequencyWord = new TermFrequencyWord();
									termFrequencyWord.word = indexWord.getWord();
									termFrequencyWord.syllable = indexWord.getText();
									// A new entry starts at the word's first contribution rather
									// than at zero.
									termFrequencyWord.count = wordCountGet.get(indexWord);	

									// The trend array gets one slot per bucket in trendTimes.
									if(termFrequencyWordCreate.isTrend) termFrequencyWord.setTrendCount(termFrequencyWordCreate.trendTimes.length);
									relatedWordMap.put(termFrequencyWord.word, termFrequencyWord);
								}
								else {
									termFrequencyWord.count += wordCountGet.get(indexWord);
								}

								// A -1 index adds nothing to any bucket, while the word's total
								// count still grows.
								if(termFrequencyWordCreate.isTrend && trendIndex != -1) {
									termFrequencyWord.trend[trendIndex] += wordCountGet.get(indexWord);
								}
							}
						}
					}
				}		
			}
		}
		catch(Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}

		// Sits outside the try block, so a worker that failed still counts toward completion and
		// the end callback can fire.
		termFrequencyWordCreate.complete(termFrequencyWordMaps);
	}

}
