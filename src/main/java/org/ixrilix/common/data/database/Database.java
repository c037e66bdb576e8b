/*
 * Opens JDBC connections from the configured URL, user and password, defaulting to an in-process
 * H2 memory database. The first successful getConnection in the process runs the bundled schema
 * script before handing back the connection. Each call opens a new connection that the caller must
 * close.
 */
package org.ixrilix.common.data.database;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.ixrilix.common.config.Config;

/**
 * <pre>
 * 엔진 데이터베이스
 * 설정 database.url, database.user, database.password (기본은 프로세스 내 H2 메모리 데이터베이스)
 * 처음 연결할 때 스키마 (db/schema.sql) 를 적용한다.
 * </pre>
 */
public class Database {

    private static final String SCHEMA_PATH = "/db/schema.sql";

    private static boolean isSchema = false;

    public static Connection getConnection() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the H2 memory database alive after its last connection closes,
        // so data survives between these per-call connections.
        Connection conn = DriverManager.getConnection(
                Config.getConfig("database.url", "jdbc:h2:mem:ixrilix;DB_CLOSE_DELAY=-1"),
                Config.getConfig("database.user", "sa"),
                Config.getConfig("database.password", ""));

        // The class lock makes the schema run at most once, even under concurrent first calls; if
        // applySchema throws, the flag stays false and the next call tries again.
        synchronized (Database.class) {
            if (!isSchema) {
                applySchema(conn);
                isSchema = true;
            }
        }
        return conn;
    }

    private static void applySchema(Connection conn) throws SQLException {
        String schema;
        try (InputStream in = Database.class.getResourceAsStream(SCHEMA_PATH)) {
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new SQLException("schema read fail: " + SCHEMA_PATH, e);
        }

        try (Statement stmt = conn.createStatement()) {
            // Statements are split at every semicolon, so the script must not use a semicolon
            // inside a statement or string literal.
            for (String sql : schema.split(";")) {
                if (!sql.isBlank()) {
                    stmt.execute(sql);
                }
            }
        }
    }

    /**
     * @return 데이터베이스 현재 시간 (milli second)
     */
    public static long getDateTime() {
        try (Connection conn = getConnection();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT CURRENT_TIMESTAMP")) {
            // CURRENT_TIMESTAMP yields exactly one row.
            rs.next();
            return rs.getTimestamp(1).getTime();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
