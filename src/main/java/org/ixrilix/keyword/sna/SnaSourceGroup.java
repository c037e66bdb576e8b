/*
 * Holds one group of source words and its group number.
 */
package org.ixrilix.keyword.sna;

public class SnaSourceGroup {
    int groupNumber;
    String[] sources;

    public int getGroupNumber() {
        return groupNumber;
    }

    public String[] getSources() {
        return sources;
    }
}
