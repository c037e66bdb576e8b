/*
 * Per-document test that the include and exclude filter arrays of a search call.
 */
package org.ixrilix.keyword.search;

import org.ixrilix.keyword.index.IndexData;

/**
 * 검색 필터 인터페이스
 *
 */
public interface SearchFilter {
	public boolean valid(IndexData indexData);
}
