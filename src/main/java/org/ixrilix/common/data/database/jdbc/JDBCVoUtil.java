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
        StringBuilder columns = new StringBuilder();
        StringBuilder values = new StringBuilder();
        List<Object> params = new ArrayList<>();
        try {
            for (Field field : vo.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                columns.append(params.isEmpty() ? "" : ",").append(field.getName());
                values.append(params.isEmpty() ? "?" : ",?");
                params.add(field.get(vo));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        JDBCUtil.execute("INSERT INTO " + JdbcObjects.getTableName(vo.getClass()) + " (" + columns + ") VALUES (" + values + ")", params.toArray());
    }
}
