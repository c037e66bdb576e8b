/*
 * Mutable int counter starting at zero, raised by one or by a given amount.
 */
package org.ixrilix.ara.datamining.data;

/**
 * int 카운트
 */
public class CountInt {

    private int count = 0;

    public int getCount() {
        return count;
    }

    public void plus() {
        count++;
    }

    public void plus(int count) {
        this.count += count;
    }
}
