/*
 * Defines the SCORE table, with one row per solving record tied to a MASTER row, and the
 * statements that add, list and count those records. Like MasterTable, a single instance gives
 * AbstractTable the columns, primary key and foreign key, the same for every DatabaseVersion. The
 * link to MASTER is also added as a separate ALTER TABLE statement with ON DELETE CASCADE. Reading
 * scores for a tree first resolves the tree's board through MasterTable, so scores are found by
 * board rather than by tree identity.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.Master;
import org.cynovik.yukinoshita.model.db.Score;

/**
 * SCOREテーブル。問題を解いた記録ごとに一行。
 */
final class ScoreTable extends AbstractTable {
    /**
     * TIME_LIMIT is the only nullable column, which lets a record carry no time limit; SCORE_ID is
     * assigned by the database.
     */
    private static final HsqldbColumn[] columns_s_ = {
        new HsqldbColumn("SCORE_ID", "INTEGER", 0, "NOT NULL", true),
        new HsqldbColumn("MASTER_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("USER", "VARCHAR", 0, "NOT NULL"),
        new HsqldbColumn("RESULT", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("PP", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("TIME_LIMIT", "INTEGER", 0, "NULL"),
        new HsqldbColumn("ELAPSED", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("PLAYED", "TIMESTAMP", 0, "NOT NULL")
    };
    private static final PrimaryKey[] primaryKey_s_ = { new PrimaryKey("SCORE_ID", (short)1) };
    private static final ForeignKey[] foreignKeys_s_ = {
        new ForeignKey("MASTER", "MASTER_ID", "SCORE", "MASTER_ID", (short)1)
    };

    private static final ScoreTable instance_s_ = new ScoreTable();

    static ScoreTable instance() {
        return instance_s_;
    }

    private ScoreTable() {
    }

    @Override
    public boolean exists(final DatabaseVersion version) {
        return true;
    }

    public String getTable() {
        return "SCORE";
    }

    @Override
    protected PrimaryKey[] getPrimaryKeys(final DatabaseVersion version) {
        return primaryKey_s_;
    }

    @Override
    protected ForeignKey[] getForeignKeys(final DatabaseVersion version) {
        return foreignKeys_s_;
    }

    @Override
    protected HsqldbColumn[] getColumns(final DatabaseVersion version) {
        return columns_s_;
    }

    @Override
    protected String getInTableConstraints() {
        // No constraint is declared inside CREATE TABLE; the foreign key is added afterwards by
        // getInterTableConstraintQueries.
        return "";
    }

    @Override
    protected String[] getInterTableConstraintQueries() {
        return new String[] {
            "ALTER TABLE score ADD CONSTRAINT fk1_score FOREIGN KEY (master_id) "
            + "REFERENCES master(master_id) ON DELETE CASCADE"
        };
    }

    /**
     * 制限時間が0なら制限時間なし (NULL) として追加する。
     */
    void insertScoreImpl(final Connection connection, final Score score) throws SQLException {
        // The played time is rebuilt as a java.sql.Timestamp from its millisecond value. A time
        // limit of 0 is stored as NULL: for example, 0 becomes NULL while 300 is stored as 300.
        new UQueryRunner().update(connection,
                "INSERT INTO score (score_id, master_id, user, result, pp, time_limit, elapsed, played) "
                + "VALUES(null, ?, ?, ?, ?, ?, ?, ?)",
                score.getMasterId(), score.getUser(), score.getResult(), score.getPp(),
                score.getTimeLimit() == 0 ? null : score.getTimeLimit(), score.getElapsed(),
                new Timestamp(score.getPlayed().getTime()));
    }

    /**
     * @return 木の盤面の記録 (古い順)。なければ空
     */
    Score[] selectFromMaster(final Connection connection, final RootGameTree tree) throws SQLException {
        final Master master = MasterTable.instance().selectFromUnique(connection, tree, tree.getGameType(),
                                                                      tree.getSize());
        // A board with no MASTER row can have no scores, so an empty array is returned without
        // querying SCORE.
        if (master == null) {
            return new Score[0];
        }
        final List<Score> list = new UQueryRunner().query(connection,
                "SELECT score_id, master_id, user, result, pp, time_limit, elapsed, played "
                + "FROM score WHERE master_id = ? ORDER BY played, score_id",
                Score.class, master.getMasterId());
        return list.toArray(new Score[list.size()]);
    }

    int selectCount(final Connection connection) throws SQLException {
        // count('X') counts every row of SCORE. ScalarHandler returns the single value as a
        // Number, which is then narrowed to int.
        final Number number = new UQueryRunner().query(connection, "SELECT count('X') records FROM score",
                                                       new ScalarHandler<Number>());
        return number.intValue();
    }
}
