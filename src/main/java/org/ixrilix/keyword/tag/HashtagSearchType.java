package org.ixrilix.keyword.tag;

/**
 * Selects the SearchHashtag implementation built by SearchHashtagFactory.
 */
public enum HashtagSearchType {
	CLASSIFY, // 분류코드, 분류명
	TAG, // 문자열 태그만 검색
	ALL; // 분류코드, 분류명, 문자열 태그 한꺼번에 검색
}
