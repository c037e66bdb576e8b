/*
 * Runs SQL through PreparedStatements with positional parameters. Each call opens its own
 * connection from Database and closes it, along with the statement and result set, before
 * returning. Nothing spans calls, and no transaction joins two calls. SQLException is wrapped in
 * an unchecked RuntimeException.
 */
package org.ixrilix.common.data.database.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.ixrilix.common.data.database.Database;

/**
 * 주어진 SQL 실행, 값은 파라미터 (?) 로 전달한다
 */
public class JDBCUtil {

    public static void execute(String sql, Object... params) {
        try (Connection conn = Database.getConnection();
             PreparedStatement stmt = prepare(conn, sql, params)) {
            stmt.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @return 결과 행이 하나 이상이면 true
     */
    public static boolean isRowData(String sql, Object... params) {
        // Reads every matching row into memory before counting.
        return getRowList(sql, params).size() > 0;
    }

    /**
     * @return 각 행 첫 번째 컬럼의 문자열
     */
    public static List<String> getList(String sql, Object... params) {
        List<String> list = new ArrayList<>();
        for (Object[] row : getRowList(sql, params)) {
            // A null first column stays null rather than becoming the text "null".
            list.add(row[0] == null ? null : row[0].toString());
        }
        return list;
    }

    /**
     * @return 각 행의 컬럼 값 배열
     */
    public static List<Object[]> getRowList(String sql, Object... params) {
        try (Connection conn = Database.getConnection();
             PreparedStatement stmt = prepare(conn, sql, params);
             ResultSet rs = stmt.executeQuery()) {
            // Rows are copied into plain arrays so they stay usable after the connection closes.
            int columnCount = rs.getMetaData().getColumnCount();
            List<Object[]> rowList = new ArrayList<>();
            while (rs.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    // JDBC columns are 1-based, so array index i holds column i + 1.
                    row[i] = rs.getObject(i + 1);
                }
                rowList.add(row);
            }
            return rowList;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            // Parameter i binds to placeholder i + 1, in order; the count must match the ? marks
            // in the SQL.
            stmt.setObject(i + 1, params[i]);
        }
        return stmt;
    }
}
