package org.ixrilix.ara.classification.model;

import java.util.Collections;
import java.util.Map;

import com.google.gson.JsonObject;
import org.ixrilix.ara.datamining.textmining.document.Document;

/**
 * Stand-in for applying a classification model to a document; the models are the engine's, so it
 * predicts no class.
 */
public class SimpleClassificationResults {

    private final ClassificationModel<?> model;

    public SimpleClassificationResults(ClassificationModel<?> model) {
        this.model = model;
    }

    /**
     * @return class code to its properties (with "name")
     */
    public Map<String, JsonObject> predictResult(Document document) {
        return Collections.emptyMap();
    }
}
