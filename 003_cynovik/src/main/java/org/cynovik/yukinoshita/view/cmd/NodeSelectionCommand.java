/*
 * Moves the active game's current node to an absolute index chosen on screen, then notifies
 * NodeMonitors of the new current node.
 */
package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.GameMediator;

/**
 * 画面上のノードを選択するコマンドです。
 * 
 */
public class NodeSelectionCommand extends AbstractCommand4View {

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////
    /** 選択するノードのインデックス */
    private final int nodeIndex_;
    
    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////
    /**
     * {@link NodeSelectionCommand}を構築し、パラメータを設定します。
     * @see #execute()
     * @param nodeIndex 選択する位置
     * @throws IllegalArgumentException <code>nodeIndex</code>が負の場合
     */
    public NodeSelectionCommand(int nodeIndex) {
        // Only negative indexes are rejected here; an index past the last node is not checked by
        // this class.
        ArgumentChecker.throwIfNegative(nodeIndex);
        nodeIndex_ = nodeIndex;
    }
    
    // ====================================================================
    // implementations / overrides
    // ////////////////////////////////////////////////////////////////////
    
    /**
     * {@inheritDoc}
     */
    public void execute() {
        this.throwIfNotSetup();
        GameMediator model = this.getCollectionEditor().getActiveGame();
        model.setNodeIndex(this.nodeIndex_);
        
        // Only the current-node view is refreshed, not the node list.
        this.fireNodeViewerUpdate();
    }

}
