/*
 * Returns the index word count that matches the creator's scope: the total for FULL, the title
 * count for TITLE and the body count for BODY.
 */
package org.ixrilix.keyword.tf;

import org.ixrilix.keyword.index.IndexWord;

public class WordCountGetReal implements WordCountGet{

	
	private final TermFrequencyWordCreate termFrequencyWordCreate;
	
	public WordCountGetReal(TermFrequencyWordCreate termFrequencyWordCreate) {
		this.termFrequencyWordCreate = termFrequencyWordCreate;
	}
	
	@Override
	public int get(IndexWord indexWord) {
		
		// Scope is read on every call, so a later setScope takes effect. Any other value falls
		// back to the total count. For example, a word with title count 2 and body count 3 under
		// TITLE gives 2.
		switch (termFrequencyWordCreate.scope) {
		case FULL:
			return indexWord.getCount();
		case TITLE:
			return indexWord.getTitleCount();
		case BODY:
			return indexWord.getBodyCount();
		default:
			break;
		}
		
		
		
		return indexWord.getCount();
	}
	
}
