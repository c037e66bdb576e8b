package org.ixrilix.keyword.search.data;

/**
 * <pre>
 *  설명 : 라이크 키워드의 크기가 내용 키워드 크기보다 큰경우 
 * </pre>
 * ClassName  : LikeKeywordLengthException
 */
public class LikeKeywordLengthException extends RuntimeException{
}
