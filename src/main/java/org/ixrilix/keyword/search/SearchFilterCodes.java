package org.ixrilix.keyword.search;

import org.ixrilix.keyword.index.IndexData;

/**
 * filter 조건으로 색인이 여러개 입력된 경우 OR 조건으로 하나라도 존재하면 true 를 반환한다.
 *
 */
public class SearchFilterCodes implements SearchFilter {
	/** 코드 배열 */
	String[] codes;
	/**
	 * 생성자
	 * @param codes 코드 배열
	 */
	public SearchFilterCodes(String[] codes) {
		this.codes = codes;
	}
	@Override
	public boolean valid(IndexData indexData) {
		// Any one code present is enough; an empty array matches nothing.
		for(String code : codes) {
			if(indexData.containsWord(code)) {
				return true;
			}
		}
		return false;
	}
}
