/*
 * Stacks the active game's information above either the board or a drill's problem outlines. The
 * inner Adapter takes events from the broker: update stores the RgtProxy and picks the view,
 * currentChanged redraws the board, and attributeChanged hands the context to the board again.
 * When a broker is attached, the Adapter registers the board's state handlers for each game type
 * and edit mode, and the base notifier passes the broker on to the info and drill panels.
 * rgtProxy_ is shared between the Adapter and updateStack. createContents must run before the
 * first update, because updateStack works on stack_ and stackLayout_.
 */
package org.cynovik.yukinoshita.view.jface.gm;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.Layouts;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.IgoGraphicalBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.eh.DrillEditorStateHandler;
import org.cynovik.yukinoshita.view.jface.board.eh.EditorStateHandler;
import org.cynovik.yukinoshita.view.jface.board.eh.ProblemViewStateHandler;
import org.cynovik.yukinoshita.view.jface.dr.DrillViewerPanel;
import org.cynovik.yukinoshita.view.jface.gi.GameInfoPanel;
import org.cynovik.yukinoshita.view.monitor.ContextMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * 主表示パネル.
 * 
 * The game information of the active game above the board. A drill shows the outlines of its
 * problems in place of the board.
 */
public class MainViewPanel implements YukinoshitaPanel
{
    private final IgoBoardPanel boardPanel_ = new IgoGraphicalBoardPanel();
    private final GameInfoPanel gameInfoPanel_ = GameInfoPanel.createDefaultPanel();
    private final DrillViewerPanel drillViewerPanel_ = new DrillViewerPanel();
    private Composite frame_ = null;
    private Composite stack_ = null;
    private StackLayout stackLayout_ = null;
    private RgtProxy rgtProxy_ = null;
    private final Adapter adapter_ = new Adapter();

    @Override
    public Object getAdapter(final Class<?> adapterType)
    {
        // isInstance matches any interface of the Adapter, so a request for GameMonitor,
        // NodeMonitor, ControllerStatusMonitor or ContextMonitor returns the same object.
        if (adapterType == null) {
            return null;
        }
        if (adapterType.isInstance(adapter_)) {
            return adapter_;
        }
        return null;
    }

    @Override
    public Control createContents(final Composite parent)
    {
        ArgumentChecker.throwIfNull(parent);
        frame_ = new Composite(parent, SWT.NONE);
        frame_.setLayout(Layouts.createForm(0, 0, 0));

        final Control info = gameInfoPanel_.createContents(frame_);
        {
            final FormData data = Layouts.createSpreadFormData(0);
            // With no bottom attachment, the info panel keeps its preferred height at the top.
            data.bottom = null;
            info.setLayoutData(data);
        }
        stack_ = new Composite(frame_, SWT.NONE);
        stackLayout_ = new StackLayout();
        stack_.setLayout(stackLayout_);
        {
            final FormData data = Layouts.createSpreadFormData(0);
            // The stack fills the space below the info panel.
            data.top = new FormAttachment(info);
            stack_.setLayoutData(data);
        }
        // The board is created first and is the view shown at start; the drill viewer is only
        // built when a drill appears.
        stackLayout_.topControl = boardPanel_.createContents(stack_);
        return frame_;
    }

    @Override
    public Control getControl()
    {
        return frame_;
    }

    @Override
    public void close()
    {
        // All three panels are closed, including a drill viewer whose controls were never built.
        Ios.closeQuietly(boardPanel_, gameInfoPanel_, drillViewerPanel_);
    }

    /**
     * Shows the drill outlines for a drill and the board for the other games.
     */
    private void updateStack()
    {
        // No proxy yet counts as not a drill, so the board stays in front.
        final boolean isDrill = rgtProxy_ != null && rgtProxy_.getGameType() == GameType.DRILL;
        Control top = boardPanel_.getControl();
        if (isDrill) {
            // The drill viewer is created once; switching back to the board keeps it for later
            // drills.
            if (drillViewerPanel_.getControl() == null) {
                drillViewerPanel_.createContents(stack_);
            }
            top = drillViewerPanel_.getControl();
        }
        // A relayout is done only when the shown view actually changes, so repeated updates for
        // the same game type cost nothing.
        if (stackLayout_.topControl != top) {
            stackLayout_.topControl = top;
            stack_.layout();
        }
    }

    private class Adapter extends TieredModelEventNotifier
            implements GameMonitor, NodeMonitor, ControllerStatusMonitor, ContextMonitor
    {
        private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

        @Override
        protected Adaptable[] getAdaptables()
        {
            // The info and drill panels listed here are the ones the base notifier hands the
            // broker to.
            return new Adaptable[]{gameInfoPanel_, drillViewerPanel_};
        }

        /**
         * The state handlers are registered before the controller connects the broker.
         */
        @Override
        public void setEventBroker(final EventBroker newBroker)
        {
            ArgumentChecker.throwIfNull(newBroker);
            // The panel leaves the old broker first; on the first call that is NULL_BROKER.
            eventBroker_.removeView(MainViewPanel.this);
            eventBroker_ = newBroker;

            final EditorStateHandler editor = new EditorStateHandler(boardPanel_);
            final DrillEditorStateHandler drill = new DrillEditorStateHandler(boardPanel_);
            // The handlers are keyed by game type and edit flag: a game outside edit mode gets its
            // own non-editing EditorStateHandler, games and problems in edit mode share one
            // editor, problems outside edit mode get a ProblemViewStateHandler, and drills use the
            // same handler in both modes.
            eventBroker_.register(GameType.GAME, false, new EditorStateHandler(boardPanel_, false));
            eventBroker_.register(GameType.GAME, true, editor);
            eventBroker_.register(GameType.PROBLEM, true, editor);
            eventBroker_.register(GameType.PROBLEM, false, new ProblemViewStateHandler(boardPanel_));
            eventBroker_.register(GameType.DRILL, false, drill);
            eventBroker_.register(GameType.DRILL, true, drill);

            eventBroker_.addView(MainViewPanel.this);
            // The panel is added as a view before the base class passes the new broker on to the
            // info and drill panels.
            super.setEventBroker(newBroker);
        }

        @Override
        public void update(final RgtProxy rgtProxy)
        {
            ArgumentChecker.throwIfNull(rgtProxy);
            // The proxy is kept for updateStack and for handing the context to the board again in
            // attributeChanged.
            rgtProxy_ = rgtProxy;
            boardPanel_.setContext(rgtProxy.getContext());
            updateStack();
        }

        @Override
        public void currentChanged(final NodeView newCurrent)
        {
            ArgumentChecker.throwIfNull(newCurrent);
            boardPanel_.update(newCurrent);
        }

        @Override
        public void setEditMode(final boolean editMode)
        {
            // The state handler for the new mode is connected by the broker.
        }

        @Override
        public void changeHandlerPhase(final HandlerPhase phase)
        {
            // NOP
        }

        @Override
        public void attributeChanged(final Set<String> targets)
        {
            // Painters and label providers are read from the context on the next painting.
            if (rgtProxy_ != null) {
                // Before the first game arrives there is no context to hand over, so nothing is
                // done.
                boardPanel_.setContext(rgtProxy_.getContext());
            }
        }
    }
}
