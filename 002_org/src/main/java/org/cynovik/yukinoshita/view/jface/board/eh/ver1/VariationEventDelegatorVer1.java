package org.cynovik.yukinoshita.view.jface.board.eh.ver1;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.AddVariation;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * An {@link EventDelegator} class for {@link HandlerPhaseVer1#VARIATION}.
 * 
 */
class VariationEventDelegatorVer1 implements EventDelegator {
  
  /**
   * Fallback colour used when the node gives none. It is toggled by Shift or Ctrl and reset to
   * BLACK on phase entry.
   */
  private SgfColor selectedColor_;
  
  public VariationEventDelegatorVer1() {
    selectedColor_ = SgfColor.BLACK;
  }
  
  /**
   * Reset status to initiate this object.
   */
  public void resetStatus() {
    selectedColor_ = SgfColor.BLACK;
  }
  
  public BlockSituation getBlockSituation(final NodeView nodeView, final BlockStatus blockStatus, 
                     final EventBroker eventBroker, final MouseEvent mouseEvent) {
    ArgumentChecker.throwIfNull(nodeView, blockStatus);
    final BlockSituation result = new BlockSituation();
    
    // A children-style node that is last cannot take another variation, so an empty situation is
    // returned.
    if (   (nodeView.isChildrenStyle())
        && (nodeView.isLast())
        ) {
      // Impossible to add a variation to the middle of lastNode of variations.
      return result;
    }
    
    SgfPoint transPoint = blockStatus.getPoint();
    // With no point, the preview is a pass. A point forbidden for a variation shows nothing.
    if (transPoint == null) {
      transPoint = SgfPoint.createPass(nodeView.getSize());
    } else if (nodeView.getPointTypes4Variation(blockStatus.getPoint()).equals(SgfPointType.FORBIDDEN)) {
      return result;
    }
    
    // "Variation" cursor.
    final SgfColor oppositeColor = nodeView.getOppositeColor();
    result.setCursor(CanvasCursor.VARIATION.get(oppositeColor));
    
    // The preview uses the colour opposite the node, or the selected colour when the node has
    // none.
    SgfColor colorForTransient = oppositeColor;
    if (colorForTransient == null) {
      colorForTransient = selectedColor_;
    }
    result.setTransientProperty(colorForTransient.moveType().makeProperty(transPoint));
    
    return result;
  }

  
  public boolean executeEvent(final NodeView nodeView, final BlockStatus blockStatus,
                              final MouseEvent mouseEvent, final EventBroker eventBroker) {
    ArgumentChecker.throwIfNull(nodeView, blockStatus, mouseEvent, eventBroker);

    // Only the left button creates a variation.
    if (mouseEvent.button != 1) {
      return false;
    }

    //
    // Validate the target place.
    //  - Target place should exist.
    //  - It must not be forbidden for a variation. 
    //
    if (   (nodeView.isChildrenStyle())
        && (nodeView.isLast())
        ) {
      // Already this node has N children, so we cannot down this node anymore.
      return false;
    }

    if (   (blockStatus.getPoint() != null)
        && (nodeView.getPointTypes4Variation(blockStatus.getPoint()).equals(SgfPointType.FORBIDDEN))
        ) {
      return false;
    }
    
    SgfPoint point = blockStatus.getPoint();
    if (point == null) {
      point = SgfPoint.createPass(nodeView.getSize());
    }
    
    //
    // Create a variation to the target place, and move to it.
    //
    if (nodeView.isChildrenStyle()) {
      SgfColor createColor = nodeView.getNextMoveColor();
      if (createColor == null) {
        createColor = selectedColor_;
      }
      eventBroker.executeCommand(new AddVariation(createColor, point));
    } else {
      // Add a sibling of the current move at the parent node.
      SgfColor createColor = nodeView.getMove().getColor();
      if (createColor == null) {
        createColor = selectedColor_;
      }
      // The jump to the parent must come before AddVariation so the new node lands beside the
      // current move.
      eventBroker.executeCommand(new NodeJumpCommand(-1));
      eventBroker.executeCommand(new AddVariation(createColor, point));
    }
    // Both branches finish by stepping one node down onto the newly added variation.
    eventBroker.executeCommand(new NodeJumpCommand(1));
    
    return true;
  }
  

  public void keyPressed(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
    switch (keyEvent.keyCode | keyEvent.stateMask) {
     
      case SWT.SHIFT: {
        // Switch the selected color.
        selectedColor_ = selectedColor_.opposite();
        break;
      }
      
      case SWT.CTRL: {
        // Switch the selected color.
        selectedColor_ = selectedColor_.opposite();
        break;
      }
      
      default:
    }

  }

  public void keyReleased(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
    // do nothing
  }

  
}
