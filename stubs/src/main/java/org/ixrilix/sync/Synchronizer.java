package org.ixrilix.sync;

/**
 * Stand-in for the engine's meta data sync hook, run at start and after each meta update.
 */
public interface Synchronizer {
    void sync();
}
