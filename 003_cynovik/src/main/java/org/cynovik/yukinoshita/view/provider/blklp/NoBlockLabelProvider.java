/*
 * A block label provider that shows nothing: every point gets "", and both painting sets are
 * empty. Only its display name comes from a message resource.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import java.util.Set;

import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class NoBlockLabelProvider implements BlockLabelProvider {

  private static final MessageResource LB_DISPLAY_NAME = new MessageResource(
      NoBlockLabelProvider.class, "lbDisplayName");

  @Override
  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }

  @Override
  public String getLabel(NodeView nodeView, SgfPoint point) {
    return "";
  }

  @Override
  public Set<SgfPoint> getDurablePaintings(NodeView now) {
    return BlockPainter.EMPTY_SET;
  }

  @Override
  public Set<SgfPoint> getTransientPaintings(NodeView nodeView) {
    return BlockPainter.EMPTY_SET;
  }

}
