/*
 * Builds and runs the game search queries over game_index, file_index, master and game_term_map,
 * returning one SearchedFile per matching game. select chooses one of six SQL templates from three
 * inputs: whether the term tree is valid, move-pattern mode and fingerprint mode. Move mode wins
 * when both modes are set. Each template's {0} and {1} slots are filled with text from
 * buildTermTree and buildGameTypeQuery. Both helpers also append bind values to a shared list as
 * they write their placeholders. That list must end up in exactly the order of the ? marks in the
 * final SQL, which decides where each branch adds its values.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sql.UQueryRunner;
import org.cynovik.yukinoshita.model.db.GameTerm;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermOperatorTree;

class FileSearchedView {

    /**
     * Used when neither terms nor a pattern mode apply. It binds the game types for {0}, then the
     * row limit.
     */
    private static final String BASE_ALL_SQL =
        "SELECT" +
        " f.file_id, f.path, g.file_order, g.master_id, g.game_type, g.move, g.date, g.procedure" +
        " FROM game_index g" +
        " INNER JOIN file_index f ON g.file_id = f.file_id AND {0}" +
        " LIMIT ?";

    /**
     * Term-only search. {0} is the chain of term subqueries yielding (file_id, file_order) pairs
     * and {1} is the game type filter. There is no LIMIT, so the condition's limit is not bound in
     * this case.
     */
    private static final String BASE_TERM_SQL =
        "SELECT" +
        " f.file_id, f.path, g.file_order, g.master_id, g.game_type, g.move, g.date, g.procedure" +
        " FROM ({0}) p" +
        " INNER JOIN game_index g ON g.file_id = p.file_id AND g.file_order = p.file_order AND {1}" +
        " INNER JOIN file_index f ON g.file_id  = f.file_id ";

    /**
     * Each leaf of a term tree adds one copy of this subquery with a single term id parameter.
     */
    static private final String INNER_TERM_SQL =
        "SELECT file_id, file_order FROM game_term_map WHERE term_id = ? ";

    /**
     * Bind order is move patterns for indexOf, game types for {0}, width, height and limit. Games
     * where indexOf gives -1 are dropped, and the rest are sorted by that position, smallest
     * first.
     */
    private static final String BASE_MV_SQL =
        "SELECT" +
        " f.file_id, f.path, g.file_order, g.master_id, g.game_type, g.move, g.date, g.procedure," +
        " \"org.cynovik.yukinoshita.model.db.hsql.StoredFunctions.indexOf\"(g.procedure, ?) as P" +
        " FROM game_index g" +
        " INNER JOIN file_index f ON g.file_id = f.file_id AND {0}" +
        " INNER JOIN master m on g.master_id = m.master_id AND width = ? AND height = ?" +
        " WHERE P <> -1" +
        " ORDER BY P ASC" +
        " LIMIT ?";

    /**
     * Like the move search but restricted by the term chain. Bind order is move patterns, term
     * ids, game types, width and height, with no LIMIT.
     */
    private static final String BASE_MV_TERM_SQL =
        "SELECT" +
        " f.file_id, f.path, g.file_order, g.master_id, g.game_type, g.move, g.date, g.procedure," +
        " \"org.cynovik.yukinoshita.model.db.hsql.StoredFunctions.indexOf\"(g.procedure, ?) as PP" +
        " FROM ({0}) p" +
        " INNER JOIN game_index g ON g.file_id = p.file_id AND g.file_order = p.file_order AND {1}" +
        " INNER JOIN file_index f ON g.file_id = f.file_id" +
        " INNER JOIN master m on g.master_id = m.master_id AND width = ? AND height = ?" +
        " WHERE PP <> -1" +
        " ORDER BY PP ASC";

    /**
     * Bind order is the three similarity2 arguments (non-target areas, fingerprint, similarity),
     * then width, height, the similarity ceiling, the game types for {0} and the limit.
     */
    private static final String BASE_FP_SQL =
        "SELECT" +
        " f.file_id, f.path, g.file_order, g.master_id, g.game_type, g.move, g.date, g.procedure, m.similarity" +
        " FROM game_index g" +
        " INNER JOIN (" +
        "  SELECT master_id, \"org.cynovik.yukinoshita.model.db.hsql.StoredFunctions.similarity2\"(?, ?, fingerprint, ?) similarity" +
        "   FROM master" +
        " WHERE width = ? AND height = ? AND similarity <= ? AND {0} ) m" +
        " ON g.master_id = m.master_id" +
        " INNER JOIN file_index f ON g.file_id = f.file_id" +
        " ORDER BY similarity ASC" +
        " LIMIT ?";

    /**
     * Bind order is the three similarity2 arguments, term ids, game types, width, height and the
     * similarity ceiling, with no LIMIT.
     */
    private static final String BASE_FP_TERM_SQL =
        "SELECT" +
        " f.file_id, f.path, g.file_order, g.master_id, g.game_type, g.move, g.date, g.procedure," +
        " \"org.cynovik.yukinoshita.model.db.hsql.StoredFunctions.similarity2\"(?, ?, fingerprint, ?) similarity" +
        " FROM ({0}) p" +
        " INNER JOIN game_index g ON g.file_id = p.file_id AND g.file_order = p.file_order AND {1}" +
        " INNER JOIN file_index f ON g.file_id  = f.file_id" +
        " INNER JOIN master m ON g.master_id = m.master_id AND m.width = ? AND m.height = ?" +
        " WHERE similarity <= ?" +
        " ORDER BY similarity ASC";

    private static final FileSearchedView instance_s_ = new FileSearchedView();

    static FileSearchedView instance() {
        return instance_s_;
    }

    private FileSearchedView() {
    }

    /**
     * Returns an empty list before building any SQL when no game type is targeted.
     * buildGameTypeQuery depends on this, since it trims a trailing " OR" that exists only when at
     * least one type was written.
     */
    List<SearchedFile> select(Connection connection, SearchFileCondition condition)
            throws SQLException {
        ArgumentChecker.throwIfNull(connection, condition);

        if (condition.getTarget().isEmpty()) {
            return Collections.emptyList();
        }
        final boolean hasTerm = condition.getTermOperatorTree().isValid();
        final boolean fpMode = condition.isFingerprintQueryMode();
        final boolean fmMode = condition.isMoveQueryMode();

        String queryBase;
        final UQueryRunner runner = new UQueryRunner();
        List<Object> array = new ArrayList<Object>();
        if (hasTerm && fmMode) {
            array.add(condition.getMovePatterns());
            final StringBuilder builder = new StringBuilder();
            // buildGameTypeQuery runs as an argument of format, after buildTermTree has returned,
            // so the type values follow the term ids in the list.
            buildTermTree(builder, array, condition.getTermOperatorTree(), true);
            queryBase = MessageFormat.format(
                    BASE_MV_TERM_SQL,
                    builder,
                    buildGameTypeQuery(condition.getTarget(), array)
                );
            array.add(condition.getSgfSize().width());
            array.add(condition.getSgfSize().height());
        } else if (fmMode) {
            array.add(condition.getMovePatterns());
            queryBase = MessageFormat.format(
                    BASE_MV_SQL,
                    buildGameTypeQuery(condition.getTarget(), array)
                );
            array.add(condition.getSgfSize().width());
            array.add(condition.getSgfSize().height());
            array.add(condition.getLimit());
        } else if (fpMode && hasTerm) {
            // テキスト検索と同時指定の場合は、テキスト検索で絞った後に指紋検索を実施する。
            final StringBuilder builder = new StringBuilder();
            buildTermTree(builder, array, condition.getTermOperatorTree(), true);
            // The term ids were appended first because the builder had to be filled before format.
            // The three similarity2 arguments are inserted ahead of them to match their earlier
            // placeholders. Example: term ids [5, 7] become [areas, fingerprint, similarity, 5,
            // 7].
            array.add(0, condition.getNonTargetAreas());
            array.add(1, condition.getFingerprint());
            array.add(2, condition.getSimilarity());
            queryBase = MessageFormat.format(
                    BASE_FP_TERM_SQL,
                    builder,
                    buildGameTypeQuery(condition.getTarget(), array)
                );
            array.add(condition.getSgfSize().width());
            array.add(condition.getSgfSize().height());
            // Similarity is bound twice: once as the third similarity2 argument and once as the
            // ceiling in WHERE.
            array.add(condition.getSimilarity());
        } else if (fpMode) {
            array.add(condition.getNonTargetAreas());
            array.add(condition.getFingerprint());
            array.add(condition.getSimilarity());
            array.add(condition.getSgfSize().width());
            array.add(condition.getSgfSize().height());
            array.add(condition.getSimilarity());
            queryBase = MessageFormat.format(
                    BASE_FP_SQL,
                    buildGameTypeQuery(condition.getTarget(), array)
                );
            array.add(condition.getLimit());
        } else if (hasTerm) {
            final StringBuilder builder = new StringBuilder();
            buildTermTree(builder, array, condition.getTermOperatorTree(), true);
            queryBase = MessageFormat.format(
                    BASE_TERM_SQL,
                    builder,
                    buildGameTypeQuery(condition.getTarget(), array)
                );
        } else {
            queryBase = MessageFormat.format(
                    BASE_ALL_SQL,
                    buildGameTypeQuery(condition.getTarget(), array)
                );
            array.add(condition.getLimit());
        }
        return runner.<SearchedFile>query(
                connection, queryBase, SearchedFile.class, array.toArray());
    }

    /**
     * Emits the tree as a flat chain of term subqueries. A non-first node writes its own operator
     * before itself, so the first child's operator is never used. Each group is put in parentheses,
     * because INTERSECT binds more tightly than UNION. Each leaf adds its term id to the parameters
     * in the same order.
     */
    private void buildTermTree(
            StringBuilder dest, List<Object> array, TermOperatorTree tree, boolean first) {
        if (!first) {
            final String operator;
            switch (tree.getOperator()) {
            case INTERSECT:
                operator = " INTERSECT ";
                break;
            case UNION :
                operator = " UNION ";
                break;
            case EXCEPT:
                operator = " EXCEPT ";
                break;
            default:
                assert (false) : "Unknown opeartor: " + tree.getOperator();
                operator = tree.getOperator().toString();
                break;
            }
            dest.append(operator);
        }

        final Term term = tree.getTerm();
        // A null term marks a group node, and an empty group writes "()". Example: a group whose
        // leaves are term ids 5 and 7, the second marked UNION, writes "(SELECT ... term_id = ?
        // UNION SELECT ... term_id = ? )" and adds 5 and then 7.
        if (term == null) {
            final List<TermOperatorTree> children = tree.getChildren();
            boolean childFirst = true;
            dest.append('(');
            for (TermOperatorTree child : children) {
                buildTermTree(dest, array, child, childFirst);
                childFirst = false;
            }
            dest.append(')');
        } else {
            dest.append(INNER_TERM_SQL);
            array.add(term.getTermId());
        }
    }

    /**
     * Writes "(" followed by " game_type = ? OR" for each target, adding each type's int value in
     * the EnumSet's declaration order. Example: two targets give "( game_type = ? OR game_type = ?
     * OR". Cutting the last three characters removes " OR", and then ")" is appended.
     */
    private CharSequence buildGameTypeQuery(EnumSet<GameType> targets, List<Object> array) {
        final StringBuilder queryAppend = new StringBuilder();
        queryAppend.append('(');
        for (GameType type : targets) {
            queryAppend.append(" game_type = ? OR");
            array.add(type.getIntValue());
        }
        queryAppend.setLength(queryAppend.length() - 3);
        queryAppend.append(')');
        return queryAppend;
    }

    /**
     * Lists every game carrying a term that matches one SGF property id and game type, together
     * with the term text.
     */
    private static final String SQL_GAME_TERM =
        "SELECT m.file_id, m.file_order, m.term_id, t.term" +
        " FROM term t" +
        " INNER JOIN game_term_map m ON t.term_id = m.term_id" +
        " WHERE t.SGF_ID = ? AND t.game_type = ? ";

    /**
     * Binds the id first and the type's int value second, matching the two placeholders.
     */
    List<GameTerm> selectGameTerm(Connection connection, GameType type, SgfId sgfId)
            throws SQLException {
        return new UQueryRunner().<GameTerm>query(
                connection,
                SQL_GAME_TERM,
                GameTerm.class,
                sgfId.id(),
                Integer.valueOf(type.getIntValue()));
    }
}
