/*
 * Holds one search keyword with optional include and exclude filters, keyword sequence and time
 * range; only the keyword is set by the constructor, the rest are package-visible fields read
 * through getters.
 */
package org.ixrilix.keyword;

public class SearchKeyword {
  String keyWord;
  public SearchKeyword(String keyWord) {
    this.keyWord = keyWord;
  }

  String[] inFilters = null;
  String[] outFilters = null;
  String[] seqKeywords;
  
  public String getKeyword(){
    return keyWord;
  }
  public String[] getInFilters(){
    return inFilters;
  }
  public String[] getOutFilters(){
    return outFilters;
  }
  public String[] getSeqKeywords(){
    return seqKeywords;
  }
  
  /**
   * Boxed Long, so null marks an unset time.
   */
  Long startTime = null;
  Long endTime = null;
  
  public Long getStartTime(){
    return startTime;
  }
  public Long getEndTime(){
    return endTime;
  }


}
