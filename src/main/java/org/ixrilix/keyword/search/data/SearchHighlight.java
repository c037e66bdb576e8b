/*
 * Builds a highlighted snippet of a record's text through StringHighlight.make, using the record's
 * word list and positions. Extra TextIndex entries, such as like-search hits, can be merged into
 * that list first so they are highlighted too.
 */
package org.ixrilix.keyword.search.data;

import com.seomse.commons.utils.string.highlight.StringHighlight;

import java.util.Arrays;
import java.util.Comparator;

import org.ixrilix.keyword.index.IndexData;

public class SearchHighlight {


    public static String highlight(IndexData indexData, String analysisContents, String[] keywords, String pre, String post, int length){
        return highlight(indexData, analysisContents, keywords, pre, post, length, null);
    }

    /**
     * Orders by position, and at the same position puts the longer text first: "abc" at 5 comes
     * before "ab" at 5.
     */
    private static final Comparator<TextIndex> SORT = (o1, o2) -> {
        if(o1.index != o2.index){
            return Integer.compare(o1.index, o2.index);
        }
        return Integer.compare(o2.text.length(), o1.text.length());

    };


    public static String highlight(IndexData indexData, String analysisContents, String[] keywords, String pre, String post, int length, TextIndex[] addArray){


        // Words come from splitting the record's words value on single spaces and must line up one
        // to one with getWordPositions.
        String[] words =  indexData.getWordsValue().split(" ");

        int[] wordPositions = indexData.getWordPositions();

        if(addArray != null && addArray.length >0){
            // 기존 단어와 위치, 길이가 같지 않은 추가 항목만 골라낸다
            int[] indexArray = new int[addArray.length];
            int addIndex = -1;
            int idx = 0;
            for(TextIndex textIndex : addArray){

                // An entry is dropped when some existing word starts at the same position with the
                // same length; otherwise index stays at the sentinel and the entry's place in
                // addArray is kept. A word "abc" at 5 drops an added entry of length 3 at 5 but
                // keeps one of length 2.
                int index = wordPositions.length;

                for(int i=0; i<wordPositions.length; i++){
                    if(wordPositions[i] == textIndex.index && words[i].length() == textIndex.text.length()){

                        index = i;

                        break;
                    }
                }

                if(index == wordPositions.length){
                    addIndex++;
                    indexArray[addIndex] = idx;
                }

                idx++;

            }

            if(addIndex>-1){

                TextIndex[] array = new TextIndex[words.length+(addIndex+1)];
                for(int i=0; i<words.length; i++){

                    array[i] = new TextIndex(words[i], wordPositions[i]);
                }

                int addIdx = 0;
                for(int i=words.length; i<array.length; i++){
                    array[i] = addArray[indexArray[addIdx]];
                    addIdx++;
                }
                Arrays.sort(array, SORT);
                words = new String[array.length];
                wordPositions = new int[array.length];

                for(int i=0; i<array.length; i++){

                    words[i] = array[i].text;
                    wordPositions[i] = array[i].index;

                }
            }
        }


        return StringHighlight.make(analysisContents,words , wordPositions, indexData.getSentencePositions(), keywords, pre, post, length);


    }




}
