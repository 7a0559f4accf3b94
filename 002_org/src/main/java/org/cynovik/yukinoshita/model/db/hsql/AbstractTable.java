/*
 * Base for one HSQLDB table's definition across database versions: subclasses supply columns, keys
 * and constraint SQL for each version, and this class turns them into DDL and compares them with
 * the live schema. Setup runs in two phases, create for the tables and then addConstraint, so a
 * cross-table constraint is only issued once its target exists. selfCheck first makes sure the
 * table exists, creating it when missing, then gathers column, primary key and foreign key results
 * from Checker as children of the table result, re-adding missing foreign keys along the way.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sql.Checker;
import org.cynovik.sql.CheckerResult;
import org.cynovik.sql.CheckerResultType;
import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.Table;

/**
 * DBのバージョンごとのテーブル定義を扱う基底クラス。
 * テーブルの作成、制約の追加、スキーマの自己チェックを行う。
 */
public abstract class AbstractTable implements Table {
    private static final Log log_s_ = LogFactory.getLog(AbstractTable.class);

    /**
     * Reported by checkTable when it had to create the missing table; it takes the table name.
     */
    public static final Message NT_CRATE_TABLE   = new Message(AbstractTable.class, "ntCreateTable");
    /**
     * Reported for a version in which this table does not exist; it takes the table name and the
     * version.
     */
    public static final Message NT_NO_CHECK_BY_VERSION   = new Message(AbstractTable.class, "ntNoCheckByVersion");

    /**
     * Drops any existing table of this name first, so its rows are lost, together with the foreign
     * keys of other tables that refer to it. Only in-table constraints
     * are created here. Constraints that refer to other tables come from addConstraint once those
     * tables exist.
     */
    public void create(final Connection connection) throws SQLException {
        final QueryRunner runner = new QueryRunner();
        runner.update(connection, "DROP TABLE " + getTable() + " IF EXISTS CASCADE");

        // The table is built from the CURRENT version's columns and keys, whatever version a
        // caller of selfCheck is checking.
        final String query = HsqldbQueryBuilder.instance().buildTable(getTable(),
                                                                      getColumns(),
                                                                      getPrimaryKeys(),
                                                                      getInTableConstraints()
                                                                      );

        log_s_.log(LogLevel.TRACE, "CREATE:{0}", query);
        runner.update(connection, query);
    }

    /**
     * Runs each inter-table query in order; the first SQLException stops the loop and propagates,
     * and the constraints added before it stay in place.
     */
    public void addConstraint(final Connection connection) throws SQLException {
        final QueryRunner runner = new QueryRunner();

        final String[] queries = getInterTableConstraintQueries();
        for(final String query : queries) {
            runner.update(connection, query);
        }
    }

    /**
     * Checks against DatabaseVersion.CURRENT; being final, subclasses can only change the
     * versioned overload.
     */
    public final CheckerResult selfCheck(final Connection connection) {
        return selfCheck(connection, DatabaseVersion.CURRENT);
    }

    public CheckerResult selfCheck(final Connection connection,
                                   final DatabaseVersion version) {
        // A table that does not exist in that version is reported as MATCH, so it never counts as
        // a mismatch.
        if(!exists(version)) {
            return new CheckerResult(NT_NO_CHECK_BY_VERSION.get(getTable(), version), CheckerResultType.MATCH);
        }

        CheckerResult result = null;
        // A failure here returns a single UNMATCH result with no children, because there is no
        // table result to attach them to.
        try {
            result = checkTable(connection);
        } catch (final SQLException e) {
            return new CheckerResult(Checker.NT_DB_ERROR.get(e.getLocalizedMessage()),
                                     CheckerResultType.UNMATCH);
        }

        final List<CheckerResult> list = new ArrayList<CheckerResult>();
        // If a query fails partway, the results gathered before it are kept and one UNMATCH entry
        // follows them; a failing foreign key check, for example, leaves the column and primary
        // key results followed by the error.
        try {
            checkColumns(connection, version, list);
            list.add(checkForignKeys(connection, version));
        } catch (final SQLException e) {
            list.add(new CheckerResult(Checker.NT_DB_ERROR.get(e.getLocalizedMessage()),
                                       CheckerResultType.UNMATCH));
        }

        // Every sub-result becomes a child of the table result, which may be the creation message
        // from checkTable.
        for(final CheckerResult checkerResult : list) {
            result.addChild(checkerResult);
        }
        return result;
    }

    /**
     * A missing table is created and constrained on the spot and then reported as MATCH with
     * NT_CRATE_TABLE; any other result from Checker is returned as it is.
     */
    private CheckerResult checkTable(final Connection connection) throws SQLException {
        CheckerResult result = Checker.instance().hasTable(connection, this);
        if(CheckerResultType.NOT_FOUND == result.getType()) {
            create(connection);
            addConstraint(connection);
            result = new CheckerResult(NT_CRATE_TABLE.get(getTable()), CheckerResultType.MATCH);
        }
        return result;
    }

    /**
     * Adds one result for each entry Checker returns for the version's columns, then one for its
     * primary keys.
     */
    private void checkColumns(final Connection connection,
                              final DatabaseVersion version,
                              final List<CheckerResult> list) throws SQLException {
        final List<CheckerResult> results
        = Checker.instance().hasColumn(connection,
                                       getTable(),
                                       getColumns(version));
        list.addAll(results);

        list.add(Checker.instance().hasPrimeryKey(connection,
                                                  getTable(),
                                                  getPrimaryKeys(version)));
    }

    /**
     * Only a NOT_FOUND result triggers the repair, and the result of the second check is returned
     * whatever it is.
     */
    private CheckerResult checkForignKeys(final Connection connection,
                                          final DatabaseVersion version) throws SQLException {
        CheckerResult result = Checker.instance().hasForeignKey(connection,
                                                                getTable(),
                                                                getForeignKeys(version));

        if(result.getType() == CheckerResultType.NOT_FOUND) {
            // FKが外れている場合は再設定してから再度チェックする。
            log_s_.log(LogLevel.INFO, "FKが外れていたので再設定します。テーブル名：{0}", getTable());

            final QueryRunner runner = new QueryRunner();
            final String[] queries = getInterTableConstraintQueries();
            for(final String query : queries) {
                // Each failure is logged and skipped so the remaining queries still run; the
                // recheck below decides the outcome.
                try {
                    runner.update(connection, query);
                } catch(final SQLException e) {
                    log_s_.log(LogLevel.INFO, e, "FK再設定時に例外が発生しましたが無視します。テーブル名：{0}", getTable());
                }
            }

            result = Checker.instance().hasForeignKey(connection,
                                                      getTable(),
                                                      getForeignKeys(version));
        }

        return result;
    }

    /**
     * 引数のバージョンにおいて存在するテーブルならtrue。
     * @param version
     */
    public abstract boolean exists(DatabaseVersion version);

    /**
     * 一番最新のバージョンでのプライマリキー。
     */
    public final PrimaryKey[] getPrimaryKeys() {
        return getPrimaryKeys(DatabaseVersion.CURRENT);
    }

    /**
     * 指定バージョンのプライマリキー。
     * @param version
     */
    protected abstract PrimaryKey[] getPrimaryKeys(DatabaseVersion version);

    /**
     * 一番最新のバージョンでのフォーリンキー。
     */
    public final ForeignKey[] getForeignKeys() {
        return getForeignKeys(DatabaseVersion.CURRENT);
    }

    /**
     * 指定バージョンのフォーリンキー。
     * @param version
     */
    protected abstract ForeignKey[] getForeignKeys(DatabaseVersion version);

    /**
     * 一番最新のバージョンでのカラム。
     */
    public final HsqldbColumn[] getColumns() {
        return getColumns(DatabaseVersion.CURRENT);
    }

    /**
     * 指定バージョンのカラム。
     * @param version
     */
    protected abstract HsqldbColumn[] getColumns(DatabaseVersion version);

    /**
     * テーブル定義の中に書く制約。
     */
    protected abstract String getInTableConstraints();

    /**
     * テーブル間の制約を設定するクエリ群。
     */
    protected abstract String[] getInterTableConstraintQueries();

}
