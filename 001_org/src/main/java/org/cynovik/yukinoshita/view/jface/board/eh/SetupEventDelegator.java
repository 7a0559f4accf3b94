/*
 * Handles board events in setup mode. A left click places a black stone, places a white stone or
 * clears the point, depending on currentTypeIndex_ (0, 1 or 2). getBlockSituation previews the
 * action with a cursor and an ADD_BLACK, ADD_WHITE or ADD_EMPTY property. executeEvent sends a
 * SetStone command through the broker only when the point's state differs from the chosen action.
 * keyPressed cycles the index, and resetStatus sets it back to black.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.SetStone;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

public class SetupEventDelegator implements EventDelegator {

    /**
     * 0 is black, 1 is white and 2 is erase.
     */
    private int currentTypeIndex_ = 0;
    
    public SetupEventDelegator() {
    }
    
    public void resetStatus() {
        currentTypeIndex_ = 0;
    }

    public BlockSituation getBlockSituation(NodeView node, BlockStatus status, EventBroker broker, MouseEvent e) {
        ArgumentChecker.throwIfNull(node, status);
        
        BlockSituation retval = new BlockSituation();
        if (status.getPoint() == null) {
            return retval;
        }
        
        // A preview appears only when the action would change the point; for example, black mode
        // shows nothing over a black stone.
        switch (currentTypeIndex_) {
        case 0: // 黒
            if (!status.getPointTypes().contains(SgfPointType.BLACK)) {
                retval.setCursor(CanvasCursor.SET_BLACK.getCursor());
                retval.setTransientProperty(SgfId.ADD_BLACK.makeProperty(status.getPoint()));
            }
            break;
        case 1:
            if (!status.getPointTypes().contains(SgfPointType.WHITE)) {
                retval.setCursor(CanvasCursor.SET_WHITE.getCursor());
                retval.setTransientProperty(SgfId.ADD_WHITE.makeProperty(status.getPoint()));
            }
            break;
        case 2:
            // Erase mode previews only over a stone and picks the erase cursor for that stone's
            // color; black is checked first.
            if (status.getPointTypes().contains(SgfPointType.BLACK)) {
                retval.setCursor(CanvasCursor.SET_BLACK_ERASE.getCursor());
                retval.setTransientProperty(SgfId.ADD_EMPTY.makeProperty(status.getPoint()));
            } else if (status.getPointTypes().contains(SgfPointType.WHITE)) {
                retval.setCursor(CanvasCursor.SET_WHITE_ERASE.getCursor());
                retval.setTransientProperty(SgfId.ADD_EMPTY.makeProperty(status.getPoint()));
            }
            break;
        default:
            // keyPressed keeps the index in 0..2, so this branch is not reached.
            assert false;
            // do nothing;
        }
        return retval;
    }

    public boolean executeEvent(NodeView node, BlockStatus status, MouseEvent e, EventBroker broker) {
        ArgumentChecker.throwIfNull(node, status, e, broker);
        
        if (status.getPoint() == null) {
            return false;
        }
        
        // Only the left button edits; other buttons report the event as unhandled.
        if (e.button != 1) {
            return false;
        }

        SgfColor color = null;
        switch (currentTypeIndex_) {
        case 0: // 黒
            if (status.getPointTypes().contains(SgfPointType.BLACK)) {
                return false;
            }
            color = SgfColor.BLACK;
            break;
        case 1:
            if (status.getPointTypes().contains(SgfPointType.WHITE)) {
                return false;
            }
            color = SgfColor.WHITE;
            break;
        case 2:
            // Erase mode skips points already marked EMPTY and passes a null color to SetStone.
            if (status.getPointTypes().contains(SgfPointType.EMPTY)) {
                return false;
            }
            color = null;
            break;
        default:
            assert false;
            break;
        }
        
        broker.executeCommand(new SetStone(color, status.getPoint()));
        return true;
    }

    public void keyPressed(NodeView controller, EventBroker broker, KeyEvent e) {
        // Cycles over the three types using the combined key code and modifier mask: stepping back
        // from 0 gives 2, and stepping forward from 2 gives 3 % 3 = 0.
        switch (e.keyCode | e.stateMask) {
        case 131072:
            currentTypeIndex_--;
            if (currentTypeIndex_ < 0) {
                currentTypeIndex_ = 2;
            }
            break;
        case 262144:
            currentTypeIndex_ = ++currentTypeIndex_ % 3;
            break;
            
        default:
            break;
        }
        
    }

    public void keyReleased(NodeView controller, EventBroker broker, KeyEvent e) {
    }
}
