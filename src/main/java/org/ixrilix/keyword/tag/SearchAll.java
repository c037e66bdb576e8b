/*
 * Builds both tag kinds: every classification tag found for the keyword comes first, and the raw
 * keyword follows as a string tag in the last slot.
 */
package org.ixrilix.keyword.tag;

/**
 * 분류코드와 태그 모두 검색
 *
 */
public class SearchAll implements SearchHashtag {

	@Override
	public Hashtag[] getTags(String tagKeyword) {
		String[] classifyTags = SearchClassifyCode.getClassifyTags(tagKeyword);
		// The extra slot means the result always holds at least the string tag, even when no
		// classification code matches.
		Hashtag[] hashtags = new Hashtag[classifyTags.length + 1];
		for(int i=0; i < classifyTags.length; i++) {
			hashtags[i] = new Hashtag(Hashtag.Type.CLASSIFY, classifyTags[i]);
		}
		hashtags[hashtags.length - 1] = new Hashtag(Hashtag.Type.STRING_TAG, tagKeyword);
		return hashtags;
	}

}
