package org.ixrilix.ara.datamining.textmining.api.document;

/**
 * Stand-in for the engine's standard JSON keys of a document.
 */
public enum DocumentStandardKey {
    ID("id"),
    TITLE("title"),
    CONTENTS("contents"),
    LANG_CODE("lang_code"),
    DOC_TYPE("doc_type"),
    /**
     * registration time, yyyyMMddHHmmss
     */
    REG_DATE_TIME("reg_date_time"),
    COLLECT_CODE("collect_code"),
    COLLECT_CODE_DETAIL("collect_code_detail");

    private final String key;

    DocumentStandardKey(String key) {
        this.key = key;
    }

    public String key() {
        return key;
    }
}
