/*
 * Maps the FILE_INDEX table, which holds one row per canonical file path with a 16-byte digest and
 * an integer FILE_ID key, and provides reads, batch writes and deletes on it. The schema methods
 * report fixed column, key and constraint arrays for every DatabaseVersion. The main path is
 * refresh. It canonicalizes each snapshot's file and looks up existing rows by path. It then
 * splits the snapshots into updates and inserts, writes both batches, and re-reads the rows so
 * callers get the stored FILE_ID values. Every method works on a Connection supplied by the caller
 * and keeps no state between calls.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.cynovik.io.FileSnapshot;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.UBeanHandler;
import org.cynovik.sql.UBeanListHandler;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.FileIndex;

/**
 * Reached only through the shared instance from instance(), since the constructor is private; no
 * field is reassigned after class loading.
 */
final class FileIndexTable extends AbstractTable {
    private static final Log log_s_ = LogFactory.getLog(FileIndexTable.class);
    private static final HsqldbColumn[] columns_s_ = {
            new HsqldbColumn("FILE_ID", "INTEGER", 0, "NOT NULL", true),
            new HsqldbColumn("PATH", "VARCHAR", 0, "NOT NULL"),
            new HsqldbColumn("DIGEST", "VARBINARY", 16, "NOT NULL") };
    /**
     * FILE_ID alone is the key, and update and delete address rows by it. insert passes null for
     * it, leaving the value to the database.
     */
    private static final PrimaryKey[] primaryKey_s_ = { new PrimaryKey("FILE_ID", (short)1) };
    private static final ForeignKey[] foreignKeys_s_ = {};
    private static final FileIndexTable instance_s_ = new FileIndexTable();

    static FileIndexTable instance() {
        return instance_s_;
    }

    private FileIndexTable() {
    }

    @Override
    public boolean exists(DatabaseVersion version) {
        // テーブル作成用のSQLを持っているので常に存在する。
        return true;
    }

    public String getTable() {
        return "FILE_INDEX";
    }

    @Override
    public PrimaryKey[] getPrimaryKeys(DatabaseVersion version) {
        return primaryKey_s_;
    }

    @Override
    public HsqldbColumn[] getColumns(DatabaseVersion version) {
        return columns_s_;
    }

    @Override
    protected ForeignKey[] getForeignKeys(DatabaseVersion version) {
        return foreignKeys_s_;
    }

    @Override
    protected String getInTableConstraints() {
        // Because PATH is unique, a lookup by path finds at most one row, so refresh can treat
        // each result as either one existing index or none.
        return "CONSTRAINT uq1_file_index UNIQUE (path)";
    }

    @Override
    protected String[] getInterTableConstraintQueries() {
        return new String[0];
    }

    /**
     * Returns every row. An empty table gives an empty list, not null.
     */
    List<FileIndex> select(Connection connection) throws SQLException {
        return new QueryRunner().<List<FileIndex>>query(
                connection, "SELECT file_id, path, digest FROM file_index",
                new UBeanListHandler<FileIndex>(FileIndex.class));
    }

    /**
     * fileIdからデータを取得する。
     * @param connection DB connection.
     * @param fileId the FILE_ID.
     * @return descriptor. if not found, null.
     * @throws SQLException when db error.
     */
    public FileIndex selectFromId(Connection connection, int fileId) throws SQLException {
        FileIndex index = new QueryRunner().<FileIndex>query(
                connection, "SELECT file_id, path, digest FROM file_index WHERE file_id=?",
                fileId, new UBeanHandler<FileIndex>(FileIndex.class));
        return index;
    }

    /**
     * Returns null when no row has exactly this path. Pass the same canonical form that refresh
     * stores.
     */
    FileIndex selectFromPath(Connection connection, String path) throws SQLException {
        FileIndex index = new QueryRunner().<FileIndex>query(
                connection, "SELECT file_id, path, digest FROM file_index WHERE path=?",
                path, new UBeanHandler<FileIndex>(FileIndex.class));
        return index;
    }

    /**
     * Builds one single-parameter row per path and runs the same lookup for each. refresh reads
     * the result by position against paths and treats a null entry as no stored row, so it expects
     * the list to match paths in length and order.
     */
    List<FileIndex> selectFromPath(Connection connection, List<String> paths) throws SQLException {
        final Object[][] values = new Object[paths.size()][1];
        for (int i = 0; i < values.length; ++i) {
            values[i][0] = paths.get(i);
        }
        return
            new UQueryRunner().<FileIndex>queryOneRecord(
                    connection, "SELECT file_id, path, digest FROM file_index WHERE path=?",
                    values, FileIndex.class);
    }

    /**
     * Returns the rows for the snapshots' paths after writing, in snapshot order. Example: a.sgf
     * is already indexed as FILE_ID 4 and b.sgf is new. a.sgf goes to updatedIndexes with its new
     * digest, b.sgf goes to insertedIndexes without an id, and the final lookup returns row 4 and
     * b.sgf's newly created row. An IOException from getCanonicalPath stops the call before any
     * database access.
     */
    List<FileIndex> refresh(Connection connection, final List<FileSnapshot> snapshots)
            throws IOException, SQLException {
        // 更新・追加対象のパスリストを作成する。
        final List<String> paths = new ArrayList<String>(snapshots.size());
        for (FileSnapshot snapshot : snapshots) {
            paths.add(snapshot.file().getCanonicalPath());
        }

        // DBに一致するインデクスがあるか調べる。
        final List<FileIndex> oldIndexes = selectFromPath(connection, paths);

        final List<FileIndex> insertedIndexes = new ArrayList<FileIndex>(oldIndexes.size());
        final List<FileIndex> updatedIndexes  = new ArrayList<FileIndex>(oldIndexes.size());
        // The index i addresses snapshots, paths and oldIndexes together, so all three must stay
        // aligned.
        for (int i = 0; i < snapshots.size(); ++i) {
            final FileIndex old = oldIndexes.get(i);
            if (old == null) {
                // 該当するファイルが存在しないので新規追加する
                FileIndex newIndex = new FileIndex();
                newIndex.setPath(paths.get(i));
                newIndex.setDigest(snapshots.get(i).getDigest());
                insertedIndexes.add(newIndex);
            } else {
                // 既存のインデクスなのでダイジェストを更新する
                old.setDigest(snapshots.get(i).getDigest());
                updatedIndexes.add(old);
            }
        }
        // Both batches must finish before the re-read below. The re-read is the only way FILE_ID
        // values of new rows reach the caller, because the FileIndex objects built for inserts
        // never receive one.
        update(connection, updatedIndexes);
        insert(connection, insertedIndexes);

        // 最新でインデクスを取得して返却する
        final List<FileIndex> newIndexes = selectFromPath(connection, paths);
        return newIndexes;
    }

    /**
     * Rewrites path and digest by FILE_ID in one batch, binding path, digest and then file_id to
     * match the placeholders. Any per-row count other than 1, such as 0 for a row deleted since it
     * was read, raises an SQLException after the whole batch has run.
     */
    private void update(Connection connection, List<FileIndex> indexes) throws SQLException {
        final Object[][] values = new Object[indexes.size()][3];
        for (int i = 0; i < values.length; ++i) {
            final FileIndex index = indexes.get(i);
            values[i][0] = index.getPath();
            values[i][1] = index.getDigest();
            values[i][2] = index.getFileId();
        }
        final int[] updates =
            new UQueryRunner().batch(
                    connection,
                    "UPDATE file_index SET path=?, digest=? WHERE file_id=?",
                    values);
        for (int update : updates) {
            if (update != 1) {
                throw new SQLException("DB is broken: update error record:" + update);
            }
        }
    }

    /**
     * ファイル情報を挿入する。
     * @param connection DB connection.
     * @param indexes file index entries.
     * @throws SQLException when db error.
     */
    private void insert(Connection connection, List<FileIndex> indexes) throws SQLException {
        // Only path and digest are bound, because FILE_ID is written as a literal null in the
        // statement.
        final Object[][] values = new Object[indexes.size()][2];
        for (int i = 0; i < values.length; ++i) {
            final FileIndex index = indexes.get(i);
            values[i][0] = index.getPath();
            values[i][1] = index.getDigest();
        }
        final int[] inserts =
            new UQueryRunner().batch(
                    connection,
                    "INSERT INTO file_index (file_id, path, digest) VALUES(null, ?, ?)",
                    values);
        for (int insert : inserts) {
            if (insert != 1) {
                throw new SQLException("DB is broken: insert error record:" + insert);
            }
        }
    }

    /**
     * Returns true when one row was removed and false when none matched. A count above 1 raises an
     * SQLException. The trace line is written in both normal cases.
     */
    boolean delete(Connection connection, int fileId) throws SQLException {
        final int deleted =
            new QueryRunner().update(
                    connection,
                    "DELETE FROM file_index WHERE file_id = ? ",
                    new Object[]{ fileId });
        if (1 < deleted) {
            throw new SQLException("DB is broken: delete error record:" + deleted);
        }
        log_s_.log(LogLevel.TRACE, "DELETE: fileId={0}", fileId);
        return deleted == 1;
    }

    int deleteAll(Connection connection) throws SQLException {
        final int deleted =
            new QueryRunner().update(connection, "DELETE FROM file_index");
        log_s_.log(LogLevel.TRACE, "DELETE ALL: {0} records.", deleted);
        return deleted;
    }

    /**
     * count('X') counts every row whatever its column values. ScalarHandler yields the first
     * column of the single result row, so an empty table gives 0.
     */
    int selectCount(Connection connection) throws SQLException {
        final Number number =
            new QueryRunner().<Number>query(
                    connection, "SELECT count('X') records FROM file_index",
                    new ScalarHandler());
        return number.intValue();
    }
}
