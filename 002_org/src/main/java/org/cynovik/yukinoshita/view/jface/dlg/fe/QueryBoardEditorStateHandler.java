/*
 * Board canvas state handler that registers one event delegator per handler phase from the given
 * map. It starts in the phase of the map's first key in iteration order. getAdapter exposes an
 * inner ControllerStatusMonitor. Through it, a phase change switches the delegator, resets that
 * delegator's state, and recomputes the canvas cursor for the current mouse position and block
 * status.
 */
package org.cynovik.yukinoshita.view.jface.dlg.fe;

import java.util.Map;

import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.CanvasHookedStateHandler;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;

public class QueryBoardEditorStateHandler extends CanvasHookedStateHandler {

    private static final Log log_s_ = LogFactory.getLog(QueryBoardEditorStateHandler.class);
    private final Adapter adapter_;

    public QueryBoardEditorStateHandler(final IgoBoardPanel igoBoardPanel,
            final Map<HandlerPhase, EventDelegator> delegators) {
        super(igoBoardPanel);
        ArgumentChecker.throwIfNull(delegators);
        // An empty map is rejected because the initial phase is taken from its first key. Which
        // key comes first depends on the Map implementation's iteration order.
        if (delegators.isEmpty()) {
            throw new IllegalArgumentException();
        }

        adapter_ = new Adapter();

        for (final Map.Entry<HandlerPhase, EventDelegator> entry : delegators.entrySet()) {
            registerDelegator(entry.getKey(), entry.getValue());
        }
        setHandlerPhase(delegators.keySet().iterator().next());
    }

    @Override
    public Object getAdapter(final Class<?> adapter) {
        final Object ret = super.getAdapter(adapter);
        if (ret != null) {
            return ret;
        }

        if (adapter == null) {
            return null;
        }

        if (adapter.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }

        return null;
    }

    private class Adapter implements ControllerStatusMonitor {

        /**
         * Last phase applied through changeHandlerPhase. It starts as null, so the first call is
         * never skipped, even for the phase set in the constructor.
         */
        private HandlerPhase currentHandlerPhase_;

        @Override
        public void setEditMode(boolean editMode) {
            // 何もしない
        }

        public void changeHandlerPhase(HandlerPhase phase) {
            ArgumentChecker.throwIfNull(phase);
            if (phase.equals(currentHandlerPhase_)) {
                return;
            }

            // An unregistered phase is replaced by SETUP. currentHandlerPhase_ then records SETUP,
            // not the requested phase.
            if (!hasDelegator(phase)) {
                log_s_.log(LogLevel.WARN, "Unknown HandlerStatus, use {0} instead. phase={1}",
                    HandlerPhase.SETUP, phase);
                phase = HandlerPhase.SETUP;
            }

            setHandlerPhase(phase);
            // The reset happens before the cursor is computed, so the cursor reflects the
            // delegator's reset state, for example black for the move delegator.
            getEventDelegator().resetStatus();

            final MouseEvent mouseEvent = getMouseEvent();
            final BlockSituation blockSituation = getEventDelegator().getBlockSituation(
                getIgoBoardPanel().getNodeView(), getBlockStatus(), getEventBroker(), mouseEvent);
            getIgoBoardPanel().getCanvas().setCursor(blockSituation.getCursor());

            // Recorded only after the cursor has been updated.
            currentHandlerPhase_ = phase;
        }

    }

}
