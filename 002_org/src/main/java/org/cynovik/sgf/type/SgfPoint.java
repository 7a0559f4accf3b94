package org.cynovik.sgf.type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.CardinalityType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.util.SgfPointType;

/**
 * 碁盤の交点 (またはパス) です。immutable.
 * 
 * <pre>
 * point  := letter letter        ('a'-'z' が 1-26, 'A'-'Z' が 27-52; x, y は左上から)
 * list   := point | point ':' point  (圧縮された点のリスト: 二点を対角とする長方形)
 * pass   := "" | "tt" (19路以下の盤のみ)
 * </pre>
 */
public final class SgfPoint implements TypedString<SgfPoint> {

    private static final Log log_s_ = LogFactory.getLog(SgfPoint.class);

    /** 空の配列 */
    public static final SgfPoint[] EMPTY_ARRAY = new SgfPoint[0];

    /** FF[3]形式のパス "tt" を使える盤の最大の一辺 */
    private static final int TT_PASS_MAX_LENGTH = 19;

    /** パスの文字列 (FF[3]形式) */
    private static final String TT_PASS = "tt";

    /**
     * 点を作成します。
     * 
     * @param size
     *            盤の大きさ
     * @param x
     *            左から何番目か (1-幅)
     * @param y
     *            上から何番目か (1-高さ)
     * @return 点
     */
    public static SgfPoint create(final SgfSize size, final int x, final int y) {
        ArgumentChecker.throwIfNull(size);
        ArgumentChecker.throwIfOutOfBounds(x, 1, size.width() + 1);
        ArgumentChecker.throwIfOutOfBounds(y, 1, size.height() + 1);
        return new SgfPoint(size, x, y);
    }

    /**
     * {@link #index()} から点を作成します。-1はパスです。
     * 
     * @param size
     *            盤の大きさ
     * @param index
     *            (y-1)*幅+(x-1)、またはパスの-1
     * @return 点
     */
    public static SgfPoint create(final SgfSize size, final int index) {
        ArgumentChecker.throwIfNull(size);
        if (index == -1) {
            return createPass(size);
        }
        ArgumentChecker.throwIfOutOfBounds(index, 0, size.width() * size.height());
        return new SgfPoint(size, index % size.width() + 1, index / size.width() + 1);
    }

    /**
     * パスを作成します。
     * 
     * @param size
     *            盤の大きさ
     * @return パス
     */
    public static SgfPoint createPass(final SgfSize size) {
        ArgumentChecker.throwIfNull(size);
        return new SgfPoint(size, 0, 0);
    }

    /**
     * 着手 (B, W) の値を解析します。"" と 19路以下の "tt" はパスです。
     * 
     * @param size
     *            盤の大きさ
     * @param value
     *            値
     * @return 点
     * @throws TypeParseException
     *             値が不正な場合
     */
    public static SgfPoint parseMove(final SgfSize size, final String value) throws TypeParseException {
        ArgumentChecker.throwIfNull(size, value);
        final String move = value.trim();
        if (move.length() == 0
                || (TT_PASS.equals(move) && size.width() <= TT_PASS_MAX_LENGTH
                        && size.height() <= TT_PASS_MAX_LENGTH)) {
            return createPass(size);
        }
        return parsePoint(size, move);
    }

    /**
     * 着手の値を解析します。不正な場合は null を返します。
     * 
     * @param size
     *            盤の大きさ
     * @param value
     *            値
     * @return 点 (不正な値なら null)
     */
    public static SgfPoint parseMoveQuietly(final SgfSize size, final String value) {
        try {
            return parseMove(size, value);
        } catch (final TypeParseException e) {
            log_s_.log(LogLevel.DEBUG, e, "Bad value for move: {0}", value);
            return null;
        }
    }

    /**
     * 点のリストを解析します。圧縮されたリスト ("aa:cc") は長方形内の全ての点に展開します。 不正な値と空の値は無視します。
     * 
     * @param size
     *            盤の大きさ
     * @param values
     *            値
     * @return 点 (重複なし、値の順)
     */
    public static SgfPoint[] parse(final SgfSize size, final String[] values) {
        final Set<SgfPoint> set = parseAsSet(size, values);
        return set.toArray(new SgfPoint[set.size()]);
    }

    /**
     * {@link #parse(SgfSize, String[])} と同じですが、結果を集合で返します。
     * 
     * @param size
     *            盤の大きさ
     * @param values
     *            値
     * @return 点の集合 (値の順)
     */
    public static Set<SgfPoint> parseAsSet(final SgfSize size, final String[] values) {
        ArgumentChecker.throwIfNull(size, values);
        final Set<SgfPoint> result = new LinkedHashSet<SgfPoint>();
        for (final String value : values) {
            final String text = value.trim();
            if (text.length() == 0) {
                continue;
            }
            try {
                final int separator = text.indexOf(Sgfs.COMPOSE_SEPARATOR);
                if (separator < 0) {
                    result.add(parsePoint(size, text));
                    continue;
                }
                final SgfPoint start = parsePoint(size, text.substring(0, separator).trim());
                final SgfPoint end = parsePoint(size, text.substring(separator + 1).trim());
                for (int y = Math.min(start.y_, end.y_); y <= Math.max(start.y_, end.y_); y++) {
                    for (int x = Math.min(start.x_, end.x_); x <= Math.max(start.x_, end.x_); x++) {
                        result.add(new SgfPoint(size, x, y));
                    }
                }
            } catch (final TypeParseException e) {
                log_s_.log(LogLevel.DEBUG, e, "Bad value for point: {0}", value);
            }
        }
        return result;
    }

    /**
     * 盤上の点 (二文字) を解析します。
     */
    private static SgfPoint parsePoint(final SgfSize size, final String value) throws TypeParseException {
        if (value.length() != 2) {
            throw new TypeParseException("Bad argument value = " + value);
        }
        try {
            final int x = Sgfs.fromSgf(value.charAt(0));
            final int y = Sgfs.fromSgf(value.charAt(1));
            if (size.width() < x || size.height() < y) {
                throw new TypeParseException("Out of board (" + size + "): " + value);
            }
            return new SgfPoint(size, x, y);
        } catch (final IllegalArgumentException e) {
            throw new TypeParseException("Bad argument value = " + value);
        }
    }

    private final SgfSize size_;

    /** 1-幅 (パスは0) */
    private final int x_;

    /** 1-高さ (パスは0) */
    private final int y_;

    private SgfPoint(final SgfSize size, final int x, final int y) {
        size_ = size;
        x_ = x;
        y_ = y;
    }

    /**
     * @return IN (盤上の点) または PASS
     */
    public SgfPointType condition() {
        return x_ == 0 ? SgfPointType.PASS : SgfPointType.IN;
    }

    /**
     * @return 左から何番目か (1-幅、パスは0)
     */
    public int x() {
        return x_;
    }

    /**
     * @return 上から何番目か (1-高さ、パスは0)
     */
    public int y() {
        return y_;
    }

    /**
     * @return (y-1)*幅+(x-1)、パスは-1。{@link #create(SgfSize, int)} で元に戻せます。
     */
    public int index() {
        return x_ == 0 ? -1 : (y_ - 1) * size_.width() + (x_ - 1);
    }

    /**
     * @return 盤の大きさ
     */
    public SgfSize size() {
        return size_;
    }

    /**
     * @return 上下左右に隣接する盤上の点 (パスなら空)
     */
    public Set<SgfPoint> neighbors() {
        if (x_ == 0) {
            return Collections.emptySet();
        }
        final List<SgfPoint> list = new ArrayList<SgfPoint>(4);
        if (1 < y_) {
            list.add(new SgfPoint(size_, x_, y_ - 1));
        }
        if (1 < x_) {
            list.add(new SgfPoint(size_, x_ - 1, y_));
        }
        if (x_ < size_.width()) {
            list.add(new SgfPoint(size_, x_ + 1, y_));
        }
        if (y_ < size_.height()) {
            list.add(new SgfPoint(size_, x_, y_ + 1));
        }
        return new LinkedHashSet<SgfPoint>(list);
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        final ValueType type = sgfId.valueType();
        if (x_ == 0) {
            // The empty value of a pass is a move, or the empty list of an elist (DD[], VW[]).
            return ValueType.MOVE.equals(type)
                    || (ValueType.POINT.equals(type) && CardinalityType.ELIST.equals(sgfId.cardinalityType()));
        }
        return ValueType.POINT.equals(type) || ValueType.MOVE.equals(type) || ValueType.CPOINT.equals(type);
    }

    /**
     * @return "aa" などの二文字、パスは ""
     */
    public String getString() {
        if (x_ == 0) {
            return "";
        }
        return new String(new char[] { Sgfs.toSgf(x_), Sgfs.toSgf(y_) });
    }

    public int compareTo(final SgfPoint rhs) {
        final int result = index() - rhs.index();
        return result != 0 ? result : size_.compareTo(rhs.size_);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SgfPoint)) {
            return false;
        }
        final SgfPoint rhs = (SgfPoint) obj;
        return x_ == rhs.x_ && y_ == rhs.y_ && size_.equals(rhs.size_);
    }

    @Override
    public int hashCode() {
        return (index() + 1) * 4099 + size_.hashCode();
    }

    @Override
    public String toString() {
        return x_ == 0 ? "pass" : getString() + '(' + x_ + ',' + y_ + ')';
    }
}
