/*
 * Runtime class annotation naming the table that JdbcObjects and JDBCVoUtil use in their SQL.
 */
package org.ixrilix.common.data.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 객체와 매핑되는 테이블
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
