package org.ixrilix.ara.datamining.textmining.document;

import java.util.ArrayList;
import java.util.List;

import org.ixrilix.ara.datamining.textmining.document.sentence.Sentence;

/**
 * Stand-in for the engine's document: text, its metadata and, once mined, its sentences.
 */
public class Document {

    private String id;
    private String title;
    private String contents;
    private String langCode = "KO";
    private String docType;
    private Long regDataDateTime;
    private String collectCode;
    private String collectCodeDetail;
    private String analysisContents;
    private List<Sentence> sentenceList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public Long getRegDataDateTime() {
        return regDataDateTime;
    }

    public void setRegDataDateTime(Long regDataDateTime) {
        this.regDataDateTime = regDataDateTime;
    }

    public String getCollectCode() {
        return collectCode;
    }

    public void setCollectCode(String collectCode) {
        this.collectCode = collectCode;
    }

    public String getCollectCodeDetail() {
        return collectCodeDetail;
    }

    public void setCollectCodeDetail(String collectCodeDetail) {
        this.collectCodeDetail = collectCodeDetail;
    }

    /**
     * @return the mined text (title, a line break, contents); sentence and word positions are in it
     */
    public String getAnalysisContents() {
        return analysisContents;
    }

    public void setAnalysisContents(String analysisContents) {
        this.analysisContents = analysisContents;
    }

    public List<Sentence> getSentenceList() {
        return sentenceList;
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
    }
}
