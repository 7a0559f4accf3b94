/*
 * Holds one board block's point, point types and screen rectangle as a value. The constructor
 * copies the set and the rectangle as they come in, and the getters copy them again on the way
 * out, so neither callers nor the instance can change each other's state.
 */
package org.cynovik.yukinoshita.view.jface.board;

import java.util.EnumSet;

import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;

/**
 * 碁盤上の一つの升目の状態。座標、点の状態、画面上の矩形を保持する。
 * <br>座標が null のときは盤の外 (パスの領域) を表す。
 */
public class BlockStatus {

    private final SgfPoint point_;

    private final EnumSet<SgfPointType> pointTypes_;

    private final Rectangle rectangle_;

    /**
     * @param point 升目の座標。盤の外なら null
     * @param pointTypes 点の状態 (複製して保持する)
     * @param rectangle 升目の矩形。盤の外なら null
     */
    public BlockStatus(final SgfPoint point, final EnumSet<SgfPointType> pointTypes,
            final Rectangle rectangle) {
        // A null set is rejected, but an empty one is accepted, since EnumSet.copyOf of an EnumSet
        // works even when it has no elements.
        ArgumentChecker.throwIfNull(pointTypes);
        point_ = point;
        pointTypes_ = EnumSet.copyOf(pointTypes);
        // An SWT Rectangle is mutable, so it is copied field by field. A null rectangle stays null
        // for the off-board case.
        rectangle_ = (rectangle == null) ? null : new Rectangle(rectangle.x, rectangle.y,
                rectangle.width, rectangle.height);
    }

    public SgfPoint getPoint() {
        return point_;
    }

    /**
     * @return 点の状態の複製
     */
    public EnumSet<SgfPointType> getPointTypes() {
        return EnumSet.copyOf(pointTypes_);
    }

    /**
     * @return 升目の矩形の複製。盤の外なら null
     */
    public Rectangle getRectangle() {
        return (rectangle_ == null) ? null : new Rectangle(rectangle_.x, rectangle_.y,
                rectangle_.width, rectangle_.height);
    }
}
