/*
 * Represents a board rectangle by its top-left and bottom-right points, with both null for an
 * empty rectangle. The static factory covers a point set with rectangles built through set, and
 * getValue writes a rectangle as an SGF compressed point list. set keeps the two corners ordered,
 * and intersect grows the rectangle through set.
 */
package org.cynovik.sgf.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;

/**
 * 盤上の長方形です。圧縮された点のリストの値 ("aa:cc") や VW の範囲に使います。
 */
public class SgfRectangle {

    /**
     * 点の集合を重ならない長方形に分けます。左上の点から順に、右へ、次に下へできるだけ広げます。
     * 
     * @param points
     *            点 (全て同じ盤の盤上の点)
     * @return 長方形 (点がない、パスを含む、または盤の大きさが異なる場合は空の配列)
     */
    public static SgfRectangle[] createRegularRectangles(final SgfPoint[] points) {
        ArgumentChecker.throwIfNull((Object) points);
        if (points.length == 0) {
            return new SgfRectangle[0];
        }
        // The size of the first point is the reference that every other point must match.
        final SgfSize size = points[0].size();
        final Set<SgfPoint> rest = new HashSet<SgfPoint>(Arrays.asList(points));
        for (final SgfPoint point : rest) {
            if (!size.equals(point.size()) || SgfPointType.PASS.equals(point.condition())) {
                return new SgfRectangle[0];
            }
        }
        final List<SgfRectangle> result = new ArrayList<SgfRectangle>();
        // The points are visited in index order (row by row), so each start is the top-left
        // corner of the points still left.
        for (final SgfPoint start : new TreeSet<SgfPoint>(rest)) {
            // Points already taken by an earlier rectangle are skipped. On a 19x19 board with
            // points (1,1), (2,1), (3,1), (1,2) and (2,2), start (1,1) widens to x=3. Row 2 lacks
            // (3,2), so the first rectangle is (1,1)-(3,1). After (2,1) and (3,1) are skipped,
            // start (1,2) gives (1,2)-(2,2).
            if (!rest.contains(start)) {
                continue;
            }
            int endX = start.x();
            // The bound check comes before the lookup, so SgfPoint.create is called only with x+1
            // at most the board width.
            while (endX < size.width() && rest.contains(SgfPoint.create(size, endX + 1, start.y()))) {
                endX++;
            }
            int endY = start.y();
            // A row is taken only if it contains every column from start.x() to endX, so the
            // rectangle never covers a point outside the set.
            while (endY < size.height() && containsRow(rest, size, start.x(), endX, endY + 1)) {
                endY++;
            }
            // Removing the covered points stops later starts from reusing them, so the rectangles
            // never overlap.
            for (int y = start.y(); y <= endY; y++) {
                for (int x = start.x(); x <= endX; x++) {
                    rest.remove(SgfPoint.create(size, x, y));
                }
            }
            final SgfRectangle rectangle = new SgfRectangle();
            rectangle.set(start, SgfPoint.create(size, endX, endY));
            result.add(rectangle);
        }
        return result.toArray(new SgfRectangle[result.size()]);
    }

    private static boolean containsRow(final Set<SgfPoint> points, final SgfSize size, final int startX,
            final int endX, final int y) {
        for (int x = startX; x <= endX; x++) {
            if (!points.contains(SgfPoint.create(size, x, y))) {
                return false;
            }
        }
        return true;
    }

    /** 左上の点 (空の長方形では null) */
    private SgfPoint start_;

    /** 右下の点 (空の長方形では null) */
    private SgfPoint end_;

    /**
     * 空の長方形を作成します。
     */
    public SgfRectangle() {
        start_ = null;
        end_ = null;
    }

    /**
     * 二点を対角とする長方形にします。
     * 
     * @param start
     *            角の点
     * @param end
     *            対角の点
     */
    public void set(final SgfPoint start, final SgfPoint end) {
        ArgumentChecker.throwIfNull(start, end);
        final SgfSize size = start.size();
        // Corners are reordered, so set((3,1),(1,2)) stores start (1,1) and end (3,2). Both
        // corners use the size of start.
        start_ = SgfPoint.create(size, Math.min(start.x(), end.x()), Math.min(start.y(), end.y()));
        end_ = SgfPoint.create(size, Math.max(start.x(), end.x()), Math.max(start.y(), end.y()));
    }

    /**
     * 点を含むように長方形を広げます。空の長方形はその点だけの長方形になります。
     * 
     * @param point
     *            盤上の点
     */
    public void intersect(final SgfPoint point) {
        ArgumentChecker.throwIfNull(point);
        // An empty rectangle becomes the single point. Otherwise the corners are widened to take
        // in the point; for example, (2,2)-(3,3) with (5,1) becomes (2,1)-(5,3).
        if (start_ == null) {
            set(point, point);
        } else {
            set(SgfPoint.create(point.size(), Math.min(start_.x(), point.x()), Math.min(start_.y(), point.y())),
                    SgfPoint.create(point.size(), Math.max(end_.x(), point.x()), Math.max(end_.y(), point.y())));
        }
    }

    /**
     * @return 左上の点 (空なら null)
     */
    public SgfPoint getStart() {
        return start_;
    }

    /**
     * @return 右下の点 (空なら null)
     */
    public SgfPoint getEnd() {
        return end_;
    }

    /**
     * @return 幅 (空なら0)
     */
    public int width() {
        // Both corners are inclusive, hence the +1; the rectangle (1,1)-(3,1) has a width of 3.
        return start_ == null ? 0 : end_.x() - start_.x() + 1;
    }

    /**
     * @return 高さ (空なら0)
     */
    public int height() {
        return start_ == null ? 0 : end_.y() - start_.y() + 1;
    }

    /**
     * @return 圧縮された点のリストの値 ("aa:cc"、一点なら "aa"、空なら "")
     */
    public String getValue() {
        if (start_ == null) {
            return "";
        }
        // A one-point rectangle is written as a single point, not as "aa:aa".
        if (start_.equals(end_)) {
            return start_.getString();
        }
        return start_.getString() + Sgfs.COMPOSE_SEPARATOR + end_.getString();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
