/*
 * Stand-in for the platform's data access, over plain JDBC. The URL of route R is the system
 * property db.R.url; parameters are bound, never concatenated. Each call opens its own connection,
 * and a batch is committed as a whole.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class DB {

    /**
     * Ids are the current time in milliseconds shifted left by 22 bits, counted up from there, so
     * a later run of the program starts above every id that an earlier one handed out.
     */
    private static final AtomicLong LAST_ID = new AtomicLong();

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection connection = connect(route);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            try (ResultSet resultSet = statement.executeQuery()) {
                return handler.handle(resultSet);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void execute(DBRoute route, String sql) {
        try (Connection connection = connect(route);
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection connection = connect(route);
             PreparedStatement statement = connection.prepareStatement(sql)) {
            connection.setAutoCommit(false);
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            statement.executeBatch();
            connection.commit();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() << 22));
        }
        return ids;
    }

    private static Connection connect(DBRoute route) throws SQLException {
        String url = System.getProperty("db." + route.name() + ".url");
        if (url == null) {
            throw new IllegalStateException("No database for route " + route.name() + ": set db." + route.name() + ".url");
        }
        return DriverManager.getConnection(url);
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }
}
