package org.cynovik.sgf.util;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;

/**
 * 着手または配置された石です。手数と消費時間を持てます。immutable.
 */
public final class Stone {

    /** 石がないことを表します。isValid() は false です。 */
    public static final Stone NULL_STONE = new Stone(null, null, null, null);

    /**
     * ノードの着手 (B, W) を石にします。
     * 
     * @param node
     *            ノード
     * @param size
     *            盤の大きさ
     * @return 着手の石 (着手がない、または値が不正なら NULL_STONE)
     */
    public static Stone create(final Node node, final SgfSize size) {
        ArgumentChecker.throwIfNull(node, size);
        for (final SgfColor color : SgfColor.values()) {
            final Property move = node.getProperty(color.moveType());
            if (move != null) {
                final SgfPoint point = SgfPoint.parseMoveQuietly(size, move.getString());
                return point == null ? NULL_STONE : new Stone(color, point, null);
            }
        }
        return NULL_STONE;
    }

    private final SgfColor color_;

    private final SgfPoint point_;

    private final Integer number_;

    private final Double timeLapsed_;

    /**
     * @param color
     *            色
     * @param point
     *            点
     * @param moveNumber
     *            手数 (null は手数なし)
     */
    public Stone(final SgfColor color, final SgfPoint point, final Integer moveNumber) {
        this(color, point, moveNumber, null);
    }

    /**
     * @param color
     *            色
     * @param point
     *            点
     * @param moveNumber
     *            手数 (null は手数なし)
     * @param timeLapsed
     *            消費時間 (null は不明)
     */
    public Stone(final SgfColor color, final SgfPoint point, final Integer moveNumber, final Double timeLapsed) {
        color_ = color;
        point_ = point;
        number_ = moveNumber;
        timeLapsed_ = timeLapsed;
    }

    /**
     * @return 色
     */
    public SgfColor getColor() {
        return color_;
    }

    /**
     * @return 点
     */
    public SgfPoint getPoint() {
        return point_;
    }

    /**
     * @return 手数 (null は手数なし)
     */
    public Integer getNumber() {
        return number_;
    }

    /**
     * @return 消費時間 (null は不明)
     */
    public Double getTimeLapsed() {
        return timeLapsed_;
    }

    /**
     * @return 色と点があれば true
     */
    public boolean isValid() {
        return color_ != null && point_ != null;
    }

    @Override
    public String toString() {
        return isValid() ? color_.getString() + '[' + point_.getString() + ']' : "NULL_STONE";
    }
}
