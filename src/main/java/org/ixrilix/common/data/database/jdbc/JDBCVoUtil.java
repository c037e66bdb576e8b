/*
 * Inserts an object as one row using its own declared non-static fields. Field names become column
 * names, and raw values are used without DateTime or FlagBoolean conversion. The table name comes
 * from the class's @Table through JdbcObjects.
 */
package org.ixrilix.common.data.database.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 필드 이름이 컬럼 이름인 VO (@Table) 를 한 행으로 저장
 */
public class JDBCVoUtil {

    public static void insert(Object vo) {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        try {
            for (Field field : vo.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // Needed to read private fields.
                field.setAccessible(true);
                columns.add(field.getName());
                params.add(field.get(vo));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        JdbcObjects.insert(vo.getClass(), columns, params);
    }
}
