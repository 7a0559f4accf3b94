package org.cynovik.yukinoshita.view.jface.board;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.sgf.type.SgfPoint;

/**
 * 碁盤の罫線を升目ごとに描くインターフェース。
 */
public interface RuledLinePainter {

    /**
     * 交点 point を中心とする升目 block に、罫線と星を描く。
     *
     * @param gc 描画先
     * @param point 交点 (盤の大きさを持つ)
     * @param block 升目の矩形
     */
    void paint(GC gc, SgfPoint point, Rectangle block);
}
