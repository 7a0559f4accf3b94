/*
 * Handles board input for marking points as dimmed, and keeps no state between calls. Hovering
 * over a point returns a dimmed-mark cursor with a transient DIM_POINTS preview. A left click
 * selects node index 0 and toggles the point in the DIM_POINTS property of the current node view.
 * It then selects the last node index. A right click issues an UpdateProperty with the point's
 * DIM_POINTS property in the third slot. Key events and resetStatus do nothing.
 */
package org.cynovik.yukinoshita.view.jface.dlg.fe;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

public class DimEventDelegator implements EventDelegator {

    public void resetStatus() {
        // 何もしない。
    }

    /**
     * mouseEvent is neither null-checked nor read. When the status carries no point, an empty
     * BlockSituation is returned, with no cursor and no preview.
     */
    public BlockSituation getBlockSituation(final NodeView view, final BlockStatus blockStatus,
            final EventBroker eventBroker, final MouseEvent mouseEvent) {
        ArgumentChecker.throwIfNull(view, blockStatus, eventBroker);

        final BlockSituation ret = new BlockSituation();
        if (blockStatus.getPoint() == null) {
            return ret;
        }

        ret.setCursor(CanvasCursor.MARK_DIMMED.getCursor());
        ret.setTransientProperty(SgfId.DIM_POINTS.makeProperty(blockStatus.getPoint()));

        return ret;
    }

    public boolean executeEvent(final NodeView view, final BlockStatus blockStatus,
            final MouseEvent mouseEvent, final EventBroker eventBroker) {
        ArgumentChecker.throwIfNull(view, blockStatus, mouseEvent, eventBroker);

        // Returning false reports the event as not handled.
        if (blockStatus.getPoint() == null) {
            return false;
        }

        // SWT numbers the left button 1 and the right button 3.
        if (mouseEvent.button == 1) {
            // 左クリックのディミングは現在ノードに対しては影響させない。
            jumpToRootNode(eventBroker);

            // currentProp is read only after the index-0 selection command has been issued.
            final Property currentProp =
                    view.getNodeList().getCurrentNodeView().getProperty(SgfId.DIM_POINTS);
            Property addProp = SgfId.DIM_POINTS.makeProperty(blockStatus.getPoint());
            Property[] removeProps = new Property[0];
            // This is a toggle. Example: if the point is already in the parsed DIM_POINTS set, the
            // call becomes UpdateProperty(null, null, [prop]). Otherwise it becomes
            // UpdateProperty(null, prop, []). A null currentProp counts as "not dimmed".
            if (currentProp != null
                    && SgfPoint.parseAsSet(view.getSize(), currentProp.getStrings())
                            .contains(blockStatus.getPoint())) {
                removeProps = new Property[] { addProp };
                addProp = null;
            }
            eventBroker.executeCommand(new UpdateProperty(null, addProp, removeProps));

            // Selects index size-1; for example, a list of 5 nodes selects index 4.
            jumpToLastNode(eventBroker, view.getNodeList());
            return true;

        }
        else if (mouseEvent.button == 3) {
            // Unlike the left click, this does not jump between nodes or check whether the point
            // is already dimmed.
            final Property prop = SgfId.DIM_POINTS.makeProperty(blockStatus.getPoint());
            eventBroker.executeCommand(new UpdateProperty(null, null, prop));
            return true;
        }
        // Returned for any button other than 1 or 3.
        return false;
    }

    private void jumpToRootNode(final EventBroker eventBroker) {
        eventBroker.executeCommand(new NodeSelectionCommand(0));
    }

    private void jumpToLastNode(final EventBroker eventBroker, final NodeList nodeList) {
        eventBroker.executeCommand(new NodeSelectionCommand(nodeList.size() - 1));
    }

    public void keyPressed(final NodeView view, final EventBroker eventBroker,
            final KeyEvent keyEvent) {
    }

    public void keyReleased(final NodeView view, final EventBroker eventBroker,
            final KeyEvent keyEvent) {
    }
}
