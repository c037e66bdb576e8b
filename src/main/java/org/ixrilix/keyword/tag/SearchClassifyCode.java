/*
 * Turns a tag keyword into classification tags, looking them up by code in the category dictionary
 * or by name in the category name manager. It wraps each result as a CLASSIFY Hashtag. SearchAll
 * also calls getClassifyTags, so both classes share its output format.
 */
package org.ixrilix.keyword.tag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixrilix.category.CategoryDictionary;
import org.ixrilix.category.DomainCategoryNameManager;
import org.ixrilix.category.element.Category;
import org.ixrilix.common.string.StringArray;

/**
 * 분류코드 검색
 *
 */
public class SearchClassifyCode implements SearchHashtag {

	@Override
	public Hashtag[] getTags(String tagKeyword) {
		String[] tags = getClassifyTags(tagKeyword);
		Hashtag[] hashtags = new Hashtag[tags.length];
		for(int i=0; i < hashtags.length; i++) {
			hashtags[i] = new Hashtag(Hashtag.Type.CLASSIFY, tags[i]);
		}
		return hashtags;
	}

	public static String[] getClassifyTags(String tagKeyword) {
		CategoryDictionary categoryDictionary = CategoryDictionary.getInstance();
		DomainCategoryNameManager categoryNameManager = DomainCategoryNameManager.getInstance();
		List<String> categoryCodeList = new ArrayList<String>();
		// A "##" prefix means a code follows. That code's child codes come first, then the code
		// itself, which is added even when the dictionary has no such category.
		if(tagKeyword.startsWith("##")) {
			String code = tagKeyword.substring(2);
			Category category = categoryDictionary.getCategory(code);
			if(category != null) {
				if(category.getChildCategoryCodeArray().length > 0) {
					categoryCodeList.addAll(Arrays.asList(category.getChildCategoryCodeArray()));
				}
			}
			categoryCodeList.add(code);
		} else {
			// Without "##", the keyword minus its first character goes to the name manager, and
			// the codes it returns are used as given.
			String[] codeArray = categoryNameManager.getCodeArrayInChild(tagKeyword.substring(1));
			if(codeArray.length > 0) {
				categoryCodeList.addAll(Arrays.asList(codeArray));
			}
		}
		// No codes gives the shared empty array, so the caller gets zero tags.
		if(categoryCodeList.size() == 0) {
			return StringArray.EMPTY_STRING_ARRAY;
		}
		String[] tags = new String[categoryCodeList.size()];
		for(int i=0; i < tags.length; i++) {
			// Each code gets one "#" in front, for example code 0102 becomes "#0102", so Hashtag's
			// noTagText is the bare code.
			tags[i] = "#" + categoryCodeList.get(i);
		}
		categoryCodeList.clear();
		return tags;
	}

}
