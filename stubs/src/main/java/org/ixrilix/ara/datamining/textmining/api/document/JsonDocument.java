package org.ixrilix.ara.datamining.textmining.api.document;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.ixrilix.ara.datamining.textmining.document.Document;
import org.json.JSONObject;

/**
 * Stand-in for the engine's JSON document reader: one line, keyed by DocumentStandardKey.
 */
public class JsonDocument {

    public static Document makeDocument(String jsonLine) {
        JSONObject obj = new JSONObject(jsonLine);
        Document document = new Document();
        document.setId(obj.getString(DocumentStandardKey.ID.key()));
        document.setTitle(obj.optString(DocumentStandardKey.TITLE.key(), null));
        document.setContents(obj.optString(DocumentStandardKey.CONTENTS.key(), null));
        document.setLangCode(obj.optString(DocumentStandardKey.LANG_CODE.key(), "KO"));
        document.setDocType(obj.optString(DocumentStandardKey.DOC_TYPE.key(), null));
        document.setCollectCode(obj.optString(DocumentStandardKey.COLLECT_CODE.key(), null));
        document.setCollectCodeDetail(obj.optString(DocumentStandardKey.COLLECT_CODE_DETAIL.key(), null));

        if (obj.has(DocumentStandardKey.REG_DATE_TIME.key())) {
            try {
                document.setRegDataDateTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(obj.getString(DocumentStandardKey.REG_DATE_TIME.key())).getTime());
            } catch (ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return document;
    }
}
