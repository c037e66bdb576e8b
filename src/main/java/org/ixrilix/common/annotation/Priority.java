/*
 * Runtime-retained type annotation carrying an int order value, seq, readable by reflection.
 */
package org.ixrilix.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 실행 우선순위 (seq 가 작을수록 먼저)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Priority {
    int seq();
}
