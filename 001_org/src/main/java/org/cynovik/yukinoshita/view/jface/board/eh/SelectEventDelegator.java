/*
 * Handles board clicks in select mode. A left click follows the variation whose move lies on the
 * clicked point, or advances one move when none does; a right click steps back one move.
 * Variations are found from the node's selected index and variation list, and every action goes to
 * the broker as a command. There is no state, no hover preview and no key handling.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.Objects;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;

/**
 * 選択モード
 * <BR>
 * 左：この変化に進む<BR>
 * 右：一手戻る<BR>
 * 
 * 
 */
public class SelectEventDelegator implements EventDelegator {
    
    public SelectEventDelegator() {
    }
    
    public void resetStatus() {
    }

    public BlockSituation getBlockSituation(final NodeView controller, BlockStatus status, EventBroker broker, MouseEvent e) {
        ArgumentChecker.throwIfNull(controller, status);
        
        BlockSituation situation = new BlockSituation();
        return situation;
    }

    public boolean executeEvent(final NodeView controller, BlockStatus status, MouseEvent e, EventBroker broker) {
        ArgumentChecker.throwIfNull(controller, status, e, broker);
        
        switch (e.button) {
        case 1:
            int index = findVariationIndex(controller, status.getPoint());
            if (index == -1) {
                broker.executeCommand(new NodeJumpCommand(1));
                return true; // 変化以外のクリックでNext Move。常に動作を返す。
            } else {
                broker.executeCommand(new SelectVariation(index));
                // In children style, selecting a variation is followed by a jump forward into it.
                if (controller.isChildrenStyle()) {
                    broker.executeCommand(new NodeJumpCommand(1));
                }
            }
            return true;
        case 3:
            broker.executeCommand(new NodeJumpCommand(-1));
            return true;
        }
        return false;
    }
    
    /**
     * Searches cyclically, starting after the selected variation, so repeated clicks on a point
     * shared by several variations step through them. For example, with four variations and index
     * 1 selected, the order is 2, 3, 0, 1. Returns -1 when nothing is selected or nothing matches.
     */
    private int findVariationIndex(NodeView controller, SgfPoint point) {
        int currentIndex = controller.getSelectedVariationIndex();
        if (currentIndex == -1) {
            // 異常値。
            return -1;
        }
        NodeView variations[] = controller.getVariations();
        for (int i = currentIndex + 1; i < variations.length; i++) { // 現在の次からしらべる。
            if (isMatchMove(point, variations[i].getMove().getPoint())) {
                return i;
            }
        }
        for (int i = 0; i <= currentIndex; i++) { // 現在を含め前を調べる
            if (isMatchMove(point, variations[i].getMove().getPoint())) {
                return i;
            }
        }
        
        return -1;
    }
    
    /**
     * Points match when equal, with two nulls counting as equal; a null click point also matches a
     * pass move.
     */
    private boolean isMatchMove(SgfPoint point, SgfPoint pointChild) {
        return Objects.equalsIncludeNull(point, pointChild) ||
            ((point == null) && (pointChild.condition().equals(SgfPointType.PASS)));
    }
    
    public void keyPressed(NodeView controller, EventBroker broker, KeyEvent e) {
    }

    public void keyReleased(NodeView controller, EventBroker broker, KeyEvent e) {
    }
}
