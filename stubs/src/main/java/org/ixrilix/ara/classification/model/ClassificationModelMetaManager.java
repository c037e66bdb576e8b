package org.ixrilix.ara.classification.model;

import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for the engine's registry of classification models: the models are the engine's, and
 * the stand-in has none registered.
 */
public class ClassificationModelMetaManager {

    private static final ClassificationModelMetaManager instance = new ClassificationModelMetaManager();

    public static ClassificationModelMetaManager getInstance() {
        return instance;
    }

    public Collection<ClassificationModel<?>> getClassificationModels() {
        return Collections.emptyList();
    }
}
