package org.ixrilix.keyword.search;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.ixrilix.ara.datamining.data.CodeName;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;
import org.ixrilix.keyword.index.IndexData;
import org.ixrilix.keyword.index.IndexWord;

/**
 * 검색 그룹
 *
 */
public class ContentsGroup {
	/** 내림 차순 ContentsGroup key 값 Comparator */
	public static final Comparator<ContentsGroup> SORT_DESC = (o1, o2)->{
		// Groups are compared key by key, largest first; o2's keys must be at least as long as
		// o1's, and groups whose common keys match compare as equal.
		for(int i=0; i<o1.keys.length; i++) {
			if(!o1.keys[i].equals(o2.keys[i])) {
				return o2.keys[i].compareTo(o1.keys[i]);
			}
		}
		return 0;
	};

	/** empty ContentsGroup array */
	private static final ContentsGroup[] EMPTY_CHILD = new ContentsGroup[] {};
	/** 레벨 */
	private final int level;
	/** 그룹 키 */
	private final String[] keys;
	/** 그룹 자식 설정 */
	private Set<ContentsGroup> childGroupSet = null;
	/** 자식 그룹 배열 */
	private ContentsGroup[] childArray = EMPTY_CHILD;

	/** 색인어 별 ContentsIndex Map */
	Map<String, ContentsIndex> indexMap = new ConcurrentHashMap<>();
	/** String id 별 IndexData Map */
	Map<String, IndexData> indexDataMap = new HashMap<>();
	/** ContentsIndex 변경 리스트 */
	private final Set<ContentsIndex> changeSet = new HashSet<>();
	/** unique key 값 */
	private final String uniqueKey;
	
	/**
	 * 생성자
	 * @param keys keys String array
	 */
	public ContentsGroup(String[] keys) {
		this.keys = keys;
		level = keys.length;
		// The unique key is derived from the keys, e.g. {"a","b"} gives "a,b,2", so equal keys at
		// different levels stay apart.
		uniqueKey = makeUniqueKey(keys);
	}
	
	/**
	 * 생성자
	 * @param keys keys String array
	 * @param uniqueKey unique key 값
	 */
	public ContentsGroup(String[] keys, String uniqueKey) {
		this.keys = keys;
		level = keys.length;
		this.uniqueKey = uniqueKey;
	}

	/** IndexData 변경 여부 플래그 (초기 입력 포함) */
	private boolean isDataChange = false; 
	/** index Lock */
	private final Object indexLock = new Object();
	/**
	 * ContentsIndexData 입력
	 * @param contentsIndexData ContentsIndexData
	 */
	public void addIndex(ContentsIndexData contentsIndexData) {
		ContentsIndexData.Type type = contentsIndexData.getType();
		switch(type) {
		case ADD:
			IndexData indexData = (IndexData) contentsIndexData.getData();
			ContentsIndex contentsIndex;
			
			//IndexData Map 에 삽입
			synchronized (indexLock) {
				indexDataMap.put(indexData.getId(), indexData);
			}
			
			IndexWord[] indexWords = indexData.getIndexWords();
			for(IndexWord indexWord : indexWords) {
				// Only noun words get an index entry; other word classes are reachable only
				// through filters.
				if(indexWord.getWord().getWordClass() == WordClass.NOUN) {
					contentsIndex = getContentsIndex(indexWord.getWord().getWordCode());

					// The entry is queued here, not applied; searches see it only after setIndex
					// runs on an index taken from getChangeIndexArray.
					contentsIndex.addIndexData(contentsIndexData);
					synchronized (indexLock) {
						changeSet.add(contentsIndex);
					}
				}
			}
			//분류에 대한 색인어
			for(CodeName classify : indexData.getClassifies()) {
				// Classify codes and hashtags share the "#" prefix in indexMap, so a classify code
				// equal to a tag maps to the same ContentsIndex.
				String searchCode = "#"+classify.getCode();
				contentsIndex = getContentsIndex(searchCode);
				
				contentsIndex.addIndexData(contentsIndexData);
				
				synchronized (indexLock) {
					changeSet.add(contentsIndex);
				}
			}
			//해시태그에 대한 색인어
			Set<String> tagSet = indexData.getTagSet();
			if(tagSet != null) {
				for(String tag : tagSet) {
					contentsIndex = getContentsIndex("#" + tag);
					
					contentsIndex.addIndexData(contentsIndexData);
					
					synchronized (indexLock) {
						changeSet.add(contentsIndex);
					}
				}
			}

			break;
		case REMOVE:
			String id = (String) contentsIndexData.getData();
			
			//IndexData Map 에서 id 기준으로 삭제한다.
			synchronized (indexLock) {
				indexData = indexDataMap.remove(id);
			}
			
			// An id that was never added, or was already removed, leaves every index untouched.
			if(indexData == null) {
				break;
			}
			indexWords = indexData.getIndexWords();
			for(IndexWord indexWord : indexWords) {
				// Unlike ADD, REMOVE never creates an index and does not check word class; a
				// REMOVE entry queued on an index that never held the id is dropped by setIndex.
				contentsIndex = indexMap.get(indexWord.getWord().getWordCode());
				if(contentsIndex != null) {
					contentsIndex.addIndexData(contentsIndexData);
					synchronized (indexLock) {
						changeSet.add(contentsIndex);
					}
				}
			}
			//분류에 대한 색인어
			for(CodeName classify : indexData.getClassifies()) {
				String searchCode = "#"+classify.getCode();
				contentsIndex = indexMap.get(searchCode);
				if(contentsIndex != null) {
					contentsIndex.addIndexData(contentsIndexData);
					synchronized (indexLock) {
						changeSet.add(contentsIndex);
					}
				}
			}
			//해시태그에 대한 색인어
			tagSet = indexData.getTagSet();
			if(tagSet != null) {
				for(String tag : tagSet) {
					contentsIndex = indexMap.get("#" + tag);
					if(contentsIndex == null) {
						continue;
					}
					contentsIndex.addIndexData(contentsIndexData);
					synchronized (indexLock) {
						changeSet.add(contentsIndex);
					}
				}
			}
			break;
		}
		// Set after the switch, once indexDataMap holds the change, so a getDataArray running
		// meanwhile cannot clear it early; even a REMOVE for an unknown id forces getDataArray to
		// rebuild its copy.
		isDataChange = true;
	}

	/**
	 * 지정한 검색어에 대한 ContentsIndex 객체를 리턴한다.
	 * 이때 찾지 못한 경우 새로 생성후 Map 에 삽입 같은 키의 입력은 중복을 피하기 위해
	 * Lock 을 걸고 작업한다.
	 * @param searchKeyword 색인어
	 * @return ContentsIndex 객체
	 */
	private ContentsIndex getContentsIndex(final String searchKeyword) {
		// The first read is outside the lock; only a miss takes indexLock and checks again, so two
		// threads never create two indexes for one keyword.
		ContentsIndex contentsIndex = indexMap.get(searchKeyword);
		if(contentsIndex == null) {
			synchronized (indexLock) {
				contentsIndex = indexMap.get(searchKeyword);
				if(contentsIndex == null) {
					contentsIndex = new ContentsIndex();
					indexMap.put(searchKeyword, contentsIndex);
				}
			}
		}
		return contentsIndex;
	}
	/**
	 * 증가자료가 발생한 ContentsGroup 중 ContentsIndex 색인어를 배열로 돌려준다.
	 * @return ContentsIndex array
	 */
	public ContentsIndex[] getChangeIndexArray() {
		ContentsIndex[] contentsIndexArray;
		synchronized (indexLock) {
			// Copy and clear happen under one lock, so each changed index is handed out once;
			// changes made after this call go into the next batch.
			contentsIndexArray = changeSet.toArray(new ContentsIndex[]{});
			changeSet.clear();
		}
		return contentsIndexArray;
	}
	
	/** IndexData 모든 검색어 전체 객체 */
	IndexData[] dataArray = null;
	/**
	 * 검색 전용 데이터 배열 반환, 데이터 변경이 있을때만 배열 복사함
	 * @return IndexData 배열
	 */
	public IndexData[] getDataArray() {
		IndexData[] array;
		synchronized (indexLock) {
			// The array is rebuilt only after a change; between changes every caller gets the same
			// shared array instance.
			if(dataArray == null || isDataChange) {
				dataArray = indexDataMap.values().toArray(new IndexData[] {});
				isDataChange = false;
			}
			array = dataArray;
		}
		return array;
	}
	
	/** 자식 추가 lock */
	private final Object childLock = new Object();
	/**
	 * 그룹 자식 설정 (자식 설정시 Set 객체로 중복을 확인한다.)
	 * @param contentsGroup 자식 ContentsGroup
	 */
	public void addChild(ContentsGroup contentsGroup) {
		synchronized (childLock) {
			if(childGroupSet == null) {
				childGroupSet = new HashSet<>();
				childGroupSet.add(contentsGroup);
				// childArray is replaced by a new array rather than changed in place, so readers
				// of getChildArray without the lock always see a complete array.
				childArray = childGroupSet.toArray(new ContentsGroup[] {});
			} else {
				// A duplicate child leaves the set unchanged and keeps the current array.
				if(childGroupSet.add(contentsGroup)) {
					childArray = childGroupSet.toArray(new ContentsGroup[] {});
				}
			}
		}
	}
	/**
	 * 그룹 자식 삭제
	 * @param contentsGroup 자식 group ContentsGroup 
	 */
	public void removeChild(ContentsGroup contentsGroup) {
		synchronized (childLock) {
			if(childGroupSet == null) {
				return;
			}
			if(childGroupSet.remove(contentsGroup)) {
				// An empty set switches back to the shared empty array but the set itself stays
				// non-null.
				if(childGroupSet.size() == 0) {
					childArray = EMPTY_CHILD;
				} else {
					childArray = childGroupSet.toArray(new ContentsGroup[] {});
				}
			}
		}
	}
	/**
	 * level 반환
	 * @return level
	 */
	public int getLevel() {
		return level;
	}
	/**
	 * 그룹 키 문자열 배열 변환
	 * @return 그룹 키 문자열 배열
	 */
	public String[] getKeys() {
		return keys;
	}
	/**
	 * 자식 그룹 존재 유무
	 * @return 유무 여부
	 */
	public boolean hasChild() {
		// The length check is needed because the set stays non-null after all children are
		// removed.
		return childGroupSet != null && childArray.length > 0;
	}
	
	/**
	 * 자식 그룹 array
	 * @return 자식 그룹 array
	 */
	public ContentsGroup[] getChildArray() {
		return childArray;
	}

	/**
	 * key 값을 콤마로 연결해서 String 값을 만들고 뒤에 레벨값을 붙여준다.
	 * @param keys String array
	 * @return 문자열 변환값
	 */
	public static String makeUniqueKey(String[] keys) {
		final StringBuilder sb = new StringBuilder();
		// keys must hold at least one element, otherwise this throws.
		sb.append(keys[0]);
		for(int i=1; i<keys.length; i++) {
			sb.append(',');
			sb.append(keys[i]);
		}
		sb.append(',');
		sb.append(keys.length);
		return sb.toString();
	}
	/**
	 * document size 리턴
	 * @return document size
	 */
	public int documentSize() {
		return indexDataMap.size();
	}

	/**
	 * index 존재 크기 리턴 document 개수 리턴
	 * @return index size
	 */
	public int indexSize() {
		int size = 0;
		ContentsIndex[] indexArray;
		synchronized (indexLock) {
			// Values are copied under the lock so counting does not run over the map while
			// addIndex inserts.
			indexArray = indexMap.values().toArray(new ContentsIndex[] {});
		}
		for(ContentsIndex index : indexArray) {
			if(!index.isEmpty()) {
				// Counts entries per keyword, so one document under several keywords is counted
				// several times.
				size += index.getIndexDataArray().length;
			}
		}
		return size;
	}
	
	/**
	 * id 로  IndexData 를 찾아 반환한다.
	 * @param id id key
	 * @return IndexData  or null
	 */
	public IndexData getIndexData(String id) {
		return indexDataMap.get(id);
	}
	
	/**
	 * indexMap 에 존재 유무, 색인어 존재 유무
	 * @param key String key
	 * @return 존재 여부
	 */
	public boolean contains(String key) {
		return indexMap.containsKey(key);
	}

	/**
	 * uniqueKey 반환
	 * @return uniqueKey
	 */
	public String getUniqueKey() {
		return uniqueKey;
	}
}
