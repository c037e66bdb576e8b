package org.ixrilix.keyword.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.keyword.index.IndexData;

/**
 * 색인어 기본 단위 Entry
 *
 */
public class ContentsIndex  {
	/** id 별 IndexData 배열 */
	IndexData[] indexDataArray;
	/** ContentsIndexData list */
	private final List<ContentsIndexData> contentsIndexDataList = new ArrayList<>();
	/** index lock 객체 */
	private final Object indexLock = new Object();

	/**
	 * contentsIndexData 입력
	 * @param contentsIndexData ContentsIndexData
	 */
	void addIndexData(ContentsIndexData contentsIndexData) {
		synchronized (indexLock) {
			contentsIndexDataList.add(contentsIndexData);
		}
	}
	/**
	 * 모든 ContentsIndexData 를 적용한다.
	 */
	public void setIndex() {
		synchronized (indexLock) {
			// With nothing queued the current array is kept as it is, including null.
			if(contentsIndexDataList.size() == 0) {
				return;
			}
			// Rebuilt from the current array by id, so replaying changes in queue order lets a
			// later ADD or REMOVE of the same id win.
			Map<String, IndexData> idDataMap = new HashMap<>();

			if(indexDataArray != null) {
				for(IndexData indexData : indexDataArray) {
					idDataMap.put(indexData.getId(), indexData);
				}
			}

			for(ContentsIndexData contentsIndexData : contentsIndexDataList) {
				ContentsIndexData.Type type = contentsIndexData.getType();
				switch(type) {
				case ADD:
					IndexData indexData = (IndexData) contentsIndexData.getData();
					idDataMap.put(indexData.getId(), indexData);
					break;
				case REMOVE:
					idDataMap.remove(contentsIndexData.getData());
					break;
				}
			}
			indexDataArray = idDataMap.values().toArray(new IndexData[] {});
			// Queued changes are dropped once applied, so each change is applied only once.
			contentsIndexDataList.clear();
			idDataMap.clear();
		}
	}

	/**
	 * 현재 존재하는 색인어 배열이 없는지 판정
	 * @return 색인어 존재 여부 
	 */
	boolean isEmpty() {
		return indexDataArray == null || indexDataArray.length == 0;
	}
	
	/**
	 * IndexData 배열 반환
	 * @return IndexData Array
	 */
	public IndexData[] getIndexDataArray() {
		return indexDataArray;
	}
}
