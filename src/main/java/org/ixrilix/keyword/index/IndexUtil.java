package org.ixrilix.keyword.index;

import com.seomse.commons.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ixrilix.common.config.Config;
import org.ixrilix.common.util.ExceptionUtil;
import org.ixrilix.keyword.KeywordAnalysis;
import org.ixrilix.keyword.KeywordConfig;
import org.ixrilix.keyword.ServiceKeywordAnalysis;
import org.ixrilix.keyword.search.ContentsGroup;
import org.ixrilix.keyword.search.ContentsIndexData;
import org.ixrilix.keyword.storage.StorageIndexManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 색인 파일 관련 유틸
 * </pre>
 */
public class IndexUtil {

    private static final Logger logger = LoggerFactory.getLogger(IndexUtil.class);
    /**
     * Year 1900-2199, month 01-12, day 01-31; days are not checked per month, so 20180231 also
     * matches.
     */
    private static final String REGEX_YMD =  "(19|20|21)" +  "\\d{2}" + "(0[1-9]|1[0-2])" + "(0[1-9]|[1-2][0-9]|3[0-1])";

    /**
     * <pre>
     * 입력 20180101
     * 입력된 날짜 이하의 그룹을 메모리에서 삭제하고 해당 디렉토리와 저장 파일을 삭제처리
     * </pre>
     */
    public static void remove(int deleteYmdInt) {

        KeywordAnalysis keywordAnalysis = ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();

        ContentsGroup[] groups = keywordAnalysis.getGroups();

        String[] keys;
        boolean isChange = false;
        for(ContentsGroup group : groups){

            keys = group.getKeys();

            //날짜데이터 비교를위해 첫번째데이터를 사용
            if(Integer.parseInt(keys[0]) <= deleteYmdInt){
                isChange =  true;
                keywordAnalysis.removeGroup(group);
            }
        }

        //삭제이벤트 발생 인덱스 삭제 처리
        if(isChange){
            // Clears the index whenever at least one group was removed.
            keywordAnalysis.setIndex(null, null);
        }

        //해당 인덱스에 속하는 디렉토리 삭제 처리
        try {

            String indexDirPath = Config.getConfig(
                    KeywordConfig.INDEX_PATH.key(),
                    (String) KeywordConfig.INDEX_PATH.defaultValue()
            );

            File indexDirFile = new File(indexDirPath);

            File[] indexFiles = indexDirFile.listFiles();

            assert indexFiles != null;

            Matcher matcher;
            Pattern pattern = Pattern.compile(REGEX_YMD);

            for (File groupDir : indexFiles) {
                if(groupDir.isDirectory()){
                    try {
                        matcher = pattern.matcher(groupDir.getName());
                        // find() matches anywhere in the name, so the 8-character length check
                        // forces the whole name to be the date.
                        if (matcher.find() && groupDir.getName().length() == "YYYYMMDD".length()) {

                            // Inclusive like the group check: a directory equal to deleteYmdInt is
                            // deleted.
                            if(Integer.parseInt(groupDir.getName()) > deleteYmdInt){
                                continue;
                            }

                            logger.debug("delete index: "+groupDir.getAbsolutePath());

                            //스토리지 정리
                            File storageDir = new File(groupDir.getAbsolutePath() + "/storage");
                            // Storage entries are deleted by file name before the directory goes.
                            // Each directory has its own try, so one failure does not stop the
                            // rest.
                            if(storageDir.exists() && storageDir.isDirectory()){
                                StorageIndexManager storageIndexManager = StorageIndexManager.getInstance();
                                File[] groupFiles = storageDir.listFiles();

                                if(groupFiles != null) {
                                    for (File file : groupFiles) {
                                        storageIndexManager.delete(file.getName());
                                    }
                                }
                            }

                            //디렉토리삭제
                            FileUtil.delete(groupDir);
                        }
                    }catch (Exception e){
                        logger.error(ExceptionUtil.getStackTrace(e));
                    }
                }
            }
        }catch (Exception e){
            logger.error(ExceptionUtil.getStackTrace(e));
        }

    }

    /**
     * <pre>
     * 입력 key {"20180101"}
     *      id   20180101001
     * 처리 주어진 id값에 등록된 데이터를 삭제처리
     *
     * 메모리에있는 데이터는 그룹에 삭제 이벤트로 등록
     * 디렉토리에있는 파일에서 삭제처리
     * </pre>
     */
    public static void remove(String[] keys, String id) {

        KeywordAnalysis keywordAnalysis = ServiceKeywordAnalysis.getInstance().getKeywordAnalysis();

        ContentsGroup contentsGroup = keywordAnalysis.getGroup(keys);
        if(contentsGroup == null) {
            return;
        }

        IndexData indexData = contentsGroup.getIndexData(id);

        if(indexData == null){
            return;
        }

        //그룹에다가 삭제 이벤트를등록
        ContentsIndexData contentsIndexData = new ContentsIndexData();
        contentsIndexData.setType(ContentsIndexData.Type.REMOVE);
        contentsIndexData.setData(id);

        // The in-memory removal is only queued as a REMOVE event with the id. It is registered
        // before the file step, so it stands even if the file is not rewritten.
        contentsGroup.addIndex(contentsIndexData);

        String indexFilePath = indexData.getIndexFilePath();
        if(indexFilePath == null){
            return;
        }

        File file = new File(indexFilePath);

        if(!file.isFile()){
            return;
        }

        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;

        boolean isChange = false;
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader
                        (new FileInputStream(file), StandardCharsets.UTF_8))
        ) {
            String line;

            while ((line = br.readLine()) != null) {
                if ("".equals(line)) {
                    continue;
                }

                JSONObject jsonObject = new JSONObject( line );

                String saveId = jsonObject.getString(IndexData.Keys.ID.key());


                //id 같으면 skip 처리
                if(saveId.equals(id)){
                    isChange = true;
                    continue;
                }

                if(isFirst){
                    isFirst = false;
                }else{
                    sb.append("\n");
                }

                sb.append(line);
            }

        } catch (Exception e) {
            // A read or parse error leaves the file untouched.
            logger.error(ExceptionUtil.getStackTrace(e));
            return;
        }

        // Rewrite only when the id was found; a file left with no line is rewritten empty. Blank
        // lines are dropped, and lines are rejoined with "\n" without a trailing newline.
        if(isChange == false){
            return;
        }

        //파일에 다시 씀
        FileUtil.fileOutput(sb.toString(), "UTF-8", indexFilePath, false);

        sb.setLength(0);
    }


    /**
     * <pre>
     * 입력 indexKey[0] 키값 , 예> "20220101"
     *    fileNumber
     * 설정된 색인 경로와 확장자로 데이터를 쓸 파일 경로 리턴
     * </pre>
     */
    public static String getWriteFilePath(String indexDirKey, int fileNumber) {

        String indexPath = Config.getConfig(
                KeywordConfig.INDEX_PATH.key(),
                (String) KeywordConfig.INDEX_PATH.defaultValue()
        );

        if(indexPath == null){
            throw new RuntimeException("config error: "+ KeywordConfig.INDEX_PATH.key());
        }

        String indexDirPath = indexPath +"/" + indexDirKey;
        String extension = getExtension();
        return getWriteFilePath(indexDirPath, extension, fileNumber);
    }

    /**
     * <pre>
     * fileNumber -1 이면 마지막 파일 번호를 기준으로 쓸 파일 경로를 리턴처리
     * 마지막 파일이 기준 크기나 기준 라인수 이상이면 다음 번호의 파일 경로를 리턴
     *
     * 리턴 예> "/20180125/index_99.json"
     * </pre>
     */
    public static String getWriteFilePath(String indexDirPath, String extension, int fileNumber) {

        File indexDir = new File(indexDirPath);
        //그룹명 디렉토리 생성
        if(!indexDir.isDirectory()){
            indexDir.mkdirs();
            // A newly created directory always starts at index_1, whatever fileNumber was passed.
            return indexDirPath + "/index_1" + extension;
        }

        // An explicit number of 0 or more is returned as is, with no size or line check.
        if(fileNumber > -1){
            return indexDirPath + "/index_" + fileNumber + extension;
        }

        File[] files = indexDir.listFiles();

        if(files == null){
            return indexDirPath + "/index_1" + extension;
        }

        int tempFileNum;
        int maxFileNum = -1;
        File maxFile = null;

        for(File temp : files){

            if(temp.isFile() && temp.getName().endsWith(extension)){

                String fileName = temp.getName();

                //"index_" 이후의 번호
                tempFileNum = getFileNumber(fileName, 6);

                //최대값의 파일검색...
                if(tempFileNum > maxFileNum){
                    maxFileNum = tempFileNum;
                    maxFile = temp;
                }
            }
        }

        // 최대값 파일이 없으면 첫번째 파일 생성
        if(maxFile == null){
            return indexDirPath + "/index_1" + extension;
        }

        //  아래로는 최대값파일이 있는 경우
        long configLineMaxCount = Config.getInteger(KeywordConfig.INDEX_FILE_SPLIT_COUNT.key(), (Integer) KeywordConfig.INDEX_FILE_SPLIT_COUNT.defaultValue());

        // Move to the next number when the latest file reaches the size limit, else when it
        // reaches the line limit; otherwise keep writing to it. E.g. with index_7 full, this
        // returns index_8.
        if(maxFile.length() >= Config.getLong(KeywordConfig.INDEX_FILE_STANDARD_LENGTH.key(), (Long) KeywordConfig.INDEX_FILE_STANDARD_LENGTH.defaultValue())){
            //최대값 + 1 리턴
            maxFileNum++;

        }else{
            //파일 크기가 기준보다 작으면 라인수 확인
            long lineCount = FileUtil.getLineCount(maxFile.getAbsolutePath());
            if(lineCount >= configLineMaxCount){
                maxFileNum++;
            }
        }

        return indexDirPath + "/index_" + maxFileNum + extension;
    }


    /**
     * <pre>
     * 입력 index_1124.json
     * 출력 파일의 번호 1124 정수형
     * </pre>
     */
    public static int getFileNumber(String fileName, int prefixLength) {
        // E.g. "index_1124.json" with offset 6 gives substring(6, 10) = "1124".
        return Integer.parseInt(fileName.substring(prefixLength,  fileName.lastIndexOf(".")));
    }


    /**
     * <pre>
     * 설정된 색인 파일 확장자 리턴
     *
     * 예> .json
     * </pre>
     */
    private static String getExtension() {
        String extension = Config.getConfig(KeywordConfig.INDEX_EXTENSION.key());

        // Accepts the setting with or without the dot, e.g. "json" becomes ".json".
        if(!extension.startsWith(".")){
            extension = ".".concat(extension);
        }
        return extension;
    }


    /**
     * <pre>
     * 예>
     * dataArray  100개중
     *      50 ~ 60 까지 추출
     * </pre>
     */
    public static IndexData[] subData(IndexData[] dataArray, int startCursor, int endCursor){

        if(startCursor >= dataArray.length){
            return IndexData.EMPTY_ARRAY;
        }

        if(endCursor > dataArray.length){
            endCursor = dataArray.length;
        }

       // Half-open range [startCursor, endCursor) with the end clamped to the length. E.g. 100
       // items with 50 and 60 gives 10 items, 50..59. The elements are the same references.
       IndexData[] retDataArray = new IndexData[endCursor- startCursor];

        int retCursor = 0;
        //데이터 추출
        for(int i=startCursor; i < endCursor; i++) {
            retDataArray[retCursor++] = dataArray[i];
        }

        return retDataArray;
    }
}
