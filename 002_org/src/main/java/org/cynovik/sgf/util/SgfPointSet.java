/*
 * Holds board points that callers add and remove as arrays. It passes the current points to
 * SgfRectangle.createRegularRectangles to split them into non-overlapping rectangles.
 */
package org.cynovik.sgf.util;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfPoint;

/**
 * 点の集合です。圧縮された点のリストとして取り出せます。
 */
public class SgfPointSet {

    private final Set<SgfPoint> points_;

    /**
     * 空の集合を作成します。
     */
    public SgfPointSet() {
        // The LinkedHashSet keeps insertion order and drops duplicates, so a point added twice is
        // counted once.
        points_ = new LinkedHashSet<SgfPoint>();
    }

    /**
     * @param points
     *            加える点
     */
    public void add(final SgfPoint[] points) {
        ArgumentChecker.throwIfNull((Object) points);
        points_.addAll(Arrays.asList(points));
    }

    /**
     * @param points
     *            取り除く点
     */
    public void remove(final SgfPoint[] points) {
        ArgumentChecker.throwIfNull((Object) points);
        // Points that are not in the set are ignored by removeAll.
        points_.removeAll(Arrays.asList(points));
    }

    /**
     * @return 点の数
     */
    public int size() {
        return points_.size();
    }

    /**
     * @return 空ならtrue
     */
    public boolean isEmpty() {
        return points_.isEmpty();
    }

    /**
     * @return 集合を重ならない長方形に分けたもの
     */
    public SgfRectangle[] getRegularRectangles() {
        // A pass, or points from boards of different sizes, gives an empty array rather than an
        // exception.
        return SgfRectangle.createRegularRectangles(points_.toArray(new SgfPoint[points_.size()]));
    }
}
