/*
 * Maps @Table classes to rows by reflection. insert collects @Column fields, converts their values
 * and passes them to the shared insert, which builds a parameterized INSERT. getObj selects the
 * same columns, builds an instance with its no-argument constructor and fills the fields back in.
 * Both directions use one field list per call, so column i of the SELECT lines up with field i.
 * Only fields declared on the class itself count, not inherited ones.
 */
package org.ixrilix.common.data.database.jdbc;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixrilix.common.data.database.Table;
import org.ixrilix.common.data.database.annotation.Column;
import org.ixrilix.common.data.database.annotation.DateTime;
import org.ixrilix.common.data.database.annotation.FlagBoolean;

/**
 * <pre>
 * @Table, @Column 으로 매핑된 객체의 저장, 조회
 * @DateTime long 은 timestamp, @FlagBoolean boolean 은 'Y' / 'N'
 * </pre>
 */
public class JdbcObjects {

    public static void insert(Object obj) {
        List<String> columns = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        try {
            for (Field field : getColumnFields(obj.getClass())) {
                columns.add(field.getAnnotation(Column.class).name());
                params.add(toColumnValue(field, field.get(obj)));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        insert(obj.getClass(), columns, params);
    }

    /**
     * inserts one row of the @Table of the class, the values given as parameters
     */
    static void insert(Class<?> clazz, List<String> columns, List<Object> params) {
        // E.g. columns [A, B] give "INSERT INTO T (A,B) VALUES (?,?)" with the values bound as
        // parameters; the class must carry @Table.
        JDBCUtil.execute("INSERT INTO " + getTableName(clazz) + " (" + String.join(",", columns) + ") VALUES ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")", params.toArray());
    }

    /**
     * @param clazz 매핑 클래스
     * @param whereSql 조건 sql
     * @return 첫 번째 행의 객체, 없으면 null
     */
    public static Object getObj(Class<?> clazz, String whereSql) {
        List<Field> fields = getColumnFields(clazz);
        StringBuilder columns = new StringBuilder();
        for (Field field : fields) {
            columns.append(columns.length() == 0 ? "" : ",").append(field.getAnnotation(Column.class).name());
        }
        // whereSql is appended verbatim after WHERE, so it must be complete SQL and cannot carry
        // parameters.
        List<Object[]> rowList = JDBCUtil.getRowList("SELECT " + columns + " FROM " + getTableName(clazz) + " WHERE " + whereSql);
        if (rowList.size() == 0) {
            return null;
        }

        // Only the first row is used when several match.
        Object[] row = rowList.get(0);
        try {
            Object obj = clazz.getDeclaredConstructor().newInstance();
            for (int i = 0; i < row.length; i++) {
                Field field = fields.get(i);
                Object value = toFieldValue(field, row[i]);
                // A null column is not assigned to a primitive field, leaving its default such as
                // 0 or false; any other value must be assignable to the field type, or set throws.
                if (value != null || !field.getType().isPrimitive()) {
                    field.set(obj, value);
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String getTableName(Class<?> clazz) {
        return clazz.getAnnotation(Table.class).name();
    }

    private static List<Field> getColumnFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(Column.class)) {
                // Lets private annotated fields be read and set.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Object toColumnValue(Field field, Object value) {
        if (value == null) {
            return null;
        }
        if (field.isAnnotationPresent(DateTime.class)) {
            // The field must hold a long; e.g. 1000 becomes a timestamp one second after the
            // epoch.
            return new Timestamp((Long) value);
        }
        if (field.isAnnotationPresent(FlagBoolean.class)) {
            // The field must hold a boolean, stored as the text "Y" or "N".
            return (Boolean) value ? "Y" : "N";
        }
        return value;
    }

    private static Object toFieldValue(Field field, Object value) {
        if (value == null) {
            return null;
        }
        if (field.isAnnotationPresent(DateTime.class)) {
            return ((Timestamp) value).getTime();
        }
        if (field.isAnnotationPresent(FlagBoolean.class)) {
            // Any value other than "Y", such as "N" or "y", reads back as false.
            return "Y".equals(value);
        }
        return value;
    }
}
