package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.AddMove;
import org.cynovik.yukinoshita.model.cmd.RemoveLastNode;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * 着手モード (HandlerPhase.MOVE)。
 * <br>左：最後のノードに着手を加える (盤の外ならパス)<br>
 * 右：最後のノードを消す<br>
 * 手番の色が決まらないときの色は Shift か Ctrl で切り替える。
 */
public class MoveEventDelegator implements EventDelegator {

    /**
     * Used only when the node yields no colour. Shift or Ctrl flips it, and resetStatus returns it
     * to BLACK.
     */
    private SgfColor selectedColor_ = SgfColor.BLACK;

    public MoveEventDelegator() {
        // nop
    }

    @Override
    public void resetStatus() {
        selectedColor_ = SgfColor.BLACK;
    }

    /**
     * Feedback appears only on an empty, allowed point at the last node: a move cursor with a
     * transient stone, or a pass cursor off the board.
     */
    @Override
    public BlockSituation getBlockSituation(final NodeView nodeView, final BlockStatus blockStatus,
            final EventBroker eventBroker, final MouseEvent mouseEvent) {
        ArgumentChecker.throwIfNull(nodeView, blockStatus);
        final BlockSituation result = new BlockSituation();

        final EnumSet<SgfPointType> types = blockStatus.getPointTypes();
        if (types.contains(SgfPointType.FORBIDDEN) || !types.contains(SgfPointType.EMPTY)
                || !nodeView.isLast()) {
            return result;
        }
        final SgfColor nextMoveColor = nodeView.getNextMoveColor();
        if (blockStatus.getPoint() == null) {
            result.setCursor(CanvasCursor.PASS.get(nextMoveColor));
            return result;
        }
        result.setCursor(CanvasCursor.MOVE.get(nextMoveColor));
        final SgfColor color = (nextMoveColor == null) ? selectedColor_ : nextMoveColor;
        result.setTransientProperty(color.moveType().makeProperty(blockStatus.getPoint()));
        return result;
    }

    @Override
    public boolean executeEvent(final NodeView nodeView, final BlockStatus blockStatus,
            final MouseEvent mouseEvent, final EventBroker eventBroker) {
        ArgumentChecker.throwIfNull(nodeView, blockStatus, mouseEvent, eventBroker);

        // A right click at the last node removes it, unless it is also the first node.
        if (mouseEvent.button == 3 && nodeView.isLast() && !nodeView.isFirst()) {
            eventBroker.executeCommand(new RemoveLastNode());
            return true;
        }

        final EnumSet<SgfPointType> types = blockStatus.getPointTypes();
        if (types.contains(SgfPointType.FORBIDDEN) || !types.contains(SgfPointType.EMPTY)) {
            return false;
        }
        if (mouseEvent.button != 1 || !nodeView.isLast()) {
            return false;
        }

        SgfPoint point = blockStatus.getPoint();
        if (point == null) {
            point = SgfPoint.createPass(nodeView.getSize());
        }
        SgfColor color = nodeView.getNextMoveColor();
        // With no colour from the node, the selected colour is used and recorded as PL first, so
        // the model knows who played.
        if (color == null) {
            color = selectedColor_;
            eventBroker.executeCommand(new UpdateProperty(null, SgfId.PLAYER_TO_PLAY.makeProperty(color)));
        }
        eventBroker.executeCommand(new AddMove(color, point));
        return true;
    }

    @Override
    public void keyPressed(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
        // Shift or Ctrl alone toggles the colour; a combination changes nothing.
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
