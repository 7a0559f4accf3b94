package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.CollectionProxy;

/**
 * Gameを変更する為のコマンドです。
 * 
 */
public class ChangeGameCommand extends AbstractCommand4View {

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////

    /** 対象のゲームインデックス */
    private final int gameIndex_;

    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////
    /**
     * {@link ChangeGameCommand}を構築し、パラメータを設定します。
     * 
     * @param gameIndex
     *            ゲームのインデックス
     */
    public ChangeGameCommand(int gameIndex) {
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
        CollectionProxy collectionEditor = this.getCollectionProxy();

        collectionEditor.setActive(this.gameIndex_);
        // A problem chosen is edited as it is in edit mode.
        if (this.isEditMode().booleanValue()) {
            collectionEditor.getActive().finishSolvingProblem();
        }
        // The board's state handler follows the type of the newly active game.
        this.getEventBroker().connect(collectionEditor.getActive().getGameType(), this.isEditMode().booleanValue());

        // GameViewers update first. The node viewer then reads the current node of the newly
        // active game, and a problem is solved from its start, as Retry sets it up.
        this.fireGameViewerUpdate();
        this.fireNodeViewerUpdateFollowingEditMode();
    }

}
