/*
 * Decides how much a single index word adds to a term's count and trend buckets.
 */
package org.ixrilix.keyword.tf;

import org.ixrilix.keyword.index.IndexWord;

public interface WordCountGet {
	int get(final IndexWord indexWord);
}
