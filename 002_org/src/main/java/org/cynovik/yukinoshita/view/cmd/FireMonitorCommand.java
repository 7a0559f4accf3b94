/*
 * A command that leaves the model unchanged and only runs the view refresh matching one
 * ModelInfluence; the window runs it with NODE_CURRENT when a tab becomes active.
 */
package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;

/**
 * モデルの一部が変わったことをモニタに知らせるコマンドです。
 */
public class FireMonitorCommand extends AbstractCommand4View {

    /** 変わった部分 */
    private final ModelInfluence influence_;

    /**
     * {@link FireMonitorCommand}を構築し、パラメータを設定します。
     * 
     * @param influence
     *            変わった部分
     */
    public FireMonitorCommand(ModelInfluence influence) {
        ArgumentChecker.throwIfNull(influence);
        influence_ = influence;
    }

    /**
     * {@inheritDoc}
     */
    public void execute() {
        throwIfNotSetup();
        // The same parts are refreshed as after a command with this influence.
        switch (influence_) {
        case COLLECTION:
            fireCollectionViewerUpdate();
            break;
        case ROOT_GAME_TREE:
            fireGameViewerUpdate();
            break;
        case NODE_GAMEINFO:
            fireGameInfoNodeUpdate();
            break;
        case NODE_DOWNWARD:
            fireNodeListUpdate();
            break;
        case NODE_PEVIOUS:
            // This case passes -1 to the node viewer update, unlike the argument-free refresh of
            // the default case.
            fireNodeViewerUpdate(-1);
            break;
        default:
            // Any influence not listed above, NODE_CURRENT among them, ends here and refreshes the
            // node viewer.
            fireNodeViewerUpdate();
            break;
        }
    }
}
