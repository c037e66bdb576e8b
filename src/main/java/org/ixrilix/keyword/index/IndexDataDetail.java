package org.ixrilix.keyword.index;

import com.seomse.commons.data.BeginEndImpl;

/**
 * 디테일 검색 데이터 (단어 위치, 문장 위치)
 */
public class IndexDataDetail {

    /**
     * Positions filled from the DETAIL section when the detail flag is on.
     */
    int[] wordPositions;
    BeginEndImpl[] sentencePositions;
}
