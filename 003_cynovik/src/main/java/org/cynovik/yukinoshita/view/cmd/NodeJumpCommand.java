/*
 * Moves the active game's current node by a relative offset, for example -1 for one step back, and
 * then redraws the current node for every NodeMonitor.
 */
package org.cynovik.yukinoshita.view.cmd;

/**
 * 盤面の位置を相対的に移動させるコマンドです。 現在の位置からどれだけずらすかで実行されます。
 * 
 */
public class NodeJumpCommand extends AbstractCommand4View {

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////
    
    /** 移動の距離の差分 */
    private final int delta_;
    
    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////

    /**
     * {@link NodeJumpCommand}を構築し、パラメータを設定します。
     * @param delta 移動の距離の差分
     */
    public NodeJumpCommand(int delta) {
        // Any int is accepted here; range handling is left to setNodeIndexDelta.
        delta_ = delta;
    }
    
    // ====================================================================
    // implementations / overrides
    // ////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void execute() {
        this.throwIfNotSetup();
        this.getCollectionProxy().getActive().setNodeIndexDelta(this.delta_);
        // Only node monitors are refreshed; the node list, game and collection viewers are not
        // told.
        this.fireNodeViewerUpdate();
    }

}
