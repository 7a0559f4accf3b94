/*
 * Draws a text label on board points for one NodeView and paints point sets through BlockPainter.
 * CONTEXT is built from the interface class and a NoBlockLabelProvider instance.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ProviderContextValue;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public interface BlockLabelProvider extends Provider, BlockPainter {

  public static final ProviderContextValue<BlockLabelProvider> CONTEXT =
      new ProviderContextValue<BlockLabelProvider>(BlockLabelProvider.class, new NoBlockLabelProvider());

  String getLabel(NodeView nodeView, SgfPoint point);
}
