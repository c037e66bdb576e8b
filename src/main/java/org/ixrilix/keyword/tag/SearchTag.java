/*
 * Wraps the keyword unchanged as a single STRING_TAG Hashtag, with no lookup.
 */
package org.ixrilix.keyword.tag;

/**
 * 태그 검색
 *
 */
public class SearchTag implements SearchHashtag {

	@Override
	public Hashtag[] getTags(String tagKeyword) {
		Hashtag[] tags = new Hashtag[1];
		tags[0] = new Hashtag(Hashtag.Type.STRING_TAG, tagKeyword);
		return tags;
	}

}
