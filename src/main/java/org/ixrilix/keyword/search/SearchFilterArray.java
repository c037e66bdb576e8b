package org.ixrilix.keyword.search;

import org.ixrilix.keyword.index.IndexData;

/**
 * array 필터.
 * 하나라도 탈락하면 무조건 탈락.
 *
 */
public class SearchFilterArray implements SearchFilter {
	/** 필터 배열 */
	private final SearchFilter[] array;
	/**
	 * 생성자
	 * @param array 필터 배열
	 */
	public SearchFilterArray(SearchFilter[] array) {
		this.array = array;
	}
	/**
	 * 모든 필터 조건 검사 탈락시엔 무조건 탈락처리
	 * @param indexData IndexData 대상
	 * @return 검증 여부
	 */
	@Override
	public boolean valid(IndexData indexData) {
		// All filters must pass; an empty array passes every document.
		for(SearchFilter searchFilter : array) {
			if(!searchFilter.valid(indexData)) {
				return false;
			}
		}
		return true;
	}
}
