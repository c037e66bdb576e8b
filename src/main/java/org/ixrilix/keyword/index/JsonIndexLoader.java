/*
 * A loader thread that keeps taking index files from the shared KeywordIndexLoad until it returns
 * null. It parses each line as JSON into IndexData, tags it with its file path and line, and
 * queues an ADD event on the matching ContentsGroup, creating the group when absent. Loaded counts
 * are reported in batches of 500 plus a final remainder, and then complete() is called.
 */
package org.ixrilix.keyword.index;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.ixrilix.ara.datamining.textmining.dictionary.word.WordDictionary;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * json 색인 파일을 읽어서 입력
 * </pre>
 */
public class JsonIndexLoader extends KeywordIndexLoader {

    private static final Logger logger = LoggerFactory.getLogger(JsonIndexLoader.class);

    /**
     * 생성자
     *
     * @param indexLoad 키워드 인덱스 로드
     */
    JsonIndexLoader( KeywordIndexLoad indexLoad) {
        super(indexLoad);
    }

    /**
     * 스레드 실행
     */
    @Override
    public void run() {

        File contentsFile;

        // The dictionary resolves word codes stored in each JSON line back to Word objects.
        WordDictionary wordDictionary = WordDictionary.getInstance();


        KeywordAnalysis keywordAnalysis = indexLoad.keywordAnalysis;
        int addCount = 0;

        JSONObject jsonObject;
        IndexData indexData ;
        ContentsGroup contentsGroup ;
        ContentsIndexData contentsIndexData;

        String line = null;
        try{

            while (true) {
                // Files are handed out by the shared load object, so several loader threads can
                // split one file set.
                contentsFile = indexLoad.getContentsFile();

                if(contentsFile == null) {
                    break;
                }
                line = null;
                // Line numbers restart at 0 for each file.
                int lineIndex = 0;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(contentsFile), StandardCharsets.UTF_8))) {

                    while ((line = br.readLine()) != null) {

                        // Loading pauses between lines while isWait is set, checking once a
                        // second.
                        while (isWait) {
                            Thread.sleep(1000);
                        }

                        jsonObject = new JSONObject(line);

                        indexData =  IndexData.newIndexData(jsonObject,wordDictionary);
                        // Where the line came from, as ReIndexer records it: the absolute path and
                        // the 0-based line.
                        indexData.setIndexFilePath(contentsFile.getAbsolutePath());
                        indexData.setIndexFileLine(lineIndex++);

                        // Groups are looked up by the record's index keys, and a missing group is
                        // created here.
                        contentsGroup = keywordAnalysis.getGroup(indexData.getIndexKeys());

                        if (contentsGroup == null) {
                            contentsGroup = keywordAnalysis.newGroup(indexData.getIndexKeys());
                        }


                        contentsIndexData = new ContentsIndexData();
                        //색인추가...
                        contentsIndexData.setType(ContentsIndexData.Type.ADD);
                        contentsIndexData.setData(indexData);

                        contentsGroup.addIndex(contentsIndexData);

                        //500건 단위로 카운트 반영
                        if (++addCount >= 500) {
                            // Counts go to the shared load object in batches, e.g. 1,234 lines
                            // report 500, 500 and then 234 at the end.
                            indexLoad.addContentsCount(addCount);
                            addCount = 0;
                        }
                    }

                } catch (Exception e) {
                    // A failure ends the current file only. The rest of that file is not read, and
                    // the loop moves on to the next file.
                    System.out.println("error line: \n"+ line +"\n" + contentsFile.getAbsolutePath());
                    logger.error(ExceptionUtil.getStackTrace(e));
                }
            }



        } catch (Exception e) {
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        //색인 문서 카운트
        if (addCount > 0 ) {
            indexLoad.addContentsCount(addCount);
        }

        // Called even after an error, so the load object learns this thread has finished.
        indexLoad.complete();
    }
}
