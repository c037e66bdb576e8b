package org.ixrilix.keyword.search;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixrilix.common.position.PositionIndex;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 스레드로 동작시키는 검색기
 *
 */
public class ContentsSearcher implements Runnable {
	/** 로거 객체 */
	private static final Logger logger = LoggerFactory.getLogger(ContentsSearcher.class);

	/** 부모 contentsSearch */
	private final ContentsSearch contentsSearch;
	/**
	 * 생성자
	 * @param contentsSearch 부모 ContentsSearch
	 */
	ContentsSearcher(ContentsSearch contentsSearch) {
		this.contentsSearch = contentsSearch;
	}

	/** 그룹 단위 검색 실행 */
	@Override
	public void run() {
		// end() is called even after an exception, so the search still completes with the count so
		// far.
		int searchCount = 0;
		try {
			final SearchKeyword[] searchKeywords = contentsSearch.keywords;

			final long standardTime = contentsSearch.standardTime;
			final List<IndexData[]> indexDataList = new ArrayList<>();
			final List<IndexData> addList = new ArrayList<>();
			// Collects the matches of one group so a document matched by several keywords or by a
			// child is added once; duplicates across groups are not removed.
			final Set<IndexData> overlapSet = new HashSet<>();

			while(true) {
				ContentsGroup contentsGroup = contentsSearch.getGroup();

				if(contentsGroup == null) {
					//더이상 검색 대상 그룹이 없는 경우 탈출한다.
					if(addList.size() > 0) {
						indexDataList.add(addList.toArray(new IndexData[] {}));
						addList.clear();
					}
					if(indexDataList.size() > 0) {
						contentsSearch.addList(indexDataList);
						indexDataList.clear();
					}
					break;
				}

				// With no keywords every document in each group is returned and counted.
				if(searchKeywords == null) {
					IndexData[] dataArray = contentsGroup.getDataArray();
					if(dataArray == null || dataArray.length == 0) {
						continue;
					}
					searchCount += dataArray.length;
					for(IndexData indexData : dataArray) {
						addList.add(indexData);
						if(addList.size() >= contentsSearch.documentSplitCount) {
							indexDataList.add(addList.toArray(new IndexData[] {}));
							addList.clear();
						}
					}
					continue;
				}

				//조건 검색 로직1
				for(SearchKeyword searchKeyword : searchKeywords) {
					//부모 그룹부터 검색 시작
					ContentsIndex contentsIndex = contentsGroup.indexMap.get(searchKeyword.keyword);
					if(contentsIndex == null) {
						continue;
					}

					//색인어에 해당하는 IndexData 배열
					IndexData[] indexDataArray = contentsIndex.getIndexDataArray();
					if(indexDataArray == null) {
						continue;
					}

					String[] seqKeywords = searchKeyword.seqKeywords;
					SearchFilter[] inFilters = searchKeyword.inFilters;
					SearchFilter[] outFilters = searchKeyword.outFilters;

					Long startTime = searchKeyword.startTime;
					Long endTime = searchKeyword.endTime;

					// Per-keyword times override the search-wide ones; the range includes start
					// and excludes end.
					if(startTime == null) {
						startTime = contentsSearch.startTime;
					}
					if(endTime == null) {
						endTime = contentsSearch.endTime;
					}

					//제약 조건이 없는 경우
					if(inFilters == null && outFilters == null && seqKeywords == null) {
						for(IndexData indexData : indexDataArray) {
							// Only documents registered no later than the standard time are
							// counted.
							if(indexData.getRegTime() <= standardTime && //기준 시간 이전 등록
								(startTime <= indexData.getTime()) && 
								(endTime > indexData.getTime()) 
							) {//시간
								overlapSet.add(indexData);
							}
						}
					} else {
						//조건 검색은 제약 조건을 통해 순차적으로 처리한다.
						//시작 조건 준수 여부
						for(IndexData indexData : indexDataArray) {
							if(indexData.getRegTime() <= standardTime && 
								(startTime <= indexData.getTime()) && 
								(endTime > indexData.getTime())  && 
								(validInFilter(inFilters, indexData)) &&
								validOutFilter(outFilters, indexData) &&
								(seqKeywords == null || !validSeqKeyword(seqKeywords, indexData))) {
								overlapSet.add(indexData);
							}
						}
					}
				}

				//그룹에 자식이 존재하면서 자식이 색인어를 가지고 있는 경우 자식에서 조건에 맞는 자료를 모두 갖고 온다.
				//조건 검색 로직 2
				if(contentsGroup.hasChild()) {
					// Only direct children are searched; their children are not visited.
					ContentsGroup[] childArray = contentsGroup.getChildArray();

					for(SearchKeyword searchKeyword : searchKeywords) {
						String[] seqKeywords = searchKeyword.seqKeywords;
						SearchFilter[] inFilters = searchKeyword.inFilters;
						SearchFilter[] outFilters = searchKeyword.outFilters;
						Long startTime = searchKeyword.startTime;
						Long endTime = searchKeyword.endTime;

						if(startTime == null) {
							startTime = contentsSearch.startTime;
						}
						if(endTime == null) {
							endTime = contentsSearch.endTime;
						}

						for(ContentsGroup child : childArray) {
							ContentsIndex contentsIndex = child.indexMap.get(searchKeyword.keyword);
							if(contentsIndex == null) {
								continue;
							}
							IndexData[] indexDataArray = contentsIndex.getIndexDataArray();
							if(indexDataArray == null) {
								continue;
							}

							//제약 조건이 None 일때
							if(inFilters == null && outFilters == null && seqKeywords == null) {
								//시작 조건 준수 여부
								for(IndexData indexData : indexDataArray) {
									if(indexData.getRegTime() <= standardTime && 
										(startTime <= indexData.getTime()) && 
										(endTime > indexData.getTime()) 
									) {//시간
										overlapSet.add(indexData);
									}
								}
							} else {
								//시작 조건 준수 여부
								for(IndexData indexData : indexDataArray) {
									if(indexData.getRegTime() <= standardTime && 
										(startTime <= indexData.getTime()) && 
										(endTime > indexData.getTime())  && 
										(validInFilter(inFilters, indexData)) &&
										validOutFilter(outFilters, indexData) &&
										(seqKeywords == null || !validSeqKeyword(seqKeywords, indexData))) {
										overlapSet.add(indexData);
									}
								}
							}
						}
					}
				}
				// overlapSet is cleared per group, so its size counts matches of this group only.
				if(overlapSet.size() > 0) {
					//한객체에 저장된 자료가 contentsSearch.documentSplitCount 보다 큰 경우 나누어 저장한다.
					for(IndexData indexData : overlapSet) {
						addList.add(indexData);
						if(addList.size() >= contentsSearch.documentSplitCount) {
							indexDataList.add(addList.toArray(new IndexData[]{}));
							addList.clear();
						}
					}
					searchCount += overlapSet.size();
					overlapSet.clear();
				}
			}
		} catch(Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}
		contentsSearch.end(searchCount);
	}

	/**
	 * include 조건 필터 검사
	 * @param inFilters include 조건 필터 배열 (하나라도 통과하면 true)
	 * @param indexData IndexData 대상
	 * @return 검증 여부
	 */
	private boolean validInFilter(SearchFilter[] inFilters, IndexData indexData) {
		// With no include filter every document passes; otherwise any one matching filter is
		// enough.
		if(inFilters == null || inFilters.length == 0) {
			return true;
		}
		for(SearchFilter inFilter : inFilters) {
			if(inFilter.valid(indexData)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * exclude 제외 필터 검사 
	 * @param outFilters exclude 제외 필터 배열
	 * @param indexData IndexData 대상
	 * @return 검증여부
	 */
	private boolean validOutFilter(SearchFilter[] outFilters, IndexData indexData) {
		// A document matching any exclude filter is dropped.
		if(outFilters == null || outFilters.length == 0) {
			return true;
		}
		for(SearchFilter outFilter : outFilters) {
			if(outFilter.valid(indexData)) {
				return false;
			}
		}
		return true;
	}

	/** 검색 단어 사이 가까운 위치 비교 범위 */
	private static final int NEAR_INDEX = 20;
	/**
	 * sequence Keyword 조건 검사
	 * @param seqKeywords word 순서 중요 키워드 조건 String Array
	 * @param indexData IndexData 객체 to 원문 포함
	 * @return 검증여부 
	 */
	private boolean validSeqKeyword(String[] seqKeywords, IndexData indexData) {
		//원문 기준에서 비교한다.
		String wordsValue = indexData.getWordsValue();
		// Returns true, meaning not matched; with no text a sequence condition always rejects the
		// document.
		if(wordsValue == null) {
			return true;
		} else {
			if(seqKeywords.length == 1) {
				// A single sequence keyword returns false and so always passes.
				return false;//단일 키워드는 바로 false 처리
			}
		}
		String searchKeyword = seqKeywords[0];
		int searchIndex = 0;

		//1단계 : 첫번째 키워드를 검색하면서 시작과 종료 위치를 리스트에 저장 한다.
		final List<PositionIndex> positionIndexList = new ArrayList<>();
		while(true) {
			// Finds every occurrence of the first keyword; searchIndex moves past each hit so the
			// loop ends.
			searchIndex = wordsValue.indexOf(searchKeyword, searchIndex);
			if(searchIndex < 0) {
				if(positionIndexList.size() == 0) {
					// The first keyword is absent, so the sequence cannot match.
					return true;//단어가 검색이 되지 않아 false 리턴되지 않는 경우로 true 처리
				}
				final int last = seqKeywords.length - 1;
				for(int i=1; i<seqKeywords.length; i++) {
					// Each later keyword is matched only against the spans kept from the previous
					// step; no span left means later steps match nothing and true is returned.
					final PositionIndex[] indexes = positionIndexList.toArray(new PositionIndex[]{});
					positionIndexList.clear();//다음 키워드 단계에서 사용할 위치를 새로 모으기 위해 삭제한다.
					searchKeyword = seqKeywords[i];
					searchIndex = 0;
					while(true) {
						searchIndex = wordsValue.indexOf(searchKeyword, searchIndex);
						if(searchIndex < 0) {
							break;
						}
						final int start = searchIndex;
						final int end = searchIndex+searchKeyword.length();
						searchIndex += searchKeyword.length();

						//키워드가 포함된 것이 아니라면 경우를 제외하고 다음 단계에서 포지션을 확인 한다.
						if(start != 0 && wordsValue.charAt(start-1) != ' ' && end != wordsValue.length() && wordsValue.charAt(end) != ' ') {
							continue;
						}

						//이전 단계에서 검색된 위치의 NEAR_INDEX 범위 이내에 위치하면 마지막 키워드인 경우 false, 아니면 포지션 값을 넓혀 리스트에 저장한다.
						for(PositionIndex positionIndex : indexes) {
							// Spans are widened by NEAR_INDEX on both sides, e.g. span 30..35
							// accepts hits touching 10..54.
							int nearStartIndex = positionIndex.getStartIndex() - NEAR_INDEX;
							if(nearStartIndex < 0) {
								nearStartIndex = 0;
							}
							int nearEnd = positionIndex.getEndIndex() + NEAR_INDEX;
							if(nearEnd > wordsValue.length()) {
								nearEnd = wordsValue.length();
							}
							if((nearStartIndex <= start && nearEnd > start) || 
							   (nearStartIndex <= end && nearEnd > end)) {
								//가까이에 포지션이 존재 하는 경우
								
								if(i == last) {
									// All keywords were found within range of each other in order,
									// so the document matches.
									return false;
								}
								// The span grows to cover the new hit, so the next keyword is
								// measured from the merged span.
								if(positionIndex.getStartIndex() > start) {
									positionIndex.setStartIndex(start);
								}
								if(positionIndex.getEndIndex() < end) {
									positionIndex.setEndIndex(end);
								}
								positionIndexList.add(positionIndex);
							}
						}
					}
				}
				return true;//마지막 포함 시켜 모두 검증 끝내면 true 처리
			}
			
			final int start = searchIndex;
			final int end = searchIndex+searchKeyword.length();
			searchIndex += searchKeyword.length();

			//키워드가 포함된 것이 아니라면 경우를 제외하고 다음 단계에서 포지션을 확인 한다.
			if(start != 0 && wordsValue.charAt(start-1) != ' ' && end != wordsValue.length() && wordsValue.charAt(end) != ' ') {
				continue;
			}
			positionIndexList.add(new PositionIndex(start,end));
		}
	}
}
