package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.yukinoshita.model.RgtProxy;

/**
 * 編集モードを切り替えるコマンドです。 コントローラはこのコマンドの編集モードを引き継ぎます。
 */
public class ChangeEditModeCommand extends AbstractCommand4View {

    /** 新しい編集モード */
    private final boolean editMode_;

    /**
     * {@link ChangeEditModeCommand}を構築し、パラメータを設定します。
     * 
     * @param editMode
     *            編集モードにする場合は{@code true}
     */
    public ChangeEditModeCommand(boolean editMode) {
        editMode_ = editMode;
        getParameter().setEditMode(editMode);
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        throwIfNotSetup();
        RgtProxy game = getCollectionProxy().getActive();
        // A problem is edited as it is and solved again when editing ends.
        if (editMode_) {
            game.finishSolvingProblem();
        }
        getEventBroker().connect(game.getGameType(), editMode_);
        fireEditModeChange(editMode_);
        fireGameViewerUpdate();
        fireNodeViewerUpdateFollowingEditMode();
    }
}
