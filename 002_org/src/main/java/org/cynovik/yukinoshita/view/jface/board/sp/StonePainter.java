/*
 * Declares the stone-drawing contract, extending block painting and Provider with a paintStone
 * call driven by a parameter object.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public interface StonePainter extends BlockPainter, Provider {

  /**
   * Context entry keyed by this interface, built with a new SimpleStonePainter.
   */
  public static final ContextValue<StonePainter> CONTEXT = new ContextValue<StonePainter>(
    StonePainter.class,
    "",
    new SimpleStonePainter(),
    StonePainter.class
  );

  /**
   * パラメータに従って、石とラベルを描画する。
   */
  public void paintStone(GC gc, Rectangle rectangle, StonePainterParameter parameter);
}
