package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.CollectionEditor;

/**
 * Gameを変更する為のコマンドです。
 * 
 */
public class GameChangeCommand extends AbstractCommand4View {

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////

    /** 対象のゲームインデックス */
    private final int gameIndex_;

    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////
    /**
     * {@link GameChangeCommand}を構築し、パラメータを設定します。
     * 
     * @param gameIndex
     *            ゲームのインデックス
     */
    public GameChangeCommand(int gameIndex) {
        // Negative indexes are rejected here; the upper bound is not checked in this class.
        ArgumentChecker.throwIfNegative(gameIndex);
        this.gameIndex_ = gameIndex;
    }

    // ====================================================================
    // implementations / overrides
    // ////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void execute() {
        this.throwIfNotSetup();
        CollectionEditor collectionEditor = this.getCollectionEditor();

        collectionEditor.setActiveGame(this.gameIndex_);

        // GameViewers update first. The node viewer then reads the current node of the newly
        // active game.
        this.fireGameViewerUpdate();
        this.fireNodeViewerUpdate();
    }

}
