package org.ixrilix.keyword.index;

import com.google.gson.JsonObject;

import java.util.Comparator;

import org.json.JSONObject;
import org.ixrilix.ara.datamining.statistics.count.WordCount;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;

/**
 * <pre>
 * 색인 단어
 * 문서의 제목, 본문에 나온 단어 카운트
 * </pre>
 */

public class IndexWord {

    //내림차순
    public static final Comparator<IndexWord> SORT_DESC  = (w1, w2) -> Long.compare(w2.getCount(),w1.getCount());

    /**
     * 단어
     */
    private final Word word;

    /**
     * 실제로 사용된 문자열
     */
    private String text;

    /**
     * 문서의 제목에 나온 단어의 수
     */
    private int titleCount = 0;

    /**
     * 문서의 본문에 나온 단어의 수
     */
    private int bodyCount = 0;


    /**
     * 생성자
     * @param word 단어
     */
    IndexWord(Word word){
        // text stays null until setText is called; IndexDataMake sets it right after construction.
        this.word = word;
    }

    /**
     * 제목 단어 카운트 추가
     * @param titleCount 추가 카운트
     */
    public void plusTitleCount(int titleCount){
        this.titleCount += titleCount;
    }

    /**
     * 본문단어 카운트 추가
     * @param bodyCount 추가 카운트
     */
    public void plusBodyCount(int bodyCount){
        this.bodyCount += bodyCount;
    }


    /**
     * 제목 단어 카운트 1카운트 추가
     */
    public void plusTitleCount(){
        this.titleCount ++;
    }

    /**
     * 본문 단어 카운트 1카운트 추가
     */
    public void plusBodyCount(){
        this.bodyCount ++;
    }


    /**
     * 형태소 분석된 단어 리턴
     * @return 단어
     */
    public Word getWord() {
        return word;
    }

    /**
     * 실제로 문서에 사용된 문자열 리턴
     * @return 문자열
     */
    public String getText() {
        return text;
    }

    /**
     * 문서의 제목에 나온 단어 카운트 리턴
     * @return  문서의 제목에 나온 단어 카운트
     */
    public int getTitleCount() {
        return titleCount;
    }


    /**
     * 문서의 본문에 나온 단어 카운트 리턴
     * @return int
     */
    public int getBodyCount() {
        return bodyCount;
    }

    /**
     * 카운트 리턴 제목수 + 내용수
     * @return int
     */
    public int getCount(){
        // Total used for sorting and word counts, e.g. title 2 + body 3 = 5.
        return titleCount + bodyCount;
    }


    public String toJsonString(){
        return toJson().toString();
    }

    /**
     * These key strings are the stored JSON field names; changing one breaks reading of files
     * already written.
     */
    public enum Keys {
        ID("id"),
        TEXT("text"),
        TITLE_COUNT("title_count"),
        BODY_COUNT("body_count");

        private final String key;
        Keys(String key){
            this.key = key;
        }

        public String key(){
            return this.key;
        }
    }

    /**
     * 실제로 사용된 문자열 set..
     * @param text 문자열
     */
    void setText(String text) {
        this.text = text;
    }

    public JSONObject toJson(){

        JSONObject json = new JSONObject();

        //단어 코드 저장
        json.put(Keys.ID.key, word.getWordCode());
        json.put(Keys.TEXT.key, text);
        json.put(Keys.TITLE_COUNT.key, titleCount);
        json.put(Keys.BODY_COUNT.key, bodyCount);

        return json;
    }

    /**
     * <pre>
     * json 과 단어로 IndexWord 생성
     * </pre>
     */
    public static IndexWord newIndexWord(JSONObject json, Word word){

        IndexWord indexWord = new  IndexWord(word);

        // org.json getString and getInt throw when a key is missing.
        indexWord.text = json.getString(Keys.TEXT.key);
        indexWord.titleCount =json.getInt(Keys.TITLE_COUNT.key);
        indexWord.bodyCount = json.getInt(Keys.BODY_COUNT.key);

        return indexWord;
    }


    /**
     * <pre>
     * WordCount 형식의 gson 객체로 변환
     * </pre>
     */
    public JsonObject toWordCountGson() {
        JsonObject json = new JsonObject();

        // COUNT is the combined title and body count.
        json.addProperty(WordCount.Keys.CODE.key(), word.getWordCode());
        json.addProperty(WordCount.Keys.SYLLABLE.key(), text);
        json.addProperty(WordCount.Keys.COUNT.key(), getCount());

        return json;
    }

}
