/*
 * Labels each board point with the number of the stone on it in the node's board, such as "12", or
 * "" where there is no stone. It paints no durable or transient point sets.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import java.util.Set;

import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class MoveNumberProvider implements BlockLabelProvider {

  private static final MessageResource LB_DISPLAY_NAME = new MessageResource(
      MoveNumberProvider.class,"lbDisplayName");

  @Override
  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }

  @Override
  public String getLabel(NodeView nodeView, SgfPoint point) {
    ArgumentChecker.throwIfNull(nodeView, point);
    // The stone is looked up on the board held by this NodeView.
    Integer moveNumber = getMoveNumber(nodeView.getIgoBoard().getStone(point));
    return moveNumber == null? "" : moveNumber.toString();
  }

  private Integer getMoveNumber(Stone stone) {
    // A missing stone becomes null, which getLabel turns into "".
    return (stone != null)?stone.getNumber() : null;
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
