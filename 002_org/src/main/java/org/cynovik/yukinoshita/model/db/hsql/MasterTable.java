/*
 * Defines the MASTER table, with one row per board keyed by game type, width, height and
 * fingerprint, and the queries that look up or add those rows. A single instance reached through
 * instance() supplies the schema pieces that the AbstractTable base reads: columns, primary key
 * and a unique constraint. The same schema is returned whatever DatabaseVersion is passed. insert
 * first looks a row up and adds it only when it is absent, then reads it back so the returned
 * Master carries the generated MASTER_ID. ScoreTable calls selectFromUnique to find the board that
 * its scores refer to.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.Fingerprints;
import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.UBeanHandler;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.Master;

/**
 * MASTERテーブル。盤面 (ゲームの種類、盤の大きさ、指紋) ごとに一行。
 */
final class MasterTable extends AbstractTable {
    /**
     * MASTER_ID is the identity column, so the database assigns it; size 0 on every column means
     * no length is given, including for the VARBINARY fingerprint.
     */
    private static final HsqldbColumn[] columns_s_ = {
        new HsqldbColumn("MASTER_ID", "INTEGER", 0, "NOT NULL", true),
        new HsqldbColumn("GAME_TYPE", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("WIDTH", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("HEIGHT", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("FINGERPRINT", "VARBINARY", 0, "NOT NULL")
    };
    private static final PrimaryKey[] primaryKey_s_ = { new PrimaryKey("MASTER_ID", (short)1) };

    /**
     * The shared column list for every lookup; callers append a WHERE clause, hence the trailing
     * space.
     */
    private static final String SELECT =
        "SELECT master_id, game_type, width, height, fingerprint FROM master ";

    private static final MasterTable instance_s_ = new MasterTable();

    static MasterTable instance() {
        return instance_s_;
    }

    private MasterTable() {
    }

    @Override
    public boolean exists(final DatabaseVersion version) {
        // The table is present at every database version.
        return true;
    }

    public String getTable() {
        return "MASTER";
    }

    @Override
    protected PrimaryKey[] getPrimaryKeys(final DatabaseVersion version) {
        return primaryKey_s_;
    }

    @Override
    protected ForeignKey[] getForeignKeys(final DatabaseVersion version) {
        return ForeignKey.EMPTY_ARRAY;
    }

    @Override
    protected HsqldbColumn[] getColumns(final DatabaseVersion version) {
        return columns_s_;
    }

    @Override
    protected String getInTableConstraints() {
        // Enforces the same four-column key that selectFromUnique and insert query by, so each
        // board has at most one row.
        return "CONSTRAINT uq1_master UNIQUE (game_type, width, height, fingerprint)";
    }

    @Override
    protected String[] getInterTableConstraintQueries() {
        return new String[0];
    }

    /**
     * @return 木の盤面の行。なければnull
     */
    Master selectFromUnique(final Connection connection, final RootGameTree tree, final GameType gameType,
                            final SgfSize size) throws SQLException {
        // The fingerprint is computed from the tree here, while the game type and size come from
        // the caller rather than from the tree.
        return new UQueryRunner().query(connection,
                SELECT + "WHERE game_type = ? AND width = ? AND height = ? AND fingerprint = ?",
                new UBeanHandler<Master>(Master.class),
                gameType.getIntValue(), size.width(), size.height(), Fingerprints.calcFingerprintArray(tree));
    }

    /**
     * @return 行。なければnull
     */
    Master selectFromPk(final Connection connection, final int masterId) throws SQLException {
        return new UQueryRunner().query(connection, SELECT + "WHERE master_id = ?",
                                        new UBeanHandler<Master>(Master.class), masterId);
    }

    /**
     * 木の盤面の行がなければ追加する。
     * @return 木の盤面の行
     */
    Master insert(final Connection connection, final RootGameTree tree) throws SQLException {
        final Master master = new Master(tree);
        final UQueryRunner runner = new UQueryRunner();
        final String where = "WHERE game_type = ? AND width = ? AND height = ? AND fingerprint = ?";
        // The key values come from the Master built from the tree, in the order of the WHERE
        // placeholders. The same array is reused for the first lookup, the insert and the second
        // lookup.
        final Object[] key = { master.getGameType(), master.getWidth(), master.getHeight(), master.getFingerprint() };
        Master result = runner.query(connection, SELECT + where, new UBeanHandler<Master>(Master.class), key);
        if (result == null) {
            // Passing null for MASTER_ID lets the identity column assign the id; the row is then
            // read back by the same key to get that id.
            runner.update(connection,
                    "INSERT INTO master (master_id, game_type, width, height, fingerprint) VALUES(null, ?, ?, ?, ?)",
                    key);
            result = runner.query(connection, SELECT + where, new UBeanHandler<Master>(Master.class), key);
        }
        return result;
    }

    /**
     * @return 木と同じ順の、各木の盤面の行
     */
    List<Master> insert(final Connection connection, final List<RootGameTree> trees) throws SQLException {
        final List<Master> result = new ArrayList<Master>(trees.size());
        for (final RootGameTree tree : trees) {
            // Each tree goes through the single-tree insert on the same connection, one after
            // another. A board that appears twice in the list is found by the second lookup, so
            // both entries map to the same row.
            result.add(insert(connection, tree));
        }
        return result;
    }
}
