package org.cynovik.yukinoshita.model.db.hsql;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.cynovik.lang.Strings;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sql.ForeignKey;
import org.cynovik.sql.PrimaryKey;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.GameIndex;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermFrequency;

/**
 * TERM テーブルへアクセスするためのクラスです。
 *
 */
public class TermTable extends AbstractTable
{
    // クラス変数定義
    
    /** カラム定義。*/
    private static final HsqldbColumn[] columns = {
        new HsqldbColumn("TERM_ID"    , "INTEGER" , 0, "NOT NULL", true),
        new HsqldbColumn("SGF_ID"     , "CHAR"    , 2, "NOT NULL"),
        new HsqldbColumn("GAME_TYPE"  , "INTEGER" , 0, "NOT NULL"),
        new HsqldbColumn("TERM"       , "VARCHAR" , 0, "NOT NULL")
    };

    /** 主キー定義。*/
    private static final PrimaryKey[] primaryKeys = {
        new PrimaryKey("TERM_ID", (short)1)
    };

    /** 外部キー定義。*/
    private static final ForeignKey[] foreignKeys = {};

    /** インスタンス */
    private static final TermTable instance = new TermTable();
    
    // インスタンス変数定義

    /** Term を格納するキャッシュマップ。
     *  key:SGF_ID, GAME_TYPE, TERM
     *  value:Term のソフト参照
     */
    private final Map<String, Reference<Term>> cacheMap_ = new HashMap<>();
    
    // コンストラクタ
    
    /**
     * ファクトリメソッドです。
     */
    static TermTable instance() {
        // The single instance is built when the class loads, so every caller shares one cache map.
        return instance;
    }

    /** プライベートコンストラクタ。 */
    private TermTable() {}
    // 抽象メソッド実装
    
    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#exists(org.cynovik.yukinoshita.model.db.hsql.DatabaseVersion)
     */
    @Override
    public boolean exists(final DatabaseVersion version) {
        // The TERM table exists only from V_2 on. For an older version the key and column getters
        // below return empty arrays.
        return DatabaseVersion.V_2.getVersion() <= version.getVersion();
    }
    
    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#getTable()
     */
    public String getTable() {
        return "TERM";
    }

    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#getPrimaryKeys(org.cynovik.yukinoshita.model.db.hsql.DatabaseVersion)
     */
    @Override
    protected PrimaryKey[] getPrimaryKeys(final DatabaseVersion version) {
        if (exists(version)) {
            return primaryKeys;
        } else {
            return PrimaryKey.EMPTY_ARRAY;
        }
    }

    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#getColumns(org.cynovik.yukinoshita.model.db.hsql.DatabaseVersion)
     */
    @Override
    protected HsqldbColumn[] getColumns(final DatabaseVersion version) {
        if (exists(version)) {
            return columns;
        } else {
            return HsqldbColumn.EMPTY_ARRAY;
        }
    }

    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#getForeignKeys(org.cynovik.yukinoshita.model.db.hsql.DatabaseVersion)
     */
    @Override
    protected ForeignKey[] getForeignKeys(final DatabaseVersion version) {
        if (exists(version)) {
            return foreignKeys;
        } else {
            return ForeignKey.EMPTY_ARRAY;
        }
    }

    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#getInTableConstraints()
     */
    @Override
    protected String getInTableConstraints() {
        // This constraint makes (sgf_id, game_type, term) unique, which is what lets one term row
        // be found again by those three values alone.
        return "CONSTRAINT uq1_term UNIQUE (sgf_id, game_type, term)";
    }
    
    /**
     * @see org.cynovik.yukinoshita.model.db.hsql.AbstractTable#getInterTableConstraintQueries()
     */
    @Override
    protected String[] getInterTableConstraintQueries() {
        return Strings.EMPTY_ARRAY;
    }
    
    // メソッド
    
    /**
     * Term をテーブルに格納します。<br><br>
     *
     * <blockquote><pre>
     * INSERT INTO term (term_id, sgf_id, game_type, term) 
     *   VALUES
     *   (NULL, 'PB', 1, 'A')
     * </pre></blockquote>
     *
     * @param connection
     * @param terms
     * 
     * @return
     * @throws SQLException 
     */
    @SuppressWarnings("boxing")
    List<Term> insertAndSelect(
            final Connection connection,
            final List<Term> terms
            ) throws SQLException {
        
        /*
         * 未登録のをTerm を抽出します。
         */
        Object[][] params = new Object[terms.size()][3];
        // Each row holds the three lookup values in the order the WHERE clause in select expects:
        // sgf id, game type, term.
        for (int i = 0; i < params.length; i++) {
            Term term = terms.get(i);
            params[i][0] = term.getSgfId();
            params[i][1] = term.getGameType();
            params[i][2] = term.getTerm();
        } // for

        List<Term> result = select(connection, params);

        // A TreeMap keyed by position keeps the missing rows in ascending input order. The insert
        // and the second select therefore see them in the same order as the null slots in result.
        // For example, with hits at 0 and 2 and misses at 1 and 3, unregisterParams holds row 1
        // and then row 3.
        Map<Integer, Object[]> unregister = new TreeMap<>();
        Map<String, Integer> slots = new HashMap<>();
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i) == null) {
                String key = makeKey(params[i]);
                if (!slots.containsKey(key)) {
                    slots.put(key, slots.size());
                    unregister.put(i, params[i]);
                }
            }
        } // for

        /*
         * 新規登録します。
         */
        Object[][] unregisterParams = unregister.values().toArray(new Object[unregister.size()][]);

        UQueryRunner queryRunner = new UQueryRunner();
        // Only terms found neither in the cache nor in the table are inserted. term_id is passed
        // as null so the database assigns it.
        queryRunner.batch(connection, 
                "INSERT INTO term (term_id, sgf_id, game_type, term)"
               +"VALUES(null, ?, ?, ?)", 
               unregisterParams);

        /*
         * 選抜します。
         */
        List<Term> terms2 = select(connection, unregisterParams);
        
        /*
         * 新規登録した Term を結果の空きに埋めます。
         */
        // terms2 holds the newly inserted rows, because a miss was cached as a reference to null
        // and is looked up again. Each null slot takes the element of terms2 for its key, and the
        // assert checks that every new row was used.
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i) == null) {
                result.set(i, terms2.get(slots.get(makeKey(params[i]))));
            }
        }
        
        assert slots.size() == terms2.size();
        
        return result;
    }

    /**
     * Term をテーブルから取得します。<br><br>
     * 
     * <blockquote>
     *    <pre>
     *    SELECT term_id, sgf_id, game_type, term
     *        FROM term
     *        WHERE sgf_id = ? AND game_type = ? AND term = ?</pre>
     * </blockquote>
     * 
     * パラメータは同じ順番で指定してください。
     * 
     * 追加された順番で結果を返します。
     * 存在しない場合は、null を格納します。<br>
     * 
     * @param connection
     * @param params SQL 文のパラメータのリスト。
     * 
     * @return 
     * @throws SQLException 
     */
    @SuppressWarnings("boxing")
    private List<Term> select(
            final Connection connection,
            final Object[][] params
            ) throws SQLException {
        
        /*
         * Term をキャッシュから抽出し、なければ、未登録とします。
         */
        List<Object[]> unregister = new ArrayList<>(params.length);
        // result has one slot per param row, in input order, and a slot stays null until it is
        // filled.
        List<Term> result = new ArrayList<>(params.length);
        for (int i = 0; i < params.length; i++) {
            String key = makeKey(params[i]);
            Reference<Term> reference = cacheMap_.get(key);
            // A soft reference may be cleared by the collector at any time. A cleared entry is
            // handled as a miss and queried again.
            Term term = (reference == null) ? null : reference.get();
            if (term == null) {
                result.add(null);
                unregister.add(params[i]);
            } else {
                // A cache hit is returned as a copy made by the Term constructor.
                result.add(new Term(term));
            }
        }

        /*
         * 選択します。
         */
        Object[][] unregisterParams = unregister.toArray(new Object[unregister.size()][]);
        
        UQueryRunner queryRunner = new UQueryRunner();
        // Only the misses are queried. terms is read as one entry per row of unregisterParams, in
        // that order, with null where no row matched.
        List<Term> terms = queryRunner.queryOneRecord(connection, 
                "SELECT term_id, sgf_id, game_type, term"
               +" FROM term"
               +" WHERE sgf_id = ? AND game_type = ? AND term = ?", 
               unregisterParams, 
               Term.class);

        /*
         * Term をキャッシュに追加します。
         */
        int ii = 0;
        for (int i = 0; i < result.size(); i++) {
            if (result.get(i) == null) {
                Term term = terms.get(ii);
                result.set(i, term);
                
                // The entry is put even when term is null. Its reference then yields null, so the
                // next lookup treats it as a miss.
                cacheMap_.put(makeKey(params[i]), new SoftReference<>(term));
                
                ii++;
            }
        }
        
        return result;
    }

    /**
     * @param param
     * @return
     */
    private String makeKey(Object []param) {
        // The key joins the three values with colons; for example, sgf id PB, game type 1 and term
        // A give "PB:1:A". The same term under two game types therefore gets two entries.
        StringBuilder buffer = new StringBuilder();
        buffer.append(param[0]);
        buffer.append(':');
        buffer.append(param[1]);
        buffer.append(':');
        buffer.append(param[2]);

        return buffer.toString();
    }

    /**
     * GAME_TERM_MAP に含まれる Term を返します。<br><br>
     * 
     * <blockquote>
     *    <pre>
     *    SELECT t.term_id, t.sgf_id, t.game_type, t.term
     *        FROM 
     *          game_term_map m, 
     *          term t
     *        WHERE 
     *          t.term_id = m.term_id AND
     *          m.file_id = ? AND m.file_order = ?</pre>
     * </blockquote>
     * 
     * @param connection
     * @param index
     * @return
     * @throws SQLException
     */
    @SuppressWarnings("boxing")
    List<Term> select(
            final Connection connection,
            final GameIndex index
            ) throws SQLException {
        
        UQueryRunner queryRunner = new UQueryRunner();
        // Returns the terms linked to one game through GAME_TERM_MAP. This lookup bypasses the
        // cache.
        List<Term> terms = queryRunner.query(connection, 
                "SELECT t.term_id, t.sgf_id, t.game_type, t.term"
               +" FROM"
               +"   game_term_map m,"
               +"   term t"
               +" WHERE"
               +"   t.term_id = m.term_id AND"
               +"   m.file_id = ? AND m.file_order = ?", 
               Term.class,
               index.getFileId(),
               index.getFileOrder());

        return terms;
    }

    /**
     * ユニークな Term の検索結果を返します。<br><br>
     * 
     * <blockquote>
     *    <pre>
     *    SELECT t.term_id, t.sgf_id, t.game_type, t.term, COUNT(1) frequency
     *        FROM 
     *          term t inner join game_term_map m
     *            on t.term_id = m.term_id
     *        WHERE 
     *          t.sgf_id = ? AND t.game_type = ?
     *        GROUP BY t.term_id, t.sgf_id, t.game_type, t.term
     *        ORDER BY frequency DESC    </pre>
     * </blockquote>
     * 
     * @param connection
     * @param gameType
     * @param sgfId
     * @return
     * @throws SQLException
     */
    @SuppressWarnings("boxing")
    List<TermFrequency> select(
            final Connection connection,
            final SgfId      sgfId,
            final GameType   gameType
            ) throws SQLException {
        
        UQueryRunner queryRunner = new UQueryRunner();
        // COUNT(1) counts the GAME_TERM_MAP rows per term, that is, how many links it has. The
        // inner join leaves out terms with no link, and the most linked terms come first.
        List<TermFrequency> terms = queryRunner.query(connection, 
                "SELECT t.term_id, t.sgf_id, t.game_type, t.term, COUNT(1) frequency"
               +" FROM"
               +"   term t INNER JOIN game_term_map m"
               +"    ON t.term_id = m.term_id"
               +" WHERE"
               +"   t.sgf_id = ? AND t.game_type = ?"
               +"GROUP BY t.term_id , t.sgf_id, t.game_type, t.term"
               +" ORDER BY frequency DESC ", 
               TermFrequency.class,
               sgfId.id(),
               gameType.getIntValue());

        return terms;
    }

}
