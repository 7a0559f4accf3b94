/*
 * Handles board events while a problem is being solved. On a point that accepts a move, it
 * previews a stone of the color to play next. A click there sends a MoveInProblemCommand through
 * the broker. Preview and click both use isValidMovePoint, so they accept the same points. There
 * is no state and no key handling.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.EnumSet;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.cmd.MoveInProblemCommand;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

public class SolveEventDelegator implements EventDelegator {

    public void resetStatus() {
    }

    public BlockSituation getBlockSituation(NodeView node, BlockStatus status, EventBroker broker, MouseEvent e) {
        ArgumentChecker.throwIfNull(node, status);
        
        BlockSituation retval = new BlockSituation();
        if (!isValidMovePoint(status, node)) {
            return retval;
        }
        retval.setCursor(CanvasCursor.MOVE.get(node.getNextMoveColor()));
        // The preview is the move property for the next color, placed on the hovered point.
        retval.setTransientProperty(node.getNextMoveColor().moveType().makeProperty(status.getPoint()));
        
        return retval;
    }

    public boolean executeEvent(final NodeView node, BlockStatus status, MouseEvent e, EventBroker broker) {
        ArgumentChecker.throwIfNull(node, status, e, broker);
        
        // Any mouse button is accepted; only the point decides.
        if (!isValidMovePoint(status, node)) {
            return false;
        }
        SgfPoint pt = status.getPoint();
        broker.executeCommand(new MoveInProblemCommand(pt));
        return true;
    }

    /**
     * Valid means EMPTY, not FORBIDDEN, a non-null point and a known next color; a point that is
     * both EMPTY and FORBIDDEN is rejected.
     */
    private boolean isValidMovePoint(BlockStatus status, NodeView node) {
        EnumSet<SgfPointType> pointTypes = status.getPointTypes();
        return pointTypes.contains(SgfPointType.EMPTY) &&
               !pointTypes.contains(SgfPointType.FORBIDDEN) &&
               (status.getPoint() != null) && 
               (node.getNextMoveColor() != null);
    }

    public void keyPressed(NodeView controller, EventBroker broker, KeyEvent e) {
    }

    public void keyReleased(NodeView controller, EventBroker broker, KeyEvent e) {
    }

}
