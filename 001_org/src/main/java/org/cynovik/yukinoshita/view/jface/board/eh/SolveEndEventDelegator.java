/*
 * Used once a problem is finished. It shows no preview, handles no click and ignores keys, but
 * still rejects a null controller or status, and on clicks a null event or broker.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;

public class SolveEndEventDelegator implements EventDelegator {

    public void resetStatus() {
    }

    public BlockSituation getBlockSituation(final NodeView controller, BlockStatus status, EventBroker broker, MouseEvent e) {
        ArgumentChecker.throwIfNull(controller, status);
        
        BlockSituation situation = new BlockSituation();
        
        return situation;
    }

    public boolean executeEvent(final NodeView controller, BlockStatus status, MouseEvent e, EventBroker broker) {
        ArgumentChecker.throwIfNull(controller, status, e, broker);
        
        // Returning false reports every click as unhandled.
        return false;
    }

    public void keyPressed(NodeView controller, EventBroker broker, KeyEvent e) {
    }

    public void keyReleased(NodeView controller, EventBroker broker, KeyEvent e) {
    }

}
