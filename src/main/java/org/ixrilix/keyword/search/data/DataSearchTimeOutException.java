package org.ixrilix.keyword.search.data;

/**
 * <pre>
 *  설명 : 데이터 검색 타임아웃
 * </pre>
 * ClassName  : DataSearchTimeOutException
 */
public class DataSearchTimeOutException extends RuntimeException {
}
