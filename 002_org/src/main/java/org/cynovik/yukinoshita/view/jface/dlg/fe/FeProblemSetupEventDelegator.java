/*
 * Handles board input for setting up problem positions, with a mode flag that Shift or Ctrl flips
 * and that sets the order of a per-point cycle. In black-first mode, each left click steps a point
 * empty→black→white→empty. Otherwise the cycle is empty→white→black→empty. The hover cursor and
 * transient property show the state the next left click would produce. A right click on a stone
 * clears it. Any point left holding a stone after a left click has its dimming removed. The mode
 * does not change on clicks, only on keys and resetStatus.
 */
package org.cynovik.yukinoshita.view.jface.dlg.fe;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.SetStone;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

public class FeProblemSetupEventDelegator implements EventDelegator {

    /**
     * true selects the cycle empty→black→white→empty; false selects empty→white→black→empty.
     */
    private boolean blackFirstMode_ = true;

    public void resetStatus() {
        blackFirstMode_ = true;
    }

    public void keyPressed(final NodeView view, final EventBroker eventBroker,
            final KeyEvent keyEvent) {
        // The key code and mask are combined by OR. Shift or Ctrl pressed alone matches, while
        // Shift pressed with Ctrl held gives SHIFT|CTRL and matches neither case.
        final int key = keyEvent.keyCode | keyEvent.stateMask;
        switch (key) {
        case SWT.SHIFT:
        case SWT.CTRL:
            blackFirstMode_ = !blackFirstMode_;
            break;
        }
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

        // Each branch previews the result of the next left click, mirroring the setup values
        // chosen in executeEvent.
        if (blockStatus.getPointTypes().contains(SgfPointType.EMPTY)) {
            if (blackFirstMode_) {
                ret.setCursor(CanvasCursor.SET_BLACK.getCursor());
                ret.setTransientProperty(SgfId.ADD_BLACK.makeProperty(blockStatus.getPoint()));

            }
            else {
                ret.setCursor(CanvasCursor.SET_WHITE.getCursor());
                ret.setTransientProperty(SgfId.ADD_WHITE.makeProperty(blockStatus.getPoint()));

            }
        }

        // Black stone: in black-first mode the next click turns it white. Otherwise the next click
        // clears it, shown with the black-erase cursor.
        if (blockStatus.getPointTypes().contains(SgfPointType.BLACK)) {
            if (blackFirstMode_) {
                ret.setCursor(CanvasCursor.SET_WHITE.getCursor());
                ret.setTransientProperty(SgfId.ADD_WHITE.makeProperty(blockStatus.getPoint()));

            }
            else {
                ret.setCursor(CanvasCursor.SET_BLACK_ERASE.getCursor());
                ret.setTransientProperty(SgfId.ADD_EMPTY.makeProperty(blockStatus.getPoint()));

            }
        }

        // White stone: in black-first mode the next click clears it. Otherwise the next click
        // turns it black. This block comes last, so it wins if several point types are present.
        if (blockStatus.getPointTypes().contains(SgfPointType.WHITE)) {
            if (blackFirstMode_) {
                ret.setCursor(CanvasCursor.SET_WHITE_ERASE.getCursor());
                ret.setTransientProperty(SgfId.ADD_EMPTY.makeProperty(blockStatus.getPoint()));
            }
            else {
                ret.setCursor(CanvasCursor.SET_BLACK.getCursor());
                ret.setTransientProperty(SgfId.ADD_BLACK.makeProperty(blockStatus.getPoint()));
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

        // A right click on an empty point returns false with no command.
        if (mouseEvent.button == 3) {
            // 空点でない場合のみ、石を除去
            if (!status.getPointTypes().contains(SgfPointType.EMPTY)) {
                eventBroker.executeCommand(new SetStone(null, status.getPoint()));
                return true;
            }
            return false;
        }
        else if (mouseEvent.button != 1) {
            return false;
        }

        // Example trace in black-first mode: empty gives BLACK, black gives WHITE, and white gives
        // null, so SetStone(null, p) clears the point. The ifs run in sequence, so when several
        // types are present the last match decides.
        SgfColor setup = null;
        if (status.getPointTypes().contains(SgfPointType.EMPTY)) {
            setup = blackFirstMode_ ? SgfColor.BLACK : SgfColor.WHITE;
        }
        if (status.getPointTypes().contains(SgfPointType.BLACK)) {
            setup = blackFirstMode_ ? SgfColor.WHITE : null;
        }
        if (status.getPointTypes().contains(SgfPointType.WHITE)) {
            setup = blackFirstMode_ ? null : SgfColor.BLACK;
        }

        eventBroker.executeCommand(new SetStone(setup, status.getPoint()));

        // This also runs when a black stone is replaced by white, so any stone left on the point
        // is undimmed.
        if (setup != null) {
            // 石を置いた点のディミングを除去する。
            final Property prop = SgfId.DIM_POINTS.makeProperty(status.getPoint());
            eventBroker.executeCommand(new UpdateProperty(null, null, prop));
        }
        return true;
    }
}
