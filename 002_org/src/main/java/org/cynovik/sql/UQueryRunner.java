/*
 * Adds bean-returning shortcuts to QueryRunner. Each takes an explicit Connection and is built on
 * the underscore-ignoring handlers.
 */
package org.cynovik.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;

/**
 * 結果をbeanで返すQueryRunner。カラム名の"_"は無視して対応付ける (FILE_IDはfileId)。
 */
public class UQueryRunner extends QueryRunner {
    public UQueryRunner() {
    }

    /**
     * @return 全行のbean
     */
    public <T> List<T> query(final Connection connection, final String sql, final Class<T> type,
                             final Object... params) throws SQLException {
        return query(connection, sql, new UBeanListHandler<T>(type), params);
    }

    /**
     * パラメータの行ごとに一回ずつ実行する。
     * @return パラメータの行と同じ順で、最初の行のbean。行がなければnull
     */
    public <T> List<T> queryOneRecord(final Connection connection, final String sql,
                                      final Object[][] params, final Class<T> type) throws SQLException {
        // The list gets one entry per parameter row, in the same order, and null where a query
        // returned no row; an empty params array gives an empty list and runs no query.
        final List<T> result = new ArrayList<T>(params.length);
        // A single handler is shared by every query in the loop.
        final UBeanHandler<T> handler = new UBeanHandler<T>(type);
        for (final Object[] param : params) {
            result.add(query(connection, sql, handler, param));
        }
        return result;
    }
}
