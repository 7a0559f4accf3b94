/*
 * Routes board events during problem solving to one of three delegators, chosen by the handler
 * phase that the base class keeps. The constructor registers delegators for SOLVE, SOLVE_END and
 * ANSWER and starts in SOLVE. getAdapter hands out an inner Adapter. Through it,
 * changeHandlerPhase sets a phase directly and update maps a ProblemStatus onto one.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.ProblemStatusMonitor;

public class ProblemViewStateHandler extends CanvasHookedStateHandler {
    
    private static final Log log_s_ = LogFactory.getLog(ProblemViewStateHandler.class);
    
    private final Adapter adapter_;

    public ProblemViewStateHandler(IgoBoardPanel panel) {
        super(panel);
        registerDelegator(HandlerPhase.SOLVE, new SolveEventDelegator());
        registerDelegator(HandlerPhase.SOLVE_END, new SolveEndEventDelegator());
        registerDelegator(HandlerPhase.ANSWER, new AnswerEventDelegator());
        setHandlerPhase(HandlerPhase.SOLVE);
        adapter_ = new Adapter();
    }

    /**
     * Returns the adapter when the requested type is one it implements or extends, such as either
     * monitor interface; a null or unrelated type gives null.
     */
    public Object getAdapter(Class<?> adapter) {
        if (adapter == null) {
            return null;
        }
        if (adapter.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }
        return null;
    }
    
    @Override
    public HandlerPhase[] getHandlerPhases() {
        // Reports only SOLVE, although SOLVE_END and ANSWER are also registered and reachable
        // through the adapter.
        return new HandlerPhase[]{HandlerPhase.SOLVE};
    }

    private class Adapter implements ControllerStatusMonitor, ProblemStatusMonitor {
        private Adapter() {
        }

        public void setEditMode(boolean editMode) {
            // editModeはエディタがエディットモードのときはtrue。
        }

        /**
         * A phase with no registered delegator is logged and replaced by SOLVE. The block
         * situation is then rebuilt from the last mouse event, so the cursor and preview follow
         * the new phase at once.
         */
        public void changeHandlerPhase(HandlerPhase status) {
            ArgumentChecker.throwIfNull(status);
            if (!hasDelegator(status)) {
                log_s_.log(LogLevel.WARN, "Unknown HandlerStatus, use {0} insted. status={1}",
                        HandlerPhase.SOLVE, status);
                status = HandlerPhase.SOLVE;
            }
            setHandlerPhase(status);
            updateBlockSituation(getMouseEvent());
        }

        /**
         * CORRECT, QUASI_CORRECT and WRONG all end solving. Any other unlisted status is logged at
         * debug level and leaves the phase unchanged; this path does not rebuild the block
         * situation.
         */
        public void update(ProblemStatus status) {
            ArgumentChecker.throwIfNull(status);
            if (ProblemStatus.SOLVE.equals(status)) {
                setHandlerPhase(HandlerPhase.SOLVE);
                
            } else if (ProblemStatus.CORRECT.equals(status)
                    || ProblemStatus.QUASI_CORRECT.equals(status)
                    || ProblemStatus.WRONG.equals(status)
                    ) {
                setHandlerPhase(HandlerPhase.SOLVE_END);
                
            } else if (ProblemStatus.ANSWER.equals(status)) {
                setHandlerPhase(HandlerPhase.ANSWER);
                
            } else {
                log_s_.log(LogLevel.DEBUG, "Unknown status:{0}", status);
            }
        }
    }
}
