/*
 * Holds one document's index record: id, time, index words, classifies, tags, index keys, source
 * file location, free-form data and optional detail positions. setJSONObject writes these under
 * the Keys names, and newIndexData rebuilds an object from such JSON, resolving each word code
 * through a WordDictionary and dropping codes the dictionary lacks. Most fields are
 * package-visible, so code in this package sets them directly instead of through setters.
 */
package org.ixrilix.keyword.index;

import com.seomse.commons.data.BeginEndImpl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.ara.datamining.data.CodeName;
import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;
import org.ixrilix.common.config.Config;
import org.ixrilix.keyword.KeywordConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 문서 한 건의 인덱스 데이터
 */
public class IndexData {
    private static final Logger logger = LoggerFactory.getLogger(IndexData.class);
    /**
     * empty 객체
     */
    public static final IndexData[] EMPTY_ARRAY = new IndexData[0];

    /**
     * 시간 최신순
     */
    public static final Comparator<IndexData> SORT_TIME_DESC = (d1,d2)-> Long.compare(d2.time, d1.time);


    private final String id;

    /**
     * Document time in milliseconds. It is used by SORT_TIME_DESC and written under TIME.
     */
    long time;
    /**
     * Location of the stored record, written under INDEX_FILE_PATH and INDEX_FILE_LINE.
     * indexFileLine stays 0 when the JSON lacks that key.
     */
    String indexFilePath;
    int indexFileLine;

    /**
     * Neither setJSONObject nor newIndexData reads or writes this set.
     */
    Set<String> titleWordSet;
    /**
     * Must be non-null before setJSONObject or containsWord runs, because both iterate it
     * directly.
     */
    IndexWord[] indexWords;
    String wordsValue;
    /**
     * Created lazily by addData. A null value means no extra data was stored.
     */
    JSONObject dataMap;

    IndexData(String id){
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * get index words
     * @return index words
     */
    public IndexWord[] getIndexWords(){
        return indexWords;
    }

    /**
     * Starts as the shared empty array, so setJSONObject leaves out CLASSIFY_ARRAY until
     * classifies are set.
     */
    CodeName[] classifies = CodeName.EMPTY_ARRAY;
    String[] indexKeys;
    Set<String> tagSet;

    /**
     * Null unless detail positions were loaded. getWordPositions and getSentencePositions read it
     * without checking for null.
     */
    IndexDataDetail detail;

    /**
     *
     * @return time
     */
    public long getTime() {
        return time;
    }

    /**
     * Set when the object is created and not stored in JSON, so a record rebuilt by newIndexData
     * carries the rebuild time.
     */
    long regTime = System.currentTimeMillis();

    /**
     * 키값들
     */
    public enum Keys{
        /**
         * id
         */
        ID("id")
        /**
         * data time milli second
         */
        ,TIME("time")

        ,TITLE_WORDS("title_words")
        /**
         * word json array
         */
        ,WORD_ARRAY("word_array")
        /**
         * CodeName json array
         */
        ,CLASSIFY_ARRAY("classify_array")
        /**
         * word join contents
         */
        ,WORDS_VALUE("words_value")
        /**
         * index key list
         */
        ,INDEX_KEYS("index_keys")
        /**
         * index file path
         */
        ,INDEX_FILE_PATH("index_file_path")
        /**
         * index file line
         */
        ,INDEX_FILE_LINE("index_file_line")

        ,TAG_ARRAY("tag_array")
        /**
         * key-value key
         */
        ,DATA_MAP("data_map")
        /**
         * 디테일 검색 데이터
         */
        ,DETAIL("detail")
        /**
         * word positions
         */
        ,WORD_POSITIONS("word_positions")
        /**
         * sentence positions
         */
        ,SENTENCE_POSITIONS("sentence_positions")
        /**
         * analysis contents
         */
        ,ANALYSIS_CONTENTS("analysis_contents");

        private final String key;

        /**
         * 생성자
         * @param key 아래 설명 참고
         */
        Keys(String key){
            this.key = key;
        }

        /**
         * 값을 구분할 key 값
         * @return key
         */
        public String key(){
            return key;
        }
    }


    @SuppressWarnings("all")
    public String toJsonString(){
        JSONObject jsonObj = new JSONObject();

        setJSONObject(jsonObj);
        return jsonObj.toString();
    }

    /**
     * json object
     */
    public void setJSONObject(JSONObject jsonObj){

        // With org.json, putting a null value removes the key, so a null wordsValue or
        // indexFilePath leaves that key out of the output.
        jsonObj.put(Keys.ID.key, id);
        jsonObj.put(Keys.TIME.key, time);
        jsonObj.put(Keys.WORDS_VALUE.key, wordsValue);

        JSONArray wordArray = new JSONArray();

        for(IndexWord indexWord : indexWords){
            // Each word is serialized by its own toJson, and newIndexData reads it back through
            // IndexWord.newIndexWord.
            wordArray.put(indexWord.toJson());
        }

        jsonObj.put(Keys.WORD_ARRAY.key, wordArray);

        if(indexKeys != null){
            JSONArray keyArray = new JSONArray();
            for (String indexKey : indexKeys) {
                keyArray.put(indexKey);
            }
            jsonObj.put(Keys.INDEX_KEYS.key(), keyArray);
        }

        if(classifies != null && classifies.length > 0){

            JSONArray classifyArray = new JSONArray();

            for(CodeName classify : classifies){
                JSONObject classifyObj = new JSONObject();

                classifyObj.put("code", classify.getCode());
                classifyObj.put("name", classify.getName());

                classifyArray.put(classifyObj);
            }

            jsonObj.put(Keys.CLASSIFY_ARRAY.key, classifyArray);
        }

        if(tagSet != null && tagSet.size() >0){
            JSONArray tagArray = new JSONArray();

            for(String tag : tagSet){
                tagArray.put(tag);
            }
            jsonObj.put(Keys.TAG_ARRAY.key, tagArray);
        }

        jsonObj.put(Keys.INDEX_FILE_PATH.key, indexFilePath);
        jsonObj.put(Keys.INDEX_FILE_LINE.key, indexFileLine);

        if(dataMap != null){
            jsonObj.put(Keys.DATA_MAP.key, dataMap);
        }

        //디테일 검색 데이터
        if(detail != null){
            JSONObject detailObj = null;
            // The caller's object may already hold a DETAIL entry. Its other keys are kept, and
            // only the two position arrays are replaced.
            if(jsonObj.has(Keys.DETAIL.key)){
                detailObj = jsonObj.getJSONObject(Keys.DETAIL.key);
            }

            if(detailObj == null){
                detailObj = new JSONObject();
            }

            JSONArray wordPositions = new JSONArray();
            for(int i=0; i<detail.wordPositions.length; i++){
                wordPositions.put(detail.wordPositions[i]);
            }
            detailObj.put(Keys.WORD_POSITIONS.key, wordPositions);

            JSONArray sentencePositions = new JSONArray();
            for(int i=0; i<detail.sentencePositions.length; i++){
                JSONObject position = new JSONObject();
                // Each sentence is written as a begin/end object, and newIndexData reads the same
                // two names back into BeginEndImpl.
                position.put("begin", detail.sentencePositions[i].getBegin());
                position.put("end", detail.sentencePositions[i].getEnd());
                sentencePositions.put(position);
            }
            detailObj.put(Keys.SENTENCE_POSITIONS.key, sentencePositions);
            jsonObj.put(Keys.DETAIL.key, detailObj);
        }
    }

    /**
     *
     * @return words join contents
     */
    public String getWordsValue(){
        return wordsValue;
    }

    /**
     * key : value
     * @param jsonObj json object
     * @return index data
     */
    @SuppressWarnings("unused")
    public static IndexData newIndexData(JSONObject jsonObj){
        return newIndexData(jsonObj, WordDictionary.getInstance());
    }

    private static boolean isWordErrorLog = false;
    /**
     * key : value
     * @param jsonObj json object
     * @param wordDictionary word Dictionary
     * @return index data
     */
    @SuppressWarnings("java:S135")
    public static IndexData newIndexData(JSONObject jsonObj, WordDictionary wordDictionary){

        // ID, TIME and WORD_ARRAY are required, and the org.json getters throw JSONException when
        // any is absent. The remaining keys are optional.
        IndexData indexData = new IndexData(jsonObj.getString(Keys.ID.key));
        indexData.time =jsonObj.getLong(Keys.TIME.key);

        JSONArray wordArray = jsonObj.getJSONArray(Keys.WORD_ARRAY.key);
        int length = wordArray.length();

        IndexWord[] indexWords = new IndexWord[length];


        if(jsonObj.has(Keys.INDEX_KEYS.key)){

            JSONArray jsonArray = jsonObj.getJSONArray(Keys.INDEX_KEYS.key);

            indexData.indexKeys = new String[jsonArray.length()];

            for(int i=0; i<jsonArray.length(); i++){
                indexData.indexKeys[i] = jsonArray.getString(i);
            }
        }

        if(jsonObj.has(Keys.INDEX_FILE_PATH.key)){
            indexData.indexFilePath = jsonObj.getString(Keys.INDEX_FILE_PATH.key);
        }

        if(jsonObj.has(Keys.INDEX_FILE_LINE.key)){
            indexData.indexFileLine = jsonObj.getInt(Keys.INDEX_FILE_LINE.key);
        }

        if(jsonObj.has(Keys.WORDS_VALUE.key)){
            indexData.wordsValue = jsonObj.getString(Keys.WORDS_VALUE.key);
        }

        if(jsonObj.has(Keys.TAG_ARRAY.key)){
            JSONArray tagArray = jsonObj.getJSONArray(Keys.TAG_ARRAY.key);
            Set<String> tagSet = new HashSet<>();

            for(int i=0; i<tagArray.length(); i++){
                tagSet.add(tagArray.getString(i));
            }
            indexData.tagSet = tagSet;
        }

        // isNull is true both for a missing key and for a JSON null, and either case leaves
        // dataMap null.
        if(!jsonObj.isNull(Keys.DATA_MAP.key)){

            indexData.dataMap = jsonObj.getJSONObject(Keys.DATA_MAP.key);
        }

        boolean isNullWord = false;
        for(int i=0; i<length; i++) {

            // Entries may be JSON objects or strings holding a JSON object, and both forms are
            // parsed into wordObj. Classify entries below are handled the same way.
            Object obj = wordArray.get(i);
            JSONObject wordObj;

            if(obj instanceof JSONObject){
                wordObj  = (JSONObject) obj;
            }else{
                wordObj = new JSONObject((String) obj);
            }

            String wordCode = wordObj.getString(IndexWord.Keys.ID.key());

            Word word = wordDictionary.getWord(wordCode);

            // 사전에 없는 단어는 제외하고 오류 로그는 한 번만 남긴다
            if(word == null){
                indexWords[i] = null;
                // isWordErrorLog is static, so only the first unknown code seen by any call in the
                // JVM is logged.
                if(!isWordErrorLog) {
                    logger.error("word null: " + wordCode);
                }
                isNullWord = true;
                isWordErrorLog = true;
            }else{
                indexWords[i] = IndexWord.newIndexWord(wordObj, word);
            }
        }

        // The array is compacted only when a gap exists. For example, codes [a, x, b] with x
        // unknown fill [A, null, B], which becomes [A, B].
        if(isNullWord){
            List<IndexWord> wordList = new ArrayList<>();
            for(int i=0; i<length; i++) {
                if(indexWords[i] != null){
                    wordList.add(indexWords[i]);
                }
            }

            indexWords = wordList.toArray(new IndexWord[0]);
            wordList.clear();
        }

        indexData.indexWords = indexWords;

        if(jsonObj.has(Keys.CLASSIFY_ARRAY.key)) {
            JSONArray classifyArray = jsonObj.getJSONArray(Keys.CLASSIFY_ARRAY.key);

            length = classifyArray.length();
            CodeName[] classifies = new CodeName[length];

            for (int i=0; i<length; i++) {
                Object obj = classifyArray.get(i);
                JSONObject classifyObj;
                if(obj instanceof JSONObject){
                    classifyObj = (JSONObject) obj;
                }else{
                    classifyObj = new JSONObject((String) obj);
                }

                classifies[i] = new CodeName();
                classifies[i].setCode(classifyObj.getString("code"));
                classifies[i].setName(classifyObj.getString("name"));
            }

            indexData.classifies = classifies;
        }

        //디테일 검색 데이터
        if(Config.getBoolean(KeywordConfig.DETAIL_FLAG.key(), (Boolean) KeywordConfig.DETAIL_FLAG.defaultValue()) && jsonObj.has(Keys.DETAIL.key)){

            // Reached only when the DETAIL_FLAG config is on and DETAIL is present. With the flag
            // off, stored positions are ignored and detail stays null.
            JSONObject detailObj = jsonObj.getJSONObject(Keys.DETAIL.key);
            indexData.detail = new IndexDataDetail();

            JSONArray wordPositions = detailObj.getJSONArray(Keys.WORD_POSITIONS.key);
            indexData.detail.wordPositions = new int[wordPositions.length()];
            for(int i=0; i<wordPositions.length(); i++){
                indexData.detail.wordPositions[i] = wordPositions.getInt(i);
            }

            JSONArray sentencePositions = detailObj.getJSONArray(Keys.SENTENCE_POSITIONS.key);
            indexData.detail.sentencePositions = new BeginEndImpl[sentencePositions.length()];
            for(int i=0; i<sentencePositions.length(); i++){
                JSONObject position = sentencePositions.getJSONObject(i);
                indexData.detail.sentencePositions[i] = new BeginEndImpl(position.getInt("begin"), position.getInt("end"));
            }
        }


        return indexData;
    }

    /**
     * get Code & Name array
     * @return Code & Name array
     */
    public CodeName[] getClassifies(){
        return classifies;
    }

    /**
     * set index file path
     * @param indexFilePath set index file path
     */
    public void setIndexFilePath(String indexFilePath){
        this.indexFilePath = indexFilePath;
    }

    /**
     * 인덱스 파일 경로
     * @return index file path
     */
    public String getIndexFilePath(){
        return indexFilePath;
    }

    /**
     * 해당 data 단어를 포함 하고 있는지 유무
     * @param wordId word code
     * @return false : 포함하지 않는다
     */
    public boolean containsWord(String wordId){

        // Linear scan over the word codes. It throws if indexWords has not been set.
        for(IndexWord indexWord : this.indexWords){
            if(indexWord.getWord().getWordCode().equals(wordId)){
                return true;
            }
        }

        return false;
    }

    /**
     * set Code & Name array
     * @param classifies classify array
     */
    public void setClassifies(CodeName[] classifies){
        this.classifies = classifies;
    }

    /**
     * index 에 해당 classify 를 갖고 있는지 유무
     * @param classifyId classify code
     * @return false : 포함하지 않는다.
     */
    public boolean containsClassify(String classifyId){
        // A null classifies array is treated as having no classifies.
        if(this.classifies == null){
            return false;
        }

        for(CodeName classify : this.classifies){
            if(classify.getCode().equals(classifyId)){
                return true;
            }
        }
        return false;
    }

    /**
     * 태그 여부
     * @param tag tag name
     * @return tag 포함 유무
     */
    public boolean containsTag(String tag){

        if(tagSet == null){
            return false;
        }

        return tagSet.contains(tag);
    }

    /**
     * 개발 시 키값을 이용하여 데이터 저장
     * @param key key name
     * @param value data value
     */
    public void addData(String key, Object value){

        // The map is created on the first call, so records that never store data serialize without
        // DATA_MAP.
        if( dataMap == null){
            dataMap = new JSONObject();
        }

        dataMap.put(key, value);
    }

    /**
     * 개발 시 키값을 사용하여서 데이터를 이용
     * @param key key name
     * @return data value
     */
    public Object getData(String key){

        if( dataMap == null){
            return null;
        }

        // Returns null both for a missing key and for a stored JSON null; otherwise it returns the
        // stored value as is.
        if(dataMap.isNull(key)){
            return null;
        }

        return dataMap.get(key);
    }

    /**
     * set index keys
     * @param indexKeys index keys
     */
    public void setIndexKeys(String[] indexKeys){
        this.indexKeys = indexKeys;
    }

    /**
     * return index keys
     * @return index keys
     */
    public String[] getIndexKeys(){
        return indexKeys;
    }

    /**
     * Creation time of this object, distinct from the document time returned by getTime.
     */
    public long getRegTime() {
        return regTime;
    }

    public int getIndexFileLine() {
        return indexFileLine;
    }

    public void setIndexFileLine(int indexFileLine){
        this.indexFileLine = indexFileLine;
    }

    public int[] getWordPositions() {
        // Throws NullPointerException when no detail data was loaded, for example when DETAIL_FLAG
        // is off.
        return detail.wordPositions;
    }

    public BeginEndImpl[] getSentencePositions(){
        // Also depends on detail being non-null; check for loaded detail data before calling it.
        return detail.sentencePositions;
    }

    public void setTagSet(Set<String> tagSet) {
        this.tagSet = tagSet;
    }

    public Set<String> getTagSet() {
        return tagSet;
    }
}
