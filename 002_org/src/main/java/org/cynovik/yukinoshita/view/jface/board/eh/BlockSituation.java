/*
 * Mutable pair returned by EventDelegator.getBlockSituation.
 * CanvasHookedStateHandler.updateBlockSituation passes its cursor to the canvas and its property
 * to paintInTransient.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.graphics.Cursor;
import org.cynovik.sgf.Property;

/**
 * マウスの下の升目に対する反応。カーソルと、編集の予告として半透明で描くプロパティ。
 * <br>どちらも null なら、既定のカーソルで予告なし。
 */
public class BlockSituation {

    private Cursor cursor_ = null;

    private Property transientProperty_ = null;

    public BlockSituation() {
        // nop
    }

    public Cursor getCursor() {
        return cursor_;
    }

    public void setCursor(final Cursor cursor) {
        cursor_ = cursor;
    }

    public Property getTransientProperty() {
        return transientProperty_;
    }

    public void setTransientProperty(final Property property) {
        transientProperty_ = property;
    }
}
