/*
 * Maps GAME_TERM_MAP, the link table that joins each game, keyed by FILE_ID and FILE_ORDER, to the
 * TERM rows it is indexed under. The table exists only from DatabaseVersion V_2 on. The schema
 * getters return the column, key and foreign-key arrays for those versions and empty arrays for
 * earlier ones. Both update methods replace a game's links wholesale: they delete the stored rows
 * for each game involved, then batch-insert the new ones.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.GameIndex;
import org.cynovik.yukinoshita.model.db.GameTermMap;
import org.cynovik.yukinoshita.model.db.Term;

public class GameTermMapTable extends AbstractTable {

    /**
     * TERM_ID INT
     * FILE_ID INT
     * FILE_ORDER INT
     */
    static private final HsqldbColumn[] columns_s_ = {
        new HsqldbColumn("TERM_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("FILE_ID", "INTEGER", 0, "NOT NULL"),
        new HsqldbColumn("FILE_ORDER", "INTEGER", 0, "NOT NULL")
    };

    /**
     * All three columns form the key, so a term is linked to a given game at most once.
     */
    static private final PrimaryKey[] primaryKey_s_ = {
        new PrimaryKey("TERM_ID", (short)1),
        new PrimaryKey("FILE_ID", (short)2),
        new PrimaryKey("FILE_ORDER", (short)3)
    };

    /**
     * The reference to GAME_INDEX spans two columns, numbered 1 and 2, matching that table's
     * composite key. TERM_ID has its own single-column reference.
     */
    static private final ForeignKey[] foreignKeys_s_ = {
        new ForeignKey("GAME_INDEX", "FILE_ID", "GAME_TERM_MAP", "FILE_ID", (short)1),
        new ForeignKey("GAME_INDEX", "FILE_ORDER", "GAME_TERM_MAP", "FILE_ORDER", (short)2),
        new ForeignKey("TERM", "TERM_ID", "GAME_TERM_MAP", "TERM_ID", (short)1),
    };

    static GameTermMapTable instance() {
        return instance_s_;
    }

    private GameTermMapTable() {};

    private static final GameTermMapTable instance_s_ = new GameTermMapTable();

    @Override
    public boolean exists(DatabaseVersion version) {
        // True for V_2 and for any version numbered after it.
        return DatabaseVersion.V_2.getVersion() <= version.getVersion();
    }

    @Override
    public String getTable() {
        return "GAME_TERM_MAP";
    }

    @Override
    protected PrimaryKey[] getPrimaryKeys(DatabaseVersion version) {
        if (exists(version)) {
            return primaryKey_s_;
        } else {
            return PrimaryKey.EMPTY_ARRAY;
        }
    }

    @Override
    protected HsqldbColumn[] getColumns(DatabaseVersion version) {
        if (exists(version)) {
            return columns_s_;
        } else {
            return HsqldbColumn.EMPTY_ARRAY;
        }
    }

    protected ForeignKey[] getForeignKeys(DatabaseVersion version) {
        if (exists(version)) {
            return foreignKeys_s_;
        } else {
            return ForeignKey.EMPTY_ARRAY;
        }
    }

    @Override
    protected String getInTableConstraints() {
        return "";
    }

    protected String[] getInterTableConstraintQueries() {
        // Deleting a game or a term cascades to its links in this table.
        return new String[] {
                "ALTER TABLE game_term_map ADD CONSTRAINT " +
                "fk1_game_term_map FOREIGN KEY (file_id, file_order) " +
                "REFERENCES game_index(file_id, file_order) ON DELETE CASCADE",

                "ALTER TABLE game_term_map ADD CONSTRAINT " +
                "fk2_game_term_map FOREIGN KEY (term_id) " +
                "REFERENCES term(term_id) ON DELETE CASCADE"
        };
    }

    /**
     * Deletes every link of this game, then inserts one link per term. The delete has to come
     * first, because re-inserting a term that was already linked would repeat the three-column
     * primary key.
     */
    void update(Connection connection, GameIndex game, List<Term> terms)
    throws  SQLException {
        UQueryRunner runner = new UQueryRunner();
        Integer fileId = game.getFileId();
        Integer fileOrder = game.getFileOrder();
        runner.update(connection,
                      "DELETE FROM game_term_map " +
                      "WHERE file_id = ? AND file_order = ?",
                      fileId,
                      fileOrder);
        Object [][] params = new Object[terms.size()][];
        for (int i = 0; i < params.length; i++) {
            params[i] = new Object[] { fileId, fileOrder, terms.get(i).getTermId()};
        }
        runner.batch(connection,
                     "INSERT INTO game_term_map " +
                     "(file_id, file_order, term_id) VALUES(?, ?, ?)",
                     params);
    }

    void update(Connection connection, List<GameTermMap> maps)
    throws  SQLException {
        if (maps.isEmpty()) {
            return;
        }
        // Collects each distinct game once, keyed as "fileId:fileOrder". For example, three maps
        // for game (5, 1) and one for game (5, 2) give two deletes but four inserts.
        List<Object []> fileIdOrders = new ArrayList<Object[]>(maps.size());
        Set<String> gameKey = new HashSet<String>();
        for (GameTermMap m : maps) {
            String key = m.getFileId() + ":" + m.getFileOrder();
            if (gameKey.contains(key)) {
                continue;
            }
            gameKey.add(key);
            fileIdOrders.add(new Object[] { m.getFileId(), m.getFileOrder() });
        }

        UQueryRunner runner = new UQueryRunner();
        // All affected games are cleared before any insert runs, so maps that share a game cannot
        // delete each other's new rows.
        runner.batch(connection,
                     "DELETE FROM game_term_map " +
                     "WHERE file_id = ? AND file_order = ?",
                     fileIdOrders.toArray(new Object[fileIdOrders.size()][]));

        // The column order here is FILE_ID, FILE_ORDER, TERM_ID to match the INSERT, not the
        // TERM_ID-first order of the column array.
        Object [][] params = new Object[maps.size()][3];
        for (int i = 0; i < params.length; i++) {
            GameTermMap m = maps.get(i);
            params[i][0] = m.getFileId();
            params[i][1] = m.getFileOrder();
            params[i][2] = m.getTermId();
        }
        runner.batch(connection,
                     "INSERT INTO game_term_map (file_id, file_order, term_id) " +
                     "VALUES(?, ?, ?)",
                     params);
    }
}
