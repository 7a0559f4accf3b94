/*
 * Holds an ordered pair of distinct board points as a line value, accepted only by the LINE and
 * ARROW properties. parse splits the text at the first composition separator and reads each half
 * with SgfPoint.parseMove. It rejects a pass at either end or two equal ends, so "aa:cc" yields
 * (1,1)-(3,3) while "aa:aa" fails. Lines sort by start point and then end point, and equality and
 * hashing use both points in order, so "aa:cc" and "cc:aa" are different values.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;

/**
 * 二点を結ぶ線 (LN, AR の値 "aa:cc") です。
 */
public final class SgfLine implements TypedString<SgfLine> {

    /**
     * 線の値を解析します。
     * 
     * @param size
     *            盤の大きさ
     * @param value
     *            "始点:終点"
     * @return 線
     * @throws TypeParseException
     *             値が不正な場合
     */
    public static SgfLine parse(final SgfSize size, final String value) throws TypeParseException {
        ArgumentChecker.throwIfNull(size, value);
        // Without a separator only one point was given, which cannot form a line.
        final int separator = value.indexOf(Sgfs.COMPOSE_SEPARATOR);
        if (separator < 0) {
            throw new TypeParseException("Bad argument value = " + value);
        }
        final SgfPoint start = SgfPoint.parseMove(size, value.substring(0, separator));
        final SgfPoint end = SgfPoint.parseMove(size, value.substring(separator + 1));
        // parseMove returns a pass (x of 0) for an empty half, or for "tt" on boards up to 19, so
        // this check is what keeps passes out of lines.
        if (start.x() == 0 || end.x() == 0 || start.equals(end)) {
            throw new TypeParseException("Bad argument value = " + value);
        }
        return new SgfLine(start, end);
    }

    private final SgfPoint start_;

    private final SgfPoint end_;

    /**
     * @param start
     *            始点
     * @param end
     *            終点
     */
    public SgfLine(final SgfPoint start, final SgfPoint end) {
        ArgumentChecker.throwIfNull(start, end);
        start_ = start;
        end_ = end;
    }

    /**
     * @return 始点
     */
    public SgfPoint getStart() {
        return start_;
    }

    /**
     * @return 終点
     */
    public SgfPoint getEnd() {
        return end_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.LINE.equals(sgfId) || SgfId.ARROW.equals(sgfId);
    }

    public String getString() {
        return start_.getString() + Sgfs.COMPOSE_SEPARATOR + end_.getString();
    }

    public int compareTo(final SgfLine rhs) {
        final int result = start_.compareTo(rhs.start_);
        return result != 0 ? result : end_.compareTo(rhs.end_);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof SgfLine)) {
            return false;
        }
        final SgfLine rhs = (SgfLine) obj;
        return start_.equals(rhs.start_) && end_.equals(rhs.end_);
    }

    @Override
    public int hashCode() {
        return start_.hashCode() * 31 + end_.hashCode();
    }
}
