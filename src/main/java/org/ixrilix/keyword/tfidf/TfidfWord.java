/*
 * Holds the totals for one selected word: how often it occurs and in how many documents, and with
 * trend on, the same two figures per trend interval. It also turns these totals into a TF-IDF
 * score.
 */
package org.ixrilix.keyword.tfidf;

import java.util.Comparator;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;

/**
 * tfidf 단어정보
 */
public class TfidfWord {

    /**
     * Sorts from highest score to lowest.
     */
    public static final Comparator<TfidfWord> SORT_DESC = (w1, w2)-> Double.compare(w2.score, w1.score);

    Word word;
    String syllable;
    int count = 0; // 출현 횟수
    int documentCount=0; //문서개수
    
    int[] trend;
    int[] documentTrend;
    
    private double score;

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    /**
     * 추이개수 설정
     * @param trendCount 추이개수
     */
    void setTrendCount(int trendCount){
        // Both arrays get one zero slot per trend interval, and the same index in each array
        // refers to the same interval.
        documentTrend = new int[trendCount];
        for(int i=0; i< trendCount; i++){
            documentTrend[i] = 0;
        }

        trend = new int[trendCount];
        for(int i=0; i< trendCount; i++){
            trend[i] = 0;
        }
    }

    public Word getWord() {
        return word;
    }

    public String getSyllable() {
        return syllable;
    }

    public int getDocumentCount() {
        return documentCount;
    }

    public int[] getDocumentTrend() {
        return documentTrend;
    }

    public int getCount() {
        return count;
    }

    public int[] getTrend() {
        return trend;
    }

    /**
     * Multiplies count by log10(totalDocumentCount / documentCount) + 1, e.g. count 5 in 10 of 100
     * documents gives 5 × (1 + 1) = 10.
     */
    public static double getScore(int count, int documentCount, int totalDocumentCount){

        //문서 수가 0이면 빈도를 그대로 반환
        if(documentCount == 0){
            return count;
        }

        double score = Math.log10((double)totalDocumentCount/documentCount);
        // A total of 0 gives log10(0), which is negative infinity, so the raw count is returned
        // instead.
        if(Double.isNaN(score) || Double.isInfinite(score)){
            return count;
        }

      return count * (score + 1.0);
    }


    public static void main(String[] args) {
        System.out.println(Math.log(6.175));
    }

}
