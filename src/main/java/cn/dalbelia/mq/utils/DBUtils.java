/*
 * Gives static JDBC access over one connection that is opened on first use. The URL, user and
 * password are read from PropertiesUtils once, when the class loads. The first call opens the
 * connection, and every later statement is prepared on that same connection.
 */
package cn.dalbelia.mq.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBUtils {
    /**
     * Throwing here blocks instances even through reflection, so the class is used only through
     * its static methods.
     */
    private DBUtils() {
        throw new UnsupportedOperationException();
    }

    private static final String URL = PropertiesUtils.getConfig("db.url");
    private static final String USER = PropertiesUtils.getConfig("db.user");
    private static final String PASSWORD = PropertiesUtils.getConfig("db.password");

    private static Connection connection;

    private static Connection getConnection() throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(URL, USER, PASSWORD);
        }
        return connection;
    }

    /**
     * 根据sql获取PreparedStatement
     */
    public static PreparedStatement getPreparedStatementBySql(String sql) throws SQLException {
        return getConnection().prepareStatement(sql);
    }

    /**
     * 根据sql和参数查询
     */
    public static ResultSet getResultSetBy(String sql, Object... params) throws SQLException {
        PreparedStatement ps = getPreparedStatementBySql(sql);
        // JDBC parameter indexes start at 1, so params[0] fills the first "?". With no params the
        // SQL runs exactly as written.
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps.executeQuery();
    }

}
