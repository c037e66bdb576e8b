package org.ixrilix.keyword;

import com.seomse.commons.utils.ExceptionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.ara.datamining.textmining.dictionary.word.Syllable;
import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.DictionaryWord;
import org.ixrilix.common.callback.Callback;
import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.config.ConfigObserver;
import org.ixrilix.common.data.file.FileUtil;
import org.ixrilix.common.string.StringArray;
import org.ixrilix.common.time.RunningTime;
import org.ixrilix.common.time.TimeUtil;
import org.ixrilix.keyword.index.ContentsIndexMake;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.KeywordIndexLoad;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndex;
import org.ixrilix.keyword.search.ContentsSearch;
import org.ixrilix.keyword.search.SearchFilter;
import org.ixrilix.keyword.search.SearchFilterArray;
import org.ixrilix.keyword.search.SearchFilterCode;
import org.ixrilix.keyword.search.SearchFilterCodes;
import org.ixrilix.keyword.search.SearchFilterHashtag;
import org.ixrilix.keyword.search.SearchKeyword;
import org.ixrilix.keyword.search.data.DataSearchTimeOutException;
import org.ixrilix.keyword.search.data.LikeSearch;
import org.ixrilix.keyword.search.data.LikeSearchData;
import org.ixrilix.keyword.search.data.SearchData;
import org.ixrilix.keyword.search.data.SearchDataStore;
import org.ixrilix.keyword.selector.WordSelector;
import org.ixrilix.keyword.service.SearchDataCleanService;
import org.ixrilix.keyword.tag.Hashtag;
import org.ixrilix.keyword.tag.HashtagSearchType;
import org.ixrilix.keyword.tag.SearchHashtag;
import org.ixrilix.keyword.tag.SearchHashtagFactory;
import org.ixrilix.keyword.trend.TrendTimes;
import org.ixrilix.message.disposable.DisposableMessage;
import org.ixrilix.message.disposable.DisposableMessageManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 키워드 분석 모듈
 */
public class KeywordAnalysis {
	private static final Logger logger = LoggerFactory.getLogger(KeywordAnalysis.class);
	public static final Comparator<Module> MODULE_SORT = Comparator.comparingInt(o -> o.seq);

	/**
	 * 분석 모듈
	 */
	public enum Module{
		/**
		 * word 단순 카운트 
		 */
		TF_SIMPLE(0)
		/**
		 * 연관 단어 모듈
		 */
		,SNA(1)
		
		/**
		 * word 카운트 모듈
		 */
		,TF_WORD(2)
		
		/**
		 * Contents에 와드별 가중치 셋팅
		 */
		,TF_WORD_CONTENTS(3)
		
		/**
		 * 범주형 변수를 키 값으로 카운팅
		 */
		,TF_CLASSIFY(4)
		/**
		 * 범주별 target 값의 값
		 */
		,TF_CLASSIFY_TARGET(5)
		
		/**
		 * 키에 대한 취합 
		 */
		,TF_CONTENTS(6)
		/**
		 * 키에 대한 취합 그룹별
		 */
		,TF_CONTENTS_GROUP(7)
		/**
		 * 데이터 배열
		 */
		,TF_DATA_ARRAY(8)
		/**
		 * TfIdf 기반의 분석
		 */
		,TFIDF(9)
		/**
		 * 소셜 네트워크 light 적용 
		 */
		,SNA_LITE(10)
		/**
		 * LDA 모듈
		 */
		,LDA(11)
		;
		
		int seq;
		private Module(int seq){
			this.seq = seq;
		}
		
	}

	
	private SearchDataStore searchDataStore;
	
	private SearchHashtag searchHashtag;
	
	public KeywordAnalysis(){
		
		// The search data store and its clean service are only created when the detail flag is on;
		// dataSearch and likeSearch read searchDataStore without a null check, so they need the
		// flag on.
		if( Config.getBoolean(KeywordConfig.DETAIL_FLAG.key(), (Boolean) KeywordConfig.DETAIL_FLAG.defaultValue())){
			searchDataStore = new SearchDataStore();
			SearchDataCleanService searchDataCleanService = new SearchDataCleanService(searchDataStore);
			
			//서비스 시작 
			searchDataCleanService.start();
		}
		
		setSearchHashtag(Config.getConfig(KeywordConfig.HASHTAG_TYPE.key(),(String) KeywordConfig.HASHTAG_TYPE.defaultValue()));

		// conf 수정 시 hashtag 처리 방식이 변경되면 새로 반영 
		ConfigObserver observer = map -> {
			if(map.containsKey(KeywordConfig.HASHTAG_TYPE.key())) {

				setSearchHashtag(map.get(KeywordConfig.HASHTAG_TYPE.key()));

			}

		};
		Config.addConfigObserver(observer);

	}

	private void setSearchHashtag(String hashtagType){
		try{
			// An unknown or unparsable hashtag type falls back to the factory's default, so
			// searchHashtag is set even when the config value is bad.
			searchHashtag = SearchHashtagFactory.newSearchHashtag(HashtagSearchType.valueOf(hashtagType));
		}catch(Exception e){
			logger.error(ExceptionUtil.getStackTrace(e));
			searchHashtag = SearchHashtagFactory.newSearchHashtag(null);
		}
	}
	
	public static final Module[] ALL_MODULE = { 
			Module.TF_WORD
			,Module.TF_CLASSIFY
			,Module.TF_CONTENTS
			,Module.SNA
			,Module.LDA
	};

	private Module[] modules = ALL_MODULE;
	
	/**
	 * 분석 모듈 셋팅
	 * 셋팅 안하면 전체 사용 
	 * @param modules 분석 모듈
	 */
	public void setModules(Module[] modules){
		
		//순서 정렬 
		Arrays.sort(modules, MODULE_SORT );
		this.modules = modules;
		
	}

	
	private final Map<String, KeywordAnalyst> analystMessageIdMap = new Hashtable<>();
	
	/**
	 * Drops the analyst from the lookup map once its message ends, so getKeywordAnalyst returns
	 * null for finished analyses.
	 */
	private final ObjectCallback messageEndCallback = o -> {

		DisposableMessage disposableMessage = (DisposableMessage)o;
		analystMessageIdMap.remove(disposableMessage.getMessageId());

	};
	
	public KeywordAnalyst getKeywordAnalyst(String messageId){
		return analystMessageIdMap.get(messageId);
	}
	
	private final Map<String, ContentsGroup> groupMap = new HashMap<>();
	
	private int analysisThreadCount = 10;

	public void setAnalysisThreadCount(int analysisThreadCount) {
		this.analysisThreadCount = analysisThreadCount;
	}
	
	
	private UnknownKeywordStore unknownKeywordStore = null;
	

	public void setUnknownKeywordStore( UnknownKeywordStore unknownKeywordStore ){
		this.unknownKeywordStore = unknownKeywordStore;
	}
	
	private TrendTimes.Type trendType = TrendTimes.Type.TERM24;
	public void setTrendType(TrendTimes.Type trendType){
		this.trendType = trendType;
	}
	
	private int rank = 100;
	private WordSelector[] selectors;

	public void setRank(int rank){
		this.rank = rank;
	}
	public void setSelectors(WordSelector[] selectors) {
		this.selectors = selectors;
	}

	private boolean isIndexing = false;
	private final Object indexLock = new Object();
	public void setIndex( Callback callback, Integer threadCount ){
		// Only one index run at a time; a second call while one is running returns at once but
		// still fires its callback, so callers waiting on it are not left hanging.
		synchronized(indexLock ){
			if( isIndexing ){
				logger.debug("already indexing");
				if( callback != null ){
					callback.callback();
				}
				return;
			}
			this.isIndexing = true;
		}

		final ContentsGroup[] groups;

		synchronized (groupLock){
			groups = groupMap.values().toArray(new ContentsGroup[0]);
		}

		List<ContentsIndex> changeIndexList = new ArrayList<>();

		for( ContentsGroup group : groups ){
			changeIndexList.addAll(Arrays.asList(group.getChangeIndexArray()));
		}
		
		// The flag is cleared before the user callback runs, so that callback may start a new
		// index run.
		Callback indexCallback = () -> {
			synchronized(indexLock ){
				this.isIndexing = false;
			}
			if( callback != null ){
				callback.callback();
			}

		};
		
		
		ContentsIndexMake contentsIndexMake = new ContentsIndexMake(changeIndexList);
		
		// Without an explicit count the index thread count set by setIndexThreadCount is used,
		// which defaults to -1.
		if( threadCount == null ){
			contentsIndexMake.setThreadCount(indexThreadCount);
		}else{
			contentsIndexMake.setThreadCount(threadCount);
		}
		
		contentsIndexMake.setCallback(indexCallback);
		contentsIndexMake.index();
		

	}
	Set<String> stopwordSet = null;
	Set<String> stopwordSyllableSet = null;
	public void setStopwordSet( Set<String> stopwordSet ){
		this.stopwordSet = stopwordSet;
	}
	
	public void setStopwordSyllableSet( Set<String> stopwordSyllableSet ){
		this.stopwordSyllableSet = stopwordSyllableSet;
	}
	
	public IndexData search(String id){
		ContentsGroup[] groups = getGroups();
		// Groups are searched in SORT_DESC order and the first group holding the id wins.
		Arrays.sort(groups, ContentsGroup.SORT_DESC);
		for( ContentsGroup group : groups ){
			IndexData data = group.getIndexData(id);
			if( data != null ){
				return data;
			}
		}
		return null;
		
	}
	
	
	/**
	 * contents 로드 및 날짜 필터링 
	 * @param startTime 검색 시작 시간 milisecond
	 * @param endTime 검색 끝시간 miliseond
	 * @param standardTime 트랜드 , rank 기준 시간 미입력시 default 시간 
	 * @param keywordsJsonValue 키워드 
	 * @param keysArray 그룹 셋팅
	 * @param timeOut 시간
	 * @return 검색 결과 데이터
	 */
	public SearchData dataSearch( long startTime, long endTime, long standardTime, String keywordsJsonValue, String[][] keysArray, long timeOut) {
		
		final long searchStartTime = System.currentTimeMillis();
		
		final ContentsGroup[] groups = makeGroups(keysArray);

		// Null means none of the given key sets matches an existing group; unknown keys are
		// skipped, not reported.
		if( groups == null ){
			logger.error("groups null: ");
			return null;
		}

		//그룹 순서 정렬
		if( groups.length > 1 ){
			Arrays.sort( groups, ContentsGroup.SORT_DESC);
		}

		StringBuilder sb = new StringBuilder(); 
		for( ContentsGroup contentsGroup : groups ){
			sb.append( "|" ).append(contentsGroup.getUniqueKey());
		}
		String searchKey = startTime+","+endTime+","+standardTime+","+keywordsJsonValue+ sb.toString();

		// The cache key is start, end, standard time, the raw keyword JSON and each group's unique
		// key in sorted order, e.g. "0,100,50,[\"a\"]|k1|k2"; sorting first makes the same groups
		// in any order share one entry. A repeat search within the store's lifetime returns the
		// stored result without searching again.
		final AtomicReference<SearchData> searchData = new AtomicReference<>( searchDataStore.getData(searchKey));
		// A cached hit returns before any search thread starts, so the calling thread does not
		// wait on this path.
		if( searchData.get() != null ){
			return searchData.get();
		}
		
		final CountDownLatch searchLatch = new CountDownLatch(1);
		
		// Runs on a search worker thread. It stores the result before releasing the caller's wait,
		// so the caller sees the data as soon as it wakes; a caller that has stopped waiting is
		// left alone.
		ObjectCallback searchCallback = obj -> {

			ContentsSearch searchResult = (ContentsSearch)obj;

			List<IndexData[]> searchList = searchResult.getSearchList();
			logger.debug("search complete time: -> " + TimeUtil.getTimeValue(System.currentTimeMillis() - searchStartTime) + ", search list size: " + searchList.size() + " contents search count: " + searchResult.getSearchCount());

			searchData.set( searchDataStore.putData(searchKey, searchList, searchResult.getSearchCount()));

			//대기 중인 쓰레드 깨움
			searchLatch.countDown();

		};
		
		SearchKeyword[] searchKeywords = null;
		if( keywordsJsonValue != null ){
			searchKeywords = makeSearchKeywords(new JSONArray(keywordsJsonValue));
		}
		

		ContentsSearch contentsSearch = new ContentsSearch( groups,  searchKeywords, searchCallback, startTime, endTime, standardTime );
		contentsSearch.setThreadCount(this.analysisThreadCount);
		contentsSearch.search();
		
		

		//리턴값을 입력할 때까지 대기
		try {
			long searchTime = System.currentTimeMillis() - searchStartTime;
			// The wait is the time left of timeOut after the setup above, e.g. timeOut 5000 with
			// 1200 ms already used waits 3800 ms. A remainder of zero or less does not wait.
			searchLatch.await(timeOut - searchTime, TimeUnit.MILLISECONDS);

		} catch (InterruptedException e) {
			//대기 중 interrupt 되면 그때까지의 결과로 처리
		}
		
		SearchData data = searchData.get();
		// An empty reference after the wait means the callback had not run within timeOut, so the
		// caller gets an exception instead of null.
		if( data == null )throw new DataSearchTimeOutException();
		
		return data;
		
	}
	
	
	/**
	 * 
	 * 검색어 like 로 적용
	 * 
	 * @param startTime 검색 시작 시간 milisecond
	 * @param endTime 검색 끝시간 miliseond
	 * @param standardTime 트랜드 , rank 기준 시간
	 * @param keywordsJsonValue 키워드
	 * @param keysArray 그룹 셋팅
	 * @param timeOut 시간
	 * @param likeKeyword like 검색어
	 * @return like 검색 결과
	 */
	public LikeSearchData likeSearch(long startTime, long endTime, long standardTime, String keywordsJsonValue, String[][] keysArray, long timeOut, String likeKeyword) {
		

		SearchData searchData = dataSearch(startTime, endTime, standardTime, keywordsJsonValue, keysArray, timeOut);

		// Null from dataSearch means none of the requested groups exist; both that and an empty
		// result end here as null.
		if( searchData == null || searchData.length() == 0 )return null;
		
		return likeSearch(searchData, likeKeyword, timeOut);

	}
	
	/**
	 * 
	 * 검색어 like 로 적용
	 * 
	 * @param searchData 검색 결과 데이터
	 * @param likeKeyword like 검색어
	 * @param timeOut 시간
	 * @return like 검색 결과
	 */
	public LikeSearchData likeSearch(SearchData searchData, String likeKeyword, long timeOut) {
		
		// An empty base result gives null rather than an empty LikeSearchData, and no like search
		// is started.
		if( searchData.length() == 0 )return null;
		
		final long searchStartTime = System.currentTimeMillis();
		
		// Like results are cached under the parent search key plus "&" and the like keyword, so
		// the same like keyword on a different base search is a separate entry.
		String key = searchData.getKey()+"&"+likeKeyword;
		SearchData savedSearchData = searchDataStore.getData(key);
		
		if( savedSearchData != null ){
			// Entries under a "&" key are only written by the callback below with LikeSearchData,
			// which is what makes this cast hold.
			return (LikeSearchData)savedSearchData;
		}

		final AtomicReference<LikeSearchData> refLikeSearchData = new AtomicReference<>( );
		
		
		
		final CountDownLatch searchLatch = new CountDownLatch(1);


		ObjectCallback searchCallback = obj -> {


			LikeSearchData likeSearchData = (LikeSearchData)obj;

			logger.debug("like search complete time: -> " + TimeUtil.getTimeValue(System.currentTimeMillis() - searchStartTime) + ", original count: " + searchData.length() + " like search count: " + likeSearchData.length());
			refLikeSearchData.set(likeSearchData);

			searchDataStore.putData(key, likeSearchData);

			//대기 중인 쓰레드 깨움
			searchLatch.countDown();

		};

		LikeSearch likeSearch = new LikeSearch(searchData, likeKeyword, searchCallback);
		likeSearch.search();

		//리턴값을 입력할 때까지 대기
		try {
			long searchTime = System.currentTimeMillis() - searchStartTime;
			// Same remaining-time wait as dataSearch: the LikeSearch callback releases the wait
			// when it finishes, and a remainder of zero or less does not wait.
			searchLatch.await(timeOut - searchTime, TimeUnit.MILLISECONDS);

		} catch (InterruptedException e) {
			//대기 중 interrupt 되면 그때까지의 결과로 처리
		}
		
		LikeSearchData data = refLikeSearchData.get();
		if( data == null )throw new DataSearchTimeOutException();
		
		return data;
		
	}

	
	/**
	 * 키워드 생성
	 * 사전에서 검색해서 있는 데이터만 추출
	 * json 기반으로 
	 *
	 * @param keywordArray 추출할 키워드 배열
	 * @return 검색 키워드 배열
	 */
	public SearchKeyword[] makeSearchKeywords(JSONArray keywordArray){
		if( keywordArray.length() == 0 ){
			return SearchKeyword.EMPTY_ARRAY;
		}

		WordDictionary wordDic = WordDictionary.getInstance();


		List<SearchKeyword> searchKeywordList = new ArrayList<>();

		for(int i=0; i<keywordArray.length(); i++){
			Object obj = keywordArray.get(i);
			if( obj instanceof JSONObject){
				JSONObject keywordObj = (JSONObject)obj;
				String keyword = keywordObj.getString("keyword").trim();

				Long keywordStartTime = null;
				Long keywordEndTime = null;

				if(keywordObj.has("start_time")){
					keywordStartTime = keywordObj.getLong("start_time");
				}

				if(keywordObj.has("end_time")){
					keywordEndTime = keywordObj.getLong("end_time");
				}

				//In filters
				SearchFilter[] inFilters = null;
				if(keywordObj.has("in_filters")){

					JSONArray jsonArray = keywordObj.getJSONArray("in_filters");
					inFilters = new SearchFilter[jsonArray.length()];
					for( int k=0; k<jsonArray.length(); k++ ){

						inFilters[k] = makeSearchFilter(jsonArray.get(k), wordDic); 

					}
				}

				//out filters
				SearchFilter[] outFilters = null;
				if(keywordObj.has("out_filters")){

					JSONArray jsonArray = keywordObj.getJSONArray("out_filters");
					outFilters = new SearchFilter[jsonArray.length()];
					for( int k=0; k<jsonArray.length(); k++ ){

						outFilters[k] = makeSearchFilter(jsonArray.get(k), wordDic); 

					}
				}

				// A keyword starting with "#" is expanded to one search keyword per hashtag from
				// the current hashtag handler, not looked up in the dictionary.
				if( keyword.startsWith("#") ){

					Hashtag[] tags = searchHashtag.getTags(keyword);
					for(Hashtag hashtag: tags){
						SearchKeyword searchKeyword = new SearchKeyword(hashtag.getText());
						searchKeyword.setInFilters(inFilters);
						searchKeyword.setOutFilters(outFilters);
						searchKeyword.setStartTime(keywordStartTime);
						searchKeyword.setEndTime(keywordEndTime);
						searchKeywordList.add(searchKeyword);
					}

				}else{

					boolean isSpace = false;
					String[] seqKeywords = null;
					String dictionarySyllable;

					if( keyword.indexOf(' ') == -1 ){
						dictionarySyllable = keyword;
					}else{
						isSpace = true;
						// A keyword with spaces is looked up by its first token, and the token
						// list is kept as sequence keywords; e.g. "a b c" looks up "a" with
						// seqKeywords [a, b, c].
						seqKeywords = keyword.split(" ");
						dictionarySyllable = seqKeywords[0];
					}

					Syllable syllable = wordDic.getSyllable(dictionarySyllable );

					// An unknown keyword is recorded and skipped, so the result can be empty when
					// no keyword is in the dictionary.
					if( syllable == null ){
						logger.error("syllable null: "+keyword);
						if( unknownKeywordStore != null ){
							unknownKeywordStore.add(dictionarySyllable );
						}
						continue;
					}

					DictionaryWord[] words = syllable.getDictionaryWords();
					for( DictionaryWord word : words ){
						SearchKeyword searchKeyword = new SearchKeyword(word.getWordCode());
						searchKeyword.setInFilters(inFilters);
						searchKeyword.setOutFilters(outFilters);
						searchKeyword.setSeqKeywords(seqKeywords);
						searchKeyword.setStartTime(keywordStartTime);
						searchKeyword.setEndTime(keywordEndTime);
						searchKeywordList.add(searchKeyword);
					}

					// A spaced keyword is also searched with spaces removed, e.g. "a b" also adds
					// the words of "ab", without sequence keywords.
					if( isSpace){
						syllable = wordDic.getSyllable( keyword.replace(" ", "") );

						if( syllable == null ){
							if( unknownKeywordStore != null ){
								unknownKeywordStore.add(keyword);
							}
							// A miss on the joined form only skips that extra lookup; the
							// first-token keywords were already added.
							continue;
						}

						words = syllable.getDictionaryWords();
						for( DictionaryWord word : words ){
							SearchKeyword searchKeyword = new SearchKeyword(word.getWordCode());
							searchKeyword.setInFilters(inFilters);
							searchKeyword.setOutFilters(outFilters);
							searchKeyword.setStartTime(keywordStartTime);
							searchKeyword.setEndTime(keywordEndTime);
							searchKeywordList.add(searchKeyword);
						}
					}
				}
			}
			else if( obj instanceof String){
				String keyword = (String)obj;

				if( keyword.startsWith("#") ){

					Hashtag[] tags = searchHashtag.getTags(keyword);
					for(Hashtag hashtag : tags){

						SearchKeyword searchKeyword = new SearchKeyword(hashtag.getText());
						searchKeywordList.add(searchKeyword);
					}

				}else{

					boolean isSpace = false;
					String[] seqKeywords = null;
					String dictionarySyllable;

					if( keyword.indexOf(' ') == -1 ){
						dictionarySyllable = keyword;
					}else{
						isSpace = true;
						seqKeywords = keyword.split(" ");
						dictionarySyllable = seqKeywords[0];
					}

					Syllable syllable = wordDic.getSyllable(dictionarySyllable );

					if( syllable == null ){
						logger.error("syllable null: "+keyword);
						if( unknownKeywordStore != null ){
							unknownKeywordStore.add(dictionarySyllable );
						}
						continue;
					}

					DictionaryWord[] words = syllable.getDictionaryWords();
					for( DictionaryWord word : words ){
						SearchKeyword searchKeyword = new SearchKeyword(word.getWordCode());
						searchKeyword.setSeqKeywords(seqKeywords);
						searchKeywordList.add(searchKeyword);
					}

					if( isSpace){
						syllable = wordDic.getSyllable( keyword.replace(" ", "") );

						if( syllable == null ){
							if( unknownKeywordStore != null ){
								unknownKeywordStore.add(keyword);
							}
							continue;
						}

						words = syllable.getDictionaryWords();
						for( DictionaryWord word : words ){
							SearchKeyword searchKeyword = new SearchKeyword(word.getWordCode());
							searchKeywordList.add(searchKeyword);
						}
					}
				}


			}
		}

		SearchKeyword[] searchKeywords = searchKeywordList.toArray(new SearchKeyword[0]);
		searchKeywordList.clear();

		return searchKeywords;

	}
	
	private ContentsGroup[] makeGroups(String[][] keysArray) {

		List<ContentsGroup> groupList = null;

		// Reads groupMap through getGroup, under groupLock like setIndex and getGroups.
		for( String[] keys : keysArray ){
			String uniqueKey = ContentsGroup.makeUniqueKey(keys);
			ContentsGroup contentsGroup = getGroup(uniqueKey);
			if( contentsGroup != null ){
				if( groupList == null ){
					groupList = new ArrayList<>();
				}
				
				groupList.add(contentsGroup);
			}
		}
		if( groupList == null  ){
			return null;
		}
		
		ContentsGroup[] groups = groupList.toArray(new ContentsGroup[0]);
		groupList.clear();
		return groups;
	}


	/**
	 * keywordAnalysis
	 * 
	 * json 기반 분석
	 * 
	 * @param startTime 검색 시작 시간 milisecond
	 * @param endTime 검색 끝시간 miliseond
	 * @param standardTime 트랜드 , rank 기준 시간 미입력시 default 시간 
	 * @param keywordsJsonValue 키워드
	 * @param keysArray 그룹 셋팅
	 * @param analysisModules 분석 모듈
	 * @param moduleProperties 각 모듈 명과 맵핑되는 properties
	 * @param parameterMap KeywordAnalyst에 추가로 입력할 데이터 
	 * @param objectCallback 리턴 callback
	 * @return 분석 메세지 고유 아이디
	 */
	public String keywordAnalysis( long startTime, long endTime, long standardTime, String keywordsJsonValue
			,String[][] keysArray
			,Module[] analysisModules
			,Map<Module, Properties> moduleProperties
			,Map<String, Object> parameterMap
			,ObjectCallback objectCallback){
		
		if( analysisModules == null ) analysisModules = modules;

		SearchKeyword[] searchKeywords = null;
		if( keywordsJsonValue != null ){
			searchKeywords = makeSearchKeywords(new JSONArray(keywordsJsonValue));
		}
		return analysis( startTime, endTime, standardTime, searchKeywords, keysArray, analysisModules, moduleProperties, parameterMap, objectCallback);
		
	}
	/**
	 *
	 * 키워드 분석
	 *
	 * @param startTime 검색 시작 시간 milisecond
	 * @param endTime 검색 끝시간 miliseond
	 * @param standardTime 트랜드 , rank 기준 시간 미입력시 default 시간
	 * @param searchKeywords 검색 키워드
	 * @param keysArray 그룹 셋팅
	 * @param analysisModules 분석 모듈
	 * @param moduleProperties 각 모듈 명과 맵핑되는 properties
	 * @param parameterMap KeywordAnalyst에 추가로 입력할 데이터
	 * @param endCallback 리턴 callback
	 * @return 분석 메세지 고유 아이디
	 */
	public String analysis( long startTime, long endTime, long standardTime, SearchKeyword[] searchKeywords
			,String[][] keysArray
			,Module[] analysisModules
			,Map<Module, Properties> moduleProperties
			,Map<String, Object> parameterMap
			,ObjectCallback endCallback){

		if( endCallback == null )throw new RuntimeException("callback null..");

		DisposableMessage disposableMessage = DisposableMessageManager.getInstance().newMessage();
		
		// A null keyword array still searches; only a non-empty-but-zero result from the
		// dictionary ends early. The callback gets null and the returned message id is already
		// ended.
		if( searchKeywords != null && searchKeywords.length == 0 ){
			logger.error("search keyword 0");

			disposableMessage.end();
			endCallback.callback(null);
			return disposableMessage.getMessageId();
		}

		final RunningTime runningTime = new RunningTime();

		ContentsGroup[] groups = makeGroups(keysArray);
		
		if( groups == null ){
			logger.debug("groups null");
			disposableMessage.end();
			endCallback.callback(null);
			return disposableMessage.getMessageId();
		}
		// Runs when the content search completes; the message id was already returned to the
		// caller, so results only arrive through endCallback.
		ObjectCallback searchCallback = obj -> {

            ContentsSearch searchResult = (ContentsSearch)obj;

            List<IndexData[]> searchList = searchResult.getSearchList();
            logger.debug("search complete time: -> " + TimeUtil.getTimeValue(runningTime.getRunningTime()) + ", search list size: " + searchList.size() + " contents search count: " + searchResult.getSearchCount());

            if( searchList.size() == 0){
                logger.debug("search document 0");

                disposableMessage.end();
                endCallback.callback(null);
                return;
            }

            // Analysis needs word selectors; without them the callback gets null even though
            // documents were found.
            if( selectors == null || selectors.length == 0){
                logger.error("selectors null..");
                disposableMessage.end();
                endCallback.callback(null);
                return;
            }

            KeywordAnalyst keywordAnalyst = new KeywordAnalyst(this, analysisModules);

            if( parameterMap != null ){
                keywordAnalyst.setParameterMap(parameterMap);
            }

			//사용한 키워드
			keywordAnalyst.searchKeywords = searchKeywords;
            keywordAnalyst.trendType = trendType;

            keywordAnalyst.endCallback = endCallback;
            keywordAnalyst.searchList = searchList;
            keywordAnalyst.searchCount = searchResult.getSearchCount();
            keywordAnalyst.selectors = selectors;
            keywordAnalyst.analysisThreadCount = analysisThreadCount;
            keywordAnalyst.startTime = startTime;
            keywordAnalyst.endTime = endTime;
            keywordAnalyst.rank = rank;
            keywordAnalyst.disposableMessage = disposableMessage;
            keywordAnalyst.contentsCount = searchResult.getSearchCount();
            keywordAnalyst.moduleProperties = moduleProperties;

            // The analyst is registered before analysis starts, so getKeywordAnalyst can find it
            // while running, and the end callback removes it.
            disposableMessage.setEndCallback(messageEndCallback);
            analystMessageIdMap.put(disposableMessage.getMessageId(), keywordAnalyst);
            keywordAnalyst.analysis();

        };

		//키워드 처리를 위한 검색 처리 
		ContentsSearch contentsSearch = new ContentsSearch( groups,  searchKeywords, searchCallback, startTime, endTime, standardTime );
		contentsSearch.setThreadCount(this.analysisThreadCount);

		contentsSearch.search();

		return disposableMessage.getMessageId();

	}
	
	private final Object groupLock = new Object();
	/**
	 * Returns the existing group for the same keys, so each unique key maps to one ContentsGroup.
	 */
	public ContentsGroup newGroup(String[] keys){
		synchronized(groupLock){
			String uniqueKey = ContentsGroup.makeUniqueKey(keys);
			ContentsGroup contentsGroup = groupMap.get(uniqueKey);
			if( contentsGroup != null ){
				return contentsGroup;
			}
			
			contentsGroup = new ContentsGroup(keys, uniqueKey);
			groupMap.put(uniqueKey, contentsGroup);
			return contentsGroup;
		}
	}
	
	/**
	 * 그룹을 가져온다.
	 * @param keys 그룹 키
	 * @return 그룹
	 */
	public ContentsGroup getGroup( String[] keys ){
		return getGroup(ContentsGroup.makeUniqueKey(keys));
	}
	public ContentsGroup getGroup(String uniqueKey){
		// Reads groupMap under groupLock.
		synchronized(groupLock){
			return groupMap.get(uniqueKey);
		}
	}

	private int indexThreadCount = -1;
	
	public void setIndexThreadCount(int indexThreadCount){
		this.indexThreadCount = indexThreadCount;
	}
	
	/**
	 * index 파일을 로드한다.
	 * 
	 * @param dirPath index할 파일들이 존재하는 디렉토리 패스
	 * @param extension index할 파일 확장자
	 * @param loadType 로드 타입
	 * @param callback 처리가 완료되면, 리턴받는다.
	 */
	public void setIndex(String dirPath, String extension, KeywordIndexLoad.LoadType loadType, ObjectCallback callback){
		List<File> fileList = FileUtil.getFileList(dirPath, extension);
		// An empty directory calls back with null and starts no load.
		if( fileList.size() == 0 ){
			logger.debug( "index file size: 0");
			if( callback != null ) {
				callback.callback(null);
			}
			return ;
		}
		
		File[] files = fileList.toArray(new File[0]);
		fileList.clear();
		
		
		KeywordIndexLoad indexLoad = new KeywordIndexLoad(this, files, loadType);
		indexLoad.setThreadCount(indexThreadCount);
		indexLoad.setCallback(callback);
		indexLoad.index();
	}
	
	private SearchFilter makeSearchFilter(Object obj, WordDictionary wordDic){

		// A filter entry is either a string or a JSON array of strings; any other type fails the
		// cast.
		if(obj.getClass() == String.class ){

			return makeSearchFilterStr((String)obj, wordDic); 

		}else{

			JSONArray array = (JSONArray)obj;
			SearchFilter[] searchFilters = new SearchFilter[array.length()];
			for(int i=0; i<searchFilters.length; i++){
				searchFilters[i] = makeSearchFilterStr(array.getString(i), wordDic); 
			}
			return new SearchFilterArray(searchFilters);
		}

	}
	
	private SearchFilter makeSearchFilterStr(String filter, WordDictionary wordDic){

		if(filter.startsWith("#") ){

			// A "#" filter matches by hashtags rather than dictionary codes.
			Hashtag[] tags = searchHashtag.getTags(filter);

			return new SearchFilterHashtag(tags);


		}else{
			// Filters are looked up with all spaces removed, unlike keywords, which use the first
			// token.
			Syllable syllable = wordDic.getSyllable(filter.replace(" ", "") );

			if(syllable == null){
				if( unknownKeywordStore != null){
					unknownKeywordStore.add(filter);
				}
				logger.error("filter syllable null: "+filter);

				//필터내에 검색할 단어가 없다면 검색결과 없음으로 처리
				return new SearchFilterCodes(StringArray.EMPTY_STRING_ARRAY);
			}

			DictionaryWord[] words = syllable.getDictionaryWords();

			// A single dictionary word uses the single-code filter; several words share one
			// multi-code filter.
			if( words.length == 1){
				return new SearchFilterCode(words[0].getWordCode());
			}else{
				String[] codes = new String[words.length];
				for( int i=0; i<codes.length; i++ ){
					codes[i] = words[i].getWordCode();
				}
				return new SearchFilterCodes(codes);
			}

		}
	}

	/**
	 * 그룹 삭제
	 * @param contentsGroup 삭제할 그룹의 객체 
	 */
	public void removeGroup(ContentsGroup contentsGroup) {
		// The key is rebuilt from the group's keys, so removal matches newGroup only if
		// makeUniqueKey gives the same key for them.
		String uniqueKey = ContentsGroup.makeUniqueKey(contentsGroup.getKeys());
		synchronized(groupLock){
			groupMap.remove(uniqueKey);
		}
		
	}

	public ContentsGroup[] getGroups() {
		final ContentsGroup[]  groups ;

		synchronized (groupLock){
			groups = groupMap.values().toArray(new ContentsGroup[0]);
		}



		return groups;
	}

}
