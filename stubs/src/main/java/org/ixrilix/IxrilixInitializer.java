package org.ixrilix;

/**
 * Stand-in for the engine's start-up hook: the engine stand-in calls init() of every implementation
 * at start, in @Priority order.
 */
public interface IxrilixInitializer {
    void init();
}
