/*
 * Selects a word when its analysis group set contains the one configured group, which the factory
 * sets after construction.
 */
package org.ixrilix.keyword.selector;

import org.ixrilix.ara.datamining.textmining.dictionary.word.element.AnalysisGroup;
import org.ixrilix.ara.datamining.textmining.dictionary.word.element.Word;

public class AnalGroupSelector extends WordSelector {
    AnalGroupSelector() { }

    private AnalysisGroup analysisGroup = AnalysisGroup.UNDEFINED;

    void setAnalysisGroup(AnalysisGroup analysisGroup) {
        this.analysisGroup = analysisGroup;
    }

    @Override
    public boolean isWord(Word word) {
        // Until a group is set, only words whose set holds UNDEFINED match.
        return word.getAnalysisGroupSet().contains(analysisGroup);
    }
}
