package org.cynovik.yukinoshita.view.jface.board.sp;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ProviderContextValue;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

/**
 * Strategy pattern.
 * Paints a IGO stone on the board.
 *
 */
public interface StonePainter extends BlockPainter, Provider {

    /**
     * Shared context value for the stone painter, created with a SimpleStonePainter instance.
     */
    ProviderContextValue<StonePainter> CONTEXT = new ProviderContextValue<StonePainter>(
            StonePainter.class, new SimpleStonePainter());

    /**
     * @param gc GC
     * @param r Rectangle to paint
     * @param params stone color, label, mark.
     */
    void paintStone(final GC gc, final Rectangle r,
            final StonePainterParameter params);
}
