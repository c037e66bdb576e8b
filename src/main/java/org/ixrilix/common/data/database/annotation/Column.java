/*
 * Runtime field annotation naming a column; JdbcObjects reads and writes only the fields that
 * carry it.
 */
package org.ixrilix.common.data.database.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 필드와 매핑되는 컬럼
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();
}
