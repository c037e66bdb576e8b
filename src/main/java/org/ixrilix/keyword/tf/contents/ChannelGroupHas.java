/*
 * Channel group: an id to count under and a membership test.
 */
package org.ixrilix.keyword.tf.contents;

public interface ChannelGroupHas {
    String getId();
    boolean hasChannel(String channel);
}
