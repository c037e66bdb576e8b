package org.ixrilix.keyword.search;

import org.ixrilix.keyword.index.IndexData;

/**
 * 색인어 코드를 이용해서 Filter 를 만든다.
 *
 */
public class SearchFilterCode implements SearchFilter {
	/** 필터 조건 코드 */
	String code;
	/**
	 * 생성자 
	 * @param code 필터 조건 색인어 코드
	 */
	public SearchFilterCode(String code) {
		this.code = code;
	}
	@Override
	public boolean valid(IndexData indexData) {
		// True when the document contains the given word code.
		return indexData.containsWord(code);
	}
}
