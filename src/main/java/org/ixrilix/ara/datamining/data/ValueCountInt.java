/*
 * Mutable pair of a string value and an int count starting at zero, sortable by count through
 * SORT_DESC.
 */
package org.ixrilix.ara.datamining.data;

import java.util.Comparator;

/**
 * 값과 int 카운트
 */
public class ValueCountInt {

    /**
     * 카운트 내림차순
     */
    public static final Comparator<ValueCountInt> SORT_DESC = (o1, o2) -> Integer.compare(o2.count, o1.count);

    private String value;
    private int count = 0;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    /**
     * Adds to the running count; a negative argument lowers it.
     */
    public void plus(int count) {
        this.count += count;
    }
}
