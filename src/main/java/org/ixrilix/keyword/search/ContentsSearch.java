package org.ixrilix.keyword.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ixrilix.common.callback.ObjectCallback;
import org.ixrilix.common.util.ThreadCount;
import org.ixrilix.keyword.index.IndexData;

/**
 * 검색 로직 처리기
 *
 */
public class ContentsSearch {
	/** 검색어 조건 객체 */
	final SearchKeyword[] keywords;
	/** 그룹 객체 */
	private final ContentsGroup[] groups;
	/** 스레드 size */
	private int threadCount = -1;
	/** 콜백객체 */
	private final ObjectCallback callback;
	/** 배열 1 개당 최대 document 개수 */
	int documentSplitCount = 10;
	final long standardTime;	//기준시간
	final long startTime;
	final long endTime;

	/**
	 * 생성자 
	 * @param groups 검색할 대상 대이터 그룹
	 * @param keywords 검색어 리스트
	 * @param callback 콜백
	 * @param startTime 시간 검색 대상 시작값
	 * @param endTime 시간 검색 대상 종료값
	 * @param standardTime 검색 기준 시간(표준시간)
	 */
	public ContentsSearch(ContentsGroup[] groups, SearchKeyword[] keywords, ObjectCallback callback, final long startTime, final long endTime, final long standardTime) {
		this.keywords = keywords;
		this.groups = groups;
		this.callback = callback;
		this.startTime = startTime;
		this.endTime = endTime;
		this.standardTime = standardTime;
	}

	/**
	 * 검색 후 list 에 2차원 배열로 삽입할 배열의 개수(최대값)를 세팅
	 * @param documentSplitCount 분할 개수
	 */
	public void setDocumentSplitCount(int documentSplitCount) {
		this.documentSplitCount = documentSplitCount;
	}

	/** group Lock */
	private final Object groupLock = new Object();
	/** 현재 사용한 그룹 인덱스 */
	private int groupIndex = 0;
	/**
	 * 현재 그룹 index를 이용해서 그룹 객체를 반환한다.
	 * @return 그룹 객체
	 */
	ContentsGroup getGroup() {
		synchronized (groupLock) {
			// Each call hands out the next group once, so threads split the groups without
			// overlap.
			if(groupIndex >= groups.length) {
				return null;
			}
			ContentsGroup contentsGroup = groups[groupIndex];
			groupIndex++;
			return contentsGroup;
		}
	}

	/**
	 * 스레드 개수 세팅
	 * @param threadCount 스레드 최대개수
	 */
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	/** 검색 스레드 시작 */
	public void search() {
		if(threadCount < 1) {
			// Zero or negative means the count is picked automatically.
			threadCount = ThreadCount.getAutoThreadCount();
		}
		
		//스레드 개수가 그룹 총 건수보다 큰 경우 그룹 총 건수로 세팅
		if(threadCount > groups.length) {
			// Extra threads would find no group left; this also makes the count 0 when there are
			// no groups, and then no thread starts, so the callback fires here with no result.
			threadCount = groups.length;
		}
		if(threadCount == 0) {
			callback.callback(this);
		}

		for(int i=0; i<threadCount; i++) {
			ContentsSearcher contentsSearcher = new ContentsSearcher(this);
			Thread t = new Thread(contentsSearcher);
			t.start();
		}
	}

	/** 검색 결과 리스트 */
	private final List<IndexData[]> searchList = new ArrayList<>();
	/** 검색 리스트 락 */
	private final Object addLock = new Object();
	/**
	 * 하나의 그룹에서 검색된 IndexData 객체 배열들을 입력한다.
	 * @param indexDataArrays IndexData 배열 모음
	 */
	void addList(Collection<IndexData[]> indexDataArrays) {
		synchronized (addLock) {
			searchList.addAll(indexDataArrays);
		}
	}

	/** 스레드 완료 횟수 */
	private int completeCount = 0;
	/** 스레드 완료 횟수 객체 */
	private final Object completeLock = new Object();
	/** 전체 검색 건수 */
	private int searchCount = 0;
	/**
	 * 검색 객체 스레드 종료 객체
	 */
	void end(int searchCount) {
		synchronized (completeLock) {
			this.searchCount += searchCount;
			completeCount++;
			// Only the last finishing thread fires the callback, once, after all results are added
			// to the list.
			if(completeCount == threadCount) {
				//완료회수와 스레드 개수가 같이 졌을때만 콜백 - 중복 콜백 방지
				callback.callback(this);
			}
		}
	}
	/**
	 * 검색 결과 전체 완료후 document 개수를 알려준다.
	 * @return searchCount 검색 건수 
	 */
	public int getSearchCount() {
		return searchCount;
	}
	
	/**
	 * 검색 결과를 얻을 때 사용하는 함수
	 * @return IndexData array 모음(List)
	 */
	public List<IndexData[]> getSearchList() {
		// The list is live and filled by worker threads; read it only after the callback.
		return searchList;
	}
}
