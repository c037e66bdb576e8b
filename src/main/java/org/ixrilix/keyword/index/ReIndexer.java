/*
 * Worker that reindexes the files ReIndex hands out, one file per loop turn, until getFile returns
 * null. Each line of a file is a JSON record. The document is rebuilt from the record's detail,
 * mined again, turned into fresh index data, passed to the configured ReIndexDetail and written
 * back as a new line. The record is also queued as an add, preceded by a remove of the old entry
 * when its key group already exists. The changed indexes of the touched groups are applied after
 * the file is rewritten.
 */
package org.ixrilix.keyword.index;

import com.seomse.commons.utils.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ixrilix.ara.datamining.textmining.TextMining;
import org.ixrilix.ara.datamining.textmining.api.document.DocumentStandardKey;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndex;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReIndexer implements Runnable {

    private final static Logger logger = LoggerFactory.getLogger(ReIndexer.class);

    private final ReIndex reIndex;

    ReIndexer(ReIndex reIndex){
        this.reIndex = reIndex;
    }

    @Override
    public void run() {

        try{


            KeywordAnalysis keywordAnalysis =  ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();
            // Read once per thread; ReIndex.index refuses to start a run while this is unset.
            ReIndexDetail reIndexDetail = reIndex.reIndexDetail;

            File file;
            while(true){
                file = reIndex.getFile();
                if(file == null){
                    break;
                }


                // The whole file is read into memory. Each line must parse as a JSON object
                // holding ID, TIME, DETAIL and INDEX_KEYS, or the exception ends this worker.
                String[] array = FileUtil.getFileContentsList(file, "UTF-8").toArray(new String[0]);


                StringBuilder sb = new StringBuilder();

                // Groups touched by this file, kept as a set so each group's changes are applied
                // once even when many lines share its keys.
                Set<ContentsGroup> changeGroups = new HashSet<>();

                for(int i=0; i<array.length; i++){

                    JSONObject dataObj = new JSONObject(array[i]);
                    JSONObject detailObj = dataObj.getJSONObject(IndexData.Keys.DETAIL.key() );

                    Document document = new Document();

                    document.setId(dataObj.getString(IndexData.Keys.ID.key()));
                    document.setRegDataDateTime(dataObj.getLong(IndexData.Keys.TIME.key()));

                    // Only fields present in the stored detail are copied; an absent one keeps the
                    // Document's own default.
                    if(detailObj.has(DocumentStandardKey.TITLE.key() )){
                        document.setTitle(detailObj.getString(DocumentStandardKey.TITLE.key() ));
                    }

                    if(detailObj.has(DocumentStandardKey.CONTENTS.key())){
                        document.setContents(detailObj.getString(DocumentStandardKey.CONTENTS.key()));
                    }

                    if(detailObj.has(DocumentStandardKey.LANG_CODE.key() )){
                        document.setLangCode(detailObj.getString(DocumentStandardKey.LANG_CODE.key() ));
                    }
                    if(detailObj.has(DocumentStandardKey.DOC_TYPE.key() )){
                        document.setDocType(detailObj.getString(DocumentStandardKey.DOC_TYPE.key() ));
                    }

                    // Mining again produces fresh analysis contents, which are stored into the
                    // detail further down.
                    TextMining.mining(document);

                    JSONArray jsonArray = dataObj.getJSONArray(IndexData.Keys.INDEX_KEYS.key());
                    String[] indexKeys = new String[jsonArray.length()];

                    for (int ki = 0; ki < jsonArray.length(); ki++) {
                        indexKeys[ki] = jsonArray.getString(ki);
                    }

                    IndexData indexData = IndexDataMake.getIndexDataDefault(document, Config.getInteger(KeywordConfig.MIN_SYLLABLE_LENGTH.key(), (Integer) KeywordConfig.MIN_SYLLABLE_LENGTH.defaultValue()
                    ) );
                    indexData.setIndexFilePath(file.getAbsolutePath());
                    // Zero-based line position. It stays valid because the file is rewritten with
                    // one line per input line, in the same order.
                    indexData.setIndexFileLine(i);

                    indexData.setIndexKeys(indexKeys);

                    //형태소 분석 결과 컨텐츠 내 상세에 추가
                    detailObj.put(IndexData.Keys.ANALYSIS_CONTENTS.key(), document.getAnalysisContents());
                    // The implementation receives detailObj before it is put back into the record,
                    // so any change it makes to detailObj is written to the file.
                    reIndexDetail.reIndex(detailObj, document, indexData);


                    // setJSONObject can write its own DETAIL entry, as KeywordJsonIndex expects;
                    // putting detailObj afterwards keeps the rebuilt detail in the written line.
                    indexData.setJSONObject(dataObj);

                    dataObj.put(IndexData.Keys.DETAIL.key(), detailObj);

                    // Each line is preceded by a newline, and substring(1) below drops the first
                    // one. The lines therefore end up joined by single newlines, with none leading
                    // or trailing.
                    sb.append("\n");
                    sb.append(dataObj.toString());

                    ContentsGroup contentsGroup = keywordAnalysis.getGroup(indexKeys);
                    // A missing group is created with these keys and needs no removal. An existing
                    // group first gets a REMOVE by document id, so the ADD that follows replaces
                    // the old entry.
                    if(contentsGroup == null){
                        contentsGroup = keywordAnalysis.newGroup(indexData.getIndexKeys());
                    }else{
                        //기존 파일 라인 삭제
                        ContentsIndexData contentsIndexData = new ContentsIndexData();
                        contentsIndexData.setType(ContentsIndexData.Type.REMOVE);
                        contentsIndexData.setData(indexData.getId());
                        contentsGroup.addIndex(contentsIndexData);
                    }

                    ContentsIndexData contentsIndexData = new ContentsIndexData();
                    //데이터 추가
                    contentsIndexData.setType(ContentsIndexData.Type.ADD);
                    contentsIndexData.setData(indexData);
                    contentsGroup.addIndex(contentsIndexData);
                    changeGroups.add(contentsGroup);
                }


                //빈 파일은 다시 쓰지 않음
                if(sb.length() > 0){
                    // The file is overwritten, not appended to.
                    FileUtil.fileOutput(sb.substring(1), file.getAbsolutePath(), false);
                }

                // Group changes are applied only after the file has been rewritten.
                for (ContentsGroup contentsGroup:changeGroups){

                    ContentsIndex[] changeIndexArray =  contentsGroup.getChangeIndexArray();
                    for (ContentsIndex contentsIndex : changeIndexArray){
                        contentsIndex.setIndex();
                    }
                }

                changeGroups.clear();
                logger.debug("reindex file: " + file.getAbsolutePath() );

            }



        }catch (Exception e){
            // Any failure skips this worker's remaining files; complete below is still called, so
            // ReIndex can still reach its worker count.
            logger.error(ExceptionUtil.getStackTrace(e));
        }

        reIndex.complete();
    }
}
