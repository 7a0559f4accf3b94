/*
 * Fills each block with one fixed board colour, whatever the point, and takes its display name
 * from a message resource.
 */
package org.cynovik.yukinoshita.view.jface.board.bp;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;

/**
 * 升目を一色の盤の色で塗る。
 */
public class SimpleBoardPainter implements BoardPainter {

    private static final Message LB_DISPLAY_NAME = new Message(SimpleBoardPainter.class, "lbDisplayName");

    private static final ColorResource COLOR_BOARD = new ColorResource(0xe6, 0xb4, 0x64);

    public SimpleBoardPainter() {
        // nop
    }

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }

    @Override
    public void paint(final GC gc, final SgfPoint point, final Rectangle block) {
        // point is not checked because nothing here reads it.
        ArgumentChecker.throwIfNull(gc, block);
        gc.setBackground(COLOR_BOARD.get());
        gc.fillRectangle(block);
    }
}
