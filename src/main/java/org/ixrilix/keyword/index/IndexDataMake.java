/*
 * Builds the index record for one analysed document. Nouns, and verbs and adjectives in base form,
 * are counted per word code into title or body counts. Noun min-words are joined into one
 * space-separated string, with their start offsets recorded. Every auto-classifying model adds
 * code/name pairs. When the detail flag is set, word positions and sentence ranges are kept as
 * well.
 */
package org.ixrilix.keyword.index;

import com.google.gson.JsonObject;
import com.seomse.commons.data.BeginEndImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixrilix.ara.classification.model.ClassificationModel;
import org.ixrilix.ara.classification.model.ClassificationModelMetaManager;
import org.ixrilix.ara.classification.model.SimpleClassificationResults;
import org.ixrilix.ara.datamining.data.CodeName;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.WordClass;
import org.ixrilix.ara.datamining.textmining.dictionary.word.extract.ExtractWord;
import org.ixrilix.ara.datamining.textmining.dictionary.word.extract.WordExtractResult;
import org.ixrilix.ara.datamining.textmining.document.Document;
import org.ixrilix.ara.datamining.textmining.document.sentence.Sentence;
import org.ixrilix.common.config.Config;
import org.ixrilix.keyword.KeywordConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 단어추출 , 색인단어처리
 * </pre>
 */
public class IndexDataMake {

    private static final Logger logger = LoggerFactory.getLogger(IndexDataMake.class);

    /**
     * Document 를 색인데이터로 변환
     * 명사
     * 동사
     * 형용사
     *
     * @param document       색인문서
     * @param wordSyllableMinLength 색인단어를 처리하기위한 최소 단어 음절 길이
     * @return 색인데이터
     */
    public static IndexData getIndexDataDefault(Document document, int wordSyllableMinLength){

        // The record takes the document id, and the fields below are filled in as each stage
        // finishes.
        IndexData indexData = new IndexData(document.getId());

        //각 문서의 색인단어별 카운트
        Map<String, IndexWord> indexWordMap = new HashMap<>();

        // The same list drives the word pass and the sentence ranges in the detail block, so
        // positions in both refer to one sentence order.
        List<Sentence> sentenceList = document.getSentenceList();

        //색인 데이터 시간세팅
        Long time = document.getRegDataDateTime();

        //문서시간이 없으면  현재시간..
        if(time == null) {
            logger.debug("reg time null: "+ document.getId()+ ", system time use");
            // A document without a registration time is stamped with the current epoch
            // milliseconds, so the time field is always set.
            time = System.currentTimeMillis();
        }

        indexData.time = time;


        //단어목록
        StringBuilder wordsBuilder = new StringBuilder();
        // Parallel to wordsBuilder: the n-th position here belongs to the n-th word appended
        // there.
        List<Integer> wordIndexList = new ArrayList<>();

        for(Sentence sentence :sentenceList){

            WordExtractResult wordExtractResult = sentence.getWordExtractResult();
            //색인단어 처리
            List<ExtractWord> extractWords = wordExtractResult.getExtractWordList();
            // Each occurrence counts once, so a noun seen twice in the body gets a body count of
            // 2.
            for(ExtractWord extractWord : extractWords){
                WordClass wordclass = extractWord.getWordClass();

                //명사,동사,형용사만 처리
                if(wordclass != WordClass.NOUN && wordclass != WordClass.VERB && wordclass != WordClass.ADJECTIVE){
                    continue;
                }

                String syllableValue = extractWord.getSyllableValue("KO");

                //동사, 형용사는 원형이고 하다/이다/니다/되다 가 아닐때에만 처리
                if((wordclass == WordClass.VERB || wordclass == WordClass.ADJECTIVE) && (!extractWord.getWord().isOriginal()
                        || syllableValue.equals("하다") || syllableValue.equals("이다")||syllableValue.equals("니다")||syllableValue.equals("되다"))
                ){
                    // Verbs and adjectives that are not in base form, or whose syllable value is
                    // one of the four listed endings, are dropped.
                    continue;
                }

                //설정된 조건에 미달될시 처리 안함
                if(syllableValue.length() < wordSyllableMinLength){
                    // With a minimum of 2, a one-syllable word such as "집" is skipped. A minimum
                    // of 0 or 1 keeps every non-empty word.
                    continue;
                }
                //단어 코드값을 키로 사용
                String wordCode = extractWord.getWordCode();

                // Keyed by word code, so the same word in title and body shares one entry. Its
                // text is the syllable value of the first occurrence.
                IndexWord indexWord = indexWordMap.get(wordCode);
                if(indexWord == null){
                    indexWord = new IndexWord(extractWord.getWord());
                    indexWord.setText(syllableValue);
                    indexWordMap.put(wordCode, indexWord);
                }

                // Only the sentence's title flag decides which counter grows. The word itself is
                // not checked.
                if(sentence.isTitle()){
                    indexWord.plusTitleCount();
                }else{
                    indexWord.plusBodyCount();
                }
            }

            //실제 검색에 사용될 단어들 처리
            //명사만 저장하고 최소 음절 길이 미만의 데이터는 처리하지 않음
            List<ExtractWord> minWords = wordExtractResult.getMinWordList();
            // This second pass uses the min-word list, which the counts above do not use, and it
            // keeps nouns only.
            int minWordSize = minWords.size();
            ExtractWord minWord;
            String minSyllableValue;
            for(int i=0; i< minWordSize;i++){
                minWord = minWords.get(i);

                WordClass wordclass = minWord.getWordClass();

                //명사이외는 처리 안함
                if(wordclass != WordClass.NOUN){
                    continue;
                }

                minSyllableValue = minWord.getSyllableValue();

                //설정된 조건에 미달될시 처리 안함
                if(minSyllableValue.length() < wordSyllableMinLength){
                    continue;
                }

                // Each word is preceded by a space, and its position is its own start index plus
                // its sentence's start index, e.g. 3 + 40 = 43.
                wordsBuilder.append(" ").append(minSyllableValue);

                //단어가위치한 index
                wordIndexList.add(minWord.getStartIndex() + sentence.getStartIndex());
            }
        }

        if(wordsBuilder.length() > 0) {
            // Drops the leading space, so " 사과 배" becomes "사과 배". With no words the value is an
            // empty string.
            indexData.wordsValue = wordsBuilder.substring(1);
        } else{
            indexData.wordsValue = "";
        }

        // The array order follows HashMap iteration, not order of appearance.
        IndexWord[] indexWords = indexWordMap.values().toArray(new IndexWord[0]);
        indexWordMap.clear();
        indexData.indexWords = indexWords;

        //분류 처리
        List<CodeName> classifyList = new ArrayList<>();
        // Every registered model is visited for each document, and only those flagged for
        // auto-classification are run.
        Collection<ClassificationModel<?>> collection =  ClassificationModelMetaManager.getInstance().getClassificationModels();
        for(ClassificationModel<?> model : collection){

            //자동 분류가 아니면 처리하지않음
            if(!model.autoClassification()){
                continue;
            }

            SimpleClassificationResults classificationResults = new SimpleClassificationResults(model);
            Map<String, JsonObject> predict  =classificationResults.predictResult(document);
            for (Map.Entry<String, JsonObject> entry : predict.entrySet()  ) {

                //결과 code, name 속성으로 필요함
                CodeName classify = new CodeName();
                classify.setCode(entry.getKey());
                // The code comes from the result key and the name from its "name" member. A result
                // without a name member makes this throw, and the exception leaves the method.
                classify.setName(entry.getValue().get("name").getAsString());

                classifyList.add(classify);
            }
        }

        //분류 결과가 있을때만
        if(classifyList.size() > 0 ){
            // With no results from any model, the classifies field is left as IndexData holds it.
            indexData.classifies = classifyList.toArray(new CodeName[0]);
            classifyList.clear();
        }

        //처리 옵션에따라서...
        boolean isDetail = Config.getBoolean(KeywordConfig.DETAIL_FLAG.key(), (Boolean) KeywordConfig.DETAIL_FLAG.defaultValue());
        // The detail flag is read from configuration on every call, so a change applies to the
        // next document.
        if(isDetail){
            indexData.detail = new IndexDataDetail();
            //단어위치 저장
            indexData.detail.wordPositions = new int[wordIndexList.size()];
            for(int i = 0; i< wordIndexList.size(); i++){
                indexData.detail.wordPositions[i] = wordIndexList.get(i);
            }

            BeginEndImpl[] sentencePositions = new BeginEndImpl[sentenceList.size()];
            for(int i=0; i< sentencePositions.length; i++){
                // The end is stored as getEndIndex() + 1, so a sentence ending at index 9 and
                // starting at 0 is stored as 0..10.
                sentencePositions[i]= new BeginEndImpl(sentenceList.get(i).getStartIndex(), sentenceList.get(i).getEndIndex() + 1);
            }

            indexData.detail.sentencePositions= sentencePositions;
        }

        wordIndexList.clear();

        return indexData;
    }
}
