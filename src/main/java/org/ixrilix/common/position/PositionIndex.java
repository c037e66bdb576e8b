/*
 * Holds a mutable start and end offset into a string, with the end exclusive, so the span of "ab"
 * in "xaby" is start 1 and end 3.
 */
package org.ixrilix.common.position;

/**
 * 문자열 내 시작, 끝(미포함) 위치
 */
public class PositionIndex {

    private int startIndex;
    private int endIndex;

    public PositionIndex(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }
}
