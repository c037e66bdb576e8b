/*
 * Passes a document when any of the given hashtags matches it: CLASSIFY tags are checked against
 * its classifies, all other tags against its tags, each using getNoTagText.
 */
package org.ixrilix.keyword.search;

import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.tag.Hashtag;

/**
 * 해시태그를 이용한 검색필터
 *
 */
public class SearchFilterHashtag implements SearchFilter {
	/** 해시태그 배열 */
	private final Hashtag[] tags;
	/**
	 * 생성자
	 * @param tags 해시태그 배열
	 */
	public SearchFilterHashtag(Hashtag[] tags) {
		this.tags = tags;
	}
	@Override
	public boolean valid(IndexData indexData) {
		for(Hashtag tag : tags) {
			if(tag.getType() == Hashtag.Type.CLASSIFY) {
				if(indexData.containsClassify(tag.getNoTagText())) {
					return true;
				}
			} else {
				if(indexData.containsTag(tag.getNoTagText())) {
					return true;
				}
			}
		}
		// An empty tag array also ends here, so it rejects every document.
		return false;
	}
}
