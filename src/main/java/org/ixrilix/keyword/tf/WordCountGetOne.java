/*
 * Each matching index word adds exactly 1, whatever its stored counts are.
 */
package org.ixrilix.keyword.tf;

import org.ixrilix.keyword.index.IndexWord;

public class WordCountGetOne implements WordCountGet{
	@Override
	public int get(IndexWord indexWord) {
		return 1;
	}
	
}
