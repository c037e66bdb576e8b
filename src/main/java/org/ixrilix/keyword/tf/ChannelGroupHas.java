/*
 * Exposes a group's id and tests whether it holds a given channel.
 */
package org.ixrilix.keyword.tf;

public interface ChannelGroupHas {
	String getId();

	boolean hasChannel(String media);
}
