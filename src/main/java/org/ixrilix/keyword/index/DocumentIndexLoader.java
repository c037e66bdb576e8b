/*
 * Loader thread that takes contents files from a shared KeywordIndexLoad until none remain and
 * reads each one as UTF-8 text, with one JSON document per line. Each line is parsed and mined,
 * then checked for a registration time and a collect code. The document is then queued as an ADD
 * entry in the ContentsGroup keyed by day, collect code and optional detail code, and the group is
 * created if it does not exist yet. Progress is reported to the loader in batches, and complete is
 * called once the file supply is exhausted.
 */
package org.ixrilix.keyword.index;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ixrilix.ara.datamining.textmining.TextMining;
import org.ixrilix.ara.datamining.textmining.api.document.JsonDocument;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json 문서 파일을 읽어 인덱스를 적재
 */
public class DocumentIndexLoader extends KeywordIndexLoader {
    private static final Logger logger = LoggerFactory.getLogger(DocumentIndexLoader.class);

    /**
     * Constructor
     * @param indexLoad indexLoad
     */
    DocumentIndexLoader(KeywordIndexLoad indexLoad){
        super(indexLoad);
    }

    @Override
    public void run() {

        KeywordAnalysis keywordAnalysis = indexLoad.keywordAnalysis;
        // Documents added since the last report. The count is flushed to indexLoad every 500
        // documents and once more after the loop.
        int addCount = 0;

        try {
            while (true) {
                File contentsFile = indexLoad.getContentsFile();
                if (contentsFile == null) {
                    break;
                }
                String line;
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(contentsFile), StandardCharsets.UTF_8))) {
                    while ((line = br.readLine()) != null) {
                        // While the inherited isWait flag is set, the already-read line waits, and
                        // the flag is checked once a second.
                        while(isWait){
                            Thread.sleep(1000);
                        }

                        // A line that cannot be read or mined is logged and skipped; the rest of
                        // the file is still read.
                        Document document;
                        try {
                            document = JsonDocument.makeDocument(line);
                            TextMining.mining(document);
                        } catch (Exception e) {
                            logger.error(ExceptionUtil.getStackTrace(e));
                            continue;
                        }

                        // Both the registration time and the collect code are part of the group
                        // key, so a document missing either one is logged and skipped.
                        Long date = document.getRegDataDateTime();
                        if(date == null){
                            logger.error("reg data date null: " + document.getId());
                            continue;
                        }

                        String collectCode = document.getCollectCode();
                        if(collectCode == null){
                            logger.error("collect code null: " + document.getId());
                            continue;
                        }

                        String collectDetail = document.getCollectCodeDetail();

                        //기본 저장과 상세 검색을 구분
                        String ymd = new SimpleDateFormat("yyyyMMdd").format(new Date(document.getRegDataDateTime()));

                        String[] keys;

                        // The key is [day, collect code], or [day, collect code, detail] when a
                        // detail code exists. Documents with and without a detail code therefore
                        // go to different groups.
                        if (collectDetail == null) {
                            keys = new String[2];
                        } else {
                            keys = new String[3];
                            keys[2] = collectDetail;
                        }

                        keys[0] = ymd;
                        keys[1] = collectCode;
                        ContentsGroup contentsGroup = keywordAnalysis.getGroup(keys);
                        if (contentsGroup == null) {
                            contentsGroup = keywordAnalysis.newGroup(keys);
                        }

                        // The minimum syllable length is read from Config for each document and
                        // falls back to the KeywordConfig default when it is not set.
                        IndexData indexData = IndexDataMake.getIndexDataDefault(document, Config.getInteger(KeywordConfig.MIN_SYLLABLE_LENGTH.key(), (Integer) KeywordConfig.MIN_SYLLABLE_LENGTH.defaultValue()));
                        indexData.setIndexKeys(keys);
                        ContentsIndexData contentsIndexData = new ContentsIndexData();
                        contentsIndexData.setType(ContentsIndexData.Type.ADD);
                        contentsIndexData.setData(indexData);
                        contentsGroup.addIndex(contentsIndexData);

                        // For example, after 1,200 documents two reports of 500 have been sent,
                        // and the remaining 200 are reported after the loop.
                        if(++addCount >= 500){
                            indexLoad.addContentsCount(addCount);
                            addCount = 0;
                        }
                    }
                } catch (Exception e) {
                    // If opening or reading a file fails, the rest of that file is abandoned and
                    // the loader moves to the next file. Documents already added from that file
                    // stay in their groups.
                    logger.error(ExceptionUtil.getStackTrace(e));
                }
            }
        }
        catch (Exception e){
            // Reached when fetching the next file throws. The loop ends, but the remaining count
            // and complete are still reported below.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        if(addCount >0){
            indexLoad.addContentsCount(addCount);
        }
        // Called on every exit from the loop, so the loader can count this thread as finished.
        indexLoad.complete();

    }
}
