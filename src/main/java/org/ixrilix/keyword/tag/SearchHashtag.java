package org.ixrilix.keyword.tag;

/**
 * #필터 입력값을 #필터 표기 문자열로 변환
 *
 */
public interface SearchHashtag {

	/**
	 * #필터 입력값을 #필터 표기 문자열로 변환
	 *
	 * @param tagKeyword	#필터 입력값
	 * @return	#필터 표기 문자열
	 */
	public Hashtag[] getTags(String tagKeyword);

}
