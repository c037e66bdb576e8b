/*
 * Pairs one matched IndexData record with the offsets where the like keyword occurs in its text.
 */
package org.ixrilix.keyword.search.data;

import java.util.Comparator;

import org.ixrilix.keyword.index.IndexData;

public class LikeIndexData {


    /**
     * 최신순 정렬
     */
    public static final Comparator<LikeIndexData> SORT_TIME_DESC = (d1, d2) -> Long.compare(d2.indexData.getTime(),  d1.indexData.getTime());

    IndexData indexData;

    int[] indexArray;

    TextIndex[] textIndexArray = null;

    LikeIndexData(IndexData indexData, int[] indexArray){
        this.indexData = indexData;
        this.indexArray = indexArray;
    }

    public IndexData getIndexData() {
        return indexData;
    }

    public int[] getIndexArray() {
        return indexArray;
    }

    /**
     * The first call builds one TextIndex per offset, each holding the given keyword, and stores
     * it; later calls return the stored array.
     */
    public TextIndex[] getTextIndexArray(String likeKeyword) {
        if(this.textIndexArray !=null){
            return this.textIndexArray;
        }
        TextIndex[]  textIndexArray = new TextIndex[indexArray.length];

        for(int i=0; i<textIndexArray.length; i++){
            textIndexArray[i] = new TextIndex(likeKeyword, indexArray[i]);
        }
        this.textIndexArray = textIndexArray;

        return textIndexArray;


    }
}
