package org.ixrilix.keyword.index;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.ara.datamining.textmining.api.document.DocumentStandardKey;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.common.config.Config;
import org.ixrilix.keyword.KeywordConfig;

/**
 * <pre>
 * 설명 : Json 형태의 인덱스 데이터 Index 데이터 클래스
 * </pre>
 * <pre>
 *   org.ixrilix.keyword.index
 *      KeywordJsonIndex.java
 * </pre>
 */
public class KeywordJsonIndex {


    /**
     * json 인덱스 생성
     * @param document 문서
     * @param indexKeys 인덱스 키
     * @return json 인덱스
     */
    public static String make(Document document, String[] indexKeys){

        // Same as the three-argument form with no index file name.
        return make(document, indexKeys, null);
    }

    /**
     * json 인덱스 생성
     * @param document 문서
     * @param indexKeys 인덱스 키
     * @param indexFilePath 인덱스 파일 경로
     * @return json 인덱스
     */
    public static String make(Document document, String[] indexKeys, String indexFilePath){

        JSONObject jsonObj = new JSONObject();

        // Minimum syllable length comes from Config, falling back to the KeywordConfig default.
        IndexData indexData = IndexDataMake.getIndexDataDefault(document, Config.getInteger(KeywordConfig.MIN_SYLLABLE_LENGTH.key(), (Integer) KeywordConfig.MIN_SYLLABLE_LENGTH.defaultValue()
                ) );

        indexData.setIndexFilePath(indexFilePath);
        indexData.setJSONObject(jsonObj);

        // With the detail flag on, the detail also keeps the text that ReIndexer rebuilds the
        // document from and that LikeSearcher searches.
        if(jsonObj.has(IndexData.Keys.DETAIL.key())){
            JSONObject detailObj = jsonObj.getJSONObject(IndexData.Keys.DETAIL.key());
            detailObj.put(DocumentStandardKey.TITLE.key(), document.getTitle());
            detailObj.put(DocumentStandardKey.CONTENTS.key(), document.getContents());
            detailObj.put(DocumentStandardKey.LANG_CODE.key(), document.getLangCode());
            detailObj.put(DocumentStandardKey.DOC_TYPE.key(), document.getDocType());
            detailObj.put(IndexData.Keys.ANALYSIS_CONTENTS.key(), document.getAnalysisContents());
        }

        JSONArray keyArray = new JSONArray();

        for (String indexKey : indexKeys) {
            keyArray.put(indexKey);
        }
        // Keys are stored in the given order under INDEX_KEYS, the key ReIndexer reads them back
        // from; an empty array yields an empty JSON array.
        jsonObj.put(IndexData.Keys.INDEX_KEYS.key(), keyArray);

        return jsonObj.toString();
    }


}
