/*
 * Handles the board's mouse and key events in variation mode. getBlockSituation previews the
 * variation as a cursor and a transient stone, and executeEvent adds it through commands on the
 * event broker. Both first ask canAdd, so the preview and the click follow one rule. The field
 * selectedColor_ is shared: it gives the colour whenever the node supplies none, Shift or Ctrl
 * toggles it, and resetStatus puts it back to black.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.AddVariation;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * 変化モード (HandlerPhase.VARIATION)。
 * <br>左：クリックした点に変化を加えて、その変化に進む (盤の外ならパス)<br>
 * 手番の色が決まらないときの色は Shift か Ctrl で切り替える。
 */
public class VariationEventDelegator implements EventDelegator {

    /**
     * Only a fallback: the node's own colour (opposite colour for the preview, next-move or
     * current-move colour for the command) wins whenever it is not null.
     */
    private SgfColor selectedColor_ = SgfColor.BLACK;

    public VariationEventDelegator() {
        // nop
    }

    @Override
    public void resetStatus() {
        selectedColor_ = SgfColor.BLACK;
    }

    @Override
    public BlockSituation getBlockSituation(final NodeView nodeView, final BlockStatus blockStatus,
            final EventBroker eventBroker, final MouseEvent mouseEvent) {
        ArgumentChecker.throwIfNull(nodeView, blockStatus);
        final BlockSituation result = new BlockSituation();
        if (!canAdd(nodeView, blockStatus)) {
            return result;
        }
        // A click off the board has a null point and becomes a pass point sized to the board, so a
        // pass variation also gets a preview.
        final SgfPoint point = (blockStatus.getPoint() == null)
                ? SgfPoint.createPass(nodeView.getSize()) : blockStatus.getPoint();
        final SgfColor oppositeColor = nodeView.getOppositeColor();
        result.setCursor(CanvasCursor.VARIATION.get(oppositeColor));
        // The cursor is chosen from the node's opposite colour as it is, even null; only the
        // transient stone falls back to the selected colour.
        final SgfColor color = (oppositeColor == null) ? selectedColor_ : oppositeColor;
        result.setTransientProperty(color.moveType().makeProperty(point));
        return result;
    }

    @Override
    public boolean executeEvent(final NodeView nodeView, final BlockStatus blockStatus,
            final MouseEvent mouseEvent, final EventBroker eventBroker) {
        ArgumentChecker.throwIfNull(nodeView, blockStatus, mouseEvent, eventBroker);
        // Only the left button (1) adds a variation; any other button leaves the event unhandled
        // (false).
        if (mouseEvent.button != 1 || !canAdd(nodeView, blockStatus)) {
            return false;
        }
        final SgfPoint point = (blockStatus.getPoint() == null)
                ? SgfPoint.createPass(nodeView.getSize()) : blockStatus.getPoint();
        // In children style the variation hangs below the current node, so it is coloured as the
        // next move.
        if (nodeView.isChildrenStyle()) {
            SgfColor color = nodeView.getNextMoveColor();
            if (color == null) {
                color = selectedColor_;
            }
            eventBroker.executeCommand(new AddVariation(color, point));
        } else {
            // A sibling of the current move is added at the parent node, so the jump to the
            // parent comes first.
            SgfColor color = nodeView.getMove().getColor();
            if (color == null) {
                color = selectedColor_;
            }
            eventBroker.executeCommand(new NodeJumpCommand(-1));
            eventBroker.executeCommand(new AddVariation(color, point));
        }
        // Both branches finish by stepping down onto the new variation.
        eventBroker.executeCommand(new NodeJumpCommand(1));
        return true;
    }

    /**
     * A last node in children style takes no variation, and neither does a point forbidden for a
     * variation. Off the board a pass variation is allowed.
     */
    private boolean canAdd(final NodeView nodeView, final BlockStatus blockStatus) {
        if (nodeView.isChildrenStyle() && nodeView.isLast()) {
            return false;
        }
        return (blockStatus.getPoint() == null)
                || !SgfPointType.FORBIDDEN.equals(nodeView.getPointTypes4Variation(blockStatus.getPoint()));
    }

    @Override
    public void keyPressed(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
        // Pressing Shift alone gives keyCode SHIFT with an empty stateMask, which matches a case.
        // With Ctrl held, SHIFT|CTRL matches neither case, so the colour stays.
        switch (keyEvent.keyCode | keyEvent.stateMask) {
            case SWT.SHIFT:
            case SWT.CTRL:
                selectedColor_ = selectedColor_.opposite();
                break;
            default:
                break;
        }
    }

    @Override
    public void keyReleased(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
        // nop
    }
}
