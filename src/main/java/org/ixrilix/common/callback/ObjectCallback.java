package org.ixrilix.common.callback;

/**
 * 결과 객체를 전달하는 callback
 */
@FunctionalInterface
public interface ObjectCallback {
    /**
     * The result is typed Object, so the receiver must cast it.
     */
    void callback(Object obj);
}
