package org.ixrilix.ara.classification.model;

/**
 * Stand-in for the engine's document classification model.
 *
 * @param <T> the model's own data
 */
public interface ClassificationModel<T> {

    /**
     * @return true when the model classifies documents as they are indexed
     */
    boolean autoClassification();
}
