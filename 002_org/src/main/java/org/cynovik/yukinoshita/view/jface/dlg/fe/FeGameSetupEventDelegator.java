/*
 * Handles board input for placing setup stones, with a colour that alternates after each stone
 * placed on an empty point. Pressing Shift or Ctrl flips the colour by hand. Hovering shows an
 * add-black or add-white cursor and preview over empty points, and an erase cursor with an AE
 * preview over stones. A left click on an empty point places the current colour and clears any
 * dimming there. A left click on a stone issues SetStone(null, p), which is the same call a right
 * click on a stone issues. resetStatus restores black.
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

public class FeGameSetupEventDelegator implements EventDelegator {

    /**
     * Colour for the next left click on an empty point.
     */
    private SgfColor currentColor_ = SgfColor.BLACK;

    public void resetStatus() {
        currentColor_ = SgfColor.BLACK;
    }

    public void keyPressed(final NodeView view, final EventBroker eventBroker,
            final KeyEvent keyEvent) {
        // The key code and modifier mask are OR-ed together. A lone Shift gives SWT.SHIFT whether
        // or not the mask already holds Shift, so it matches. Shift pressed while Ctrl is held
        // gives SHIFT|CTRL, which matches neither case and leaves the colour unchanged.
        final int key = keyEvent.keyCode | keyEvent.stateMask;
        switch (key) {
        case SWT.SHIFT:
        case SWT.CTRL:
            currentColor_ = currentColor_.opposite();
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

        if (blockStatus.getPointTypes().contains(SgfPointType.EMPTY)) {
            if (SgfColor.BLACK.equals(currentColor_)) {
                ret.setCursor(CanvasCursor.SET_BLACK.getCursor());
                ret.setTransientProperty(SgfId.ADD_BLACK.makeProperty(blockStatus.getPoint()));

            }
            else {
                ret.setCursor(CanvasCursor.SET_WHITE.getCursor());
                ret.setTransientProperty(SgfId.ADD_WHITE.makeProperty(blockStatus.getPoint()));

            }
        }

        // These are separate ifs, not else-ifs. If the point types contain several entries, the
        // last matching block sets the cursor and preview, and white is checked last.
        if (blockStatus.getPointTypes().contains(SgfPointType.BLACK)) {
            ret.setCursor(CanvasCursor.SET_BLACK_ERASE.getCursor());
            ret.setTransientProperty(SgfId.ADD_EMPTY.makeProperty(blockStatus.getPoint()));

        }

        if (blockStatus.getPointTypes().contains(SgfPointType.WHITE)) {
            ret.setCursor(CanvasCursor.SET_WHITE_ERASE.getCursor());
            ret.setTransientProperty(SgfId.ADD_EMPTY.makeProperty(blockStatus.getPoint()));

        }
        return ret;
    }

    public boolean executeEvent(final NodeView view, final BlockStatus status,
            final MouseEvent mouseEvent, final EventBroker eventBroker) {
        ArgumentChecker.throwIfNull(view, status, mouseEvent, eventBroker);
        if (status.getPoint() == null) {
            return false;
        }

        // A right click on an empty point returns false and issues no command.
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

        // setup stays null for an occupied point, so that left click clears the stone. The colour
        // flips only when a stone lands on an empty point. Example: with BLACK, an empty point
        // gets SetStone(BLACK, p) and the next colour is WHITE.
        SgfColor setup = null;
        if (status.getPointTypes().contains(SgfPointType.EMPTY)) {
            setup = currentColor_;
            currentColor_ = currentColor_.opposite();
        }

        eventBroker.executeCommand(new SetStone(setup, status.getPoint()));

        // Runs only when a stone was placed. Clearing a stone leaves the point's dimming as it is.
        if (setup != null) {
            // 石を置いた点のディミングを除去する。
            final Property prop = SgfId.DIM_POINTS.makeProperty(status.getPoint());
            eventBroker.executeCommand(new UpdateProperty(null, null, prop));
        }
        return true;
    }
}
