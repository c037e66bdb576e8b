package org.ixrilix.keyword.tag;

public class SearchHashtagFactory {

	/**
	 * 태그 변환 객체
	 *
	 * @param hashtagSearchType	변환 타입
	 * @return	태그 변환 객체
	 */
	public static SearchHashtag newSearchHashtag(HashtagSearchType hashtagSearchType) {
		// A null type falls back to searching both classify codes and string tags.
		if(hashtagSearchType == null) {
			return new SearchAll();
		}
		switch (hashtagSearchType) {
		case CLASSIFY :
			return new SearchClassifyCode();
		case TAG :
			return new SearchTag();
		case ALL :
			return new SearchAll();
		}
		return new SearchAll();
	}

}
