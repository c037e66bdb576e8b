/*
 * Worker run on its own thread. It pulls batches from the shared ClassifyTargetCountCreate until
 * none remain. For each index record it counts every source-target code pair in its private
 * countMap. Only this thread writes the map until it is handed over through complete, so no
 * locking is needed here.
 */
package org.ixrilix.keyword.tf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixrilix.ara.datamining.data.CodeName;
import org.ixrilix.ara.datamining.data.CountInt;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.index.IndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassifyTargetCountCreator implements Runnable {

	private static final Logger logger = LoggerFactory.getLogger(ClassifyTargetCountCreator.class);

	private final ClassifyTargetCountCreate create;

	ClassifyTargetCountCreator(ClassifyTargetCountCreate classifyTargetCountCreate) {
		this.create = classifyTargetCountCreate;
	}

	/**
	 * Maps source code to target code to count. complete reads it after run ends.
	 */
	final Map<String, Map<String, CountInt>> countMap = new HashMap<String, Map<String, CountInt>>();

	@Override
	public void run() {
		try {
			Set<String> sourceSet = create.sourceSet;
			Set<String> targetSet = create.targetSet;

			while(true) {

				IndexData[] indexDataArray = create.getIndexDataArray();
				if(indexDataArray == null) {
					break;
				}
				for(IndexData indexData : indexDataArray) {
					List<String> sourceList = null;
					List<String> targetList = null;
					CodeName[] codeNames = indexData.getClassifies();
					for(CodeName codeName : codeNames) {
						// A code in both sets goes into both lists, so it can pair with itself.
						if(sourceSet.contains(codeName.getCode())) {
							if(sourceList == null) {
								sourceList = new ArrayList<String>();
							}
							sourceList.add(codeName.getCode());
						}

						if(targetSet.contains(codeName.getCode())) {
							if(targetList == null) {
								targetList = new ArrayList<String>();
							}
							targetList.add(codeName.getCode());
						}
					}
					// A record lacking either a source code or a target code adds nothing.
					if(sourceList == null || targetList == null) {
						continue;
					}
					for(String source : sourceList) {
						Map<String, CountInt> data = countMap.computeIfAbsent(source, k -> new HashMap<String, CountInt>());
						// Repeated codes in one record count more than once, for example a source
						// listed twice with one target adds 2.
						for(String target : targetList) {
							CountInt countInt = data.get(target);
							if(countInt == null) {
								countInt = new CountInt();
								data.put(target, countInt);
							}
							countInt.plus();
						}
					}
				}

			}

		} catch (Exception e) {
			logger.error(ExceptionUtil.getStackTrace(e));
		}
		// Runs even after an exception, so the parent's completion count still reaches
		// threadCount, and counts gathered before the failure are merged.
		create.complete(this);
	}

}
