/*
 * Functional interface for a no-argument, no-result completion call, usable as a lambda.
 */
package org.ixrilix.common.callback;

/**
 * 완료 callback
 */
@FunctionalInterface
public interface Callback {
    void callback();
}
