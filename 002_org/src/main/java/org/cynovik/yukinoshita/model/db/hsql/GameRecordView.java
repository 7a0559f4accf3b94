/*
 * Finds every game two players met in, with either colour assignment, and returns one GameRecord
 * per game ordered by date. The SQL yields one row for each matching RE, PB, PW or DT term of each
 * game, joined to the game's size and fingerprint from MASTER. select then folds those rows into
 * records keyed by file id and file order. SqlBean is the row type the query results are mapped
 * into.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Objects;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.GameRecord;

public class GameRecordView {
    /**
     * The derived table h holds the games where the first name is PW and the second is PB, unioned
     * with the games where the two are swapped, so the four placeholders take white, black, white,
     * black. h is then joined back to every RE, PB, PW and DT term of those games, for GAME_INDEX
     * rows with game_type 1 only. As a result, a game gives as many rows as it has such terms.
     */
    private static final String SQL =
        "select m.file_id, m.file_order, t.sgf_id, t.term, g.date, " +
        "s.width, s.height, s.fingerprint " +
        "from " +
        " (((select m.file_id, m.file_order from term t " +
            "inner join game_term_map m on m.term_id = t.term_id and " +
                "t.sgf_id = 'PW' and t.term = ? " +
            ") intersect " +
            "(select file_id, file_order from term t " +
            "inner join game_term_map m on m.term_id = t.term_id and " +
                "t.sgf_id = 'PB' and t.term = ? " +
            ") " + 
        " )" +
        " union " +
        "(" +
        "(select m.file_id, m.file_order from term t " +
            "inner join game_term_map m on m.term_id = t.term_id and " +
                "t.sgf_id = 'PB' and t.term = ? " +
            ") intersect " +
            "(select file_id, file_order from term t " +
             " inner join game_term_map m on m.term_id = t.term_id and " +
                "t.sgf_id = 'PW' and t.term = ? " +
            ") " + 
        ")" +
        ") h " +
        " inner join game_term_map m on m.file_id = h.file_id and m.file_order = h.file_order " +
        " inner join term t on t.term_id = m.term_id and t.sgf_id in ('RE', 'PB', 'PW', 'DT') " +
        " inner join game_index g on g.file_id = m.file_id and g.file_order = m.file_order and g.game_type = 1 " +
        " inner join master s on g.master_id = s.master_id ";
        
    
    static List<GameRecord> select(Connection connection,
                                   String white,
                                   String black)
    throws  SQLException {
        ArgumentChecker.throwIfNull(white, black);
        // The names are bound twice to cover both colour assignments of the pair.
        List<SqlBean> beans = new UQueryRunner().<SqlBean>query(
                connection,
                SQL,
                SqlBean.class,
                white, black,
                white, black);
        // Rows of the same game share a key such as "3_12". The first row creates the record, and
        // later rows only fill in their own term.
        Map<String, GameRecord> gameMap = new HashMap<String, GameRecord>();
        for (SqlBean bean : beans) {
            GameRecord record = gameMap.get(bean.getGamePkString());
            if (null == record) {
                record = new GameRecord();
                record.setFileId(bean.getFileId());
                record.setFileOrder(bean.getFileOrder());
                record.setDate(bean.getDate());
                record.setWidth(bean.getWidth());
                record.setHeight(bean.getHeight());
                record.setFingerprint(bean.getFingerprint());
                // The query returns no game_type column, so the type is set to GameType.GAME's
                // value instead of being read from the row.
                record.setGameType(GameType.GAME.getIntValue());
                gameMap.put(bean.getGamePkString(), record);
            }
            // Each row carries one term. Rows whose SgfId is none of the four handled below are
            // ignored.
            SgfId sgfId = SgfId.find(bean.getSgfId());
            if (SgfId.PLAYER_BLACK.equals(sgfId)) {
                record.setPlayerBlack(bean.getTerm());
            } else if (SgfId.PLAYER_WHITE.equals(sgfId)) {
                record.setPlayerWhite(bean.getTerm());
            } else if (SgfId.RESULT.equals(sgfId)) {
                record.setResult(bean.getTerm());
            } else if (SgfId.DATE.equals(sgfId)) {
                // A DT term replaces the date taken from GAME_INDEX, so the record keeps the
                // term's date when the game has one.
                record.setDate(bean.getTerm());
            }
        }
        // HashMap order is arbitrary, so records whose dates compare as equal come out in no fixed
        // order after the sort.
        List<GameRecord> result = new ArrayList<GameRecord>(gameMap.values());
        Collections.sort(result, new Comparator<GameRecord>() {
            public int compare(GameRecord g1, GameRecord g2) {
                // Dates are compared with Objects.compateIncludeNull because the DATE column of
                // GAME_INDEX is nullable.
                return Objects.compateIncludeNull(g1.getDate(), g2.getDate());
            }
        });
        return result;
    }
    

    /**
     * Its properties mirror the query's columns, from file_id through fingerprint.
     */
    public static class SqlBean {
        private int fileId_;
        private int fileOrder_;
        private String sgfId_;
        private String term_;
        private String date_;
        private int width_;
        private int height_;
        private byte [] fingerprint_;
        
        public String getDate() {
            return date_;
        }
        public void setDate(String date) {
            date_ = date;
        }
        public int getFileId() {
            return fileId_;
        }
        public void setFileId(int fileId) {
            fileId_ = fileId;
        }
        public int getFileOrder() {
            return fileOrder_;
        }
        public void setFileOrder(int fileOrder) {
            fileOrder_ = fileOrder;
        }
        public byte[] getFingerprint() {
            return fingerprint_;
        }
        public void setFingerprint(byte[] fingerprint) {
            fingerprint_ = fingerprint;
        }
        public int getHeight() {
            return height_;
        }
        public void setHeight(int height) {
            height_ = height;
        }
        public String getSgfId() {
            return sgfId_;
        }
        public void setSgfId(String sgfId) {
            sgfId_ = sgfId;
        }
        public String getTerm() {
            return term_;
        }
        public void setTerm(String term) {
            term_ = term;
        }
        public int getWidth() {
            return width_;
        }
        public void setWidth(int width) {
            width_ = width;
        }
        /**
         * Key used to merge the rows of the same game; for example, fileId 3 and fileOrder 12 give
         * "3_12". The separator keeps (1, 23) and (12, 3) apart.
         */
        public String getGamePkString() {
            StringBuilder builder = new StringBuilder();
            builder.append(fileId_).append('_').append(fileOrder_);
            return  builder.toString();
        }
    }
}
