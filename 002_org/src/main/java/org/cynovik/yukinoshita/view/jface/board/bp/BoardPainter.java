package org.cynovik.yukinoshita.view.jface.board.bp;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ContextValue;

/**
 * 碁盤の盤面 (地の色や木目) を升目ごとに描くプロバイダ。
 */
public interface BoardPainter extends Provider {

    /**
     * Context value selecting the board painter. A new SimpleBoardPainter is passed when it is
     * created.
     */
    public static final ContextValue<BoardPainter> CONTEXT = new ContextValue<BoardPainter>(
        BoardPainter.class,
        "",
        new SimpleBoardPainter(),
        BoardPainter.class
    );

    /**
     * 交点 point の升目 block に盤面を描く。
     */
    public void paint(GC gc, SgfPoint point, Rectangle block);
}
