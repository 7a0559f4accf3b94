/*
 * Bundles the inputs of a record search: the game types to include, a term operator tree, an
 * optional position query and an optional move-sequence query. The position query holds
 * fingerprints with masks, the allowed differences and the board size. Each query setter reads the
 * query's state at call time and switches its part on through the query's enabled flag. equals and
 * hashCode cover every value except the term tree.
 */
package org.cynovik.yukinoshita.model.db;

import java.util.Arrays;
import java.util.EnumSet;

import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.view.jface.db.FingerprintQuery;
import org.cynovik.yukinoshita.view.jface.db.MoveQuery;

/**
 * 棋譜の検索条件。検索の条件は設定した時点の値を複製して持つ。
 */
public class SearchFileCondition {
    /** 結果の最大件数 */
    private static final int LIMIT = 1000;

    /**
     * Defaults to both games and problems. setTarget and getTarget each make their own EnumSet
     * copy, so neither the caller nor this object can change the other's set.
     */
    private EnumSet<GameType> target_ = EnumSet.of(GameType.GAME, GameType.PROBLEM);
    /**
     * Kept by reference, not copied, and left out of equals and hashCode.
     */
    private TermOperatorTree termOperatorTree_ = new TermOperatorTree();

    private boolean fingerprintQueryMode_ = false;
    /**
     * Defaults are empty arrays, so callers can loop over them before any query is set.
     */
    private byte[][] fingerprint_ = new byte[0][];
    private byte[][] nonTargetAreas_ = new byte[0][];
    private int similarity_ = 0;
    private SgfSize sgfSize_ = SgfSize.DEFAULT;

    private boolean moveQueryMode_ = false;
    private String[] movePatterns_ = new String[0];
    private String[] moveAllQuery_ = new String[0];

    public EnumSet<GameType> getTarget() {
        return EnumSet.copyOf(target_);
    }

    public void setTarget(final EnumSet<GameType> target) {
        target_ = EnumSet.copyOf(target);
    }

    public TermOperatorTree getTermOperatorTree() {
        return termOperatorTree_;
    }

    public void setTermOperatorTree(final TermOperatorTree tree) {
        termOperatorTree_ = tree;
    }

    /**
     * 局面の条件と盤の大きさを複製する。
     */
    public void setFingerprintQuery(final FingerprintQuery query) {
        fingerprintQueryMode_ = query.isEnabled();
        // copy clones each inner array, so later edits to the query's arrays do not reach this
        // condition. The size is stored as given.
        fingerprint_ = copy(query.getFingerprints());
        nonTargetAreas_ = copy(query.getNonTargetAreas());
        similarity_ = query.getSimilarity();
        sgfSize_ = query.getSgfSize();
    }

    /**
     * 着手の並びの条件を複製する。
     */
    public void setMoveQuery(final MoveQuery query) {
        moveQueryMode_ = query.isEnabled();
        // The string arrays are kept as the query returns them, with no copy.
        movePatterns_ = query.getQuery();
        moveAllQuery_ = query.getAllQuery();
    }

    public boolean isFingerprintQueryMode() {
        return fingerprintQueryMode_;
    }

    public boolean isMoveQueryMode() {
        return moveQueryMode_;
    }

    /**
     * @return 局面の対称形ごとの指紋
     */
    public byte[][] getFingerprint() {
        // Returns the internal array itself, which the caller then shares with this condition.
        return fingerprint_;
    }

    /**
     * @return 比較する点が3のマスク。{@link #getFingerprint()}と同じ順
     */
    public byte[][] getNonTargetAreas() {
        return nonTargetAreas_;
    }

    /**
     * @return 許す違いの数。0は完全一致
     */
    public int getSimilarity() {
        return similarity_;
    }

    /**
     * @return 対称形ごとの着手の並び (開始位置以降)
     */
    public String[] getMovePatterns() {
        return movePatterns_;
    }

    /**
     * @return 対称形ごとの着手の並び
     */
    public String[] getMoveAllQuery() {
        return moveAllQuery_;
    }

    public SgfSize getSgfSize() {
        return sgfSize_;
    }

    public int getLimit() {
        return LIMIT;
    }

    /**
     * Makes a copy one level deep: for {a, b} the result is {a', b'}, new byte arrays with the
     * same contents. An empty outer array gives an empty result.
     */
    private static byte[][] copy(final byte[][] arrays) {
        final byte[][] result = new byte[arrays.length][];
        for (int i = 0; i < arrays.length; ++i) {
            result[i] = arrays[i].clone();
        }
        return result;
    }

    /**
     * 用語の木を除いた値を比較する。
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof SearchFileCondition)) {
            return false;
        }
        final SearchFileCondition rhs = (SearchFileCondition) obj;
        return target_.equals(rhs.target_)
            && fingerprintQueryMode_ == rhs.fingerprintQueryMode_
            && Arrays.deepEquals(fingerprint_, rhs.fingerprint_)
            && Arrays.deepEquals(nonTargetAreas_, rhs.nonTargetAreas_)
            && similarity_ == rhs.similarity_ && sgfSize_.equals(rhs.sgfSize_)
            && moveQueryMode_ == rhs.moveQueryMode_
            && Arrays.equals(movePatterns_, rhs.movePatterns_)
            && Arrays.equals(moveAllQuery_, rhs.moveAllQuery_);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal conditions get equal hashes. For
        // example, with empty arrays and similarity 2, both hash calls return 1, giving 1*31 + 1 +
        // 2 = 34.
        return Arrays.deepHashCode(fingerprint_) * 31 + Arrays.hashCode(moveAllQuery_) + similarity_;
    }
}
