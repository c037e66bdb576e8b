package org.ixrilix.keyword.search;

/**
 * <pre>
 *  설명 : 검색 키워드정보 객체
 *  키워드 정보
 * </pre>
 * ClassName  : SearchKeyword
 */
public class SearchKeyword {

    /**
     * Shared zero-length array; callers can return it instead of allocating a new empty array each
     * time.
     */
    public static final SearchKeyword[] EMPTY_ARRAY = new SearchKeyword[0];

    /**
     * 검색 키워드 
     */
    String keyword;

    /**
     * 시퀀스 검색 문자열 배열 
     */
    String[] seqKeywords;

    /**
     * 인클루드 필터
     */
    SearchFilter[] inFilters = null;

    /**
     * 아웃 필터
     */
    SearchFilter[] outFilters = null;

    /**
     * 시작 시간 
     */
    Long startTime = null;

    /**
     * 종료시간 
     */
    Long endTime = null;


    /**
     * 키워드 생성
     * @param keyWord 검색 키워드 
     */
    public SearchKeyword(String keyWord){
        // The keyword is stored as given; null is not rejected here.
        this.keyword = keyWord;
    }

    /**
     * 키워드 시퀀스 조합형 검색용 시퀀스 키워드 지정
     * @param seqKeywords 시퀀스 검색 문자열 배열
     */
    public void setSeqKeywords(String[] seqKeywords){
        // The array is kept by reference, so later changes by the caller show through.
        this.seqKeywords = seqKeywords;
    }

    /**
     * in 필터 입력
     * @param inFilters in필터 필터데이터
     */
    public void setInFilters(SearchFilter[] inFilters){
        this.inFilters = inFilters;
    }

    /**
     * out 필터 입력
     * @param outFilters out필터 필터데이터
     */
    public void setOutFilters(SearchFilter[] outFilters){
        this.outFilters = outFilters;
    }


    /**
     * 검색시작 시간 지정
     * @param startTime milliseconds time
     */
    public void setStartTime(Long startTime) {
        // Null means no lower time bound; a value is milliseconds.
        this.startTime = startTime;
    }

    /**
     * 검색종료시간 지정 
     * @param endTime milliseconds time
     */
    public void setEndTime(Long endTime) {
        // Null means no upper time bound; a value is milliseconds.
        this.endTime = endTime;
    }

    /**
     * 검색키워드 조회 
     * @return 현재 지정된 검색어를 조회한다.
     */
    public String getKeyword() {
        return keyword;
    }

}
