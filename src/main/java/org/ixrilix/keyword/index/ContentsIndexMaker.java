/*
 * Worker thread that keeps taking the next ContentsIndex from its ContentsIndexMake and calling
 * setIndex on it until none remain, then reports completion.
 */
package org.ixrilix.keyword.index;

import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.search.ContentsIndex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 남은 ContentsIndex 가 없을 때까지 인덱스를 생성하는 쓰레드
 */
public class ContentsIndexMaker extends Thread{
    private static final Logger logger = LoggerFactory.getLogger(ContentsIndexMaker.class);
    private final ContentsIndexMake contentsIndexMake;

    ContentsIndexMaker(ContentsIndexMake contentsIndexMake){
        this.contentsIndexMake = contentsIndexMake;
    }

    @Override
    public void run() {

        while(true){
            try {
                ContentsIndex contentsIndex = contentsIndexMake.getIndex();
                if(contentsIndex == null){
                    break;
                }
                contentsIndex.setIndex();
            }
            catch (Exception e){
                logger.error(ExceptionUtil.getStackTrace(e));
            }

        }
        contentsIndexMake.complete();
    }
}
