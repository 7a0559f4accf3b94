/*
 * Handles board input for entering moves, alternating colours and starting with black. Hovering
 * over an empty point shows a move cursor and a transient B or W property for the colour to play.
 * A left click on an empty point issues AddMove with that colour, then flips it. A right click
 * removes the last node when the current move has a colour, and re-derives the next colour from
 * the view. resetStatus restores black.
 */
package org.cynovik.yukinoshita.view.jface.dlg.fe;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.AddMove;
import org.cynovik.yukinoshita.model.cmd.RemoveLastNode;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

public class FeGameMoveEventDelegator implements EventDelegator {

    /**
     * Colour of the next move. The hover preview reads it, and each successful left-click
     * placement flips it.
     */
    private SgfColor currentColor_ = SgfColor.BLACK;

    public void resetStatus() {
        currentColor_ = SgfColor.BLACK;
    }

    public void keyPressed(final NodeView view, final EventBroker eventBroker,
            final KeyEvent keyEvent) {
    }

    public void keyReleased(final NodeView view, final EventBroker eventBroker,
            final KeyEvent keyEvent) {
    }

    public BlockSituation getBlockSituation(final NodeView view, final BlockStatus blockStatus,
            final EventBroker eventBroker, final MouseEvent mouseEvent) {
        ArgumentChecker.throwIfNull(view, blockStatus, eventBroker);

        final BlockSituation ret = new BlockSituation();
        if (blockStatus.getPoint() == null) {
            return ret;
        }

        // An occupied point yields an empty BlockSituation, so no move preview is shown there.
        if (blockStatus.getPointTypes().contains(SgfPointType.EMPTY)) {
            if (SgfColor.BLACK.equals(currentColor_)) {
                ret.setCursor(CanvasCursor.MOVE_BLACK.getCursor());
                ret.setTransientProperty(SgfId.BLACK.makeProperty(blockStatus.getPoint()));

            }
            else {
                ret.setCursor(CanvasCursor.MOVE_WHITE.getCursor());
                ret.setTransientProperty(SgfId.WHITE.makeProperty(blockStatus.getPoint()));

            }
        }

        return ret;
    }

    public boolean executeEvent(final NodeView view, final BlockStatus status,
            final MouseEvent mouseEvent, final EventBroker eventBroker) {
        ArgumentChecker.throwIfNull(view, status, mouseEvent, eventBroker);
        if (status.getPoint() == null) {
            return false;
        }
        // The right click is handled only when view.getMove() has a non-null colour. Otherwise it
        // falls through to return false.
        if (mouseEvent.button == 3 && view.getMove().getColor() != null) {
            // 現在ノードが着手の場合、現在ノードを削除
            eventBroker.executeCommand(new RemoveLastNode());
            // Read after RemoveLastNode has been issued. A null opposite colour falls back to
            // black.
            currentColor_ = view.getOppositeColor();
            if (currentColor_ == null) {
                currentColor_ = SgfColor.BLACK;
            }
            return true;
        }
        else if (mouseEvent.button == 1 && status.getPointTypes().contains(SgfPointType.EMPTY)) {
            // 未着手箇所
            final SgfColor moveColor = currentColor_;
            currentColor_ = currentColor_.opposite();

            eventBroker.executeCommand(new AddMove(moveColor, status.getPoint()));
            return true;
        }
        // Returned for other buttons, left clicks on occupied points, and right clicks when the
        // current move has no colour.
        return false;
    }

}
