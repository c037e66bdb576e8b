package org.ixrilix.keyword.search.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.keyword.index.IndexData;

public class SearchDataStore {

    private final Object lock = new Object();

    private final Map<String, SearchData> searchDataMap = new HashMap<>();

    public SearchData putData(String key, List<IndexData[]> searchList, int total){
        SearchData searchData = new SearchData();

        synchronized (lock) {
            // total must equal the sum of all array lengths; more throws, less leaves trailing
            // nulls.
            IndexData[] dataArray = new IndexData[total];

            int index = 0;
            for (IndexData[] array : searchList) {
                for (IndexData data : array) {
                    dataArray[index++] = data;
                }
            }
            searchData.dataArray = dataArray;

            searchData.key = key;
            searchDataMap.put(key, searchData);
        }
        // Sorting happens outside the store lock, so another thread may get this entry before it
        // is sorted; sort() locks itself.
        searchData.sort();

        // Clears the caller's list once its arrays have been copied.
        searchList.clear();
        searchData.lastAccessTime = System.currentTimeMillis();
        return searchData;

    }

    /**
     * 검색 데이터 저장
     * @param key 검색키값
     * @param searchData 검색 데이터
     */
    public void putData(String key, SearchData searchData){

        synchronized (lock) {
            searchData.key = key;
            searchDataMap.put(key, searchData);
        }
    }
    /**
     * key 로 검색된 결과 조회
     * null 이 아닐때 접근시간 설정
     * @param key 검색키값
     * @return 검색결과 키값에 대한 검색 결과 리턴
     */
    public SearchData getData(String key){
        synchronized (lock) {
            // Only a successful lookup refreshes lastAccessTime.
            SearchData searchData = searchDataMap.get(key);

            if (searchData == null) {
                return null;

            } else {
                searchData.lastAccessTime = System.currentTimeMillis();
                return searchData;

            }

        }


    }

    /**
     * 검색데이터 삭제
     * @param key 검색키값
     */
    public  void removeData(String key){
        synchronized (lock){
            searchDataMap.remove(key);
        }

    }

    /**
     * 검색된 결과 배열조회
     * @return 전체 검색결과 정보 배열
     */
    public SearchData[] getDataArray(){
        synchronized (lock){
            // Returns null, not an empty array, when the store is empty.
            if(searchDataMap.size() == 0 ){
                return null;
            }
            return searchDataMap.values().toArray(new  SearchData[0]);
        }


    }

}
