/*
 * Stateless static helpers, documented as callable from within SQL. One searches a recorded move
 * sequence for any of several patterns; the other takes the lowest fingerprint similarity over a
 * board's symmetric forms. The private constructor keeps the class from being instantiated.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import org.cynovik.sgf.util.Fingerprints;

/**
 * SQLの中から呼ぶ関数。
 */
public final class StoredFunctions {
    private StoredFunctions() {
    }

    /**
     * @param procedure 着手の並び (一手2文字)
     * @param patterns 探す着手の並び
     * @return いずれかの並びが手の区切りから現れる最小の位置 (何手目か、0から)。なければ-1
     */
    public static int indexOf(final String procedure, final String[] patterns) {
        if (procedure == null) {
            return -1;
        }
        int result = -1;
        for (final String pattern : patterns) {
            // A match counts only at an even offset, because each move is two characters; an odd
            // match is skipped and the search resumes one character later. For example, in
            // "aabbcc" the pattern "bc" matches at 3, which is odd, so it is skipped; "bb" matches
            // at 2, which gives move 1.
            for (int index = procedure.indexOf(pattern); 0 <= index; index = procedure.indexOf(pattern, index + 1)) {
                if (index % 2 == 0) {
                    if (result < 0 || index < result) {
                        result = index;
                    }
                    // The first even match is the earliest one for this pattern, so later matches
                    // need not be checked.
                    break;
                }
            }
        }
        // Halves the character offset to get a move index.
        return result < 0 ? -1 : result / 2;
    }

    /**
     * @param nonTargetAreas 対称形ごとのマスク
     * @param fingerprints 対称形ごとの指紋
     * @param fingerprint 比べる指紋
     * @param similarity 求める類似度の上限。これ以下が見つかれば打ち切る
     * @return 対称形ごとの{@link Fingerprints#similarity(byte[], byte[], byte[])}の最小値
     */
    public static int similarity2(final byte[][] nonTargetAreas, final byte[][] fingerprints,
                                  final byte[] fingerprint, final int similarity) {
        int result = Integer.MAX_VALUE;
        // The loop stops as soon as a value at or below the bound is found, so the result is then
        // within the bound but not necessarily the lowest. With no fingerprints, Integer.MAX_VALUE
        // is returned.
        for (int i = 0; i < fingerprints.length && similarity < result; ++i) {
            result = Math.min(result, Fingerprints.similarity(nonTargetAreas[i], fingerprints[i], fingerprint));
        }
        return result;
    }
}
