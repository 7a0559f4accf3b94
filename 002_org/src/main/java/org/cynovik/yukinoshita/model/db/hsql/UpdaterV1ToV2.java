/*
 * Migrates an HSQLDB game database from version 1 to version 2 through update(...), which runs six
 * steps in a fixed order and reports seven sub-tasks to a TaskMonitor. It changes the GAME_INDEX
 * columns, loads each game's stored GAME_INFO text with the game type of its MASTER row, and
 * parses that text as an SGF sequence. The first node's property values are grouped per keyword
 * and game type, and DATE values that parse go to the new date column. The grouped values are
 * written to TERM, and each game is linked to its term ids in GAME_TERM_MAP. The in-memory
 * GameIndexV1ToV2 list and the key-to-id map carry data between steps, and a caught SQLException
 * is kept for getException() instead of being thrown.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.dbutils.QueryRunner;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.Sequence;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.parser.SgfParserException;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.util.TaskMonitor;
import org.cynovik.yukinoshita.model.db.Term;

/**
 * バージョン 1 から バージョン 2 への変更を担う
 * アップデーターです。<br><br>
 * 
 * GAME_TYPE カラムを作り、 <br>
 * DATE タグを分離します。 <br>
 * TERM テーブル と GAME_TERM_MAP テーブルにデータを登録します。
 * 
 * <blockquote><pre>
 * INSERT INTO term (term_id, sgf_id, game_type, term) 
 *   VALUES
 *   (NULL, 'chs', 1, '対局者')
 *   (NULL, 'yyy', 1, '映　画')
 * ;
 * 
 * INSERT INTO game_term_map (file_id, file_order, term_id)
 *   VALUES
 *   (1, 1, 1)
 *   (1, 1, 2);
 *   
 * UPDTE game_index
 *   SET game_type = 1, date = '2011-10-02'
 *   WHERE file_id = 1 AND file_order = 1;
 * </pre></blockquote>
 */
class UpdaterV1ToV2
{
    // 定数定義
    private final static Message NT_UPGRADE_DATABASE_FROM_V1_TO_V2
        = new Message(UpdaterV1ToV2.class, "ntUpgradeDatabaseFromV1ToV2");
    /**
     * These Message constants are paired with this class, and their text is passed to the monitor
     * as sub-task titles and as per-step detail labels.
     */
    private final static Message NT_TASK_ADD_AND_REMOVE_COLUMNS 
        = new Message(UpdaterV1ToV2.class, "ntTaskAddAndRemoveColumns");
    private final static Message NT_TASK_SELECT_GAME_INFO 
        = new Message(UpdaterV1ToV2.class, "ntTaskSelectGameInfo");
    private static final Message LB_RETRIEVE_TERMS
        = new Message(UpdaterV1ToV2.class, "lbRetrieveTerms");
    private static final Message LB_UPDATE_GAME_TABLE 
        = new Message(UpdaterV1ToV2.class, "lbUpdateGameTable");
    private static final Message LB_UPDATE_TERM_TABLE 
        = new Message(UpdaterV1ToV2.class, "lbUpdateTermTable");
    /**
     * updateTerm fills this label with three arguments: the keyword, the game type and the number
     * of terms being inserted for them.
     */
    private static final Message LB_UPDATE_TERM_TABLE_DETAIL 
        = new Message(UpdaterV1ToV2.class, "lbUpdateTermTableDetail");
    private static final Message LB_LINK_GAME_TO_TERM 
        = new Message(UpdaterV1ToV2.class, "lbLinkGameToTerm");
    private static final Message LB_REMOVE_UNUSED_COLUMN 
        = new Message(UpdaterV1ToV2.class, "lbRemoveUnusedColumn");

    /** GAME_INFO から DATE を解析する際にバリデーションに使用します。*/
    private final DateFormat[] formats = {
            new SimpleDateFormat("yyyy-MM-dd"),
            new SimpleDateFormat("yyyy-MM"),
            new SimpleDateFormat("yyyy")
        };
    
    // インスタンス変数定義
    /** 処理と処理の間で GUI を更新するのに使用します。*/
    private TaskMonitor monitor_ = TaskMonitor.NULL_OBJECT;
    
    /** アップデート処理の合間にエラーが発生した場合、それを格納します。*/
    private SQLException exception_ = null;

    // メソッド
    /**
     * GUI の処理を変更するためのハンドラを登録します。<br><br>
     * 
     * @param monitor 登録するハンドラ。
     */
    public void setMonitor(final TaskMonitor monitor) {
        // A null monitor is rejected, so the steps can call monitor_ without a null check; until
        // this is called, monitor_ is TaskMonitor.NULL_OBJECT.
        ArgumentChecker.throwIfNull(monitor);
        monitor_ = monitor;
    }
    
    /**
     * monitor を取得します。<br><br>
     * 
     * @return monitor
     */
    public TaskMonitor getMonitor() {
        return this.monitor_;
    }

    /**
     * exception を取得します。<br><br>
     * 
     * @return exception
     */
    public SQLException getException() {
        // Returns the SQLException caught by an update(...) call, or null if none has been caught;
        // a later successful call does not clear it.
        return this.exception_;
    }
    
    /**
     * データベースを V1 から V2 へ更新します。<br><br>
     * 
     * 例外が発生した場合は、{@link #getException()} で取得できます。<br><br>
     * 
     * @param connection
     */
    void update(final Connection connection) {
        // Only SQLException is caught here. Each step commits as it goes, so a failure partway
        // through leaves the earlier steps' changes committed.
        try {
            // Seven matches monitor indices 0 to 6; updateGameInfo reports two of them, 2 and 3.
            final int progressNum = 7;
            monitor_.start(progressNum, NT_UPGRADE_DATABASE_FROM_V1_TO_V2.get());
            
            {
                // The order is required: game_type and date must exist before updateGameInfo
                // writes them, GAME_INFO must be read before dropGameInfoColumn removes it, and
                // updateTerm must build key2termIdMap before updateGameTermMap looks up ids in it.
                updateGameIndexColumn(connection);

                List<GameIndexV1ToV2> gameIndices = selectGameInfo(connection);

                Map<String, Set<String>> keyword2TermsMap = updateGameInfo(connection, gameIndices);
                
                Map<String, Integer> key2termIdMap = updateTerm(connection, keyword2TermsMap);
                
                updateGameTermMap(connection, gameIndices, key2termIdMap);

                dropGameInfoColumn(connection);
            }

            // finished() is reached only when every step succeeds; after an exception the monitor
            // never gets this call.
            monitor_.finished();

        } catch (SQLException e) {
            exception_ = e;
        }
    }

    /**
     * ADD_AND_DROP_COLUMNS<br>
     * 
     * GAME_INDEX テーブルを更新します。<br><br>
     * 
     * @param connection
     */
    private void updateGameIndexColumn(Connection connection) throws SQLException
    {
        /*
         * 進捗状況を更新します。
         */
        final int monitorIndex = 0;
        // Five matches the five ALTER statements below, and each of them is followed by one unit
        // of work.
        final int amountWork   = 5;
        monitor_.subTaskStated(monitorIndex, NT_TASK_ADD_AND_REMOVE_COLUMNS.get(), amountWork);
        
        QueryRunner queryRunner = new QueryRunner();

        // KEYWORD is dropped first. The new NOT NULL columns get defaults so that existing rows
        // satisfy them: game_type starts at 1 and move at 0, and updateGameInfo later sets
        // game_type for each listed game.
        queryRunner.update(connection, "ALTER TABLE game_index DROP COLUMN KEYWORD");
        monitor_.subTaskWorked(monitorIndex, 1, null);

        queryRunner.update(connection, "ALTER TABLE game_index ADD COLUMN game_type INTEGER DEFAULT 1 NOT NULL");
        monitor_.subTaskWorked(monitorIndex, 1, null);

        queryRunner.update(connection, "ALTER TABLE game_index ADD COLUMN move INTEGER DEFAULT 0 NOT NULL");
        monitor_.subTaskWorked(monitorIndex, 1, null);

        queryRunner.update(connection, "ALTER TABLE game_index ADD COLUMN procedure VARCHAR NULL");
        monitor_.subTaskWorked(monitorIndex, 1, null);
        
        queryRunner.update(connection, "ALTER TABLE game_index ADD COLUMN date VARCHAR NULL");
        monitor_.subTaskWorked(monitorIndex, 1, null);
        
        monitor_.subTaskFinished(monitorIndex);
    }

    /**
     * カラム MASTER_ID, GAME_INFO を取得します。<br><br>
     * 
     * @param connection
     * @return
     * @throws SQLException
     */
    private List<GameIndexV1ToV2> selectGameInfo(Connection connection) throws SQLException
    {
        /*
         * 進捗状況を更新します。
         */
        final int monitorIndex = 1;
        monitor_.subTaskStated(monitorIndex, NT_TASK_SELECT_GAME_INFO.get(), -1);
        
        UQueryRunner queryRunner = new UQueryRunner();
        // The inner join takes game_type from each game's MASTER row. A game whose master_id
        // matches no MASTER row is therefore missing from the list and from every later step.
        List<GameIndexV1ToV2> result = queryRunner.query(connection, 
                 "SELECT g.file_id, g.file_order, g.master_id, g.game_info, m.game_type"
                +" FROM game_index g INNER JOIN master m ON g.master_id = m.master_id",
                GameIndexV1ToV2.class);

        monitor_.subTaskWorked(monitorIndex, 1, null);
        
        monitor_.subTaskFinished(monitorIndex);
        
        return result;
    }
    
    /**
     * 検索用文字列を更新します。<br><br>
     * 
     * キーワードごとのタームの Map を返します。
     * 
     * @param connection
     * @param gameInfos
     * @return
     */
    private Map<String, Set<String>> updateGameInfo(Connection connection, List<GameIndexV1ToV2> gameInfos) throws SQLException 
    {
        /*
         * 進捗状況を更新します。
         */
        final int monitorIndex = 2;
        monitor_.subTaskStated(monitorIndex, LB_RETRIEVE_TERMS.get(), gameInfos.size());
        
        /*
         * GAME_INFO からすべてのキーワードとタームを抽出します。
         */
        Map<String, Set<String>> keywordTermsMap = new HashMap<>();
        
        for (GameIndexV1ToV2 gameIndex : gameInfos) {
            /*
             * GAME_INFO を SgfNode に変換します。
             * 失敗した場合は、無視します。
             */
            Sequence sequence = parseSequence(gameIndex);
            
            // A game whose GAME_INFO does not parse contributes no terms, but the batch update
            // below still sets its master's game type and a null date.
            if (sequence == null) {
                continue;
            }
            
            /*
             * GAME_INFO のキーワードと タームを抽出します。
             */
            for (Property property : sequence.getFirst().getProperties()) {
                // Values are trimmed and blank ones skipped. updateGameTermMap trims and skips in
                // the same way, so its lookup keys match the keys built here.
                String string = property.getString().trim();
                if (string.length() == 0) {
                    continue;
                }

                /*
                 * DATE は独立したカラムとして扱います。
                 */
                if (property.sgfId().equals(SgfId.DATE)) {
                    // A DATE value that parses becomes the game's date and stays out of TERM. A
                    // DATE that does not parse falls through and is stored as an ordinary term.
                    // When a game has several parsable DATE properties, the last one wins.
                    String date = parseDate(property);
                    if (date != null) {
                        gameIndex.setDate(date);
                        continue; // 次の property へ。
                    }
                }
                
                /*
                 * 現在のタームのキーワード値を取得します。
                 */
                String key = makeKey(property.sgfId(), gameIndex.getGameType());
                Set<String> terms = keywordTermsMap.get(key);
                if (terms == null) {
                    // A TreeSet keeps each key's terms sorted and drops duplicates across games,
                    // so each distinct value is inserted once per keyword and game type.
                    terms = new TreeSet<>();
                    keywordTermsMap.put(key, terms);
                }

                /*
                 * タームを登録します。
                 */
                terms.add(string);
            }//for property

            monitor_.subTaskWorked(monitorIndex, 1, null);
        }//for GameIndexV1ToV2

        monitor_.subTaskFinished(monitorIndex);
        
        /*
         * GAME_TYPE, 日付を更新します。
         */
        monitor_.subTaskStated(monitorIndex+1, LB_UPDATE_GAME_TABLE.get(), -1);
        {
            int i = 0;
            QueryRunner queryRunner = new QueryRunner();
            Object[][] params = new Object[gameInfos.size()][];
            for (GameIndexV1ToV2 gameIndex : gameInfos) {
                // Values are bound in placeholder order: game_type, date, file_id, file_order.
                // date stays null for a game without a parsable DATE.
                params[i++] = new Object[]{
                        gameIndex.getGameType(),
                        gameIndex.getDate(),
                        gameIndex.getFileId(),
                        gameIndex.getFileOrder() };
            }
            
            String SQL = "UPDATE game_index" + 
                         " SET game_type = ?, date = ?" + 
                         " WHERE file_id = ? AND file_order = ?" ;
            execBatch(queryRunner, connection, SQL, params);
            
            // This commit keeps the updated game types and dates even if a later step fails.
            connection.commit();
        }
        monitor_.subTaskFinished(monitorIndex+1);
     
        return keywordTermsMap;
    }

    /**
     * keyword と GAME_TYPE のキーを作成します。
     * 
     * @param keyword
     * @param gameType
     * @return
     */
    private String makeKey(SgfId keyword, int gameType) {
        // Example: keyword PB with game type 1 gives PB:1. updateTerm splits this key again at its
        // first colon.
        return keyword.id() + ':' + String.valueOf(gameType);
    }
    
    /**
     * gameIndex の GAME_INFO を Sequence へ変換します。
     * 
     * @param gameIndex
     * @return
     */
    private Sequence parseSequence(GameIndexV1ToV2 gameIndex)
    {
        String string = gameIndex.getGameInfo();

        // Example: ;PB[A] becomes (;PB[A]), so a stored value without its outer parentheses still
        // parses as a one-game collection.
        if ( ! string.startsWith(String.valueOf('('))) {
            string = '(' + string;
        }
        if ( ! string.endsWith(String.valueOf(')'))) {
            string = string + ')';
        }

        Collection sgfCollection = null;
        try {
            sgfCollection = new SgfParser().parse(string, Charset.forName("UTF-8"));
        }
        catch (SgfParserException e) {
            // A parse failure, an empty collection and an empty sequence all return null, and both
            // callers treat null as a game to skip.
            return null;
        }
        
        if (sgfCollection.size() == 0) {
            return null;
        }
        
        // Only the first game tree's sequence is used, and both callers read only its first node.
        Sequence sequence =sgfCollection.get(0).getSequence();

        if (sequence.isEmpty()) {
            return null;
        }

        return sequence;
    }

    /**
     * DATE 文字列を抽出します。
     * 
     * @param property
     * @return
     */
    private String parseDate(Property property)
    {
        // Slashes become dashes, so 2011/10/02 is tried as 2011-10-02. The returned value is this
        // normalized text, not a reformatted date.
        String string = property.getString().replace('/', '-');
        
        Date date = null;
        // Formats are tried from most to least specific; for example, 2011-10 fails yyyy-MM-dd and
        // matches yyyy-MM. DateFormat.parse may stop before the end of the text, so characters
        // after a matching prefix are kept in the returned string.
        for (DateFormat format : formats) {
            try {
               date = format.parse(string);
            }
            catch (ParseException e) {
            }
            
            if (date != null) {
                return string;
            }
        }
        
        return null;
    }

    /**
     * 既存のTerm 情報を削除し、
     * gameType, keyword, term をデータベースへ格納します。<br><br>
     * 
     * @param connection
     * @param keywordTermsMap
     */
    private Map<String, Integer> updateTerm(final Connection connection, final Map<String, Set<String>> keywordTermsMap)
    throws SQLException
    {
        /*
         * 進捗状況を更新します。
         */
        final int monitorIndex = 4;
        // The amount of work is one unit for the DELETE plus one per keyword and game type key.
        monitor_.subTaskStated(monitorIndex, LB_UPDATE_TERM_TABLE.get(), 1 + keywordTermsMap.size());
        
        /*
         * データベースにすべての Term を登録します。
         */
        UQueryRunner queryRunner = new UQueryRunner();
        
        /*
         * すべて削除します。
         */
        Map<String, Integer> key2termIdMap = new HashMap<>();
        {
            // TERM is emptied first, so the SELECT after each insert returns only rows inserted by
            // this loop, and no row from before the migration reaches the map.
            queryRunner.update(connection, "DELETE FROM term;");
            connection.commit();
        }
        
        /*
         * 登録します。
         */
        for (Map.Entry<String, Set<String>> entry : keywordTermsMap.entrySet()) {
            /*
             * GameType と keyword キーから値を 取得します。
             */
            String key = entry.getKey();
            // Example: PB:1 splits into keyword PB and game type 1.
            int maohao = key.indexOf(':');
            String keyword = key.substring(0, maohao);
            Integer gameType = Integer.valueOf(key.substring(maohao+1));
            
            monitor_.subTaskWorked(monitorIndex, 
                    1, 
                    LB_UPDATE_TERM_TABLE_DETAIL.get(
                            keyword, 
                            gameType, 
                            Integer.toString(entry.getValue().size())));

            Object[][] params = new Object[(entry.getValue()).size()][];
            {
                int i = 0;
                for (String term : entry.getValue()) {
                    params[i++] = new Object[]{
                        keyword, 
                        gameType, 
                        term
                        };
                }
            }
            // term_id is bound to NULL, which leaves its value to the database; the SELECT below
            // reads the ids back.
            queryRunner.batch(connection, 
                    "INSERT INTO term (term_id, sgf_id, game_type, term)"
                   +"VALUES(null, ?, ?, ?)", 
                   params);
            connection.commit();
            
            /*
             * term_id を取得します。
             */
            List<Term> terms = queryRunner.query(connection, 
                     "SELECT term_id, term"
                    +" FROM term"
                    +" WHERE sgf_id = ? AND game_type = ?",
                    Term.class,
                    keyword, gameType);
            
            // Map keys take the form keyword:gameType:term, for example PB:1:A, which is the form
            // updateGameTermMap builds for its lookup.
            for (Term term : terms) {
                /* key : keyword : gameType : term 
                 * 
                 * Map に登録します。
                 */
                key2termIdMap.put(key + ':' + term.getTerm(), term.getTermId());
            }
        }

        monitor_.subTaskFinished(monitorIndex);

        return key2termIdMap;
    }

    /**
     * 既存の GAME_TERM_MAP 情報を削除し、
     * GAME_INDEX と  keyword の各ターム を
     * GAME_TERM_MAP へ登録します。
     * 
     * @param connection
     * @param gameIndices
     * @param key2termIdMap
     */
    @SuppressWarnings("boxing")
    private void updateGameTermMap(
            final Connection connection, 
            final List<GameIndexV1ToV2> gameIndices, 
            final Map<String, Integer> key2termIdMap
            ) throws SQLException
    {
        /*
         * 進捗状況を更新します。
         */
        final int monitorIndex = 5;
        // The amount of work is one unit for the DELETE plus one per game that parses.
        monitor_.subTaskStated(monitorIndex, LB_LINK_GAME_TO_TERM.get(), 1 + gameIndices.size());
        
        /*
         * すべて削除します。
         */
        QueryRunner queryRunner = new QueryRunner();
        // Old links are removed because updateTerm deleted and re-inserted every TERM row, so
        // earlier term ids no longer refer to the same rows.
        queryRunner.update(connection, "DELETE FROM game_term_map;");
        connection.commit();

        monitor_.subTaskWorked(monitorIndex, 1, null);
        
        /*
         * 登録します。
         */ 
        final int MAX_SIZE = 10000;
        List<Object[]> termMaps = new ArrayList<>(1100);

        for (GameIndexV1ToV2 gameIndex : gameIndices) {
            /*
             * GAME_INFO を SgfNode に変換します。
             */
            Sequence sequence = parseSequence(gameIndex);
            
            if (sequence == null) {
                continue;
            }
            
            /*
             * 棋譜とキーワードを link します。
             */
            for (Property property : sequence.getFirst().getProperties()) {
                /*
                 * key : keyword : gameType : term   より
                 * term_id を取得します。
                 */
                String key = makeKey(property.sgfId(), gameIndex.getGameType());
                String term = property.getString().trim();
                if (term.length() == 0) {
                    continue;
                }
                // A miss is expected for DATE values that parseDate accepted, because
                // updateGameInfo kept them out of TERM. Every miss is skipped and adds no link.
                Integer termId = key2termIdMap.get(key +':'+ term);
                if (termId == null) {
                    /* 
                     * key : keyword : gameType : term の term_id が見つからないから、
                     * 登録されてないって意味です．
                     * 
                     */
                    if ( ! property.sgfId().equals(SgfId.DATE)) {
                        System.err.println();
                    }
                    continue;
                }
                
                /*
                 * 登録します。
                 */
                Object[] params = new Object[]{
                    gameIndex.getFileId(), 
                    gameIndex.getFileOrder(), 
                    termId };
                
                // Nothing is de-duplicated within a game: a value that appears in two properties
                // with the same keyword adds two identical rows.
                termMaps.add(params);
            }//for property

            // Rows are flushed only after a whole game, once more than MAX_SIZE have built up, so
            // a flush can hold somewhat more than 10000 rows. execBatch then splits each flush
            // into chunks of 1000, and each flush is committed.
            if (MAX_SIZE < termMaps.size()) {
                
                String SQL = 
                     "INSERT INTO game_term_map (file_id, file_order, term_id)"
                    +"VALUES(?, ?, ?)";

                execBatch(queryRunner, connection,
                        SQL,
                        (Object[][])termMaps.toArray(new Object[termMaps.size()][]));
                connection.commit();

                termMaps.clear();
            }
            
            monitor_.subTaskWorked(monitorIndex, 1, null);
        }//for GameIndexV1ToV2

        String SQL = 
            "INSERT INTO game_term_map (file_id, file_order, term_id)"
           +"VALUES(?, ?, ?)";
        
        // The remaining rows are flushed after the loop. When none remain, execBatch still sends
        // one empty chunk.
        execBatch(queryRunner, connection, 
                SQL,
                (Object[][])termMaps.toArray(new Object[termMaps.size()][]));
        connection.commit();
        
        monitor_.subTaskFinished(monitorIndex);
    }

    /**
     * GAME_INFO カラムを削除します。
     * 
     * @param connection
     * @throws SQLException 
     */
    private void dropGameInfoColumn(final Connection connection) throws SQLException 
    {
        /*
         * 進捗状況を更新します。
         */
        final int monitorIndex = 6;
        monitor_.subTaskStated(monitorIndex, LB_REMOVE_UNUSED_COLUMN.get(), -1);
        
        /*
         * 削除します。
         */
        QueryRunner queryRunner = new QueryRunner();
        // This step runs last, because selectGameInfo has already copied every game's GAME_INFO
        // into the in-memory list; after this the column can no longer be read.
        queryRunner.update(connection, "ALTER TABLE game_index DROP COLUMN game_info");

        monitor_.subTaskFinished(monitorIndex);
    }

    /**
     * クエリを 1000 個ずつ分割して、実行します。<br>
     * 
     * @param queryRunner
     * @param batch
     * @throws SQLException
     */
    private void execBatch(
            final QueryRunner queryRunner, 
            final Connection connection, 
            final String batchSQL, 
            final Object[][] batch
            ) throws SQLException 
    {
        final int LIMIT = 1000;
        
        // Example: 2500 rows give (2499 / 1000) + 1 = 3 chunks: [0,1000), [1000,2000) and
        // [2000,2500). For an empty batch, -1 / 1000 truncates to 0, so the loop runs once and
        // sends an empty chunk.
        for (int i = 0; i <= ((batch.length - 1) / LIMIT); i++) {
            int start = i * LIMIT;
            int end = Math.min(start + LIMIT, batch.length);

            int length = end - start;

            Object[][] batchChunk = new Object[length][];

            System.arraycopy(batch, start, batchChunk, 0, length);

            queryRunner.batch(connection, batchSQL, batchChunk);
        }
    }//execBatch

    // インナークラス定義

    /**
     * バージョン 1 のテーブルの情報の中で、
     * GAME_INFO, GAME_TYPE, 日付を処理するために使用します。
     * 
     */
    public static class GameIndexV1ToV2
    {
        /**
         * file_id, file_order, master_id, game_info and game_type are the columns that
         * selectGameInfo reads. date_ starts null, and in this class only updateGameInfo sets it,
         * when it finds a parsable DATE.
         */
        private int fileId_;
        private int fileOrder_;
        private int masterId_;
        private int gameType_;
        private String gameInfo_;
        private String keyword_;
        private String date_;
        
        public GameIndexV1ToV2() {
        }

        /**
         * fileId を取得します。<br><br>
         * 
         * @return fileId
         */
        public int getFileId() {
            return this.fileId_;
        }

        /**
         * fileId を設定します。<br><br>
         * 
         * @param fileId 設定する fileId。
         */
        public void setFileId(int fileId) {
            this.fileId_ = fileId;
        }

        /**
         * fileOrder を取得します。<br><br>
         * 
         * @return fileOrder
         */
        public int getFileOrder() {
            return this.fileOrder_;
        }

        /**
         * fileOrder を設定します。<br><br>
         * 
         * @param fileOrder 設定する fileOrder。
         */
        public void setFileOrder(int fileOrder) {
            this.fileOrder_ = fileOrder;
        }

        /**
         * gameInfo を取得します。<br><br>
         * 
         * @return gameInfo
         */
        public String getGameInfo() {
            return this.gameInfo_;
        }

        /**
         * gameInfo を設定します。<br><br>
         * 
         * @param gameInfo 設定する gameInfo。
         */
        public void setGameInfo(String gameInfo) {
            this.gameInfo_ = gameInfo;
        }

        /**
         * keyword を取得します。<br><br>
         * 
         * @return keyword
         */
        public String getKeyword() {
            return this.keyword_;
        }

        /**
         * keyword を設定します。<br><br>
         * 
         * @param keyword 設定する keyword。
         */
        public void setKeyword(String keyword) {
            this.keyword_ = keyword;
        }

        /**
         * @return masterId
         */
        public int getMasterId() {
            return masterId_;
        }

        /**
         * 設定します。
         * 
         * @param masterId
         */
        public void setMasterId(int masterId) {
            masterId_ = masterId;
        }

        /**
         * date を取得します。<br><br>
         * 
         * @return date
         */
        public String getDate() {
            return date_;
        }

        /**
         * date を設定します。<br><br>
         * 
         * @param date 設定する date。
         */
        public void setDate(String date) {
            // Receives the normalized string from parseDate, such as 2011-10 or 2011-10-02.
            date_ = date;
        }

        /**
         * @return gameType
         */
        public int getGameType() {
            // Holds the game type from the joined MASTER row. It is used both in the term keys and
            // in the GAME_INDEX update.
            return gameType_;
        }

        /**
         * 設定します。
         * 
         * @param gameType
         */
        public void setGameType(int gameType) {
            gameType_ = gameType;
        }
        
    }//GameIndexV1ToV2

}//UpdaterV1ToV2
