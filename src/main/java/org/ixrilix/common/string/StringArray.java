package org.ixrilix.common.string;

/**
 * 문자열 배열 상수
 */
public class StringArray {
    /**
     * Shared zero-length array; it has no elements, so sharing it cannot expose changes.
     */
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
}
