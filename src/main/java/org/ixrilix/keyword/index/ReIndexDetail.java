package org.ixrilix.keyword.index;

import org.json.JSONObject;
import org.ixrilix.ara.datamining.textmining.document.Document;

/**
 * <pre>
 * 설명 : 재인덱스 구현을 위한 구현 인터페이스
 * </pre>
 * <pre>
 *   org.ixrilix.keyword.index
 *      ReIndexDetail.java
 * </pre>
 */
public interface ReIndexDetail {

    /**
     * 인덱스 데이터 재 구축
     * @param jsonObject         생성된 인덱스 데이터
     * @param document           문서 데이터 (이전 어플리케이션 설정이 그대로 적용된 데이터)
     * @param indexData          인덱스 데이터
     */
    void reIndex(JSONObject jsonObject, Document document, IndexData indexData);

}
