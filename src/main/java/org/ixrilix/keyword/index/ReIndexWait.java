package org.ixrilix.keyword.index;

/**
 * <pre>
 * 설명 :
 * 재인덱스 시 조건처리를 위한 인터페이스
 * 다른 어플리케이션과 하나의 어플리케이션에서
 * 인덱스파일 처리시 동시에 특정 처리를 할 수 없기 때문에
 * 조건을 만족할 때까지 대기한다
 *
 * </pre>
 * <pre>
 *   org.ixrilix.keyword.index
 *      ReIndexWait.java
 * </pre>
 */
public interface ReIndexWait {


    /**
     * 재인덱스 처리를 대기할 조건
     * @return 대기조건 (True일 경우 대기 상태)
     */
    boolean isWait();


}
