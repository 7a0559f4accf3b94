package org.cynovik.yukinoshita.view.jface.board;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.Label;

/**
 * 碁盤の記号 (マーク、ラベル、線、変化の候補、点の警告) を描くインターフェース。
 */
public interface MarkPainter extends BlockPainter {

    /**
     * @return paintMark で描ける SgfId
     */
    SgfId[] markerScope();

    /**
     * 一つの升目に記号を描く。
     */
    void paintMark(GC gc, Rectangle blockArea, SgfId sgfType, boolean isTransient);

    /**
     * 二つの升目を結ぶ線 (LN) または矢印 (AR) を描く。
     */
    void paintLine(GC gc, Rectangle start, Rectangle end, SgfId sgfType, boolean isTransient);

    /**
     * 升目にラベル (LB) を描く。
     */
    void paintLabel(GC gc, Rectangle block, Label label, boolean isTransient);

    /**
     * 変化の着手点に、変化の名前を描く。
     */
    void paintVariation(GC gc, Rectangle blockArea, String[] labels);

    /**
     * 升目の状態 (警告など) を描く。
     */
    void paintStatus(GC gc, BlockStatus blockStatus);
}
