package org.cynovik.yukinoshita.view.jface.board.mp;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 一つの升目に記号を描くクラスのインターフェース。
 */
public interface Painter {

    /**
     * @param gc 描画先
     * @param box 升目の矩形
     * @param transientMark 編集の予告 (半透明) として描くなら true
     */
    void paint(GC gc, Rectangle box, boolean transientMark);
}
