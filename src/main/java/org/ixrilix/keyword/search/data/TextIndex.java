/*
 * Pairs a piece of text with its character offset.
 */
package org.ixrilix.keyword.search.data;

public class TextIndex {

    TextIndex(String text, int index){
        this.text = text;
        this.index = index;
    }

    String text;

    int index;

}
