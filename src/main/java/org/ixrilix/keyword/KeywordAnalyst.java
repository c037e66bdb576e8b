/*
 * Runs a queue of keyword-analysis modules over one shared list of search results and gathers each
 * module's JSON result into a single DisposableMessage. analysis() calls next(), which takes the
 * first queued module, reads that module's Properties and starts the matching builder. Most
 * builders report back through an end callback that formats the result on a new thread and at once
 * calls next(), so the following module starts while the previous one is still being formatted.
 * Each formatter adds its message and calls endAnalysis, which counts completions under a lock and
 * ends the message once the count reaches the number of modules given to the constructor. SNA and
 * LDA instead POST their input to configured HTTP services through analysisCall. Stopword sets are
 * built lazily, once, and shared by every module that uses them.
 */
package org.ixrilix.keyword;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.ara.datamining.data.ValueCountInt;
import org.ixrilix.ara.datamining.textmining.dictionary.word.Syllable;
import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.DictionaryWord;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.category.CategoryDictionary;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.embedding.SnaPreprocessing;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.search.SearchKeyword;
import org.ixrilix.keyword.selector.WordSelector;
import org.ixrilix.keyword.selector.WordSelectorFactory;
import org.ixrilix.keyword.sna.SnaLite;
import org.ixrilix.keyword.sna.SnaLiteCreate;
import org.ixrilix.keyword.sna.SnaSourceGroup;
import org.ixrilix.keyword.tf.AnalysisCountArray;
import org.ixrilix.keyword.tf.ClassifyTargetCountCreate;
import org.ixrilix.keyword.tf.TermFrequencyClassify;
import org.ixrilix.keyword.tf.TermFrequencyClassifyCreate;
import org.ixrilix.keyword.tf.TermFrequencyWord;
import org.ixrilix.keyword.tf.TermFrequencyWordCreate;
import org.ixrilix.keyword.tf.TfWordSimple;
import org.ixrilix.keyword.tf.WordCountGet;
import org.ixrilix.keyword.tf.WordCountGetOne;
import org.ixrilix.keyword.tf.contents.ChannelGroupHas;
import org.ixrilix.keyword.tf.contents.TermFrequencyContentsCreate;
import org.ixrilix.keyword.tf.data.TfArrayData;
import org.ixrilix.keyword.tf.data.TfArrayStatus;
import org.ixrilix.keyword.tfidf.TfidfWord;
import org.ixrilix.keyword.tfidf.TfidfWordCreate;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.message.disposable.DisposableMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeywordAnalyst {

	private static final Logger logger = LoggerFactory.getLogger(KeywordAnalyst.class);
	
	/**
	 * Set by analysis() and used only to log elapsed time per finished module in endAnalysis.
	 */
	private long analysisStartTime;
	
	/**
	 * Package-private inputs that no method here assigns; next() and the callbacks read them, so
	 * they must be set before analysis() is called.
	 */
	ObjectCallback endCallback;
	List<IndexData[]> searchList;
	int searchCount;
	WordSelector[] selectors;
	TrendTimes.Type trendType;
	int analysisThreadCount;
	long startTime;
	long endTime;
	DisposableMessage disposableMessage;
	/**
	 * Default number of top entries written by TF_WORD, TF_WORD_CONTENTS and TFIDF when the
	 * module's properties carry no "count".
	 */
	int rank;
	int contentsCount;
	
	/**
	 * Work queue consumed from the front by next(); it shrinks as modules start, so its size is
	 * not the number of modules left to finish.
	 */
	private final List<KeywordAnalysis.Module> analysisModuleList = new LinkedList<>();
	/**
	 * Fixed at construction to the number of modules passed in; endAnalysis fires the end callback
	 * only when exactly this many completions have been counted, so every module must reach
	 * endAnalysis once.
	 */
	private final int moduleCount;
	/**
	 * Per-module options keyed by module; may be null, in which case every module runs with its
	 * defaults (is_trend true, count from rank, instance selectors).
	 */
	Map<KeywordAnalysis.Module, Properties> moduleProperties;
	SearchKeyword[] searchKeywords;

	private final KeywordAnalysis keywordAnalysis;

	/**
	 * Copies the modules into the queue in the order given, which is the order next() will start
	 * them.
	 */
	KeywordAnalyst(KeywordAnalysis keywordAnalysis, KeywordAnalysis.Module[] sortModules) {
		this.keywordAnalysis = keywordAnalysis;
		this.moduleCount = sortModules.length;
		for(int i = 0; i < sortModules.length; i++) {
			analysisModuleList.add(sortModules[i]);
		}
	}

	public void addMessage(String message) {
		disposableMessage.addMessage(message);
	}
	
	/**
	 * Receives a finished TfArrayStatus, sorts its entries with SORT_DESC and sends them as a JSON
	 * array of text/count objects, adding classify_counts only when classify codes were set.
	 * next() runs on the calling thread right after the formatter thread starts.
	 */
	private final ObjectCallback tfDataArrayCallback = obj -> {
		new Thread(() -> {
			TfArrayStatus tfArrayStatus = (TfArrayStatus)obj;
			Map<String, TfArrayData> dataMap = tfArrayStatus.getDataMap();
			TfArrayData[] dataArray = dataMap.values().toArray(new TfArrayData[0]);
			Arrays.sort(dataArray, TfArrayData.SORT_DESC);
			
			JSONArray array = new JSONArray();
			for(TfArrayData data : dataArray) {
				JSONObject dataObj = new JSONObject();
				dataObj.put("text", data.getText());
				dataObj.put("count", data.getCount());
				if(tfArrayStatus.isClassify()) {
					JSONArray classifyArray = new JSONArray();
					int[] classifyCounts = data.getClassifyCounts();
					for(int classifyCount : classifyCounts) {
						classifyArray.put(classifyCount);
					}
					dataObj.put("classify_counts", classifyArray);
				}
				array.put(dataObj);
			}
			
			JSONObject message = new JSONObject();
			message.put("type", KeywordAnalysis.Module.TF_DATA_ARRAY.toString());
			message.put("message", array);
			
			disposableMessage.addMessage(message.toString());
			endAnalysis(KeywordAnalysis.Module.TF_DATA_ARRAY);
			
			// Cleared only after the message is added, since the loop above still reads the
			// entries through the sorted array.
			tfArrayStatus.clear();
		}).start();
		next();
	};
	
	/**
	 * Shared by TF_WORD and TF_WORD_CONTENTS; the builder's WordCountGet class decides which
	 * module's properties are read, which message type is written and which module is reported
	 * complete.
	 */
	private final ObjectCallback tfWordCallback = new ObjectCallback() {
		@Override
		public void callback(Object obj) {
			new Thread(() -> {
				TermFrequencyWordCreate termFrequencyWordCreate = (TermFrequencyWordCreate)obj;
				JSONObject message = new JSONObject();
				Properties properties = null;
				WordCountGet wordCountGet = termFrequencyWordCreate.getWordCountGet();
				if(moduleProperties != null) {
					// tfWordStart passes a WordCountGetOne only for TF_WORD_CONTENTS, so this
					// exact class check separates the two modules; a subclass would be treated as
					// TF_WORD.
					if(wordCountGet.getClass() == WordCountGetOne.class) {
						properties = moduleProperties.get(KeywordAnalysis.Module.TF_WORD_CONTENTS);
					}else {
						properties = moduleProperties.get(KeywordAnalysis.Module.TF_WORD);
					}
				}
				// Trend output is on unless the properties explicitly hold is_trend as a Boolean
				// false; a non-Boolean value would fail the cast.
				boolean isTrend = true;
				if(properties != null && properties.containsKey("is_trend")) {
					isTrend = (Boolean)properties.get("is_trend");
				}
				
				Map<Word, TermFrequencyWord>[] stmtRelatedWordMaps = termFrequencyWordCreate.getStmtTermFrequencyWordMaps();
				JSONObject termFrequencyObj = new JSONObject();
				if(isTrend) {
					JSONArray times = new JSONArray();
					long[] trendTimes = termFrequencyWordCreate.getTrendTimes();
					for(int i = 0; i < trendTimes.length; i++) {
						times.put(trendTimes[i]);
					}
					termFrequencyObj.put("trend_times", times);
				}
				
				int count = rank;
				if(properties != null && properties.containsKey("count")) {
					count = (Integer)properties.get("count");
				}
				// Rebuilt from the same properties tfWordStart used, so selectors[i] lines up with
				// stmtRelatedWordMaps[i] and each list is written under that selector's id.
				WordSelector[] selectors = getSelectors(properties);
				for(int i = 0; i < selectors.length; i++) {
					JSONArray words = new JSONArray();
					Map<Word, TermFrequencyWord> stmtRelatedWordMap = stmtRelatedWordMaps[i];
					TermFrequencyWord[] relatedWords = stmtRelatedWordMap.values().toArray(new TermFrequencyWord[0]);
					Arrays.sort(relatedWords, TermFrequencyWord.SORT_DESC);
					// Keeps only the top entries: with count 30 and 120 counted words, the 30
					// highest after the descending sort are written; with 12 words, all 12.
					int length = Math.min(relatedWords.length, count);
					for(int j = 0; j < length; j++) {
						JSONObject word = new JSONObject();
						TermFrequencyWord relatedWord = relatedWords[j];
						word.put("code", relatedWord.getWord().getWordCode());
						word.put("syllable", relatedWord.getSyllable());
						word.put("count", relatedWord.getCount());
						if(isTrend) {
							int[] wordTrend = relatedWord.getTrend();
							JSONArray trend = new JSONArray();
							// One trend value per time bucket, in the same order as the
							// trend_times array written above.
							for(int k = 0; k < wordTrend.length; k++) {
								trend.put(wordTrend[k]);
							}
							word.put("trend", trend);
						}
						words.put(word);
					}
					termFrequencyObj.put(selectors[i].getId(), words);
				}

				if(wordCountGet.getClass() == WordCountGetOne.class) {
					message.put("type", KeywordAnalysis.Module.TF_WORD_CONTENTS.toString());
					message.put("message", termFrequencyObj);

					disposableMessage.addMessage(message.toString());
					endAnalysis(KeywordAnalysis.Module.TF_WORD_CONTENTS);
				}else {
					message.put("type", KeywordAnalysis.Module.TF_WORD.toString());
					message.put("message", termFrequencyObj);

					disposableMessage.addMessage(message.toString());
					endAnalysis(KeywordAnalysis.Module.TF_WORD);
				}
				
			}).start();
			next();
		}
	};
	
	/**
	 * Formats TF_CLASSIFY results: classifies sorted by SORT_DESC with code, name, count and, when
	 * is_trend is not false, a per-bucket trend.
	 */
	private final ObjectCallback tfClassifyCallback = new ObjectCallback() {
		@Override
		public void callback(Object obj) {
			TermFrequencyClassifyCreate termFrequencyClassifyCreate = (TermFrequencyClassifyCreate) obj;
			new Thread( () -> {
				Properties properties = null;
				if(moduleProperties != null) {
					properties = moduleProperties.get(KeywordAnalysis.Module.TF_CLASSIFY);
				}
				boolean isTrend = true;
				if(properties != null && properties.containsKey("is_trend")) {
					isTrend = (Boolean)properties.get("is_trend");
				}
				
				JSONObject message = new JSONObject();
				JSONObject classifiesObj = new JSONObject();
				if(isTrend) {
					JSONArray times = new JSONArray();
					long[] trendTimes = termFrequencyClassifyCreate.getTrendTimes();
					for(int i = 0; i < trendTimes.length; i++) {
						times.put(trendTimes[i]);
					}
					classifiesObj.put("trend_times", times);
				}
				Map<String, TermFrequencyClassify> stmtClassifyMap = termFrequencyClassifyCreate.getStmtClassifyMap();
				TermFrequencyClassify[] classifies = stmtClassifyMap.values().toArray(new TermFrequencyClassify[0]);
				// The map is emptied once its values are copied into the array, so the builder's
				// map cannot be read again after this point.
				stmtClassifyMap.clear();
				
				Arrays.sort(classifies, TermFrequencyClassify.SORT_DESC);
				
				JSONArray classifyArray = new JSONArray();
				for(int i = 0; i < classifies.length; i++) {
					TermFrequencyClassify classify = classifies[i];
					JSONObject classifyObj = new JSONObject();
					classifyObj.put("code", classify.getCode());
					classifyObj.put("name", classify.getName());
					classifyObj.put("count", classify.getCount());
					if(isTrend) {
						int[] classifyTrend = classify.getTrend();
						JSONArray trend = new JSONArray();
						for(int k = 0; k < classifyTrend.length; k++) {
							trend.put(classifyTrend[k]);
						}
						classifyObj.put("trend", trend);
					}
					classifyArray.put(classifyObj);
				}
				classifiesObj.put("classifies", classifyArray);
				
				// Written as a literal, which matches the text used elsewhere only if
				// Module.TF_CLASSIFY.toString() returns its name.
				message.put("type", "TF_CLASSIFY");
				message.put("message", classifiesObj);
				
				disposableMessage.addMessage(message.toString());
				endAnalysis(KeywordAnalysis.Module.TF_CLASSIFY);
			}).start();
			next();
			
		}
	};
	
	/**
	 * Turns each key's AnalysisCountArray into a JSON array of its counts, keyed the same way; an
	 * empty map gives an empty object.
	 */
	private JSONObject makeJson(Map<String, AnalysisCountArray> classifyMap) {
		Set<String> keySet = classifyMap.keySet();
		JSONObject tfClassify = new JSONObject();
		for(String key : keySet) {
			AnalysisCountArray countArray = classifyMap.get(key);
			int[] counts = countArray.getCounts();
			JSONArray array = new JSONArray();
			for(int i = 0; i < counts.length; i++) {
				array.put(counts[i]);
			}
			tfClassify.put(key, array);
		}
		return tfClassify;
	}

	/**
	 * Writes every channel's count and then adds 0 for any requested id absent from the map, so
	 * all requested ids appear. For example, ids {a, b, c} and counts {a: 3, d: 1} give {a: 3, d:
	 * 1, b: 0, c: 0}; ids not requested are still kept. A null ids array adds no zeros.
	 */
	private JSONObject makeJson(Map<String, CountInt> contentsTfMap, String[] ids) {
		Set<String> channelSet = null;
		if(ids != null) {
			channelSet = new HashSet<>(Arrays.asList(ids));
		}
		
		JSONObject map = new JSONObject();
		Set<String> channelIds = contentsTfMap.keySet();
		for(String channelId : channelIds) {
			map.put(channelId, contentsTfMap.get(channelId).getCount());
			if(channelSet != null) {
				channelSet.remove(channelId);
			}
		}
		if(channelSet != null && channelSet.size() > 0) {
			for(String channelId : channelSet) {
				map.put(channelId, 0);
			}
		}
		return map;
	}

	/**
	 * Formats TFIDF results: each word's score is computed here from its term count, its document
	 * count and the search count given to the builder, then words are sorted by score and cut to
	 * count per selector.
	 */
	private final ObjectCallback tfidfWordCallback = obj -> {
		new Thread(() -> {
			TfidfWordCreate tfidfWordCreate = (TfidfWordCreate) obj;
			Properties properties = null;
			if(moduleProperties != null) {
				properties = moduleProperties.get(KeywordAnalysis.Module.TFIDF);
			}
			boolean isTrend = true;
			if(properties != null && properties.containsKey("is_trend")) {
				isTrend = (Boolean)properties.get("is_trend");
			}
			JSONObject message = new JSONObject();
			JSONObject tfidfObj = new JSONObject();
			if(isTrend) {
				JSONArray times = new JSONArray();
				long[] trendTimes = tfidfWordCreate.getTrendTimes();
				for(int i=0; i < trendTimes.length; i++) {
					times.put(trendTimes[i]);
				}

				tfidfObj.put("trend_times", times);
			}
			
			// Per-bucket document totals used as the denominator input for each word's per-bucket
			// score.
			int[] documentTrend = tfidfWordCreate.getDocumentTrend();
			
			Map<Word, TfidfWord>[] maps = tfidfWordCreate.getStmtTfidfWordMaps();
			// Same value next() passed to setSearchCount, i.e. the searchCount field at start
			// time.
			int totalCount = tfidfWordCreate.getSearchCount();
			
			int count = rank;
			if(properties != null && properties.containsKey("count")) {
				count = (Integer)properties.get("count");
			}
			WordSelector[] selectors = getSelectors(properties);
			for(int i = 0; i < selectors.length; i++) {
				Map<Word, TfidfWord> map = maps[i];
				TfidfWord[] array = map.values().toArray(new TfidfWord[0]);
				for(TfidfWord tfidfWord : array) {
					tfidfWord.setScore(TfidfWord.getScore(tfidfWord.getCount(), tfidfWord.getDocumentCount(),totalCount));
				}
				Arrays.sort(array, TfidfWord.SORT_DESC);
				
				JSONArray words = new JSONArray();
				int length = Math.min(array.length, count);
				for(int k = 0; k < length; k++) {
					JSONObject word = new JSONObject();
					TfidfWord tfidfWord = array[k];
					word.put("code", tfidfWord.getWord().getWordCode());
					word.put("syllable", tfidfWord.getSyllable());
					// Rounds to four decimals through a long: 0.123456 becomes 1235 / 10000 =
					// 0.1235.
					word.put("score", (double) Math.round(tfidfWord.getScore() * 10000) / 10000);
					if(isTrend) {
						int[] wordDocumentTrend = tfidfWord.getDocumentTrend();
						int[] wordTrend = tfidfWord.getTrend();
						JSONArray trend = new JSONArray();
						// Bound by the document trend length and indexes the word's two trend
						// arrays with the same d, so all three are expected to have one entry per
						// time bucket.
						for(int d = 0; d < documentTrend.length; d++ ) {
							trend.put((double) Math.round(TfidfWord.getScore(wordTrend[d], wordDocumentTrend[d], documentTrend[d]) * 10000) / 10000);
						}
						word.put("trend", trend);
					}
					words.put(word);
				}
				tfidfObj.put(selectors[i].getId(), words);
			}

			message.put("type", "TFIDF");
			message.put("message", tfidfObj);
			disposableMessage.addMessage(message.toString());
			endAnalysis(KeywordAnalysis.Module.TFIDF);
		}).start();
		next();
	};
	
	/**
	 * Sums every value of a channel map as an int; used for the "total" next to each tf_channel
	 * object, including the zero-filled ids.
	 */
	private int getTotal(JSONObject map) {
		int total = 0;
		Set<String> keys = map.keySet();
		for(String key : keys) {
			total += map.getInt(key);
		}
		return total;
	}
	
	/**
	 * Guards completeCount and the end check, since endAnalysis is called from many formatter
	 * threads and from next().
	 */
	private final Object messageCountLock = new Object();
	private int completeCount = 0;
	public void endAnalysis(KeywordAnalysis.Module analysisModule) {
		synchronized(messageCountLock) {
			logger.debug("end module: " + analysisModule.toString()
					+ ", " + " times: " + TimeUtil.getTimeValue(System.currentTimeMillis() - analysisStartTime));
			completeCount++;
			// Equality rather than >= means only the call that brings the count to moduleCount can
			// end the message; any later call just increments past it.
			if(completeCount == moduleCount) {
				// Protects against ending twice if the message was already ended elsewhere; the
				// end callback runs inside the lock.
				if(disposableMessage.isEnd()) return;
				disposableMessage.end();

				if(endCallback != null) {
					endCallback.callback(disposableMessage);
				}
			}
		}
	}

	/**
	 * Lazily built text sent to the LDA service, reused across calls once set.
	 */
	private String mlContents = null;
	private final Object mlLock = new Object();
	/**
	 * Joins the words value of every IndexData in searchList with newlines, dropping the leading
	 * newline, then cuts the result to maxMlContentsLength characters. An empty searchList gives
	 * an empty string.
	 */
	private void makeMlContents() {
		synchronized(mlLock) {
			if(mlContents != null) {
				return;
			} else if(searchList.size() == 0) {
				mlContents = "";
				return;
			}

			StringBuilder sb = new StringBuilder();
			for(IndexData[] indexDataArray : searchList) {
				for(IndexData indexData : indexDataArray) {
					sb.append("\n").append(indexData.getWordsValue());
				}
			}
			mlContents = sb.substring(1);
			sb.setLength(0);
			if(mlContents.length() > maxMlContentsLength) {
				mlContents = mlContents.substring(0, maxMlContentsLength);
			}
		}
	}

	/**
	 * LDA request body built once; the target callback url is put on it just before each call.
	 */
	private JSONObject moduleMessage = null;
	private String url = null;
	/**
	 * Reads mlContents as it stands, so makeMlContents must run first for the contents to be
	 * present.
	 */
	private void makeModuleMessage() {
		moduleMessage = new JSONObject();
		moduleMessage.put("id", disposableMessage.getMessageId());
		moduleMessage.put("contents", mlContents);
		moduleMessage.put("thread_count", analysisThreadCount);
	}
	
	/**
	 * Loopback base address using the configured REST port; set once and then reused by SNA and
	 * LDA to tell the service where to reply.
	 */
	private void setEmbeddingUrl() {
		if(url != null) return;
		url = "http://127.0.0.1:" + Config.getConfig("rest.api.port");
	}

	/**
	 * Formats TF_SIMPLE as plain text rather than JSON: up to the first 100 entries after a
	 * descending sort, one "value,count" line each.
	 */
	private final ObjectCallback tfSimpleCallback = obj -> {
		new Thread(() -> {
			Map<String, ValueCountInt> wordCountMap = (Map<String, ValueCountInt>) obj;
			ValueCountInt[] array = wordCountMap.values().toArray(new ValueCountInt[0]);
			Arrays.sort(array, ValueCountInt.SORT_DESC);

			StringBuilder sb = new StringBuilder();
			int end = array.length;
			if(end > 100) {
				end = 100;
			}
			for(int i = 0; i < end; i++) {
				ValueCountInt valueCount = array[i];
				sb.append(valueCount.getValue()).append(",").append(valueCount.getCount()).append("\n");
			}

			JSONObject message = new JSONObject();
			message.put("type", "TF_SIMPLE");
			message.put("message", sb.toString());

			disposableMessage.addMessage(message.toString());
			endAnalysis(KeywordAnalysis.Module.TF_SIMPLE);
		}).start();
		next();
	};

	/**
	 * Stopwords passed in per request: the raw syllables, and the dictionary word codes derived
	 * from them.
	 */
	private Set<String> paramStopwordSyllableSet = null;
	private Set<String> paramStopwordCodeSet = null;
	/**
	 * For a "stopwordSyllableSet" parameter, keeps the syllables and collects every word code the
	 * WordDictionary lists for each of them; syllables the dictionary does not know are skipped.
	 * If no codes are found the code set stays null so it is not added to the TF/TFIDF stopword
	 * array. This must run before the stopword arrays are first built, because those are built
	 * only once.
	 */
	void setParameterMap(Map<String, Object> parameterMap) {
		if(parameterMap.containsKey("stopwordSyllableSet")) {
			paramStopwordSyllableSet = (Set<String>) parameterMap.get("stopwordSyllableSet");
			WordDictionary wordDic = WordDictionary.getInstance();
			paramStopwordCodeSet = new HashSet<>();
			for(String stopword : paramStopwordSyllableSet) {
				Syllable syllable = wordDic.getSyllable(stopword);
				if(syllable == null) continue;

				DictionaryWord[] words = syllable.getDictionaryWords();
				for(DictionaryWord word : words) {
					paramStopwordCodeSet.add(word.getWordCode());
				}
			}
			if(paramStopwordCodeSet.size() == 0) {
				paramStopwordCodeSet = null;
			}
		}
	}

	private Set<String>[] stopWordSyllableSetArray = null;
	private boolean isStopwordSyllableSet = false;
	/**
	 * Builds, once, the syllable stopword array used by SNA and SNA_LITE: the analysis-wide set
	 * first, then the request set. It stays null when neither exists.
	 */
	private void setStopWordSyllableSetArray() {
		if(isStopwordSyllableSet) return;
		isStopwordSyllableSet = true;
		List<Set<String>> stopWordSyllableSetList = null;
		Set<String> stopwordSyllableSet = keywordAnalysis.stopwordSyllableSet;
		if(keywordAnalysis.stopwordSyllableSet != null) {
			stopWordSyllableSetList = new ArrayList<>();
			stopWordSyllableSetList.add(stopwordSyllableSet);
		}
		if(paramStopwordSyllableSet != null) {
			if(stopWordSyllableSetList == null) {
				stopWordSyllableSetList = new ArrayList<>();
			}
			stopWordSyllableSetList.add(paramStopwordSyllableSet);
		}
		if(stopWordSyllableSetList != null) {
			stopWordSyllableSetArray = stopWordSyllableSetList.toArray(new Set[0]);
			stopWordSyllableSetList.clear();
		}
	}

	private Set<String>[] stopWordSetArray = null;
	private boolean isStopWordSet = false;
	/**
	 * Builds, once, the stopword array used by TF_WORD, TF_WORD_CONTENTS and TFIDF, in the order:
	 * search keywords, request word codes, analysis-wide stopwords. It stays null only when all
	 * three are absent.
	 */
	private void setStopWordSetArray() {
		if(isStopWordSet) return;
		isStopWordSet = true;

		List<Set<String>> stopwordSetList = null;

		// When the search-word flag is off, the search keywords themselves become stopwords so
		// they are kept out of the word counts; keywords starting with "#" are left countable.
		if(!Config.getBoolean(KeywordConfig.SEARCH_WORD_USE_FLAG.key(), (Boolean)KeywordConfig.SEARCH_WORD_USE_FLAG.defaultValue())) {
			Set<String> searchKeywordSet = null;
			if(searchKeywords != null) {
				for(SearchKeyword searchKeyword : searchKeywords) {
					String keyword = searchKeyword.getKeyword();
					if(keyword.startsWith("#")) continue;
					if(searchKeywordSet == null) {
						searchKeywordSet = new HashSet<>();
					}
					searchKeywordSet.add(keyword);
				}
				if(searchKeywordSet != null) {
					stopwordSetList = new ArrayList<>();
					stopwordSetList.add(searchKeywordSet);
				}
			}
		}

		if(paramStopwordCodeSet != null) {
			if(stopwordSetList == null) {
				stopwordSetList = new ArrayList<>();
			}
			stopwordSetList.add(paramStopwordCodeSet);
		}
		Set<String> stopWordSet = keywordAnalysis.stopwordSet;
		// Without an analysis-wide set, the array holds only whichever of the search-keyword and
		// request sets exist.
		if(stopWordSet == null) {
			if(stopwordSetList != null) {
				stopWordSetArray = stopwordSetList.toArray(new Set[0]);
				stopwordSetList.clear();
			}
			return;
		}
		if(stopwordSetList == null) {
			stopWordSetArray = new Set[1];
			stopWordSetArray[0] = stopWordSet;
		}else {
			stopwordSetList.add(stopWordSet);
			stopWordSetArray = stopwordSetList.toArray(new Set[0]);
			stopwordSetList.clear();
		}
	}

	/**
	 * Upper bound in characters on text sent to the SNA and LDA services.
	 */
	private static final int maxMlContentsLength = 175000000;
	/**
	 * Receives the SNA preprocessing output as a String and POSTs it to the configured SNA service
	 * with the message id, thread count, result count (default 50) and a loopback url for the
	 * reply.
	 */
	private final ObjectCallback snaEndCallback = obj -> {
		new Thread(() -> {
			try {
				setEmbeddingUrl();
				String contents = (String) obj;
				if(contents.length() > maxMlContentsLength) {
					contents = contents.substring(0, maxMlContentsLength);
				}
				JSONObject snaMessage = new JSONObject();
				snaMessage.put("id", disposableMessage.getMessageId());
				snaMessage.put("contents", contents);
				snaMessage.put("thread_count", analysisThreadCount);
				Properties properties = null;
				if(moduleProperties != null) {
					properties = moduleProperties.get(KeywordAnalysis.Module.SNA);
				}
				int count;
				if(properties != null && properties.containsKey("count")) {
					count = (Integer) properties.get("count");
				}else {
					count = 50;
				}
				snaMessage.put("count", count);
				snaMessage.put("url", (url + "/keyword/module/sna"));
				logger.debug("receive url: " + url + "/keyword/module/sna");
				String result = analysisCall(Config.getConfig(KeywordConfig.MODULE_SNA_URL.key(), (String)KeywordConfig.MODULE_SNA_URL.defaultValue()), snaMessage.toString());
				JSONObject resultObj = new JSONObject(result);
				// A reply whose "message" is OK (case and surrounding spaces ignored) adds nothing
				// here and does not call endAnalysis, so SNA completes only when endAnalysis is
				// later called for it. Any other reply puts an empty SNA result in place and
				// counts the module as done.
				if(!resultObj.getString("message").trim().toUpperCase().equals("OK")) {
					logger.error(resultObj.getString("message"));
					JSONObject message = new JSONObject();
					message.put("type", "SNA");
					message.put("message", "{}");

					disposableMessage.addMessage(message.toString());
					endAnalysis(KeywordAnalysis.Module.SNA);
				}
			}catch(Exception e) {
				JSONObject message = new JSONObject();
				message.put("type", "SNA");
				message.put("message", "{}");
				disposableMessage.addMessage(message.toString());
				endAnalysis(KeywordAnalysis.Module.SNA);
				logger.error(ExceptionUtil.getStackTrace(e));
			}
		}).start();
		next();
	};

	/**
	 * Formats TF_CLASSIFY_TARGET as a list of source classifies, each holding its target
	 * classifies and counts, with names looked up in the CategoryDictionary.
	 */
	private final ObjectCallback tfClassifyTargetCallback = obj -> {
		ClassifyTargetCountCreate classifyTargetCountCreate = (ClassifyTargetCountCreate)obj;
		new Thread(() -> {
			CategoryDictionary categoryDictionary = CategoryDictionary.getInstance();
			// Called before the map is read; it is the only call on the builder ahead of
			// getStmtMap.
			classifyTargetCountCreate.setPadding();
			Map<String, Map<String, CountInt>> stmtMap = classifyTargetCountCreate.getStmtMap();
			JSONObject message = new JSONObject();
			JSONArray classifyArray = new JSONArray();
			Set<String> sourceSet = stmtMap.keySet();
			for(String source : sourceSet) {
				JSONObject sourceObj = new JSONObject();
				sourceObj.put("code", source);
				sourceObj.put("name", categoryDictionary.getCategory(source).getName());
				Map<String, CountInt> targetMap = stmtMap.get(source);
				JSONArray targetArray = new JSONArray();
				Set<String> targetSet = targetMap.keySet();
				for(String target : targetSet) {
					JSONObject targetObj = new JSONObject();
					targetObj.put("code", target);
					targetObj.put("name", categoryDictionary.getCategory(target).getName());
					targetObj.put("count", targetMap.get(target).getCount());
					targetArray.put(targetObj);
				}
				sourceObj.put("classifies", targetArray);
				classifyArray.put(sourceObj);
			}
			message.put("type", KeywordAnalysis.Module.TF_CLASSIFY_TARGET.toString());
			message.put("message", classifyArray);
			
			disposableMessage.addMessage(message.toString());
			endAnalysis(KeywordAnalysis.Module.TF_CLASSIFY_TARGET);
		}).start();
		next();
	};
	
	/**
	 * Parses the "selectors" property as a JSON array text of objects with type, value and
	 * optional id, creating one new selector per entry through WordSelectorFactory. Without that
	 * property the instance selectors are returned as is, so callers get the shared array. The
	 * property must be a String, since getProperty returns null for non-String values.
	 */
	private WordSelector[] getSelectors(Properties properties) {
		WordSelector[] selectors;
		if(properties != null && properties.containsKey("selectors")) {
			String selectorsValue = properties.getProperty("selectors");
			JSONArray selectorArray = new JSONArray(selectorsValue);
			selectors = new WordSelector[selectorArray.length()];
			for(int i = 0; i < selectors.length; i++) {
				JSONObject obj = selectorArray.getJSONObject(i);
				String type = obj.getString("type");
				String value = obj.getString("value");
				selectors[i] = WordSelectorFactory.newSelector(type, value);
				if(obj.has("id")) {
					selectors[i].setId(obj.getString("id"));
				}
			}
		}else {
			selectors = this.selectors;
		}
		return selectors;
	}

	/**
	 * Formats SNA_LITE: each source with its count and its targets' counts; when the builder
	 * grouped sources, the list is wrapped with the source groups under "sna" and "groups".
	 */
	private final ObjectCallback snaLiteCallback = obj -> {
		new Thread(() -> {
			SnaLiteCreate snaLiteCreate = (SnaLiteCreate) obj;
			SnaLite[] snaLites = snaLiteCreate.getSnaLites();
			JSONObject message = new JSONObject();
			JSONArray sna = new JSONArray();
			for(SnaLite snaLite : snaLites) {
				JSONObject source = new JSONObject();
				source.put("source", snaLite.getSource());
				source.put("count", snaLite.getCount());

				ValueCountInt[] targetArray = snaLite.getTargets();
				JSONArray targets = new JSONArray();
				for(ValueCountInt valueCountInt : targetArray) {
					JSONObject target = new JSONObject();
					target.put("target", valueCountInt.getValue());
					target.put("count", valueCountInt.getCount());
					targets.put(target);
				}
				source.put("targets", targets);
				sna.put(source);
			}
			message.put("type", KeywordAnalysis.Module.SNA_LITE.toString());
			if(snaLiteCreate.isGroup()) {
				JSONObject result = new JSONObject();
				JSONArray groups = new JSONArray();
				SnaSourceGroup[] snaSourceGroups = snaLiteCreate.getSnaSourceGroups();
				for(SnaSourceGroup snaSourceGroup : snaSourceGroups) {
					JSONObject group = new JSONObject();
					group.put("group_number", snaSourceGroup.getGroupNumber());
					JSONArray sources = new JSONArray();
					String[] sourceArray = snaSourceGroup.getSources();
					for(String source : sourceArray) {
						sources.put(source);
					}
					group.put("sources", sources);
					groups.put(group);
				}
				result.put("sna", sna);
				result.put("groups", groups);
				message.put("message", result);
			}else {
				message.put("message", sna);
			}
			disposableMessage.addMessage(message.toString());
			endAnalysis(KeywordAnalysis.Module.SNA_LITE);
		}).start();
		next();
	};

	/**
	 * Serializes building the LDA request and the blocking HTTP call.
	 */
	private final Object callLock = new Object();
	/**
	 * Starts the next queued module and returns; an empty queue is a no-op. Most modules hand off
	 * to a builder whose callback calls next() again, which is what carries the chain forward.
	 */
	private void next() {
		if(analysisModuleList.size() == 0) return;
		KeywordAnalysis.Module analysisCase = analysisModuleList.remove(0);

		Properties properties = null;
		if(moduleProperties != null) {
			properties = moduleProperties.get(analysisCase);
		}

		// Same is_trend rule as the callbacks: true unless the module's properties hold a Boolean
		// false.
		boolean isTrend = true;
		if(properties != null && properties.containsKey("is_trend")) {
			isTrend = (Boolean)properties.get("is_trend");
		}

		switch(analysisCase) {
			case TF_SIMPLE: {
				TfWordSimple tfWordSimple = new TfWordSimple(searchList);
				tfWordSimple.setEndCallback(tfSimpleCallback);
				tfWordSimple.setThreadCount(analysisThreadCount);
				tfWordSimple.createStart();
			} break;
			case SNA:
				SnaPreprocessing snaPreprocessing = new SnaPreprocessing(searchList);
				snaPreprocessing.setThreadCount(analysisThreadCount);

				// Built before the preprocessor needs it; the array is built only once and shared
				// with SNA_LITE.
				setStopWordSyllableSetArray();
				snaPreprocessing.setOutSyllableSetArray(stopWordSyllableSetArray);
				snaPreprocessing.setEndCallback(snaEndCallback);
				snaPreprocessing.startPreprocessing();
				break;
			case SNA_LITE: {
				setStopWordSyllableSetArray();
				SnaLiteCreate snaLiteCreate = new SnaLiteCreate(searchList);
				snaLiteCreate.setThreadCount(analysisThreadCount);
				snaLiteCreate.setOutSyllableSetArray(stopWordSyllableSetArray);

				snaLiteCreate.setEndCallback(snaLiteCallback);
				// Each optional setting has its own try, so a value of the wrong type (e.g. an
				// Integer key holding a String) is logged and skipped without dropping the others;
				// group_percent must be a Double.
				if(properties != null) {
					try {
						if (properties.containsKey("use_count")) {
							snaLiteCreate.setUseCount((Integer) properties.get("use_count"));
						}
					}catch(Exception e) {
						logger.error(ExceptionUtil.getStackTrace(e));
					}
					try {
						if (properties.containsKey("source_count")) {
							snaLiteCreate.setSourceCount((Integer) properties.get("source_count"));
						}
					}catch(Exception e) {
						logger.error(ExceptionUtil.getStackTrace(e));
					}
					try {
						if (properties.containsKey("target_count")) {
							snaLiteCreate.setTargetCount((Integer) properties.get("target_count"));
						}
					}catch(Exception e) {
						logger.error(ExceptionUtil.getStackTrace(e));
					}
					try {
						if(properties.containsKey("group_percent")) {
							snaLiteCreate.setGroup((Double)properties.get("group_percent"));
						}
					}catch(Exception e) {
						logger.error(ExceptionUtil.getStackTrace(e));
					}
				}

				snaLiteCreate.createStart();
			} break;
			case TF_WORD: {
				tfWordStart(isTrend, null, properties);
			} break;
			case TF_WORD_CONTENTS: {
				// A WordCountGetOne here is what makes tfWordCallback treat the result as
				// TF_WORD_CONTENTS.
				tfWordStart(isTrend, new WordCountGetOne(), properties);
			} break;
			case TF_CONTENTS: {
				startTfContents(properties, analysisCase);
			} break;
			case TF_CONTENTS_GROUP: {
				startTfContents(properties, analysisCase);
			} break;
			case TF_CLASSIFY: {
				Set<String> inCodeSet = null;
				// in_codes is a comma-separated String, e.g. "a,b" gives the set {a, b}; without
				// it the set is null.
				if(properties != null && properties.containsKey("in_codes")) {
					String[] inCodes = properties.getProperty("in_codes").split(",");
					inCodeSet = new HashSet<>(Arrays.asList(inCodes));
				}
				TermFrequencyClassifyCreate termFrequencyClassifyCreate = new TermFrequencyClassifyCreate(searchList);
				termFrequencyClassifyCreate.setInCodeSet(inCodeSet);
				if (isTrend) {
					termFrequencyClassifyCreate.setTrend(trendType, startTime, endTime);
				} else {
					termFrequencyClassifyCreate.setTrend(false);
				}
				termFrequencyClassifyCreate.setEndCallback(tfClassifyCallback);
				termFrequencyClassifyCreate.setThreadCount(analysisThreadCount);
				termFrequencyClassifyCreate.createStart();
			} break;
			case TF_CLASSIFY_TARGET: {
				// This module cannot run without source and target codes, so an empty result is
				// recorded and next() is called directly, because no builder callback will do it.
				if(properties == null) {
					logger.error("TF_CLASSIFY_TARGET module properties null");
					JSONObject message = new JSONObject();
					message.put("type", analysisCase.toString());
					message.put("message", "{}");
					disposableMessage.addMessage(message.toString());
					endAnalysis(KeywordAnalysis.Module.TF_CLASSIFY_TARGET);
					next();
					return;
				}
				// Both source_codes and target_codes must be present as comma-separated Strings
				// once properties exist.
				String[] sourceCodes = properties.getProperty("source_codes").split(",");
				Set<String> sourceCodeSet = new HashSet<>(Arrays.asList(sourceCodes));
				String[] targetCodes = properties.getProperty("target_codes").split(",");
				Set<String> targetCodeSet = new HashSet<>(Arrays.asList(targetCodes));
				ClassifyTargetCountCreate classifyTargetCountCreate = new ClassifyTargetCountCreate(searchList, sourceCodeSet, targetCodeSet);
				classifyTargetCountCreate.setThreadCount(analysisThreadCount);
				classifyTargetCountCreate.setEndCallback(tfClassifyTargetCallback);
				classifyTargetCountCreate.createStart();
			} break;
			case TFIDF: {
				// Built before the builder is configured; the array is also shared with the TF
				// word modules.
				setStopWordSetArray();
				TfidfWordCreate tfidfWordCreate
						= new TfidfWordCreate(searchList, getSelectors(properties));
				tfidfWordCreate.setStopWordSetArray(stopWordSetArray);
				if(isTrend) {
					tfidfWordCreate.setTrend(trendType, startTime, endTime);
				}else {
					tfidfWordCreate.setTrend(false);
				}
				tfidfWordCreate.setSearchCount(searchCount);
				tfidfWordCreate.setEndCallback(tfidfWordCallback);
				tfidfWordCreate.setThreadCount(analysisThreadCount);
				tfidfWordCreate.createStart();
			} break;
			case TF_DATA_ARRAY: {
				// data_key is required; without it an empty array result is recorded and the chain
				// continues through a direct next() call.
				if(properties != null && properties.containsKey("data_key")) {
					TfArrayStatus tfArrayStatus = new TfArrayStatus(searchList, properties.getProperty("data_key"));
					tfArrayStatus.setEndCallback(tfDataArrayCallback);
					if(properties.containsKey("classify_codes")) {
						tfArrayStatus.setClassify((String[])properties.get("classify_codes"));
					}
					tfArrayStatus.startStatus();
				}else {
					logger.error("TF_ARRAY_DATA module properties null");
					JSONObject message = new JSONObject();
					message.put("type", analysisCase.toString());
					message.put("message", "[]");
					disposableMessage.addMessage(message.toString());
					endAnalysis(KeywordAnalysis.Module.TF_DATA_ARRAY);
					next();
					return;
				}
			} break;
			// Unlike the other modules, LDA runs on the calling thread and blocks it for the HTTP
			// call. An OK reply adds nothing here and does not call endAnalysis or next(); any
			// other reply or failure records an empty LDA result and counts it done.
			case LDA: {
				try {
					String result;
					synchronized(callLock) {
						setEmbeddingUrl();
						if (mlContents == null) {
							makeMlContents();
						}
						if (moduleMessage == null) {
							makeModuleMessage();
						}
						moduleMessage.put("url", (url + "/keyword/module/lda"));
						result = analysisCall(Config.getConfig(KeywordConfig.MODULE_LDA_URL.key(), (String) KeywordConfig.MODULE_LDA_URL.defaultValue()), moduleMessage.toString());
					}

					JSONObject obj = new JSONObject(result);
					if(!obj.getString("message").trim().toUpperCase().equals("OK")) {
						logger.error(obj.getString("message"));
						JSONObject message = new JSONObject();
						message.put("type", "LDA");
						message.put("message", "{}");
						disposableMessage.addMessage(message.toString());
						endAnalysis(KeywordAnalysis.Module.LDA);
					}
				}catch(Exception e) {
					JSONObject message = new JSONObject();
					message.put("type", "LDA");
					message.put("message", "{}");
					disposableMessage.addMessage(message.toString());
					endAnalysis(KeywordAnalysis.Module.LDA);
					logger.error(ExceptionUtil.getStackTrace(e));
				}
				break;
			}
		}
	}

	/**
	 * Shared start for TF_CONTENTS and TF_CONTENTS_GROUP; the module is stored on the builder so
	 * tfContentsCallback can read the right properties and message type back from it.
	 * channel_groups, title_word and classify_codes must hold a ChannelGroupHas array, a Word and
	 * a String array respectively.
	 */
	private void startTfContents(Properties properties, KeywordAnalysis.Module analysisCase) {
		TermFrequencyContentsCreate termFrequencyContentsCreate = new TermFrequencyContentsCreate(searchList, trendType, startTime, endTime);
		termFrequencyContentsCreate.setEndCallback(tfContentsCallback);
		termFrequencyContentsCreate.setThreadCount(analysisThreadCount);
		termFrequencyContentsCreate.setAnalysisCase(analysisCase);
		if(properties != null) {
			if(properties.containsKey("channel_groups")) {
				ChannelGroupHas[] channelGroups = (ChannelGroupHas[]) properties.get("channel_groups");
				termFrequencyContentsCreate.setGroup(channelGroups);
			}
			if(properties.containsKey("title_word")) {
				termFrequencyContentsCreate.setTitleWord((Word)properties.get("title_word"));
			}
			if(properties.containsKey("classify_codes")) {
				termFrequencyContentsCreate.setClassify((String[])properties.get("classify_codes"));
			}
		}
		termFrequencyContentsCreate.createStart();
	}

	private final ObjectCallback tfContentsCallback = new ObjectCallback() {
		@Override
		public void callback(Object obj) {
			new Thread(() -> {
				JSONObject message = new JSONObject();
				JSONObject termFrequencyObj = new JSONObject();
				TermFrequencyContentsCreate termFrequencyContentsCreate = (TermFrequencyContentsCreate) obj;
				
				// Ids that must appear in every tf_channel map even with no counts: taken from
				// channel_groups ids when present, otherwise from a "channels" String array,
				// otherwise none.
				String[] ids = null;
				if(moduleProperties != null) {
					Properties properties = moduleProperties.get(termFrequencyContentsCreate.getAnalysisCase());
					
					if(properties != null && properties.containsKey("channel_groups")) {
						ChannelGroupHas[] channelGroups = (ChannelGroupHas[]) properties.get("channel_groups");
						ids = new String[channelGroups.length];
						for(int i = 0; i < channelGroups.length; i++) {
							ids[i] = channelGroups[i].getId();
						}
					}else if(properties != null && properties.containsKey("channels")) {
						ids = (String[]) properties.get("channels");
					}
				}
				
				JSONObject tfChannelMap;
				Map<String, CountInt> contentsTfMap = termFrequencyContentsCreate.getTfMap();
				tfChannelMap = makeJson(contentsTfMap, ids);
				
				termFrequencyObj.put("tf_channel", tfChannelMap);
				termFrequencyObj.put("total", getTotal(tfChannelMap));
				
				JSONArray timeTfMapArray = new JSONArray();
				long[] trendTimes = termFrequencyContentsCreate.getTrendTimes();
				Map<String, CountInt>[] timeTfMaps = termFrequencyContentsCreate.getTimeTfMaps();
				// timeTfMaps[i] belongs to trendTimes[i], so both arrays must have the same
				// length.
				for(int i = 0; i < timeTfMaps.length; i++) {
					JSONObject timeTfObj = new JSONObject();
					timeTfObj.put("time", trendTimes[i]);
					tfChannelMap = makeJson(timeTfMaps[i], ids);
					timeTfObj.put("tf_channel", tfChannelMap);
					timeTfObj.put("total", getTotal(tfChannelMap));
					
					timeTfMapArray.put(timeTfObj);
				}
				
				termFrequencyObj.put("time_tf_arrays", timeTfMapArray);
				
				// A plain times array is written only when title or classify data follow, since
				// those per-time arrays carry no time of their own.
				if(termFrequencyContentsCreate.isTitleWord() || termFrequencyContentsCreate.isClassify()) {
					JSONArray times = new JSONArray();
					for (int i = 0; i < trendTimes.length; i++) {
						times.put(trendTimes[i]);
					}
					termFrequencyObj.put("times", times);
				}
				
				if(termFrequencyContentsCreate.isTitleWord()) {
					Map<String, CountInt> titleTfMap = termFrequencyContentsCreate.getTitleWordMap();
					JSONObject titleMap = makeJson(titleTfMap, ids);
					termFrequencyObj.put("title_tf", titleMap);
					
					JSONArray titleTimeArray = new JSONArray();
					Map<String, CountInt>[] titleTimeMaps = termFrequencyContentsCreate.getTitleWordTimeMaps();
					for(int i = 0; i < titleTimeMaps.length; i++) {
						titleMap = makeJson(titleTimeMaps[i], ids);
						titleTimeArray.put(titleMap);
					}
					termFrequencyObj.put("title_time_arrays", titleTimeArray);
				}

				if(termFrequencyContentsCreate.isClassify()) {
					String[] classifyCodes = termFrequencyContentsCreate.getClassifyCodes();
					JSONArray codes = new JSONArray();
					for(int i = 0; i < classifyCodes.length; i++) {
						codes.put(classifyCodes[i]);
					}
					termFrequencyObj.put("classify_codes", codes);
					
					Map<String, AnalysisCountArray> classifyMap = termFrequencyContentsCreate.getClassifyMap();
					JSONObject tfClassify = makeJson(classifyMap);
					termFrequencyObj.put("classify_tf", tfClassify);
					
					Map<String, AnalysisCountArray>[] classifyTimeMaps = termFrequencyContentsCreate.getClassifyTimeMaps();
					JSONArray timeArray = new JSONArray();
					for(int i = 0; i < classifyTimeMaps.length; i++) {
						timeArray.put(makeJson(classifyTimeMaps[i]));
					}
					termFrequencyObj.put("classify_time_array", timeArray);
				}

				message.put("type", termFrequencyContentsCreate.getAnalysisCase().toString());
				message.put("message", termFrequencyObj);

				disposableMessage.addMessage(message.toString());
				endAnalysis(termFrequencyContentsCreate.getAnalysisCase());
			}).start();
			
			next();
			
		}
	};
	
	/**
	 * Records the start time for the debug timings and starts the first queued module; the rest
	 * are started by the chain of callbacks.
	 */
	void analysis() {
		analysisStartTime = System.currentTimeMillis();
		next();
	}

	/**
	 * Configures a TermFrequencyWordCreate for TF_WORD (null wordCountGet) or TF_WORD_CONTENTS.
	 * scope and scope_words must hold a StatusScope and a Word array.
	 */
	private void tfWordStart(boolean isTrend, WordCountGet wordCountGet, Properties properties) {
		WordSelector[] selectors = getSelectors(properties);
		setStopWordSetArray();
		TermFrequencyWordCreate tfWord = new TermFrequencyWordCreate( searchList, selectors);
		if(properties != null && properties.containsKey("scope")) {
			tfWord.setScope((StatusScope)properties.get("scope"));
		}
		if(properties != null && properties.containsKey("scope_words")) {
			tfWord.setScopeWords((Word[])properties.get("scope_words"));
		}
		tfWord.setStopWordSetArray(stopWordSetArray);
		if(isTrend) {
			tfWord.setTrend(trendType, startTime, endTime);
		}else {
			tfWord.setTrend(false);
		}
		tfWord.setWordCountGet(wordCountGet);
		tfWord.setThreadCount(analysisThreadCount);
		tfWord.setEndCallback(tfWordCallback);
		tfWord.createStart();
	}
	
	/**
	 * POSTs JSON and returns the response body with lines joined by "\n". Connect and read each
	 * time out after 5 seconds. A non-200 status or any I/O error is rethrown as a
	 * RuntimeException. Redirects are not followed, so a 3xx reply counts as a failure. The
	 * connection is disconnected on every path.
	 */
	private String analysisCall(String address, String data) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(address);
			conn = (HttpURLConnection)url.openConnection();
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setInstanceFollowRedirects(false);  
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(false);
            
            // Writing the body before asking for the status is required, because getResponseCode
            // sends the request and the output stream cannot be opened after that.
            OutputStream stream = conn.getOutputStream();
    		stream.write(data.getBytes(StandardCharsets.UTF_8));
    		stream.flush();
    		stream.close();
    		
    		StringBuilder messageBuilder = new StringBuilder();
    		
    		if(conn.getResponseCode() != HttpURLConnection.HTTP_OK ) {
    			throw new RuntimeException("http response fail: " + conn.getResponseCode());
    		}else {
    			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
    			String line;

    			while ((line = br.readLine()) != null) {
					// Each line is prefixed with a newline and the first one is dropped below, so
					// "a" and "b" come back as "a\nb" with no trailing newline.
					messageBuilder.append('\n').append(line);
				}
    			br.close();
    			
    			String message;
    			if (messageBuilder.length() > 0) {
    				message = messageBuilder.substring(1);
				}else {
					message = "";
				}
    			
    			logger.debug("module url: " + address + ", message: " + message);
    			
    			return message;
    		}
		}catch(Exception e) {
			// Also wraps the non-200 RuntimeException thrown above, so callers see every failure
			// as a RuntimeException.
			throw new RuntimeException(e);
		}finally {
			if(conn != null) {
				conn.disconnect();
			}
		}
	}
	

}
