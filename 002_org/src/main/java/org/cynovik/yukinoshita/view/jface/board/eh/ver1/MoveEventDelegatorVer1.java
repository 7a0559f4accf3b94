package org.cynovik.yukinoshita.view.jface.board.eh.ver1;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.AddMove;
import org.cynovik.yukinoshita.model.cmd.RemoveLastNode;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * EventDelegator for HandlerPhaseVer1.MOVE
 * 
 */
class MoveEventDelegatorVer1 implements EventDelegator {
  
  /**
   * Used only when the node yields no colour. Shift or Ctrl flips it, and resetStatus returns it
   * to BLACK.
   */
  private SgfColor selectedColor_;
  
  public MoveEventDelegatorVer1() {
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
    
    final EnumSet<SgfPointType> types = blockStatus.getPointTypes();
    // Feedback appears only on an empty, allowed point at the last node. Everywhere else the
    // situation stays default, with no cursor or stone.
    if (   (!types.contains(SgfPointType.FORBIDDEN))
        && (types.contains(SgfPointType.EMPTY))
        && (nodeView.isLast())
        ) {
      final SgfColor nextMoveColor = nodeView.getNextMoveColor();
      
      // A null point means the pointer is on no intersection, so a pass is shown and no transient
      // stone is drawn.
      if (blockStatus.getPoint() == null) {
        // Show "pass" cursor.
        result.setCursor(CanvasCursor.PASS.get(nextMoveColor));
      } else {
        // Show "move" cursor.
        result.setCursor(CanvasCursor.MOVE.get(nextMoveColor));
        
        SgfColor colorForTransient = nextMoveColor;
        if (colorForTransient == null) {
          colorForTransient = selectedColor_;
        }
        result.setTransientProperty(colorForTransient.moveType().makeProperty(blockStatus.getPoint()));
      }
    }

    return result;
  }

  
  public boolean executeEvent(final NodeView nodeView, final BlockStatus blockStatus,
                              final MouseEvent mouseEvent, final EventBroker eventBroker) {
    ArgumentChecker.throwIfNull(nodeView, blockStatus, mouseEvent, eventBroker);

    //
    // 1. Remove "Last" node.
    //
    //  The following situation allows removing the "Last" node.
    //   - Right button clicked.
    //   - Now at a "Last" node, and the "Last" node is not the "First".
    //
    if (   (mouseEvent.button == 3)
        && (nodeView.isLast())
        && (!nodeView.isFirst())
        ) {
      final RemoveLastNode removeLastNode = new RemoveLastNode();
      eventBroker.executeCommand(removeLastNode);
      return true;
    }

    final EnumSet<SgfPointType> types = blockStatus.getPointTypes();

    // 2. Common Validation
    if (   (types.contains(SgfPointType.FORBIDDEN))
        || (!types.contains(SgfPointType.EMPTY))
        ) {
      return false;
    }

    final SgfColor nextMoveColor = nodeView.getNextMoveColor();

    // Only a left click on the last node adds a move. Other buttons, or a click on an earlier
    // node, return false.
    if ((mouseEvent.button == 1) && (nodeView.isLast())) {
      //
      // 3. Add a move-node
      //
      //   - Create a move-node to nodeView.
      //   - Point
      //      - Pass, in case of not clicked to any CanvasPoint.
      //      - Otherwise, at same place as the blockStatus.
      //   - Color
      //      - Suitable color when already has been set.
      //      - Otherwise, the selected color, and notify this to the model as PL property. 
      //
      SgfPoint point = blockStatus.getPoint();
      if (point == null) {
        point = SgfPoint.createPass(nodeView.getSize());
      }

      SgfColor createColor = nextMoveColor;
      // With no colour from the node, the selected colour is used. It is stored as a PL property
      // before AddMove so the model records who played.
      if (createColor == null) {
        createColor = selectedColor_;

        Property nextRootProperty = new Property();
        nextRootProperty.setId(SgfId.PLAYER_TO_PLAY.id());
        nextRootProperty.setValue(new Value(createColor.getString()));
        eventBroker.executeCommand(new UpdateProperty(new Property[0], nextRootProperty, null));
      }

      final AddMove addMove = new AddMove(createColor, point);
      eventBroker.executeCommand(addMove);
      return true;
    }

    return false;
  }
  

  public void keyPressed(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
    // Shift or Ctrl alone toggles the colour. Shift+Ctrl gives a combined value and changes
    // nothing, and two presses return to the starting colour.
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
