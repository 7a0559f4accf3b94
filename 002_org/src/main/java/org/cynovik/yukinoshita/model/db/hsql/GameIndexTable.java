/*
 * Maps the GAME_INDEX table, which holds one row per game keyed by its file id and its position in
 * that file, and keeps the table in step with GameIndex beans. The static arrays describe the
 * columns for each database version, the composite primary key and the references to FILE_INDEX
 * and MASTER. The AbstractTable overrides serve these arrays from one shared instance. The refresh
 * methods first read the stored row for each bean's key, then insert the bean when no row exists,
 * update it when it differs and skip it when it is equal. Every statement runs on the Connection
 * the caller passes in.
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
import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.UBeanHandler;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.GameIndex;

final class GameIndexTable extends AbstractTable {
    private static final Log log_s_ = LogFactory.getLog(GameIndexTable.class);
    
    /**
     * FILE_ID INT
     * FILE_ORDER INT
     * MASTER_ID INT
     * GAME_INFO VARCHAR
     * KEYWORD VARCHAR
     */
    static private final HsqldbColumn[] columns_V1_s_ = {
        new HsqldbColumn("FILE_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("FILE_ORDER", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("MASTER_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("GAME_INFO", "VARCHAR", 0, "NULL"),
        new HsqldbColumn("KEYWORD", "VARCHAR", 0, "NULL")
    };
    
    /**
     * FILE_ID INT
     * FILE_ORDER INT
     * MASTER_ID INT
     * GAME_TYPE INT
     * MOVE INT
     * PROCEDURE VARCHAR
     * DATE VARCHAR
     */
    static private final HsqldbColumn[] columns_V2_s_ = {
        new HsqldbColumn("FILE_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("FILE_ORDER", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("MASTER_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("GAME_TYPE", "INTEGER", 0, "NOT NULL", "DEFAULT 1"),
        new HsqldbColumn("MOVE", "INTEGER", 0, "NOT NULL", "DEFAULT 0"),
        new HsqldbColumn("PROCEDURE", "VARCHAR", 0, "NULL"),
        new HsqldbColumn("DATE", "VARCHAR", 0, "NULL")
    };
    
    /**
     * Composite key: a game is identified by its file and by its FILE_ORDER within that file. The
     * short gives each column's position in the key.
     */
    static private final PrimaryKey[] primaryKey_s_ = {
        new PrimaryKey("FILE_ID", (short)1),
        new PrimaryKey("FILE_ORDER", (short)2)
    };

    /**
     * Describes the same two references that getInterTableConstraintQueries adds as constraints:
     * FILE_ID into FILE_INDEX and MASTER_ID into MASTER.
     */
    static private final ForeignKey[] foreignKeys_s_ = {
        new ForeignKey("FILE_INDEX", "FILE_ID", "GAME_INDEX", "FILE_ID", (short)1),
        new ForeignKey("MASTER", "MASTER_ID", "GAME_INDEX", "MASTER_ID", (short)1),
    };
    
    static GameIndexTable instance() {
        return instance_s_;
    }
    
    private GameIndexTable() {};
    
    /**
     * Created once when the class loads. instance() hands out this shared object, and the private
     * constructor stops any other instance from being built.
     */
    private static final GameIndexTable instance_s_ = new GameIndexTable();

    @Override
    public boolean exists(DatabaseVersion version) {
        // The table is present in every DatabaseVersion.
        return true;
    }

    @Override
    public String getTable() {
        return "GAME_INDEX";
    }

    @Override
    public HsqldbColumn[] getColumns(DatabaseVersion version) {
        // V_1 has GAME_INFO and KEYWORD. V_2 replaces them with GAME_TYPE (default 1), MOVE
        // (default 0), PROCEDURE and DATE. The SQL below uses only the V_2 columns.
        switch (version) {
        case V_1:
            return columns_V1_s_;
        case V_2:
            return columns_V2_s_;
        }
        // Reached only for a version with no case. With assertions off, the caller gets an empty
        // column list instead of an error.
        assert false : "Unknown version: " + version;
        return new HsqldbColumn[0];
    }

    @Override
    public PrimaryKey[] getPrimaryKeys(DatabaseVersion version) {
        // The same key is used for every version.
        return primaryKey_s_;
    }
    
    protected ForeignKey[] getForeignKeys(DatabaseVersion version) {
        return foreignKeys_s_;
    }
    
    @Override
    protected String getInTableConstraints() {
        return "";
    }
    
    /**
     * The DELETE must run before the first ALTER: it removes game rows whose FILE_ID has no
     * FILE_INDEX row, and adding the foreign key would fail on those rows. With <> ALL, an empty
     * FILE_INDEX makes the condition true for every row, so all games are deleted. Once the
     * constraints are in place, ON DELETE CASCADE removes a game whenever its file row or master
     * row is deleted.
     */
    protected String[] getInterTableConstraintQueries() {
        return new String[] {
                "DELETE FROM game_index g WHERE g.file_id <> ALL " +
                "( SELECT f.file_id FROM file_index f );",
                "ALTER TABLE game_index ADD CONSTRAINT " +
                "fk1_game_index FOREIGN KEY (file_id) " +
                "REFERENCES file_index(file_id) ON DELETE CASCADE;",
                "ALTER TABLE game_index ADD CONSTRAINT fk2_game_index " +
                "FOREIGN KEY (master_id) REFERENCES master(master_id) " +
                "ON DELETE CASCADE;"
        };
    }
    
    /**
     * Upserts one game. It looks up the row with the same FILE_ID and FILE_ORDER, inserts when
     * there is none, and does nothing when GameIndex.equals reports the bean unchanged. Otherwise
     * it rewrites the non-key columns. The comparison only covers the seven columns the lookup
     * selects.
     */
    void refresh(Connection connection,
                        GameIndex gameIndex)
    throws  SQLException {
        GameIndex old = selectFromFileIdAndIndex(connection,
                                                 gameIndex.getFileId(),
                                                 gameIndex.getFileOrder());
        if (null == old) {
            insert(connection, gameIndex);
            return;
        } else if (gameIndex.equals(old)) {
            return;
        }
        update(connection, gameIndex);
    }
    
    /**
     * Batch form of refresh: it runs one lookup per bean, splits the beans into rows to update and
     * rows to insert, and drops the unchanged ones. It depends on the lookup returning a list
     * aligned with gameIndices: one entry per bean, in the same order, with null where no row
     * matched. For example, beans with keys (1,0) and (1,1), where only (1,0) is stored, give
     * [row, null], so (1,1) goes to toInsert.
     */
    void refresh(Connection connection,
            List<GameIndex> gameIndices)
    throws  SQLException {
        List<GameIndex> old = selectFromFileIdAndIndex(connection, gameIndices);
        List<GameIndex> toInsert = new ArrayList<GameIndex>(old.size());
        List<GameIndex> toUpdate = new ArrayList<GameIndex>(old.size());
        for (int i = 0; i < gameIndices.size(); i++) {
            GameIndex gameIndex = gameIndices.get(i);
            GameIndex ol = old.get(i);
            if (null == ol) {
                toInsert.add(gameIndex);
            } else if (gameIndex.equals(ol)) {
            } else {
                toUpdate.add(gameIndex);
            }
        }
        // Updates run before inserts. Each batch method returns at once when its list is empty.
        update(connection, toUpdate);
        insert(connection, toInsert);
    }
    
    /**
     * Builds one (fileId, fileOrder) parameter row per bean and runs the key lookup for each row
     * through UQueryRunner.queryOneRecord.
     */
    private List<GameIndex> selectFromFileIdAndIndex(Connection connection,
                                                     List<GameIndex> gameIndices)
    throws  SQLException {
        Object [][] params = new Object[gameIndices.size()][2];
        for (int i = 0; i < params.length; i++) {
            GameIndex g = gameIndices.get(i);
            params[i][0] = g.getFileId();
            params[i][1] = g.getFileOrder();
        }
        return new UQueryRunner().<GameIndex>queryOneRecord(
                connection,
                "SELECT file_id, file_order, master_id, game_type, move, procedure, date " +
                "FROM game_index WHERE file_id=? AND file_order=?",
                params,
                GameIndex.class);
    }
    
    /**
     * Maps the row with this key onto a GameIndex through UBeanHandler. The single-game refresh
     * treats a null result as meaning no row is stored.
     */
    private GameIndex selectFromFileIdAndIndex(Connection connection,
                                               int fileId,
                                               int fileOrder)
    throws  SQLException {
        return new QueryRunner().<GameIndex>query(
                connection,
                "SELECT file_id, file_order, master_id, game_type, move, procedure, date " +
                "FROM game_index WHERE file_id=? AND file_order=?",
                new Object[]{fileId, fileOrder},
                new UBeanHandler<GameIndex>(GameIndex.class));
    }
    
    private void insert(Connection connection,
            GameIndex gameIndex)
    throws  SQLException {
        // The argument order that follows matches the column order in the INSERT.
        int ret = new QueryRunner().update(
                connection,
                "INSERT INTO game_index (file_id, file_order, master_id, " +
                "game_type, move, procedure, date) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?)",
                gameIndex.getFileId(),
                gameIndex.getFileOrder(),
                gameIndex.getMasterId(),
                gameIndex.getGameType(),
                gameIndex.getMove(),
                gameIndex.getProcedure(),
                gameIndex.getDate());
        // A single-row insert must report exactly one affected row. Any other count is raised as
        // an SQLException.
        if (ret != 1) {
            throw new SQLException("DB is broken: insert error record:" + ret);
        }
        log_s_.log(LogLevel.TRACE, "INSERT: {0}", gameIndex);
    }
    
    private void insert(Connection connection,
            List<GameIndex> gameIndices)
    throws  SQLException {
        // Nothing to insert, so the batch call is skipped entirely.
        if (gameIndices.isEmpty()) {
            return;
        }
        // Each parameter row follows the INSERT placeholders: the two key columns, then MASTER_ID,
        // GAME_TYPE, MOVE, PROCEDURE and DATE.
        Object [][] params = new Object[gameIndices.size()][7];
        for (int i = 0; i < params.length; i++) {
            GameIndex g = gameIndices.get(i);
            params[i][0] = g.getFileId();
            params[i][1] = g.getFileOrder();
            params[i][2] = g.getMasterId();
            params[i][3] = g.getGameType();
            params[i][4] = g.getMove();
            params[i][5] = g.getProcedure();
            params[i][6] = g.getDate();
        }
        for(int ret :  new UQueryRunner().batch(
                connection,
                "INSERT INTO game_index (file_id, file_order, master_id, " +
                "game_type, move, procedure, date) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?)",
                params)) {
            // Each batched statement must affect exactly one row. The first one that does not
            // raises an SQLException.
            if (ret != 1) {
                throw new SQLException("DB is broken: insert error record:" + ret);
            }
        }
    }
    
    private void update(Connection connection,
            GameIndex gameIndex)
    throws  SQLException {
        // Only the non-key columns are set. The key goes last so that it matches the WHERE
        // placeholders.
        int ret = new QueryRunner().update(
                connection,
                "UPDATE game_index SET " +
                "master_id=?, game_type=?, move=?, procedure=?, date=?" +
                "WHERE file_id=? AND file_order=?",
                gameIndex.getMasterId(),
                gameIndex.getGameType(),
                gameIndex.getMove(),
                gameIndex.getProcedure(),
                gameIndex.getDate(),
                gameIndex.getFileId(),
                gameIndex.getFileOrder());
        // Exactly one row must match the key. A count of zero means no row with that key exists.
        if (ret != 1) {
            throw new SQLException("DB is broken: update error record:" + ret);
        }
        log_s_.log(LogLevel.TRACE, "UPDATE: {0}", gameIndex);
    }
    
    private void update(Connection connection,
            List<GameIndex> gameIndices)
    throws  SQLException {
        if (gameIndices.isEmpty()) {
            return;
        }
        // Parameters are in SET order followed by key order, unlike the insert batch, where the
        // key comes first.
        Object [][] params = new Object[gameIndices.size()][7];
        for (int i = 0; i < params.length; i++) {
            GameIndex g = gameIndices.get(i);
            params[i][0] = g.getMasterId();
            params[i][1] = g.getGameType();
            params[i][2] = g.getMove();
            params[i][3] = g.getProcedure();
            params[i][4] = g.getDate();
            params[i][5] = g.getFileId();
            params[i][6] = g.getFileOrder();
        }
        for(int ret :  new UQueryRunner().batch(
                connection,
                "UPDATE game_index SET " +
                "master_id=?, game_type=?, move=?, procedure=?, date=?" +
                "WHERE file_id=? AND file_order=?",
                params)) {
            // The same one-row-per-statement check as in the single update.
            if (ret != 1) {
                throw new SQLException("DB is broken: update error record:" + ret);
            }
        }
    }
}
