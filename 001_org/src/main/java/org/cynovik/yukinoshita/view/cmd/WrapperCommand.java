/*
 * Runs a model-level NodeListCommand against the active game, then turns each ModelInfluence the
 * command declares into the matching viewer refresh. Outside edit mode, only the command classes
 * in the static set run without a warning; other commands still run but are logged. After all
 * refreshes, the active root game tree is validated.
 */
package org.cynovik.yukinoshita.view.cmd;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.sgf.util.SgfArgumentChecker;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.model.cmd.StartSolvingProblem;

public class WrapperCommand extends AbstractCommand4View {
    private final static Log log_s_ = LogFactory.getLog(WrapperCommand.class);
    /**
     * Membership is tested with getClass(), so only these exact classes count; a subclass of
     * SelectVariation would still be warned about.
     */
    private static Set<Class<? extends NodeListCommand>> permittedCommandInView_s_;

    static {
        // Capacity 2 matches the two entries added below.
        permittedCommandInView_s_ = new HashSet<Class<? extends NodeListCommand>>(2);
        permittedCommandInView_s_.add(SelectVariation.class);
        permittedCommandInView_s_.add(StartSolvingProblem.class);
    }

    private final NodeListCommand wrappedCommand_;

    public WrapperCommand(NodeListCommand command) {
        ArgumentChecker.throwIfNull(command);
        wrappedCommand_ = command;
    }

    public void execute() {
        throwIfNotSetup();

        // This is only a warning; the command executes either way.
        if (!isEditMode()
                && !permittedCommandInView_s_.contains(wrappedCommand_.getClass()))
            log_s_.warn("Execute command in non-edit mode (BUG ?)." + wrappedCommand_);

        // The command runs first so that the refreshes below read the updated model.
        fireCommandDriverExecuted(getCollectionProxy().getActive().executeCommand(wrappedCommand_));

        for (ModelInfluence i : wrappedCommand_.getInfluence()) {
            switch (i) {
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
                    // The argument -1 targets the previous node rather than the current one.
                    fireNodeViewerUpdate(-1);
                    break;
                case NODE_CURRENT:
                    fireNodeViewerUpdate();
                    break;
                // Unknown influence values are logged and skipped, not thrown, so the remaining
                // refreshes still happen.
                default:
                    log_s_.warn("Unsupported influence type, ignore it:" + i);
            }
        }
        // Validation runs after listeners were notified, so an invalid tree throws only after the
        // viewers have already updated.
        SgfArgumentChecker.throwIfInvalid(getCollectionProxy().getActive().getRootGameTree());
    }
}
