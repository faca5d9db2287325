/*
 * Reads url, user and password from jdbc.properties once, when the class is first loaded, and
 * opens a new DriverManager connection on every getConnection call. release is the matching
 * cleanup for a connection, statement and result set.
 */
package com.quadanix.gdata.util;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库连接，连接信息配置在 jdbc.properties
 */
public class JDBCUtils {
    private static Logger LOG = LoggerFactory.getLogger(JDBCUtils.class);
    private static final Properties JDBC = new Properties();

    static {
        try (InputStream in = JDBCUtils.class.getResourceAsStream("/jdbc.properties")) {
            JDBC.load(in);
        } catch (IOException e) {
            // Thrown from a static initializer, this reaches callers as an
            // ExceptionInInitializerError on first use of the class.
            throw new IllegalStateException("读取 jdbc.properties 失败", e);
        }
    }

    public static Connection getConnection() throws SQLException {
        return DriverManager.getConnection(JDBC.getProperty("url"), JDBC.getProperty("user"), JDBC.getProperty("password"));
    }

    public static void release(Connection conn, Statement stmt, ResultSet rs) {
        // Closes the result set first, then the statement, then the connection. Null entries are
        // skipped, and a failed close is only logged, so the remaining resources are still closed.
        for (AutoCloseable resource : new AutoCloseable[]{rs, stmt, conn}) {
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (Exception e) {
                LOG.warn("关闭数据库资源失败", e);
            }
        }
    }
}
