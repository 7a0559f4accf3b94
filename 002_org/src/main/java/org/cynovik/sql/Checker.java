/*
 * Compares expected table definitions with what the JDBC DatabaseMetaData reports, and returns
 * CheckerResult values tagged MATCH, UNMATCH or NOT_FOUND with a localized message. Each check
 * reads one metadata ResultSet into a map or set, closes it in a finally block, and only then
 * compares it with the given definition. The class keeps no state and is reached through the
 * single instance from instance(). The caller supplies the open Connection and remains its owner;
 * only the ResultSets are closed here.
 */
package org.cynovik.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.cynovik.ml.Message;

/**
 * テーブルの定義を{@link DatabaseMetaData}と比較する。
 */
public final class Checker {
    /** DBのエラー。引数はエラーメッセージ。 */
    public static final Message NT_DB_ERROR = new Message(Checker.class, "ntDbError");

    private static final Message MSG_TABLE = new Message(Checker.class, "msgTable");
    private static final Message MSG_COLUMN = new Message(Checker.class, "msgColumn");
    private static final Message MSG_PRIMARY_KEY = new Message(Checker.class, "msgPrimaryKey");
    private static final Message MSG_FOREIGN_KEY = new Message(Checker.class, "msgForeignKey");

    private static final Checker instance_s_ = new Checker();

    public static Checker instance() {
        return instance_s_;
    }

    private Checker() {
    }

    /**
     * @return テーブルがあればMATCH、なければNOT_FOUND
     */
    public CheckerResult hasTable(final Connection connection, final Table table) throws SQLException {
        // Null catalog and schema patterns search all of them, only objects of type TABLE count,
        // and any returned row means MATCH.
        final ResultSet rs = connection.getMetaData().getTables(null, null, table.getTable(),
                                                                new String[] { "TABLE" });
        try {
            final CheckerResultType type = rs.next() ? CheckerResultType.MATCH : CheckerResultType.NOT_FOUND;
            return new CheckerResult(MSG_TABLE.get(table.getTable()), type);
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * 定義のカラムごとに一つ、定義にないカラムごとに一つの結果を返す。
     * 長さは定義の長さが0より大きい場合だけ比較する。
     */
    public List<CheckerResult> hasColumn(final Connection connection, final String table,
                                         final Column[] columns) throws SQLException {
        // Maps each column name to its type name, size and IS_NULLABLE string.
        final Map<String, Object[]> actual = new HashMap<String, Object[]>();
        final ResultSet rs = connection.getMetaData().getColumns(null, null, table, null);
        try {
            while (rs.next()) {
                actual.put(rs.getString("COLUMN_NAME"), new Object[] {
                        rs.getString("TYPE_NAME"), rs.getInt("COLUMN_SIZE"), rs.getString("IS_NULLABLE") });
            }
        } finally {
            DbUtils.close(rs);
        }

        final List<CheckerResult> results = new ArrayList<CheckerResult>();
        for (final Column column : columns) {
            // This is remove rather than get, so after the loop the map holds only the columns the
            // database has but the definition lacks.
            final Object[] row = actual.remove(column.getName());
            final String message = MSG_COLUMN.get(table, column.getName());
            if (row == null) {
                results.add(new CheckerResult(message, CheckerResultType.NOT_FOUND));
                continue;
            }
            // Type names compare ignoring case, a defined size of 0 or less skips the size test,
            // and nullability matches when isNullable equals whether IS_NULLABLE is YES; e.g. a
            // definition VARCHAR, 0, NULL against a row VARCHAR, 255, YES is MATCH.
            final boolean match = column.getTypeName().equalsIgnoreCase((String) row[0])
                && (column.getSize() <= 0 || column.getSize() == ((Integer) row[1]).intValue())
                && column.isNullable() == "YES".equalsIgnoreCase((String) row[2]);
            results.add(new CheckerResult(message, match ? CheckerResultType.MATCH : CheckerResultType.UNMATCH));
        }
        // Leftover columns exist but are not defined, so they are reported as UNMATCH rather than
        // NOT_FOUND, in HashMap iteration order.
        for (final String name : actual.keySet()) {
            results.add(new CheckerResult(MSG_COLUMN.get(table, name), CheckerResultType.UNMATCH));
        }
        return results;
    }

    /**
     * @return 主キーが定義と同じならMATCH、主キーがなければNOT_FOUND、違えばUNMATCH
     */
    public CheckerResult hasPrimeryKey(final Connection connection, final String table,
                                       final PrimaryKey[] primaryKeys) throws SQLException {
        final Set<PrimaryKey> actual = new HashSet<PrimaryKey>();
        final ResultSet rs = connection.getMetaData().getPrimaryKeys(null, null, table);
        try {
            while (rs.next()) {
                // Each key column is kept as a name plus its position, so the same columns in
                // another order give a different set.
                actual.add(new PrimaryKey(rs.getString("COLUMN_NAME"), rs.getShort("KEY_SEQ")));
            }
        } finally {
            DbUtils.close(rs);
        }
        final CheckerResultType type;
        // Exact equality is tested first, so an empty definition against a table with no key is
        // MATCH, not NOT_FOUND.
        if (actual.equals(new HashSet<PrimaryKey>(Arrays.asList(primaryKeys)))) {
            type = CheckerResultType.MATCH;
        } else if (actual.isEmpty()) {
            type = CheckerResultType.NOT_FOUND;
        } else {
            type = CheckerResultType.UNMATCH;
        }
        return new CheckerResult(MSG_PRIMARY_KEY.get(table, Arrays.toString(primaryKeys)), type);
    }

    /**
     * @return 定義の外部キーがすべてあればMATCH、欠けていればNOT_FOUND
     */
    public CheckerResult hasForeignKey(final Connection connection, final String table,
                                       final ForeignKey[] foreignKeys) throws SQLException {
        final Set<ForeignKey> actual = new HashSet<ForeignKey>();
        final ResultSet rs = connection.getMetaData().getImportedKeys(null, null, table);
        try {
            while (rs.next()) {
                actual.add(new ForeignKey(rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME"),
                                          rs.getString("FKTABLE_NAME"), rs.getString("FKCOLUMN_NAME"),
                                          rs.getShort("KEY_SEQ")));
            }
        } finally {
            DbUtils.close(rs);
        }
        // Only containment is checked: extra foreign keys in the database still give MATCH, and
        // any missing one gives NOT_FOUND, never UNMATCH.
        final CheckerResultType type = actual.containsAll(Arrays.asList(foreignKeys))
            ? CheckerResultType.MATCH : CheckerResultType.NOT_FOUND;
        return new CheckerResult(MSG_FOREIGN_KEY.get(table, Arrays.toString(foreignKeys)), type);
    }
}
